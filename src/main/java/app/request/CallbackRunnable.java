package app.request;

import com.facebook.c_2;

/**
 * Runnable that invokes c_2.c on the stored request with a null second argument; the result
 * argument is discarded.
 */
public final class CallbackRunnable implements Runnable {
    public final c_2 request;

    public CallbackRunnable(c_2 request, com.facebook.a_2.a_3 result) {
        this.request = request;
    }

    @Override
    public final void run() {
        c_2.c(request, null);
    }
}
