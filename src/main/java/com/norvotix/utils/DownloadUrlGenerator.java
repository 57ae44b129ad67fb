/*
 * Obtains signed download URLs from the backend function downloadAndroidResources, one call per
 * requestDownloadUrl. Each request first gets a time: a GET through a shared Volley queue, or
 * local time when the context is gone or the fetch fails. It adds 59 minutes to form an expiry,
 * hashes path, secret, expiry and level into a SHA-256 token, and sends all four values. Responses
 * arrive asynchronously in handleUrlResponse, which counts completions against started requests
 * and keeps the last backend code. Callers issue every requestDownloadUrl first and then call
 * setProgressListener, which fires once the two counts match.
 */
package com.norvotix.utils;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import pj.n_2;
import pj.u_2;

import com.norvotix.utils.BillingManager;

import crash.CrashReporter;

/**
 * Helper class to request signed download URLs for resource files.
 *
 * <p>This class fetches the current server time, signs request parameters with a secret key, and
 * retrieves time-limited download URLs from a backend function. It supports
 * asynchronous operations, including requests for multiple files, and provides callbacks for
 * progress tracking and completion status.
 *
 * <p><b>Key Features:</b>
 * <ul>
 * <li>Fetches the server time or uses the local time as a fallback.</li>
 * <li>Generates SHA-256 signed tokens for URL requests.</li>
 * <li>Supports batch requests for multiple download URLs.</li>
 * <li>Uses {@link ProgressCallback} to report the completion status of all requests.</li>
 * </ul>
 *
 */
public class DownloadUrlGenerator {

    // Callback for receiving the final download URL
    public interface UrlCallback {
        void onUrl(String downloadUrl);
    }

    // Callback for receiving the current server time
    public interface TimeCallback {
        void onTime(long millis);
        void onError(Exception e);
    }

    public interface ProgressCallback {
        /**
         * Called after all pending URL requests have completed.
         * @param resultCode 0 => success; -1 => user lacks access rights to requested language resources;
         *                   other non-zero => backend rejected some or all URL requests.
         */
        void onProgress(int resultCode);
    }

    /**
     * Shared by every instance and created lazily under the class lock in getTimeRequestQueue.
     */
    private static RequestQueue timeRequestQueue;

    /**
     * Held weakly so the generator does not keep the context alive; once it is cleared,
     * fetchServerTime falls back to local time.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Only decides whether requests with a level above 1 are sent; it has no effect on which time
     * source fetchServerTime uses.
     */
    private boolean useServerTime;
    private ProgressCallback progressListener;
    /**
     * requestCount grows when a request starts, and completedCount when its backend task finishes,
     * whether it succeeds or fails. Equal values mean nothing is pending. Requests refused because
     * of their level are counted in neither.
     */
    private int requestCount = 0;
    private int completedCount = 0;
    // 0 => success
    // -1 => requested file belongs to a non-owned language (access denied)
    // other => backend returned non-zero code (reject)
    private int resultCode = 0;

    /**
     * Constructs a new DownloadUrlGenerator.
     * @param context The context.
     * @param amtOwned Flag indicating ownership of the content. If false, ownership of the current language is checked.
     */
    public DownloadUrlGenerator(Context context, boolean amtOwned) {
        contextRef = new WeakReference<>(context);
        // True when amtOwned is set or the billing manager reports the current language id as
        // owned. With amtOwned false and the language not owned it is false, and the next check
        // cannot turn it on.
        useServerTime =  amtOwned || BillingManager.getInstance(context).isLanguageOwned(AppUtils.getLanguageId(context));

        // r0() matters only when the flag is already true and f() returns a user: a true r0()
        // result turns the flag off. With no user the flag stays as computed.
        if(useServerTime && FirebaseAuth.getInstance().f() != null)
            useServerTime = !FirebaseAuth.getInstance().f().r0();
    }

    /**
     * Fetches the current server time to be used for token generation.
     * If the context is no longer available, it falls back to the local time.
     * @param callback Callback to deliver the fetched time.
     */
    private void fetchServerTime(TimeCallback callback) {
        // Fall back to local time if the context is gone
        if (contextRef == null || contextRef.get() == null) {
            callback.onTime(getLocalTimeMillis());
            return;
        }
        try {
            // Method 0 is Volley's GET. A network error goes to callback.onError, which in
            // requestDownloadUrl records it and falls back to local time, so a failed time fetch
            // still leads to a backend call.
            StringRequest timeRequest = new StringRequest(
                    0,
                    "https://time.example",
                    response -> {
                        // The response is a string representation of milliseconds since epoch.
                        parseTimeAndNotify(callback, (String) response);
                    },
                    callback::onError
            );

            getTimeRequestQueue(contextRef.get()).add(timeRequest);
        } catch (Exception e) {
            // Only exceptions thrown while building or queueing the request land here; later
            // network errors take the onError path instead.
            if(callback != null)
                callback.onError(e);
        }

    }

    /**
     * The queue is static and outlives the caller, so it is built from the application context
     * rather than the one passed in. synchronized stops two first calls from creating two queues.
     */
    private static synchronized RequestQueue getTimeRequestQueue(Context context) {
        if (timeRequestQueue == null) {
            timeRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return timeRequestQueue;
    }

    private static void parseTimeAndNotify(TimeCallback callback, String trueTimeStr) {
        try {
            // Trims before parsing, so a body such as " 12345\n" yields 12345; a non-numeric body
            // goes to onError instead.
            callback.onTime(Long.parseLong(trueTimeStr.trim()));
        } catch (NumberFormatException e) {
            callback.onError(e);
        }
    }

    private Long getLocalTimeMillis() {
        // The result equals AppUtils.getTrueTimeMillis(). Epoch milliseconds do not depend on the
        // calendar's time zone, so setting them and reading them back returns the same value.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(AppUtils.getTrueTimeMillis());
        return cal.getTimeInMillis();
    }

    /**
     * Initiates a request to get a signed download URL from the backend.
     * @param path The storage path of the file.
     * @param level The content level.
     * @param callback The callback to deliver the final URL to.
     */
    public void requestDownloadUrl(String path, int level, UrlCallback callback) {
        // Enforces the call order: once setProgressListener has run, further requests are refused,
        // because completion is judged only by comparing the two counters.
        if (progressListener != null) {
            throw new IllegalStateException("Listener should be set at end");
        }

        // Avoid downloading premium data if not owned.
        if(level > 1 && !useServerTime){
            // The refusal sets resultCode to -1 without counting a request or calling the
            // UrlCallback, so the listener sees -1 even if every other request succeeds.
            resultCode = -1;
            return;
        }
        
        // Counted before the time fetch starts, so a listener set in the meantime does not find
        // the counts equal and report too early.
        requestCount++;
        fetchServerTime(new TimeCallback() {
            @Override
            public void onTime(long time) {
                n_2 api = n_2.getInstance();
                
                Map<String, Object> requestData = new HashMap<>();

                // Expiry is 59 minutes after the fetched time: for time 1,000,000 ms, expires is
                // 1,000,000 + 3,540,000 = 4,540,000. The same value is hashed into the token and
                // sent as "expires", so the two always agree.
                Long expires = time + (59 * 60 * 1000);
                String token = buildSignedToken(path, expires, level);
                requestData.put("path", path);
                requestData.put("expires", expires);
                requestData.put("token", token);
                requestData.put("level", level);

                // path and expires travel on to handleUrlResponse, where they are used only in the
                // failure report.
                api.function("downloadAndroidResources")
                        .call(requestData)
                        .addOnCompleteListener(task -> handleUrlResponse(callback, path, expires, task));
            }

            @Override
            public void onError(Exception e) {
                // The exception is reported only when one is present. Either way onTime runs with
                // local time, so the request still goes out and is later counted as completed.
                if (e != null) {
                    CrashReporter crashReporter = CrashReporter.getInstance();
                    crashReporter.recordException(new Throwable("Failed to get current time from API: " + e.getMessage()));
                }
                // Fall back to local time
                onTime(getLocalTimeMillis());
            }
        });
    }

    /**
     * Handles the response from the 'downloadAndroidResources' backend function.
     */
    private void handleUrlResponse(UrlCallback callback, String path, Long expires, Task<u_2> task) {
        // Counted before any parsing so failed or malformed responses still count toward
        // completion; without this the listener would never fire.
        completedCount++;
        if (task.isSuccessful()) {
            
            try {
                u_2 apiResponse = task.getResult();
                // The payload is turned into a string and parsed again as JSON. A null payload
                // throws and is swallowed below, leaving resultCode unchanged.
                JSONObject result = new JSONObject(Objects.requireNonNull(apiResponse.getData()).toString());

                // downloadUrl takes priority over code. A response with neither key changes
                // nothing and does not call the UrlCallback.
                if (result.has("downloadUrl")) {
                    String downloadUrl = result.getString("downloadUrl");
                    callback.onUrl(downloadUrl);
                } else if (result.has("code")) {
                        // Record the code returned by the backend
                        resultCode = result.getInt("code");
                }
            } catch (Exception e) {
                // Ignore malformed responses
            }
        } else {
            // A failed task only logs path and expiry; the UrlCallback is not called and
            // resultCode keeps its value.
            CrashReporter.getInstance()
                    .recordException(new Throwable("Exception generating download URL for path ["+path+"] with expire ["+expires+"]: " + task.getException()));
        }

        // Reports when this was the last outstanding response and a listener is set. Example:
        // three requests started and the listener set after two finished, so this third completion
        // makes both counts 3 and calls onProgress.
        if (requestCount == completedCount && getProgressListener() != null) {
            getProgressListener().onProgress(resultCode);
        }
    }

    /**
     * Generates a SHA-256 hash for the given input string.
     * @param s The input string.
     * @return The SHA-256 hash as a hexadecimal string.
     */
    private String sha256Hex(String s) {
        try {
            // String.getBytes() encodes with the platform default charset.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.getBytes());
            StringBuilder hex = new StringBuilder(hash.length);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte into 0..255 before formatting. Byte -1
                // gives "ff", and byte 10 gives "a", padded to "0a", so the 32 digest bytes always
                // give 64 hex digits.
                String h = Integer.toHexString(0xff & b);
                if (h.length() == 1) {
                    hex.append('0');
                }
                hex.append(h);
            }
            return hex.toString();
        } catch (Exception e) {
            CrashReporter.getInstance().log("UrlGeneratorHelper->getSha256:", e.getMessage() != null ? e.getMessage() : "NULL");
            // Null is returned on failure, and buildSignedToken passes it on unchanged as the
            // token.
            return null;
        }
    }

    /**
     * Builds the signed token required by the backend function.
     * @param path The storage path.
     * @param expires The expiration timestamp.
     * @return The SHA-256 signed token.
     */
    private String buildSignedToken(String path, Long expires, int level) {
        String secret = "YOUR_DOWNLOAD_RESOURCE_SECRET";
        // Fields are joined with hyphens in the order path, secret, expires, level. For example,
        // path "a/b", expires 4540000 and level 2 hash the text "a/b-" + secret + "-4540000-2".
        String raw = path + "-" + secret + "-" + expires+"-"+level;
        return sha256Hex(raw);
    }

    // Set the progress listener after kicking off all requests
    public void setProgressListener(ProgressCallback listener) {
        this.progressListener = listener;
        // If there are no pending requests (all completed already), reports immediately
        if (requestCount == completedCount) {
            // Covers the case where every request finished before the listener was set. With none
            // counted it reports at once: 0 if nothing was refused, or -1 if all were refused
            // because of their level.
            listener.onProgress(resultCode);
        }
    }

    /**
     * @return The callback for progress notifications, or null if not set.
     */
    private ProgressCallback getProgressListener() {
        return progressListener;
    }
}
