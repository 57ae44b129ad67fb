/*
 * Bundles eight values given to its constructor and, when a(...) is called with a
 * com.facebook.j_2, forwards all of them plus that argument to the static c_2.d. The three Set
 * values and the AtomicBoolean are stored by reference, so whoever created them sees any changes
 * c_2.d makes through this listener.
 */
package app.request;

import com.facebook.c_2;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GraphCompletionListener implements com.facebook.j_2.a_2 {
    public final c_2.d_2 callback;
    public final com.facebook.a_2 batch;
    public final com.facebook.a_2.a_3 executor;
    public final AtomicBoolean allRequestsAndCallbackCompleted;
    public final Set errorsForBatch;
    public final Set successfulRequests;
    public final Set requestsTracked;
    public final c_2 manager;

    /**
     * The three unnamed sets are stored in argument order into errorsForBatch, successfulRequests
     * and requestsTracked; swapping arguments at the call site would silently swap their roles.
     */
    public GraphCompletionListener(c_2.d_2 callback, com.facebook.a_2 batch, com.facebook.a_2.a_3 executor, AtomicBoolean allRequestsAndCallbackCompleted, Set set, Set set2, Set set3, c_2 manager) {
        this.callback = callback;
        this.batch = batch;
        this.executor = executor;
        this.allRequestsAndCallbackCompleted = allRequestsAndCallbackCompleted;
        errorsForBatch = set;
        successfulRequests = set2;
        requestsTracked = set3;
        this.manager = manager;
    }

    @Override
    public final void a(com.facebook.j_2 activeRequest) {
        // The executor passed to the constructor is kept and passed on here.
        c_2.d(callback, batch, executor, allRequestsAndCallbackCompleted, errorsForBatch, successfulRequests, requestsTracked, manager, activeRequest);
    }
}
