/*
 * Each inflate call queues one Runnable on a Handler bound to the main looper. The Handler and a
 * LayoutInflater for the given context are created once per instance. Requests run in the order
 * they were posted, whatever thread called inflate, and each callback runs on the main thread
 * right after its view is built.
 */
package app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Inflates a layout later and hands the view to a callback, in the manner of AndroidX
 * AsyncLayoutInflater (which the app is not built with): the inflation runs as its own message
 * on the main thread, so the caller goes on first and the callback gets the view, the layout id
 * and the parent it was given. The view is not attached to the parent.
 */
public class AsyncViewInflater {

    public interface OnInflateFinishedListener {
        void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent);
    }

    private final LayoutInflater inflater;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncViewInflater(@NonNull Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void inflate(@LayoutRes final int resid, @Nullable final ViewGroup parent, @NonNull final OnInflateFinishedListener callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With attachToRoot false, the parent only supplies layout params for the root
                // view, so the callback must add the view itself. A null parent gives a view
                // without those params.
                View view = inflater.inflate(resid, parent, false);
                callback.onInflateFinished(view, resid, parent);
            }
        });
    }
}
