/*
 * Base for fragments that show a contextual label, with an optional button, and route user actions
 * through EventBus events. onViewCreated must run first: it stores rootView and reads openFrom,
 * session and action from the arguments, along with the settings and premium state.
 * showActionLabel(action) sets the label text for known action ids and, for a few ids, shows a
 * button whose tap calls handleAction. handleAction uses openFrom to decide whether to replace the
 * fragment, post a MenuItemSelectedEvent for the action or an onboarding level, and post
 * DashboardEvent(7).
 */
package app.referral;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds4;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import org.greenrobot.eventbus.EventBus;
import crash.CrashReporter;
import menu.MenuItemSelectedEvent;
import settings.AppSettings;
import events.DashboardEvent;

public abstract class BaseFragment extends Fragment {

    public View rootView;
    public AppSettings userProfile;
    /**
     * Defaults to 2, and stays 2 when the arguments lack "openFrom" or when there are no arguments
     * at all.
     */
    public int openFrom = 2;
    public boolean isPremium;

    /**
     * Passed into every MenuItemSelectedEvent that handleAction posts.
     */
    public long sessionId;
    public int action;

    /**
     * A text dimension of 2 selects the large header; any other value selects the default one.
     */
    public int getHeaderResId() {
        int textDimension = AppPreferences.getTextFontDimension(getContext());
        return textDimension == 2 ? ResourceIds.headerLarge : ResourceIds.headerDefault;
    }

    public void handleAction(final int idAction) {
        // The starting value of 18 survives only for actions 31 and 32 in the final switch.
        int levelForOnBoard = 18;

        CrashReporter.getInstance().log("vjreiopvjnrvklev", idAction + " " + openFrom);

        // When opened from 4, the fragment is replaced with a transition, and DashboardEvent(7)
        // follows for every action except 18.
        if (openFrom == 4) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);

            if (idAction != 18) {
                EventBus.getDefault().post(new DashboardEvent(7));
            }
        } else if (openFrom == 3) {
            // When opened from 3, the action is forwarded as a MenuItemSelectedEvent with level 2,
            // followed by DashboardEvent(7) unless the action is 18.
            EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, 2, idAction, -1));

            if (idAction != 18) {
                EventBus.getDefault().post(new DashboardEvent(7));
            }
        } else if (openFrom == 2
                && idAction != 29
                && idAction != 7
                && idAction != 9
                && idAction != 31
                && idAction != 32
        ) {
            // Actions 34 and 36 replace the fragment instead of posting the menu event. For
            // example, openFrom 2 with action 34 replaces the fragment and then posts
            // DashboardEvent(7).
            if (idAction != 34 && idAction != 36) {
                EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, 2, idAction, -1));
            } else {
                AppUtils.replaceFragmentWithTransition(getActivity(), this);
            }

            if (idAction != 18) {
                EventBus.getDefault().post(new DashboardEvent(7));
            }
        } else {
            // Pick the screen to open for the action; -1 means the events were already posted
            switch (idAction) {
                // Reached for openFrom values other than 2, 3 and 4, or for openFrom 2 with action
                // 7, 9, 29, 31 or 32. For example, openFrom 2 with action 7 sets level 0 and posts
                // MenuItemSelectedEvent(sessionId, 0, -1).
                case 4:
                case 7:
                case 8:
                case 9:
                case 16:
                case 18:
                case 21:
                case 24:
                case 27:
                case 29:
                case 34:
                case 35:
                case 36:
                case 40:
                case 55:
                    levelForOnBoard = 0;
                    break;
                case 11:
                case 15:
                case 37:
                    levelForOnBoard = 27;
                    break;
                case 48:
                    levelForOnBoard = 4;
                    break;
                // Keeps level 18, so openFrom 2 with action 31 posts
                // MenuItemSelectedEvent(sessionId, 18, -1).
                case 31:
                case 32:
                    break;
                default:
                    // Unlisted actions, such as 50 with openFrom 1, post both events here and skip
                    // the level event below.
                    EventBus.getDefault().post(new DashboardEvent(7));
                    EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, 2, idAction, -1));
                    levelForOnBoard = -1;
                    break;
            }

            if (levelForOnBoard != -1) {
                EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, levelForOnBoard, -1));
            }
        }
    }

    public void showActionLabel(final int action) {

        // Returns when the fragment is detached, because resources and views are needed below.
        if (getContext() == null)
            return;

        CrashReporter.getInstance().log("reefververe", action + "");

        // Reads rootView, which is set only in onViewCreated, so this method must be called after
        // it.
        LinearLayout linearLayout = rootView.findViewById(ResourceIds2.labelLayout);

        if (linearLayout == null)
            return;

        // Matches the label's layout direction to the current configuration, so right-to-left
        // locales lay it out mirrored.
        linearLayout.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());

        TextViewCustom textView = linearLayout.findViewById(ResourceIds2.labelText);

        ImageView imageView = linearLayout.findViewById(ResourceIds2.labelImage);
        if (imageView != null)
            imageView.setImageResource(ResourceIds.labelIcon);

        if (getActivity() != null) {

            switch (action) {

                // Action 0 only sets the text, without making the label visible or calling
                // resetState, so its visibility stays as the layout left it.
                case 0:
                    textView.setText(getResources().getString(ResourceIds4.labelForAction0));
                    break;
                case 4:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction4));
                    break;

                case 7:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction7));
                    break;

                case 8:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction8));
                    break;
                case 9:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction9));
                    break;
                case 15:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction15));
                    break;

                case 16:
                    linearLayout.setVisibility(View.VISIBLE);
                    // Action 16 switches to the alternate string when AppUtils.isActivityReady
                    // returns true for the context.
                    setLabel(textView, getResources().getString(AppUtils.isActivityReady(getContext()) ? ResourceIds4.labelForAction16Alt : ResourceIds4.labelForAction16));
                    break;

                case 18:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction18));
                    break;

                case 21:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction21));
                    break;

                case 24:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction24));
                    break;

                case 27:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction27));
                    break;

                case 29:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction29));
                    break;

                case 31:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction31));
                    break;
                case 32:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction32));
                    break;

                case 34:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction34));
                    break;

                case 36:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction36));
                    break;

                case 37:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction37));
                    break;

                case 40:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction40));
                    break;

                case 48:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction48));
                    break;
                case 55:
                    linearLayout.setVisibility(View.VISIBLE);
                    setLabel(textView, getResources().getString(ResourceIds4.labelForAction55));
                    break;
                // Unknown ids leave the label's text and visibility unchanged.
                default:
                    break;
            }
        }

        // For any action other than -1, the button's tap is wired, even when getActivity is null.
        if (action != -1) {

            LinearLayout linearLayoutButton = linearLayout.findViewById(ResourceIds2.labelButton);
            if (linearLayoutButton != null) {

                // The button is made visible only for actions 4, 8, 15, 18, 24, 34 and 40; for
                // other actions it keeps the visibility set in the layout.
                switch (action) {
                    case 4:
                    case 40:
                    case 8:
                    case 15:
                    case 18:
                    case 24:
                    case 34:
                        linearLayoutButton.setVisibility(View.VISIBLE);
                        break;
                }

                new AlphaTouchListener(linearLayoutButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        // A tap routes the same action id through handleAction, using the current
                        // openFrom and sessionId.
                        handleAction(action);
                        return false;
                    }
                });
            }
        }
    }

    public final void setLabel(TextViewCustom textView, String newLabel) {
        // Clears the custom view's state before the new text is set, so the text does not carry
        // over the previous label's state.
        textView.resetState();
        textView.setText(newLabel);
    }

    @Override
    public void onSaveInstanceState(Bundle s) {
        super.onSaveInstanceState(s);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        // When an argument is missing, Bundle returns 0 for "session" and "action", while openFrom
        // falls back to 2.
        if (getArguments() != null) {
            openFrom = getArguments().getInt("openFrom", 2);

            sessionId = getArguments().getLong("session");
            action = getArguments().getInt("action");
        }

        userProfile = AppPreferences.getSettings(getActivity());

        BillingManager billingManager = BillingManager.getInstance(getContext());
        // Premium status is checked for the current language id and cached in isPremium when the
        // view is created.
        isPremium = billingManager.hasPremium(AppUtils.getLanguageId(getContext()));
    }
}
