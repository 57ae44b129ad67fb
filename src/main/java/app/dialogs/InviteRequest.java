/*
 * Volley string request for the invite that sends the parent's JSON body as UTF-8 under a JSON
 * content type and adds a bearer Authorization header taken from the completed token task.
 */
package app.dialogs;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import auth.credential.AuthTokenResult;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class InviteRequest extends StringRequest
{
    private final InviteCompleteListener parent;
    private final Task<AuthTokenResult> task;

    InviteRequest(InviteCompleteListener parent, int method, String url, Listener listener, ErrorListener errorListener, Task<AuthTokenResult> task)
    {
        super(method, url, listener, errorListener);
        this.parent = parent;
        this.task = task;
    }

    @Override
    public byte[] getBody()
    {
        // Encodes the body built in sendInvite from email and subscriptionId.
        return parent.requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType()
    {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        // getResult is read when Volley asks for headers; the task has already succeeded, since
        // the request is built only in that case.
        headers.put("Authorization", "Bearer " + task.getResult().getToken());
        return headers;
    }
}
