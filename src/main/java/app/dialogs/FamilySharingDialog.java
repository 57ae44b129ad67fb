/*
 * Shows a dialog that collects an email address and sends a family-sharing invite for a
 * subscription id. Sending validates the address, shows a loading dialog, builds a JSON body with
 * email and subscriptionId, then asks the current FirebaseAuth user for a fresh ID token.
 * InviteCompleteListener carries on from the token to the HTTP request, and the response and error
 * handlers close both dialogs and show a message. An optional DismissCallback, kept in a lazily
 * created ListenerHolder, is called when the dialog is dismissed.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import auth.credential.AuthTokenResult;
import auth.credential.x_2;

import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilySharingDialog extends BaseDialog
{
    public Context context;
    public String subscriptionId;
    /**
     * Text colour hex from AppUtils, set in show; the response handler puts it into the invite
     * messages.
     */
    public String textColorHex;
    public ListenerHolder holder;

    public interface DismissCallback
    {
        void onDismissed();
    }
    public static class ListenerHolder
    {
        public DismissCallback listener;
    }

    public ListenerHolder getOrCreateHolder()
    {
        // Creates the holder on first use, so a listener can be set before or after show.
        return holder != null ? holder : (holder = new ListenerHolder());
    }
    public void setDismissListener(DismissCallback listener)
    {
        getOrCreateHolder().listener = listener;
    }
    public final void sendInvite(Context context, String email, String subscriptionId)
    {
        if(context == null) return;

        // Empty or malformed addresses show a message and stop before any loading dialog or
        // request.
        if (email == null || email.isEmpty() || !isValidEmail(email))
        {
            MessageDialog dialog = new MessageDialog();
            dialog.showDialog(context, context.getResources().getString(StringIds.family_invite_invalid_title), context.getResources().getString(StringIds.family_invite_invalid_email));
            return;
        }

        try
        {
            LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(context);

            JSONObject postParams = new JSONObject();
            postParams.put("email", email);
            postParams.put("subscriptionId", subscriptionId);

            final String requestBody = postParams.toString();

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            x_2 user = mAuth.getCurrentUser();

            if (user != null)
            {
                // true forces a token refresh; the listener takes over the loading dialog and the
                // prepared body.
                Task<AuthTokenResult> task = user.getIdToken(true);
                task.addOnCompleteListener(new InviteCompleteListener(this, loadingDialog, context, email, requestBody));
            }

            // Closes the sharing dialog at once; the outcome is reported later in separate message
            // dialogs.
            dismissAnimated();
        }
        catch (JSONException e)
        {
            // Ignore
        }
    }
    public final boolean isValidEmail(String email)
    {
        return Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$").matcher(email).matches();
    }
    public void show(Context context, String subscriptionId)
    {
        // The cast requires an Activity context, and a finishing activity gets no dialog.
        if (((Activity) context).isFinishing()) return;

        this.context = context;
        this.subscriptionId = subscriptionId;
        this.textColorHex = AppUtils.getTextColorHex(context);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_family_sharing);
        setupWindow();

        EditText email = dialog.findViewById(ViewIds.family_email_input);
        View notNowButton = dialog.findViewById(ViewIds.family_cancel_button);
        View sendButton = dialog.findViewById(ViewIds.family_send_button);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The holder is read when the dismissal happens, so a listener set after show is
                // still called.
                if(holder != null && holder.listener != null)
                    holder.listener.onDismissed();
            }
        });

        AlphaTouchListener listener = new AlphaTouchListener(notNowButton, true);
        listener.setTouchFilter(view ->
        {
            dismissAnimated();
            return false;
        });

        AlphaTouchListener listenerSend = new AlphaTouchListener(sendButton, true);
        listenerSend.setTouchFilter(view ->
        {
            // Reads the field's text at tap time, so the current input is what gets sent.
            sendInvite(context, email.getText().toString(), subscriptionId);
            return false;
        });

        showAnimated();
    }
}
