package app.request;

import com.facebook.c_2;

/**
 * Runnable that invokes c_2.c on the stored request with the result callback given to the
 * constructor.
 */
public final class CallbackRunnable implements Runnable {
    public final c_2 request;
    public final com.facebook.a_2.a_3 result;

    public CallbackRunnable(c_2 request, com.facebook.a_2.a_3 result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public final void run() {
        c_2.c(request, result);
    }
}
