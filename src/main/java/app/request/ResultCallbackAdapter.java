package app.request;

/**
 * Passes each response to c_2.a together with the callback given to the constructor.
 */
public final class ResultCallbackAdapter implements com.facebook.h_2.b_2 {

    private final com.facebook.h_2.d_2 callback;

    public ResultCallbackAdapter(com.facebook.h_2.d_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void a(com.facebook.k_2 response) {
        com.facebook.h_2.c_2.a(callback, response);
    }
}
