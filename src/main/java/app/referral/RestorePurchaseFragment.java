/*
 * Lets the user restore a purchase by typing an order id. Edits update a hint that completes the
 * expected id pattern and change the submit button's alpha. Submitting, by button or the
 * keyboard's done action, checks readiness and a minimum length of 24. It then sends
 * RESTORE_PURCHASE with the normalized id and package name and maps the reply to a dialog. A
 * WebView shows a local help page that reports its height through the resize bridge. On teardown
 * the saved configuration is written back and the WebView destroyed.
 */
package app.referral;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import pj.n_2;
import pj.u_2;

import app.dialogs.ExitPrompt;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds;
import app.resources.ResourceLayouts;
import app.resources.ResourceStrings;

public class RestorePurchaseFragment extends BaseFragment
{
    public final String restoreAction = "RESTORE_PURCHASE";
    public LinearLayout webContainer;
    public EditText orderInput;
    /**
     * Filled from saved state; getString yields null when the key is missing, and onViewCreated
     * treats null like having no id.
     */
    public String savedOrderId = "";
    /**
     * Snapshot of the resources configuration taken in onCreateView; onDestroyView writes it back
     * so resources leave this screen with the configuration they had on entry.
     */
    public Configuration savedConfig;
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The copy constructor makes a separate object, so later changes to the live configuration
        // do not alter the snapshot.
        if (getContext() != null)
            savedConfig = new Configuration(getContext().getResources().getConfiguration());

        return inflater.inflate(ResourceLayouts.fragment_restore_purchase, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // Skipped when there is no context or no snapshot, for example when onCreateView ran
        // without a context.
        if (getContext() != null && savedConfig != null)
            getContext().getResources().updateConfiguration(savedConfig, null);

        // A new WebView is created in every onViewCreated, so each one is removed and destroyed
        // when its view goes away.
        releaseWebView();
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setupBackKeyListener();
    }

    private void setupBackKeyListener()
    {
        if (getView() != null)
        {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // A back key release runs handleAction(29), the same code shown through
                    // showActionLabel on creation.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        handleAction(29);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current text under orderID so onViewCreated can put it back after recreation.
        if (orderInput != null)
            outState.putString("orderID", orderInput.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // getString returns null when orderID is absent.
        if (savedInstanceState != null)
            savedOrderId = savedInstanceState.getString("orderID");

        if (getActivity() != null)
        {
            showActionLabel(29);
            EditText textDescription = view.findViewById(ResourceIds.order_hint_text);
            orderInput = view.findViewById(ResourceIds.order_id_input);

            // Both fields allow several lines, so long text wraps instead of scrolling sideways;
            // line breaks typed here are stripped in requestRestore.
            textDescription.setSingleLine(false);
            orderInput.setSingleLine(false);

            LinearLayout submit = view.findViewById(ResourceIds.restore_button);
            webContainer = view.findViewById(ResourceIds.web_container);

            // Created in code and added to web_container, so this fragment owns it until
            // releaseWebView.
            webView = new WebView(getActivity());
            webContainer.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Submit is shown at full alpha only when the restored id passes isValidOrderId; a
            // 10-character saved id leaves it at 0.6. Alpha is only visual, since submitOrderId
            // validates again on each tap.
            if (savedOrderId != null)
            {
                orderInput.setText(savedOrderId);
                if (isValidOrderId(orderInput))
                    submit.setAlpha(1f);
                else
                    submit.setAlpha(0.6f);
            }
            else
                submit.setAlpha(0.6f);

            WebSettings webSettings = webView.getSettings();
            // JavaScript is needed for the javascript: URL in onPageFinished that calls the MyApp
            // bridge.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(false);
            webView.loadUrl("file:///android_asset/restore_purchase.html");
            // When the page finishes, a javascript: URL measures the body height and passes it to
            // resize through the interface registered below.
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                    super.onPageFinished(view, url);
                }
            });
            // Exposes this fragment to the page as MyApp; only methods marked
            // @JavascriptInterface, here resize, can be called from script.
            webView.addJavascriptInterface(this, "MyApp");

            orderInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Every edit first sets full alpha, and afterTextChanged dims it again only
                    // when the field is empty, so a single character already shows submit at full
                    // alpha.
                    submit.setAlpha(1f);
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // An empty field dims submit and restores the default hint from order_id_hint.
                    if (orderInput.getText().toString().isEmpty())
                    {
                        submit.setAlpha(0.6f);
                        textDescription.setHint(getResources().getString(ResourceStrings.order_id_hint));
                    }
                    else if (orderInput.getText().toString().charAt(0) == 'G' || orderInput.getText().toString().charAt(0) == 'g')
                    {
                        // Text starting with G or g gets a 24-character length filter that
                        // replaces the field's filters and stays in place afterwards. The hint is
                        // the typed text followed by the untyped tail of the 24-character pattern.
                        // For example, "GPA.12" has 6 characters, substring(6) is
                        // "**-****-****-*****", and the hint becomes "GPA.12**-****-****-*****".
                        int maxLength = 24;
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new InputFilter.LengthFilter(maxLength);
                        orderInput.setFilters(fArray);

                        // Keeps substring within the pattern's 24 characters; at exactly 24 the
                        // tail is empty and the hint equals the typed text.
                        if (maxLength >= orderInput.getText().toString().length())
                        {
                            String str = "GPA.****-****-****-*****".substring(orderInput.getText().toString().length());
                            String str2 = orderInput.getText().toString() + str;
                            textDescription.setHint(str2);
                        }
                    }
                    else
                    {
                        // Text starting with any other character gets no hint.
                        textDescription.setHint("");
                    }
                }
            });

            orderInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
                {
                    // The done action submits but still returns false, so the event is not
                    // reported as consumed.
                    boolean result = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitOrderId(orderInput);
                    }

                    return result;
                }
            });

            new AlphaTouchListener(submit, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
            {
                @Override
                public boolean accept(View view)
                {
                    submitOrderId(orderInput);
                    return false;
                }
            });
        }
    }

    /**
     * Not ready shows restore_unavailable; ready with an id under 24 characters shows
     * invalid_order; a valid id goes to requestRestore as raw text, which requestRestore then
     * normalizes.
     */
    public final void submitOrderId(EditText editText)
    {
        if (AppUtils.isActivityReady(getContext()))
        {
            if (isValidOrderId(editText))
            {
                requestRestore(editText.getText().toString());
            }
            else
                new MessageDialog().showDialog(getContext(), getContext().getResources().getString(ResourceStrings.invalid_order_title), getContext().getResources().getString(ResourceStrings.invalid_order_message));
        }
        else
            new MessageDialog().showDialog(getContext(), getContext().getResources().getString(ResourceStrings.restore_unavailable_title), getContext().getResources().getString(ResourceStrings.restore_unavailable_message));
    }

    /**
     * Only presence and length are checked: a null field or fewer than 24 characters fails, and
     * any text of 24 or more characters passes whatever its content, for example
     * "GPA.1234-5678-9012-34567".
     */
    public final boolean isValidOrderId(EditText editText)
    {
        return editText != null && !editText.getText().toString().isEmpty() && editText.getText().toString().length() >= 24;
    }

    // Method to release the WebView and avoid leaks
    public final void releaseWebView()
    {
        // The WebView is detached from its parent before destroy, and exceptions are caught so
        // onDestroyView still reaches super.onDestroyView.
        try
        {
            if(webView != null)
            {
                ViewParent parent = webView.getParent();
                if (parent != null)
                    ((ViewGroup) parent).removeView(webView);

                webView.destroy();
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Shows a loading dialog and sends RESTORE_PURCHASE through n_2 with the order id and this
     * app's package name. A successful reply's data value selects the message in
     * showRestoreMessage. An error carrying a message is shown as status 5.
     */
    public final void requestRestore(String orderID)
    {
        LoadingDialog loading = new LoadingDialog();
        loading.show(getContext());

        final Map<String, Object> requestDataLocal = new HashMap<>();
        // The id is upper-cased, trimmed, then stripped of line breaks: "gpa.12\n34 " becomes
        // "GPA.1234". Spaces inside the text are kept.
        requestDataLocal.put("order_id", orderID.toUpperCase().trim().replace("\n", ""));
        requestDataLocal.put("package_name", getContext().getPackageName());

        n_2.q().p(restoreAction).b(requestDataLocal)
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        new StringBuilder().append("onFailure: ").append(e.getMessage());
                        loading.dismiss();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener()
                {
                    @Override
                    public void onComplete(Task task)
                    {
                        if (!task.isSuccessful())
                        {
                            loading.dismiss();
                            new StringBuilder().append("getException: ").append(task.getException());
                            return;
                        }

                        if (task.getResult() != null && ((u_2) task.getResult()).a() != null)
                        {
                            new StringBuilder().append("result: ").append(((u_2) task.getResult()).a().toString());
                            HashMap<String, Object> result = (HashMap<String, Object>) ((u_2) task.getResult()).a();

                            if (result.containsKey("data"))
                            {
                                // data is unboxed straight to int, so it has to arrive as an
                                // Integer; the value picks the dialog, and values outside 1 to 5
                                // show nothing.
                                int status = (int) result.get("data");
                                showRestoreMessage(status, null);
                            }
                            else if (result.containsKey("error"))
                            {
                                HashMap<String, Object> errorMap =  (HashMap<String, Object>) result.get("error");

                                // An error map without a message shows nothing; only the loader is
                                // closed.
                                if (errorMap != null && errorMap.containsKey("message"))
                                {
                                    new StringBuilder().append("error message from server: ").append(errorMap.get("message"));
                                    showRestoreMessage(5, String.valueOf(errorMap.get("message")));
                                }
                            }
                        }

                        // Runs after either branch and also when the result or its map is null, so
                        // a successful task closes the loader.
                        loading.dismiss();
                    }
                });
    }

    /**
     * Status 1 opens ExitPrompt in state 0 with an empty listener; 2 and 3 show the restore error
     * and denied messages; 4 shows the invalid order message. Status 5 shows the server text under
     * error_title, but only when a message is given. Any other value shows nothing.
     */
    public final void showRestoreMessage(int status, String customServerMessage)
    {
        switch (status)
        {
            case 1:
            {
                ExitPrompt prompt = new ExitPrompt(getContext());
                prompt.showWithState(0);
                prompt.setListener(new ExitPrompt.Listener()
                {
                    @Override
                    public void onAction()
                    {
                    }
                });
                break;
            }
            case 2:
            {
                new MessageDialog().showDialog(getContext(), getContext().getResources().getString(ResourceStrings.restore_error_title), getContext().getResources().getString(ResourceStrings.restore_error_message));
                break;
            }
            case 3:
            {
                new MessageDialog().showDialog(getContext(), getContext().getResources().getString(ResourceStrings.restore_denied_title), getContext().getResources().getString(ResourceStrings.restore_denied_message));
                break;
            }
            case 4://4 order id incorrect
            {
                new MessageDialog().showDialog(getContext(), getContext().getResources().getString(ResourceStrings.invalid_order_title), getContext().getResources().getString(ResourceStrings.invalid_order_message));
                break;
            }
            case 5:
            {
                if (customServerMessage != null)
                    new MessageDialog().showDialog(getContext(), getContext().getResources().getString(ResourceStrings.error_title), customServerMessage);
                break;
            }
        }
    }

    /**
     * Bridge methods run on a WebView background thread, so the layout change is posted to the UI
     * thread of the host, which is cast to MainActivity. The page height is scaled by display
     * density, truncated, and padded by 60 pixels: a height of 300 at density 2.0 gives 600 plus
     * 60, so 660 pixels.
     */
    @JavascriptInterface
    public void resize(final float height)
    {
        ((MainActivity) getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (webView != null)
                {
                    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (height * getResources().getDisplayMetrics().density) + 60));
                }
            }
        });
    }
}
