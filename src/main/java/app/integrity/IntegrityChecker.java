/*
 * Runs a Play Integrity check once and stores a readable verdict in AppPreferences. The
 * constructor starts a token request unless a non-empty result is already stored and the check is
 * flagged completed. requestIntegrityToken2 makes a fresh nonce and asks the IntegrityManager for
 * a token. onTokenRequestComplete then either POSTs the token with the package name to a
 * verification server or handles the failure, retrying one error code with a growing delay. The
 * server's JSON reply passes through handleResponse to verifyVerdict, and failures go to
 * reportError.
 */
package app.integrity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityServiceException;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import crash.CrashReporter;

public class IntegrityChecker {
    /**
     * Held weakly so a pending token request or network reply does not keep the Context alive. It
     * is null when constructed with a null Context, which turns token requests, verdict handling
     * and error reporting into no-ops.
     */
    public final WeakReference<Context> contextRef;
    /**
     * With the check retry < maxRetries, attempts 0 to 6 can schedule another one, so at most
     * seven retries follow the first request.
     */
    public final int maxRetries = 7;

    public IntegrityChecker(Context context) {
        if (context != null) {
            this.contextRef = new WeakReference<>(context);

            // Both conditions are needed because the completed flag is set as soon as a token
            // arrives, before the server replies. A run whose reply never came has the flag but no
            // result, and a failed token request can store a result without the flag; either case
            // is checked again.
            if (!AppPreferences.getIntegrityCheckResult(contextRef.get()).isEmpty() && AppPreferences.isIntegrityCheckCompleted(context)) {
                return;
            }

            //request integrity token.
            requestIntegrityToken2(0);
        } else {
            contextRef = null;
        }
    }

    /**
     * Builds the nonce from 32 SecureRandom bytes; any exception yields null, which
     * requestIntegrityToken2 treats as a reason not to request.
     */
    public final byte[] randomNonce() {
        try {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8).getBytes();
        } catch (Exception ignore) {
            return null;
        }

    }

    /**
     * Starts one token request. retry is the attempt index, 0 for the first call, and it is
     * carried through the listener so the failure path can compute the next delay. Does nothing
     * when the Context is gone or the nonce is null or empty.
     */
    public final void requestIntegrityToken2(int retry) {
        if (contextRef != null && contextRef.get() != null) {
            byte[] nonceBytes = randomNonce();

            if (nonceBytes != null && nonceBytes.length > 0) {
                // The same encoded string is captured for the listener and later matched against
                // the nonce the server echoes back.
                String nonceBase64 = Base64.encodeToString(nonceBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

                // Create an integrity manager.
                IntegrityManager integrityManager = IntegrityManagerFactory.create(contextRef.get());

                IntegrityTokenRequest integrityTokenRequest = IntegrityTokenRequest.builder().setNonce(nonceBase64).build();

                // Request the integrity token by providing a nonce.
                Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager.requestIntegrityToken(integrityTokenRequest);

                // Capturing nonceBase64 and retry ties the completion to this exact request and
                // attempt.
                integrityTokenResponse.addOnCompleteListener(task -> onTokenRequestComplete(nonceBase64, retry, task));
            }
        }
    }

    /**
     * On success, marks the check completed, then POSTs packageName and token as JSON; the reply
     * goes to handleResponse with this request's nonce and Volley errors go to onRequestError. On
     * failure, only completed tasks whose exception has a message are handled.
     */
    public final void onTokenRequestComplete(String nonceBase64, int retry, Task<IntegrityTokenResponse> task) {
        if (contextRef != null && contextRef.get() != null) {
            if (task.isSuccessful()) {
                try {
                    // Set before the POST, so the flag means a token was obtained, not that the
                    // server accepted it.
                    AppPreferences.markIntegrityCheckCompleted(contextRef.get());
                    String token = task.getResult().token();
                    String pn = contextRef.get().getApplicationContext().getPackageName();
                    JSONObject map = new JSONObject();
                    map.put("packageName", pn);
                    map.put("token", token);

                    // POST request
                    IntegrityRequest validationRequest = new IntegrityRequest(1, "https://integrity-verify.example",
                            response -> handleResponse(pn, nonceBase64, (String) response), this::onRequestError, map);

                    Volley.newRequestQueue(contextRef.get()).add(validationRequest);
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        reportError(e.getMessage());
                }
            } else {
                if (task.isComplete()) {
                    // Handle a failed token request
                    try {
                        if (task.getException() != null && task.getException().getMessage() != null) {
                            if (task.getException() instanceof IntegrityServiceException) {
                                int code = ((IntegrityServiceException) task.getException()).getErrorCode();
                                // Codes -3, -8, -10, -11 and -100 leave any stored result
                                // untouched; every other service error code stores
                                // "Verification-Failed { message }".
                                if (code != -3 &&
                                        code != -8 &&
                                        code != -10 &&
                                        code != -11 &&
                                        code != -100) {
                                    AppPreferences.setIntegrityCheckResult(contextRef.get(), "Verification-Failed { " + task.getException().getMessage() + " }");
                                }

                                // Retry with a growing delay
                                if (code == -8 && retry < maxRetries) {
                                    // Only code -8 is retried, and the delay grows linearly: retry
                                    // 0 waits 5000 ms, retry 2 waits 15000 ms, and retry 6 waits
                                    // 35000 ms before the seventh retry, which no longer
                                    // reschedules. The no-argument Handler binds to the looper of
                                    // the thread running this listener.
                                    new Handler().postDelayed(new RetryTask(this, retry), 5000 * (retry + 1));
                                }

                                if (AppUtils.isMoldovaIncluded(contextRef.get())) {
                                    final String log = "API_Exception=" + task.getException().getMessage();

                                }
                            } else {
                                // Exceptions other than IntegrityServiceException are reported but
                                // never stored or retried.
                                reportError(task.getException().getMessage());
                            }
                        }
                    } catch (Exception e) {
                        if (e.getMessage() != null)
                            reportError(e.getMessage());
                    }
                }
            }
        }
    }

    public final void handleResponse(String appPackage, String clientNonce, String result) {
        verifyVerdict(result, appPackage, clientNonce);
    }

    /**
     * Calls the next attempt with the index advanced by one, through the owner passed in rather
     * than the enclosing instance.
     */
    public class RetryTask implements Runnable {
        private final IntegrityChecker owner;
        private final int retry;

        public RetryTask(IntegrityChecker owner, int retry) {
            this.owner = owner;
            this.retry = retry;
        }

        @Override
        public void run() {
            owner.requestIntegrityToken2(retry + 1);
        }
    }

    /**
     * The app check passes only when requestDetails.requestPackageName equals the app's package
     * and requestDetails.nonce contains the nonce that was sent; otherwise the main result is
     * "NULL". A missing requestDetails or deviceIntegrity object throws, so nothing is stored and
     * the error is reported.
     */
    public final void verifyVerdict(String result, String package_name1, String clientNonce) {
        if (contextRef != null && contextRef.get() != null) {
            try {
                JSONObject jObject = new JSONObject(result);
                JSONObject requestDetails = jObject.getJSONObject("requestDetails");
                String packageName = requestDetails.optString("requestPackageName", "null");
                String clientRequestNonce = requestDetails.optString("nonce", "null");
                String mainResult;

                if (packageName.equals(package_name1) && clientRequestNonce.contains(clientNonce)) {
                    mainResult = "App-Verification-Passed";
                } else {
                    mainResult = "NULL";
                }

                JSONObject deviceIntegrity = jObject.getJSONObject("deviceIntegrity");
                String deviceRecognitionVerdict = deviceIntegrity.optString("deviceRecognitionVerdict", "null");
                // Below API 33 the verdict must contain MEETS_STRONG_INTEGRITY, and from API 33 on
                // MEETS_DEVICE_INTEGRITY. For example, a verdict of [MEETS_DEVICE_INTEGRITY] gives
                // "Looks good!" on API 34 but "Looks bad" on API 30.
                String androidVersionString = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? "MEETS_STRONG_INTEGRITY" : "MEETS_DEVICE_INTEGRITY";
                // optString returns the verdict as text even when it is a JSON array, so contains
                // searches that text.
                boolean deviceIntegrityResult = deviceRecognitionVerdict.contains(androidVersionString);
                String subResult = "Device-Integrity:" + (deviceIntegrityResult ? "Looks good!" : "Looks bad");

                // Stored as, for example, "App-Verification-Passed , Device-Integrity:Looks
                // good!". Together with the completed flag, this non-empty value makes the
                // constructor skip later checks.
                AppPreferences.setIntegrityCheckResult(contextRef.get(), mainResult + " , " + subResult);

                if (AppUtils.isMoldovaIncluded(contextRef.get())) {
                    final String log = "Result=" + mainResult + " , " + subResult;
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    reportError(e.getMessage());
                }
            }
        }
    }

    /**
     * Sends the message to the crash reporter as a new Throwable with the
     * "IntegrityCheck-Exception:" prefix; any failure while reporting is swallowed.
     */
    public final void reportError(String ex) {
        if (contextRef != null && contextRef.get() != null) {
            try {
                CrashReporter.getInstance().recordException(new Throwable("IntegrityCheck-Exception:" + ex));

                if (AppUtils.isMoldovaIncluded(contextRef.get())) {
                    final String message = "IntegrityCheck-Exception:" + ex;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Volley errors without a message are dropped unreported.
     */
    public final void onRequestError(VolleyError message) {
        if (message != null && message.getMessage() != null) {
            reportError(message.getMessage());
        }
    }

    /**
     * StringRequest that sends a JSON object as its body; method 1 is Volley's POST.
     */
    public class IntegrityRequest extends StringRequest {
        private final JSONObject body;

        public IntegrityRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, JSONObject body) {
            super(method, url, listener, errorListener);

            this.body = body;
        }

        // Request body: the JSON object as UTF-8 bytes
        @Override
        public byte[] getBody() {
            try {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception ignore) {
                return null;
            }
        }

        // Request headers
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();
            params.put("Content-Type", "application/json");
            return params;
        }
    }
}
