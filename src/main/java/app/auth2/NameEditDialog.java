/*
 * Edits either the display name (mode 1) or the username (mode 2). It checks the text locally,
 * saves it remotely, and only then stores it in AppPreferences. show(mode) must run first, because
 * it inflates the layout and assigns the inputField, errorView and loadingView fields that
 * submit(), showLoading() and hideLoading() read later. Mode 1 calls updateProfile on the user
 * returned by the hosting AuthActivity. Mode 2 fetches a fresh ID token and then posts JSON
 * through Volley, using nested listeners for the token, the response and network errors. Each
 * successful path stores the name, calls the registered Callback and dismisses the dialog.
 */
package app.auth2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.integrity.AlphaTouchListener;
import app.dialogs.BaseDialog;
import app.dialogs.MessageDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;
import auth.credential.AuthTokenResult;
import auth.credential.x_2;
import auth.credential.ProfileUpdateRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class NameEditDialog extends BaseDialog {

    /**
     * Must be an Activity, because show casts it to Activity; mode 1 of submit also casts it to
     * AuthActivity.
     */
    public final Context context;
    /**
     * Stays null until getOrCreateHolder runs, so both success paths check it and its callback for
     * null before calling onResult.
     */
    public ListenerHolder callbackHolder;
    /**
     * Set by show: 1 edits the nickname and 2 edits the username. With any other value on a first
     * call, maxLength stays 0, the field starts empty, and submit sends nothing after its language
     * check.
     */
    public int mode;
    /**
     * Set to 40 in mode 1 and 20 in mode 2; it drives both the LengthFilter and the "n/max"
     * counter text.
     */
    public int maxLength;
    public LottieAnimationView loadingView;
    public EditText inputField;
    public TextViewCustom errorView;

    public static class ListenerHolder {
        public Callback callback;

    }

    public interface Callback {
        void onResult();
    }

    /**
     * Can be called before or after show; the callback is read only when a save succeeds.
     */
    public void setCallback(Callback callback) {
        getOrCreateHolder().callback = callback;
    }


    public NameEditDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }

    /**
     * Creates the holder lazily and then returns the same instance, so later calls keep the
     * callback already set.
     */
    public ListenerHolder getOrCreateHolder() {
        if (callbackHolder != null) return callbackHolder;
        callbackHolder = new ListenerHolder();
        return callbackHolder;
    }

    /**
     * Needs at least 3 characters, all lowercase ASCII letters, digits or underscores. For
     * example, "ab_1" passes, "Ab" fails on length, and "abc-d" fails the pattern. The upper limit
     * of 20 comes only from the input filter.
     */
    public final boolean isValidUsername(String name) {
        if (name.length() < 3) return false;
        return Pattern.compile("^[a-z0-9_]+$").matcher(name).matches();
    }

    /**
     * Needs at least one character, using only ASCII letters and spaces, so "Ann Lee" passes,
     * "Ann2" fails, and a single space passes.
     */
    public final boolean isValidName(String name) {
        if (name.length() < 1) return false;
        return Pattern.compile("^[a-zA-Z ]+$").matcher(name).matches();
    }

    public void show(int mode) {
        // Builds nothing if the hosting activity is finishing, so the dialog is never attached to
        // a window that is going away.
        if (((Activity) context).isFinishing()) return;
        this.mode = mode;
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIds3.nameEditDialog);

        setupWindow();

        loadingView = dialog.findViewById(ResourceIds2.loadingAnimation);

        TextViewCustom title = dialog.findViewById(ResourceIds2.dialogTitle);
        inputField = dialog.findViewById(ResourceIds2.nameInput);
        TextViewCustom inputCount = dialog.findViewById(ResourceIds2.charCounter);
        errorView = dialog.findViewById(ResourceIds2.errorText);
        LinearLayout close = dialog.findViewById(ResourceIds2.closeButton);
        LinearLayout submit = dialog.findViewById(ResourceIds2.submitButton);
        // Stays empty for any mode other than 1 or 2, so the field and counter start blank.
        String name = "";
        if (mode == 1) {
            name = AppPreferences.getUserNickName(context);
            title.setText(context.getResources().getString(ResourceIds4.nameTitle));
            maxLength = 40;
        } else if (mode == 2) {
            name = AppPreferences.getUserNormalName(context);
            title.setText(context.getResources().getString(ResourceIds4.usernameTitle));
            maxLength = 20;
        }

        inputField.setText(name);
        // Set after setText, so the preloaded name is not cut; only later edits are limited. A
        // stored name longer than the limit can therefore show a count such as 45/40.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputCount.setText(name.length() + "/" + maxLength);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits only non-empty text, but it returns true in both cases so
                // the keyboard action is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (v.getText() != null && !v.getText().toString().isEmpty()) {
                        submit();
                    }
                    return true;
                }
                return false;
            }
        });

        // Created before the text watcher so the watcher can keep its restAlpha in step with the
        // button's dimmed or full alpha.
        final AlphaTouchListener submitTouch = new AlphaTouchListener(submit, true);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String string = inputField.getText().toString();
                submit.setAlpha(string.isEmpty() ? 0.7f : 1f);
                submitTouch.restAlpha = submit.getAlpha();   // the dimmed button still answers a tap
                // For example, typing "abc" in mode 2 shows "3/20"; empty text shows "0/20".
                inputCount.setText(string.isEmpty() ? "0" + "/" + maxLength : string.length() + "/" + maxLength);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the soft keyboard explicitly when the field is tapped; the null check
                // covers a missing input service.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        new AlphaTouchListener(close, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                dismissAnimated();
                return false;
            }
        });

        submitTouch.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                submit();
                return false;
            }
        });
        showAnimated();
    }

    /**
     * Picks the dark or light Lottie asset to match the current theme. It does nothing if show has
     * not yet assigned loadingView.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setAnimation(AppUtils.isDarkTheme(context) ? "loading_data_general_dark.json" : "loading_data_general.json");
            loadingView.playAnimation();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.pauseAnimation();
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    public final void submit() {
        // A user language of 0 blocks both modes with a message dialog, before the input is read.
        if (AppUtils.getUserLanguage(context) == 0) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.showDialog(context, context.getString(ResourceIds4.unavailableTitle), context.getString(ResourceIds4.unavailableMessage));
            return;
        }
        // Read once; the mode 1 success listener stores this same value as the nickname.
        String name = inputField.getText().toString();
        if (mode == 1) {
            if (isValidName(name)) {
                errorView.setVisibility(View.GONE);
                x_2 user = ((AuthActivity) context).getCurrentUser();
                // When there is no user or the user is anonymous, nothing happens: no loading and
                // no error text.
                if (user != null && !user.isAnonymous()) {
                    showLoading();
                    ProfileUpdateRequest profileUpdates = new ProfileUpdateRequest.Builder()
                            .setDisplayName(name).build();
                    user.updateProfile(profileUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void r) {
                            if (context != null) {
                                hideLoading();
                                // The nickname is written to preferences only after the remote
                                // profile update succeeds, so the two stay matched.
                                AppPreferences.setUserNickName(context, name);
                                if (callbackHolder != null && callbackHolder.callback != null) {
                                    callbackHolder.callback.onResult();
                                }
                                dismissAnimated();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Every failure shows the invalid-name text, whatever the cause.
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(ResourceIds4.invalidNameError);
                            hideLoading();
                        }
                    });
                }
            } else {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(ResourceIds4.invalidNameError);
            }
        }

        // A separate if rather than else-if; since mode holds a single value, at most one branch
        // runs per call.
        if (mode == 2) {
            if (isValidUsername(name)) {
                errorView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The request body is {"username": name}, built before the token is fetched so
                    // the listener can carry it.
                    jsonObject.put("username", name);
                    final String requestBody = jsonObject.toString();
                    // The user comes from FirebaseAuth directly here, not from the hosting
                    // activity as in mode 1.
                    x_2 user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        showLoading();
                        // getIdToken(true) forces a token refresh. The listener carries the name
                        // to store on success and the JSON body to send.
                        user.getIdToken(true).addOnCompleteListener(new UsernameSubmitListener(this, name, requestBody));
                    }
                } catch (JSONException e) {
                }
            } else {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(ResourceIds4.invalidNameError);
            }
        }
    }

    /**
     * Links the token task to the HTTP request. Its nested handlers reach the dialog through the
     * editor field and read username and body from it.
     */
    private static class UsernameSubmitListener implements OnCompleteListener<AuthTokenResult> {

        private final NameEditDialog editor;
        private final String username;
        private final String body;

        UsernameSubmitListener(NameEditDialog editor, String username, String body) {
            this.editor = editor;
            this.username = username;
            this.body = body;
        }

        @Override
        public void onComplete(Task<AuthTokenResult> task) {
            // If the token fetch fails, only the loading animation is hidden; no error text is
            // shown.
            if (task.isSuccessful()) {
                // Method 1 is Volley's POST. The base URL comes from the "functions.url" system
                // property, with a built-in default, plus "/change_username".
                Request request = new AuthJsonRequest(
                        this,
                        1,
                        System.getProperty("functions.url", "https://functions.example") + "/change_username",
                        new ResponseHandler(this),
                        new ErrorHandler(this),
                        task);

                // A new request queue is created for each submission, using the dialog's context.
                RequestQueue requestQueue = Volley.newRequestQueue(editor.context);
                // Sets an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
                request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
                requestQueue.add(request);
            } else {
                editor.hideLoading();
            }
        }

        private static class ResponseHandler implements Response.Listener<String> {
            private final UsernameSubmitListener submitListener;

            ResponseHandler(UsernameSubmitListener submitListener) {
                this.submitListener = submitListener;
            }

            @Override
            public void onResponse(String response) {
                // A body with success false yields error.code. A body with success true yields -1.
                // Any JSONException, such as a non-JSON body or a missing error object, also
                // yields -1, which is handled as success. For example,
                // {"success":false,"error":{"code":102}} gives 102 and shows usernameErrorCode102.
                int errorCode;
                try {
                    JSONObject val = new JSONObject(response);
                    if (!val.getBoolean("success")) {
                        JSONObject error = val.getJSONObject("error");
                        errorCode = error.getInt("code");
                    } else {
                        errorCode = -1;
                    }
                } catch (JSONException e) {
                    errorCode = -1;
                }
                submitListener.editor.hideLoading();
                if (errorCode == -1) {
                    AppPreferences.setUserNormalName(submitListener.editor.context, submitListener.username);
                    if (submitListener.editor.callbackHolder != null && submitListener.editor.callbackHolder.callback != null) {
                        submitListener.editor.callbackHolder.callback.onResult();
                    }
                    submitListener.editor.dismissAnimated();
                } else {
                    submitListener.editor.errorView.setVisibility(View.VISIBLE);
                    // Codes other than 101, 102 and 103 make the error view visible but leave
                    // whatever text it last held.
                    switch (errorCode) {
                        case 101:
                            submitListener.editor.errorView.setText(ResourceIds4.usernameErrorCode101);
                            break;
                        case 102:
                            submitListener.editor.errorView.setText(ResourceIds4.usernameErrorCode102);
                            break;
                        case 103:
                            submitListener.editor.errorView.setText(ResourceIds4.invalidNameError);
                            break;
                    }
                }
            }
        }

        private static class ErrorHandler implements Response.ErrorListener {
            private final UsernameSubmitListener submitListener;

            ErrorHandler(UsernameSubmitListener submitListener) {
                this.submitListener = submitListener;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error only hides the loading animation; the dialog stays open with
                // no message.
                submitListener.editor.hideLoading();
            }
        }

        private static class AuthJsonRequest extends StringRequest {

            private final UsernameSubmitListener submitListener;
            private final Task task;

            AuthJsonRequest(UsernameSubmitListener submitListener, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Task task) {
                super(method, url, listener, errorListener);
                this.submitListener = submitListener;
                this.task = task;
            }

            /**
             * Sends the JSON built in submit, encoded as UTF-8.
             */
            @Override
            public byte[] getBody() {
                return submitListener.body == null ? null : submitListener.body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            /**
             * The request is built only after task.isSuccessful, so getResult returns the token
             * here. The map replaces Volley's default headers with a single "Bearer <token>"
             * Authorization entry.
             */
            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<>();
                AuthTokenResult result = (AuthTokenResult) task.getResult();
                params.put("Authorization", "Bearer " + result.getToken());
                return params;
            }
        }

    }

}
