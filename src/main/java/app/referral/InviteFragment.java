/*
 * Builds the invite screen. It fills the holder with a stats panel when AppUtils.isActivityReady
 * is true and a plain share panel otherwise. The stats panel shows the reward text, the referred
 * count and, while no referral state is stored, a prompt asking who invited the user. Entering a
 * name runs promptReferralCode, then submitReferralCode, then lookupUserUid, which hands the reply
 * to ReferralLookupListener. That listener's success callback calls showReferrer on this fragment.
 * The layoutInflater field set in onViewCreated is shared by the prompt and referrer panels, so
 * both rely on onViewCreated having run with a context.
 */
package app.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pj.n_2;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import events.DashboardEvent;

import app.dialogs.InputDialog;
import app.dialogs.MessageDialog;
import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.integrity.ReferralManager;
import app.resources.ResourceIds;
import app.resources.ResourceLayouts;
import app.resources.ResourceStrings;

public class InviteFragment extends BaseFragment
{
    /**
     * Assigned from the context's inflater service in onViewCreated; setupReferralPrompt and
     * showReferrer use it without checking it, so they must run after that assignment.
     */
    public LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(ResourceLayouts.fragment_invite, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The key listener is attached again on every resume because the view only gets key events
        // while it holds focus, so focus is requested each time the screen returns.
        setupBackKeyListener();
    }

    private void setupBackKeyListener()
    {
        if (getView() != null)
        {
            // The root has to be focusable in touch mode and focused, otherwise back key events go
            // to another view and the listener below never fires.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only the key release is acted on, so one press calls handleAction once
                    // rather than on both down and up; returning true marks the event as consumed.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        handleAction(16);
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null)
        {
            // Uses the same code 16 that the back key and the invite button pass to handleAction.
            showActionLabel(16);

            final View share = view.findViewById(ResourceIds.share_button);

            if(share != null)
            {
                // Each touch that AlphaTouchListener passes to this filter starts shareApp.
                new AlphaTouchListener(share, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
                {
                    @Override
                    public boolean accept(View view)
                    {
                        shareApp();
                        return false;
                    }
                });
            }

            // Kept in the field so the prompt and referrer panels can later be inflated from the
            // same inflater.
            layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater != null)
            {
                ViewGroup holder = view.findViewById(ResourceIds.invite_holder);

                // Inflated without a parent, so the XML root's layout attributes are dropped and
                // the holder's defaults apply when it is added.
                View invite = layoutInflater.inflate(AppUtils.isActivityReady(getContext()) ? ResourceLayouts.invite_stats : ResourceLayouts.invite_share, null,false);
                // Clearing first leaves exactly one panel in the holder.
                holder.removeAllViews();
                holder.addView(invite);

                // The stats panel is bound through the fragment's root view, which works because
                // findViewById searches the whole tree, including the panel just added. The share
                // panel instead only gets its invite button wired and the toolbar title replaced.
                if (AppUtils.isActivityReady(getContext()))
                    bindInviteStats(view);
                else
                {
                    setupInviteButton(invite);

                    TextView title = view.findViewById(ResourceIds.toolbar_title);
                    if (title != null)
                        title.setText(getResources().getString(ResourceStrings.share_title));
                }
            }
        }
    }

    /**
     * When the activity is ready, the invite goes through ReferralManager.sendInvite with the id
     * from AppUtils.getCorrectUid for the current user. That branch casts the host to
     * AuthActivity, so it requires that host type. Otherwise a plain-text share intent is offered
     * through the system chooser. In both branches a share event is logged when the host is an
     * AuthActivity.
     */
    public final void shareApp()
    {
        if (getActivity() != null)
        {
            if (AppUtils.isActivityReady(getActivity()))
            {
                ReferralManager referralManager = new ReferralManager();
                referralManager.sendInvite(getActivity(), AppUtils.getCorrectUid(getActivity(),((AuthActivity) getActivity()).getCurrentUser()), false);
                if (getActivity() instanceof AuthActivity) ((AuthActivity) getActivity()).logShare("Share and Earn");
            }
            else
            {
                String appPackageName = getActivity().getPackageName();
                try
                {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    String title = getActivity().getResources().getString(ResourceStrings.share_subject);
                    // The link is the store listing address for this app's own package, formatted
                    // into share_text as its argument.
                    String link = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    String text = getActivity().getResources().getString(ResourceStrings.share_text, link);

                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

                    // createChooser makes the system ask for a target every time; any exception
                    // while building or starting the intent is caught, so the log call below still
                    // runs.
                    startActivity(Intent.createChooser(sharingIntent, getActivity().getResources().getString(ResourceStrings.share_title)));
                }
                catch (Exception e)
                {
                }

                if (getActivity() instanceof AuthActivity) ((AuthActivity) getActivity()).logShare("Share App");
            }

        }
    }

    /**
     * The reward from ConfigLoader is supplied for both format arguments of
     * invite_description_text, so a reward of 50 fills both slots with 50.
     */
    public final void bindInviteStats(View view)
    {
        if (getContext() != null)
        {
            TextView txt = view.findViewById(ResourceIds.invite_description);
            Object value = new ConfigLoader().getReferralReward(getContext());
            txt.setText(getResources().getString(ResourceStrings.invite_description_text, value, value));
            TextView amount = view.findViewById(ResourceIds.referred_count);
            amount.setText(String.valueOf(AppPreferences.getReferredTotalCount(getContext())));

            // The prompt is built only while hasReferralState is false; once it is true the whole
            // referral_container is hidden instead.
            if (!new ReferralManager().hasReferralState(getContext()))
                setupReferralPrompt(view);
            else
            {
                View promptContainer = view.findViewById(ResourceIds.referral_container);
                if (promptContainer != null)
                    promptContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A tap on the share panel's invite button first runs this fragment's handleAction(16) and
     * then posts DashboardEvent(18) on the default EventBus for subscribers elsewhere.
     */
    public final void setupInviteButton(View layout)
    {
        LinearLayout invite = layout.findViewById(ResourceIds.invite_button);
        if(invite != null)
        {
            new AlphaTouchListener(invite, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
            {
                @Override
                public boolean accept(View view)
                {
                    handleAction(16);
                    EventBus.getDefault().post(new DashboardEvent(18));

                    return false;
                }
            });
        }
    }

    /**
     * Swaps the prompt in referral_holder for the referrer_info panel, shows the name with an @
     * prefix and wires the close button to hide referral_container. It finds views through
     * rootView rather than an argument and inflates with layoutInflater, so both must already be
     * set. It is reached from ReferralSuccessCallback after a referral submission succeeds.
     */
    public final void showReferrer(String name)
    {
        if (getContext() != null && rootView != null)
        {
            final LinearLayout holder = rootView.findViewById(ResourceIds.referral_holder);
            if (holder != null)
            {
                View referrerLayout = layoutInflater.inflate(ResourceLayouts.referrer_info, null, false);
                holder.removeAllViews();
                holder.addView(referrerLayout);

                ((TextView) holder.findViewById(ResourceIds.referrer_name)).setText("@" + name);
                View close = holder.findViewById(ResourceIds.referrer_close);
                new AlphaTouchListener(close, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
                {
                    @Override
                    public boolean accept(View view)
                    {
                        if (rootView != null)
                        {
                            View referralContainer = rootView.findViewById(ResourceIds.referral_container);
                            if (referralContainer != null)
                                referralContainer.setVisibility(View.GONE);
                        }

                        return false;
                    }
                });
            }
        }
    }



    /**
     * Puts the referral_prompt layout into referral_holder. Submit opens the input dialog through
     * promptReferralCode. Cancel hides referral_container and records the choice through
     * ReferralManager.markReferred.
     */
    public final void setupReferralPrompt(View root)
    {
        LinearLayout holder = root.findViewById(ResourceIds.referral_holder);
        View prompt = layoutInflater.inflate(ResourceLayouts.referral_prompt, null, false);
        holder.removeAllViews();
        holder.addView(prompt);

        View submit = holder.findViewById(ResourceIds.referral_submit);
        View cancel = holder.findViewById(ResourceIds.referral_cancel);

        new AlphaTouchListener(submit, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View view)
            {
                promptReferralCode();
                return false;
            }
        });

        new AlphaTouchListener(cancel, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View view)
            {
                // root is captured from the method argument, so cancel acts on the view tree that
                // bindInviteStats passed in.
                View referralContainer = root.findViewById(ResourceIds.referral_container);
                if (referralContainer != null)
                    referralContainer.setVisibility(View.GONE);

                ReferralManager referralManager = new ReferralManager();
                referralManager.markReferred(getContext());

                return false;
            }
        });

    }

    /**
     * The value is trimmed here and again in submitReferralCode before the emptiness test, so
     * input made only of spaces counts as empty.
     */
    public final void promptReferralCode()
    {
        final InputDialog dialog = new InputDialog(getContext());
        dialog.showInput();
        dialog.setListener(new InputDialog.SubmitListener()
        {
            @Override
            public void onSubmit(InputDialog dialog, String value)
            {
                value = value.trim();
                submitReferralCode(dialog, value);
            }
        });
    }

    /**
     * Hides the keyboard and continues only when AppUtils.getUserLanguage returns a non-zero
     * value. A zero result shows the unavailable message instead, unless the host activity is
     * finishing. A blank name does nothing and leaves the dialog open without a loading state.
     */
    public final void submitReferralCode(final InputDialog dialog, String name)
    {
        if (getContext() != null)
        {
            AppUtils.hideKeyboard(getActivity());

            if (AppUtils.getUserLanguage(getContext()) != 0)
            {
                if (!name.trim().isEmpty())
                {
                    dialog.showLoading();
                    // All @ signs and spaces are removed, so " @ali ce " (trimmed to "@ali ce") is
                    // looked up as "alice". The loading state stays on the dialog until
                    // ReferralLookupListener hides or dismisses it.
                    name = name.replace("@", "").replace(" ", "");
                    lookupUserUid(dialog, name);
                }
            } else if (!((Activity) getContext()).isFinishing())
                new MessageDialog().showDialog(getContext(), getString(ResourceStrings.unavailable_title), getString(ResourceStrings.unavailable_message));

        }
    }

    /**
     * Builds a request map with the username and an MD5 hash of a fixed prefix joined to it, sends
     * it through n_2 under the name GET_USER_UID_BY_NAME, and attaches a ReferralLookupListener.
     * The listener carries this fragment, the dialog and the cleaned username so the reply can be
     * applied back to this screen.
     */
    public final void lookupUserUid(final InputDialog dialog, String username)
    {
        final Map<String, Object> requestDataLocal = new HashMap<>();
        requestDataLocal.put("username", username);
        // The hash covers exactly the cleaned username placed in the request.
        requestDataLocal.put("hash", AppUtils.md5("JkwoyE0mmkKVUzS/ePvltw==" + username));

        AppUtils.md5("JkwoyE0mmkKVUzS/ePvltw==" + username);

        n_2.q().p("GET_USER_UID_BY_NAME").b(requestDataLocal).addOnCompleteListener(new ReferralLookupListener(this, dialog, username));
    }
}
