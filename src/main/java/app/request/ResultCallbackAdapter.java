package app.request;

/**
 * Passes each response to c_2.a with a null first argument; the callback argument is discarded.
 */
public final class ResultCallbackAdapter implements com.facebook.h_2.b_2 {

    public ResultCallbackAdapter(com.facebook.h_2.d_2 callback) {
    }

    @Override
    public final void a(com.facebook.k_2 response) {
        com.facebook.h_2.c_2.a(null, response);
    }
}
