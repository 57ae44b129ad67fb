// Stand-in for Firebase Functions' HttpsCallableResult (minified pj.u_2; the app also names it
// api./cloudapi.ApiResponse, pointed here): the data a callable returned. Minified member as the
// callers name it: a() getData (getBody is the same).
package pj;

public class u_2 {
    private final Object data;

    public u_2(Object data) {
        this.data = data;
    }

    public Object a() {
        return data;
    }

    public Object getData() {
        return a();
    }

    public Object getBody() {
        return a();
    }
}
