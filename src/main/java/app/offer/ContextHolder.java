/*
 * Abstract base with one public, mutable Context field that is set from outside. getContext only
 * returns it, so it is null until someone assigns it.
 */
package app.offer;

import android.content.Context;

/**
 * Base of the offer helpers: the context they read preferences and billing state with.
 */
public abstract class ContextHolder {
    public Context context;

    public Context getContext() {
        return context;
    }
}
