/*
 * Volley string request for the verify-email call. The body is the UTF-8 JSON kept by
 * VerifyEmailListener, sent as application/json, and the Authorization header carries a bearer
 * token from the ID token task. VerifyEmailListener creates it only after that task has succeeded,
 * so task.getResult() in getHeaders does not throw.
 */
package com.norvotix.activities;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import auth.credential.AuthTokenResult;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class VerifyEmailRequest extends StringRequest {
    public final VerifyEmailListener outer;
    public final Task task;

    public VerifyEmailRequest(VerifyEmailListener verifyEmailListener, int i, String str, Response.Listener successListener, Response.ErrorListener errorListener, Task task2) {
        super(i, str, successListener, errorListener);
        this.outer = verifyEmailListener;
        this.task = task2;
    }

    @Override
    public byte[] getBody() {
        return outer.body == null ? null : outer.body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + ((AuthTokenResult) task.getResult()).getToken());
        return headers;
    }
}
