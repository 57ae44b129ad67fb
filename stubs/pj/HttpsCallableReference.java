// Stand-in for Firebase Functions' HttpsCallableReference: one named callable. Callables run server
// logic this build does not hold, so their Task fails with ah.FirebaseException("INTERNAL") (what
// Functions reports for a server-side error) and the callers' failure branches run. The one
// exception is "downloadAndroidResources", a thin front of Storage, which the Storage stand-in
// does hold: for {path, expires, level} it answers {"downloadUrl": file:// address of the file at
// path in the default bucket's folder}, or {"code": 404} when no file is there, 401 when expires
// is past, 403 for level > 1 (paid content: no purchase is ever validated by a server here).
// Minified members as the callers name them: b(data) call(data), a() call().
package pj;

import ah.FirebaseException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Task<u_2> b(Object data) {
        TaskCompletionSource<u_2> source = new TaskCompletionSource<>();
        if ("downloadAndroidResources".equals(name) && data instanceof Map) {
            try {
                source.setResult(new u_2(downloadUrl((Map<?, ?>) data)));
            } catch (JSONException e) {
                source.setException(new FirebaseException("INTERNAL", e));
            }
        } else {
            source.setException(new FirebaseException("INTERNAL"));
        }
        return source.getTask();
    }

    private static JSONObject downloadUrl(Map<?, ?> request) throws JSONException {
        Object path = request.get("path");
        Object expires = request.get("expires");
        Object level = request.get("level");
        JSONObject answer = new JSONObject();
        // This is checked before expiry, so a level of 2 with a past expiry still gives 403.
        if (level instanceof Number && ((Number) level).intValue() > 1) {
            return answer.put("code", 403);
        }
        if (expires instanceof Number && ((Number) expires).longValue() < System.currentTimeMillis()) {
            return answer.put("code", 401);
        }
        Task<android.net.Uri> url = path == null ? null
                : FirebaseStorage.getInstance().getReference().child(String.valueOf(path)).getDownloadUrl();
        // The URL task is read at once, not awaited, so the answer is 404 unless that task has
        // already succeeded.
        if (url == null || !url.isSuccessful()) {
            return answer.put("code", 404);
        }
        return answer.put("downloadUrl", url.getResult().toString());
    }

    public Task<u_2> a() {
        // Null data is not a Map, so even downloadAndroidResources fails with INTERNAL here.
        return b(null);
    }

    public Task<u_2> call(Object data) {
        return b(data);
    }

    public Task<u_2> withParams(Object data) {
        return b(data);
    }
}
