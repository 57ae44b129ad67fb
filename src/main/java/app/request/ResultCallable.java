package app.request;

import java.util.concurrent.Callable;

/**
 * Callable that returns com.facebook.g_2.e(null); the callback argument is not kept.
 */
public final class ResultCallable implements Callable {

    public ResultCallable(com.facebook.g_2.b_2 callback) {
    }

    @Override
    public final Object call() {
        return com.facebook.g_2.e(null);
    }
}
