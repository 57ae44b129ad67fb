package app.request;

import java.util.concurrent.Callable;

/**
 * Callable that returns com.facebook.g_2.e with the callback given to the constructor.
 */
public final class ResultCallable implements Callable {

    private final com.facebook.g_2.b_2 callback;

    public ResultCallable(com.facebook.g_2.b_2 callback) {
        this.callback = callback;
    }

    @Override
    public final Object call() {
        return com.facebook.g_2.e(callback);
    }
}
