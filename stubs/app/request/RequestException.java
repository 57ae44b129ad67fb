// Stand-in for the Facebook SDK's FacebookException (the error RequestLifecycleListener, the app's
// FacebookCallback, reports; the app also names it callbacks.RequestException, pointed here).
package app.request;

public class RequestException extends RuntimeException {

    public RequestException(String message) {
        super(message);
    }
}
