/*
 * Runs once ReferralManager reports success: it shows the looked-up username as referrer on the
 * invite screen and refreshes ads when the host is MainActivity.
 */
package app.referral;

import com.norvotix.activities.MainActivity;

import app.integrity.ReferralManager;

public class ReferralSuccessCallback implements ReferralManager.SuccessCallback
{
    public final ReferralLookupListener lookupListener;
    public final String uid;

    public ReferralSuccessCallback(ReferralLookupListener listener, String invitedBy)
    {
        lookupListener = listener;
        uid = invitedBy;
    }

    @Override
    public void onSuccess()
    {
        lookupListener.fragment.showReferrer(lookupListener.username);
        if (lookupListener.fragment.getContext() instanceof MainActivity)
            ((MainActivity) lookupListener.fragment.getContext()).refreshAds(true);
    }
}
