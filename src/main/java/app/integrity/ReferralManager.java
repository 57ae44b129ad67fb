/*
 * Keeps one referral status string in app preferences and moves it between the states
 * not_referred, referred, referred_not_informed and error_<code>; any other stored value counts as
 * an available referral. syncRewards reads the rc, rt and rv counters under a path built from the
 * current user's id and adds newly seen referrals to the local counts. sendInvite posts a
 * deep-link request and opens a share chooser with the returned link. submitReferral passes the
 * referral data to a call named referallink and records the outcome as one of the states above.
 * The success callback sits in a holder created on first use and fires after submitReferral
 * handles a non-null result.
 */
package app.integrity;

import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.resources.ResourceIds4;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.dialogs.MessageDialog;
import events.DashboardEvent;
import com.android.volley.VolleyError;
import auth.credential.x_2;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReferralManager {

    /**
     * Status meaning a reward exists that has not been shown yet. It is always compared
     * case-insensitively.
     */
    public final String notInformed = "referred_not_informed";

    public SuccessCallbackHolder successCallbackHolder;

    //get referral state
    public String getReferralState(Context context) {
        return AppPreferences.getReferUserId(context);
    }

    //save current referral state
    public void saveState(Context context, String state) {
        AppPreferences.setReferUserId(context, state);
    }

    //true once any state other than not_referred has been stored
    public boolean hasReferralState(Context context) {
        String state = getReferralState(context);
        new StringBuilder().append("referIsAvailable: ").append(state).append(" ").append(state != null && isValidState(state));

        // Error and referred states also return true here. For example, error_5 gives true here
        // but false from isReferAvailable.
        return state != null && !state.equalsIgnoreCase("not_referred");
    }

    //true when the stored state is none of the known status values
    public boolean isReferAvailable(Context context) {
        String state = getReferralState(context);
        new StringBuilder().append("referIsAvailable: ").append(state).append(" ").append(state != null && isValidState(state));
        return state != null && isValidState(state);
    }

    /**
     * Expects a non-null state, so callers check for null first. The three equality tests ignore
     * case, but the error_ test is a case-sensitive substring match anywhere in the string.
     */
    public final boolean isValidState(String state) {
        return !state.equalsIgnoreCase("not_referred") && !state.equalsIgnoreCase(notInformed) && !state.equalsIgnoreCase("referred") && !state.contains("error_");
    }

    public boolean isNotInformed(Context context) {
        String state = getReferralState(context);
        return state != null && state.equalsIgnoreCase("referred_not_informed");
    }

    public void markNotReferred(Context context) {
        saveState(context, "not_referred");
    }

    public void saveError(Context context, int code) {
        // For example, code 404 is stored as error_404, which getErrorCode parses back.
        saveState(context, "error_" + code);
    }

    public int getErrorCode(Context context) {
        // Returns -1 when no state is stored, the state has no error_ part, or the remainder is
        // not an integer. For example, error_404 gives 404, while error_x gives -1 because the
        // NumberFormatException is swallowed.
        int errorCode = -1;
        try {
            String state = getReferralState(context);
            if (state != null) {
                if (state.contains("error_")) {
                    String temp = state.replace("error_", "");
                    errorCode = Integer.parseInt(temp);
                }
            }
        } catch (Exception ignored) {
        }
        return errorCode;
    }

    public void markReferred(Context context) {

        // logReferee runs only when the context is an AuthActivity. Other contexts just save the
        // state.
        if (context instanceof AuthActivity) {
            ((AuthActivity) context).logReferee();
        }
        saveState(context, "referred");
    }

    public void markReferredNotInformed(Context context) {

        if (context instanceof AuthActivity) {
            ((AuthActivity) context).logReferee();
        }
        saveState(context, notInformed);
    }

    public void syncRewards(final Context context) {
        // The context must be an AuthActivity, or the cast throws ClassCastException. Nothing
        // happens when there is no current user.
        x_2 user = ((AuthActivity) context).getCurrentUser();
        if (user != null) {
            // Path segments in order are v1, users, the id from AppUtils.getCorrectUid, cg and rf.
            hi.d_2 dRefConfig = hi.g_2.b().f(
                    "v1").w("users").w(AppUtils.getCorrectUid(context, user)).w("cg").w("rf");

            dRefConfig.c(new hi.q_2() {
                @Override
                public void a(hi.b_2 error) {
                    new StringBuilder().append("settings: onCancelled ").append(error.g()).append(" ").append(error.h());
                }

                @Override
                public void b(hi.a_2 dSnapshot) {
                    // The counters are processed only when shouldShowUpsell allows it. Otherwise
                    // the data passed to b is ignored.
                    if (AppUtils.shouldShowUpsell(context)) {
                        new StringBuilder().append(dSnapshot.toString());
                        if (dSnapshot.g() != null) {
                            if (dSnapshot.b("rc").g() != null) {
                                // A count of exactly 1 marks this user as referred, and other
                                // values leave the status unchanged. Integer.parseInt throws on a
                                // non-numeric value.
                                int referred_count = Integer.parseInt(String.valueOf(dSnapshot.b("rc").g()));
                                if (referred_count == 1) {
                                    markReferred(context);
                                }
                            }
                            // Missing rt or rv counters are treated as 0.
                            int referred_total_count = dSnapshot.b("rt").g() != null ? Integer.parseInt(String.valueOf(dSnapshot.b("rt").g())) : 0;
                            int referred_viewed_count = dSnapshot.b("rv").g() != null ? Integer.parseInt(String.valueOf(dSnapshot.b("rv").g())) : 0;

                            // Only unseen referrals are added. For example, rt 5 and rv 3 adds 2
                            // to the local count, passes a map setting /rv/ to 5 to dRefConfig.E,
                            // and posts DashboardEvent 17.
                            if (referred_total_count > referred_viewed_count) {
                                AppPreferences.addReferredCount(context, referred_total_count - referred_viewed_count);

                                Map<String, Object> updatedRefUserData = new HashMap<>();
                                updatedRefUserData.put("/rv/", referred_total_count);
                                dRefConfig.E(updatedRefUserData);

                                EventBus.getDefault().post(new DashboardEvent(17));
                            }
                            // The total is stored locally even when no new referrals were found.
                            AppPreferences.setReferredTotalCount(context, referred_total_count);
                        }
                    }
                }
            });
        }
    }

    public void sendInvite(final Context context, final String id, final boolean forResult) {

        // A language value of 0 shows the unavailable dialog and sends no request.
        if (AppUtils.getUserLanguage(context) == 0) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.showDialog(context, context.getString(ResourceIds4.unavailableTitle), context.getString(ResourceIds4.unavailableMessage));
            return;
        }
        // The deep-link JSON is built from the invitedby key, the given id, and the localized
        // title and description.
        final JSONObject payload = AppUtils.buildDeepLinkJson(context, "invitedby", id, context.getResources().getString(ResourceIds4.inviteTitle), context.getResources().getString(ResourceIds4.inviteDescription), "https://static.example/app/resources/logo.png");

        // Method 1 is POST in Volley. The endpoint comes from the deeplink.url system property,
        // with a default. A new request queue is created on every call.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, System.getProperty("deeplink.url", "https://deeplink.example/api/v1"),
                response -> {
                    shareReferralLink(context, forResult, (String) response);
                },
                error -> {
                    onRequestError(error);
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // Sends the payload as UTF-8 JSON, which matches the Content-Type header set
                    // below.
                    return payload.toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        com.android.volley.toolbox.Volley.newRequestQueue(context).add(request);
    }

    /**
     * Failures are not reported, and no share sheet appears.
     */
    public static void onRequestError(VolleyError error) {
    }

    public static void shareReferralLink(final Context context, final boolean forResult, String response) {
        // Opens the chooser only when the response JSON has code 1 and a url. A missing code
        // counts as 0, and parse errors or a missing url end quietly.
        try {
            JSONObject dr = new JSONObject(response);
            int code = dr.has("code") ? dr.getInt("code") : 0;
            if (code == 1) {
                Uri dLinkUri = Uri.parse(dr.getString("url"));
                if (dLinkUri != null) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("text/plain");

                        String subject = context.getResources().getString(ResourceIds4.shareSubject);
                        String message = context.getResources().getString(ResourceIds4.shareMessage, dLinkUri.toString());

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                        // With forResult set, the context must be an Activity, and the result
                        // comes back with request code 888.
                        if (forResult) {
                            ((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, context.getResources().getString(ResourceIds4.shareChooserTitle)), 888);
                        } else {
                            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(ResourceIds4.shareChooserTitle)));
                        }
                    } catch (Exception e_2) {
                        new StringBuilder().append("2: ").append(e_2.getMessage());
                    }
                }
            }
        } catch (Exception e_1) {
        }
    }

    public void submitReferral(final Context context, String referredUserId, String rewardType) {

        // The referred user id and the reward type are sent under the keys referralUserId and
        // rewardAmount.
        Map<String, Object> data = new HashMap<>();
        data.put("referralUserId", referredUserId);
        data.put("rewardAmount", rewardType);

        pj.n_2.q()
                .p("referallink")
                .b(data)
                .addOnCompleteListener(new OnCompleteListener<pj.u_2>() {
                    @Override
                    public void onComplete(Task<pj.u_2> task) {
                        // A failed task with an exception shows the exception text in an error
                        // dialog. No state is saved and the success callback does not run.
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            if (e != null) {
                                MessageDialog messageDialog = new MessageDialog();
                                messageDialog.showDialog(context, context.getResources().getString(ResourceIds4.errorTitle), e.toString());
                            }
                        } else {
                            if (task.getResult().a() != null) {
                                task.getResult().a().toString();
                                // The result must be a HashMap for this cast to succeed.
                                HashMap resultData = (HashMap) task.getResult().a();
                                // A reward key means referred but not yet informed. Otherwise the
                                // user is marked referred, and if an error map with a code is
                                // present, the state is overwritten. For example, code 3 leaves
                                // error_3 as the final state.
                                if (resultData != null && resultData.containsKey("reward")) {
                                    markReferredNotInformed(context);
                                } else {
                                    markReferred(context);
                                    if (resultData != null && resultData.containsKey("error")) {
                                        HashMap resultError = (HashMap) resultData.get("error");
                                        if (resultError != null && resultError.containsKey("code")) {
                                            int errorCode = Integer.parseInt(String.valueOf(resultError.get("code")));
                                            saveError(context, errorCode);
                                        }
                                    }
                                }
                                // Runs after any non-null result, whether it led to the reward,
                                // referred or error state.
                                if (getSuccessCallbackHolder(ReferralManager.this) != null) {
                                    getSuccessCallbackHolder(ReferralManager.this).callback.onSuccess();
                                }
                            }
                        }
                    }
                });
    }

    // Callback for success action
    public interface SuccessCallback {
        void onSuccess();
    }

    // Set success callback
    public void setSuccessCallback(SuccessCallback callback) {
        // The holder is created on first use, so later calls replace the callback in that same
        // holder.
        SuccessCallbackHolder holder = ensureSuccessCallbackHolder();
        SuccessCallbackHolder.setCallback(holder, callback);
    }

    // Success callback holder
    public static class SuccessCallbackHolder {
        public SuccessCallback callback;

        public static SuccessCallback setCallback(SuccessCallbackHolder holder, SuccessCallback callback) {
            holder.callback = callback;
            return callback;
        }
    }

    // Success callback accessor
    public static SuccessCallbackHolder getSuccessCallbackHolder(ReferralManager manager) {
        return manager.successCallbackHolder;
    }

    // Ensure success callback holder exists
    public final SuccessCallbackHolder ensureSuccessCallbackHolder() {
        if (successCallbackHolder != null) {
            return successCallbackHolder;
        }
        SuccessCallbackHolder holder = new SuccessCallbackHolder();
        successCallbackHolder = holder;
        return holder;
    }
}
