/*
 * Applies the result of the username lookup started by InviteFragment.lookupUserUid. A failed task
 * shows the exception text when a context exists and calls hideLoading on the dialog. A successful
 * one dismisses the dialog and reads a map from the result's a(). A map holding uid saves it as
 * referral state, submits the referral with the configured reward and registers a
 * ReferralSuccessCallback. A map holding error stores its code and refreshes ads when the host is
 * MainActivity.
 */
package app.referral;

import com.norvotix.activities.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.dialogs.InputDialog;
import app.dialogs.MessageDialog;
import app.integrity.ConfigLoader;
import app.integrity.ReferralManager;
import app.resources.ResourceStrings;

import java.util.HashMap;

import pj.u_2;

import crash.CrashReporter;

public class ReferralLookupListener implements OnCompleteListener
{
    /**
     * Held so the success callback can reach the fragment and the cleaned username it later
     * displays.
     */
    public final InviteFragment fragment;
    public final InputDialog dialog;
    public final String username;

    public ReferralLookupListener(InviteFragment fragment, InputDialog dialog, String username)
    {
        this.fragment = fragment;
        this.dialog = dialog;
        this.username = username;
    }

    @Override
    public void onComplete(Task task)
    {
        try
        {
            // On failure the dialog only gets hideLoading, whereas success calls dismissDialog.
            if (!task.isSuccessful())
            {
                Exception ex = task.getException();
                if (ex != null && fragment.getContext() != null)
                {
                    new MessageDialog()
                            .showDialog(this.fragment.getContext(), (fragment
                                    .getContext().getResources()).getString(ResourceStrings.error_title), ex.toString());
                }

                if (dialog != null)
                    dialog.hideLoading();
                return;
            }
            // The dialog is dismissed before the map is inspected, so a reply with neither uid nor
            // error closes it with no message.
            if (dialog != null)
                dialog.dismissDialog();
            if (((u_2)task.getResult()).a() != null)
            {
                ReferralManager referralManager = new ReferralManager();
                new StringBuilder().append("result: ").append(((u_2)task.getResult()).a().toString());
                HashMap<String, Object> result = (HashMap<String, Object>)((u_2)task.getResult()).a();
                if (result != null && result.containsKey("uid"))
                {
                    // String.valueOf turns a numeric uid into its decimal text, for example 42
                    // becomes "42", before it is saved and submitted.
                    String invitedBy = String.valueOf(result.get("uid"));
                    CrashReporter.getInstance().setCustomKey("venorvrev", "invitedby: " + invitedBy);
                    if (fragment.getContext() != null)
                    {
                        referralManager.saveState(fragment.getContext(), invitedBy);
                        referralManager.submitReferral(fragment.getContext(), invitedBy, new ConfigLoader().getReferralReward(fragment.getContext()));
                        referralManager.setSuccessCallback(new ReferralSuccessCallback(this, invitedBy));
                    }
                } else if (result != null && result.containsKey("error"))
                {
                    HashMap<String, Object> errorMessages = (HashMap<String, Object>)result.get("error");
                    if (errorMessages != null && errorMessages.containsKey("code"))
                        referralManager.saveError(this.fragment.getContext(), Integer.parseInt(String.valueOf(errorMessages.get("code"))));
                    if (this.fragment.getContext() instanceof MainActivity)
                        ((MainActivity)this.fragment.getContext()).refreshAds(true);
                }
            }
        }
        catch (Exception exception) {}
    }
}
