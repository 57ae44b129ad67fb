/*
 * Declares start, success and failure callbacks, the last taking a RequestException.
 */
package app.request;

public interface RequestLifecycleListener {
    void onFailure(RequestException exception);
    void onStart();
    void onSuccess(Object response);
}
