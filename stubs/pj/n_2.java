// Stand-in for Firebase Functions' FirebaseFunctions (minified pj.n_2; the app also names it
// api./cloud./cloudapi.ApiClient, pointed here): callables run server logic this app does not
// hold, so calls fail with a server error, except the Storage download-URL callable, answered from
// the Storage stand-in (see HttpsCallableReference). Minified members as the callers name them:
// q() getInstance, p(name) getHttpsCallable.
package pj;

public class n_2 {
    private static final n_2 instance = new n_2();

    private n_2() {
    }

    public static n_2 q() {
        return instance;
    }

    public static n_2 getInstance() {
        return q();
    }

    public HttpsCallableReference p(String name) {
        return new HttpsCallableReference(name);
    }

    public HttpsCallableReference function(String name) {
        return p(name);
    }

    public HttpsCallableReference endpoint(String name) {
        return p(name);
    }
}
