// Stand-in for Zendesk's ZendeskCallback (minified nr.f_2): onSuccess(result) or onError(error).
package nr;

public abstract class f_2<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(a_2 error);
}
