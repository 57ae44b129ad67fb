/*
 * Builds the "More" screen as four fixed RecyclerView lists (profile, account, info, preferences),
 * each filled with MenuItem2 rows whose first constructor number is the value the click handlers
 * compare position with. Most taps are posted on the default EventBus as a MenuItemSelectedEvent
 * tagged with sessionId, or as a DashboardEvent. Promo code (in one open mode), referral, reset
 * timer, app language, rating and share are handled here with dialogs or direct activity calls.
 * onDestroyView saves the scroll offset to AppPreferences, and onViewCreated restores it after the
 * first layout. pendingRefresh, set by the rate dialog, makes onResume rebuild the preferences
 * list.
 */
package app.referral;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.ShareHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.integrity.AnalyticsTracker;
import app.integrity.ProgressTracker;

import menu.MenuItem2;
import menu.MenuItemSelectedEvent;

import app.dialogs.ActionDialog;
import app.dialogs.ChoiceDialog;
import app.dialogs.MessageDialog;
import app.dialogs.PromoCodeDialog;
import app.dialogs.SimpleDialog2;
import app.lessons.ItemAdapter;
import app.resources.AnimRes2;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;

import events.DashboardEvent;

public class MoreMenuFragment extends BaseFragment {
    /**
     * Blocks double taps on the app-language row: it is set when SimpleDialog2 is shown and
     * cleared 500 ms later, so a second tap within that window does nothing.
     */
    public boolean busy;

    /**
     * Set by the positive choice in the rate dialog and read in onResume, which clears it and
     * rebuilds the preferences list once.
     */
    public boolean pendingRefresh = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_more_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset for each new view so a busy window left over from an earlier view cannot block the
        // language row.
        busy = false;

        // rootView is kept so onDestroyView can read the scroll offset and onResume can rebuild
        // the preferences list without a view argument.
        rootView = view;

        if(getContext() != null) {
            buildProfileMenu(view);
            buildAccountMenu(view);
            buildInfoMenu(view);
            buildPreferencesMenu(view);

            final NestedScrollView scrollView = view.findViewById(ResourceIds2.more_scroll_view);
            if (scrollView != null) {
                ViewTreeObserver observer = scrollView.getViewTreeObserver();
                // The saved offset can only be applied after the lists have been measured, so the
                // scroll waits for the first global layout pass.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the restore runs once; otherwise
                        // every later layout pass would jump the view back to the saved offset.
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        scrollView.scrollTo(0, AppPreferences.getMoreMenuScrollY(getContext()));
                    }
                });
            }
            new StringBuilder().append(AppPreferences.getMoreMenuScrollY(getContext())).append("");

            showActionLabel(0);
        }
    }

    public final void buildProfileMenu(@NonNull View view) {
        if(getContext() == null) {
            return;
        }

        // Rows are shown in the order they are added.
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(8, 1, getResources().getString(StringIds.menu_profile), ResourceIds.ic_menu_profile));

        menuItems.add(new MenuItem2(2, 1, getResources().getString(StringIds.menu_help_faq), ResourceIds.ic_menu_help_faq));
        menuItems.add(new MenuItem2(3, 1, getResources().getString(StringIds.menu_privacy), ResourceIds.ic_menu_privacy));

        RecyclerView list = view.findViewById(ResourceIds2.profile_list);

        if(list != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.suppressLayout(true);
            final ItemAdapter adapter = new ItemAdapter(getContext(), menuItems, 0);
            list.setAdapter(adapter);
            adapter.setClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap can arrive after the fragment has detached, so both context and
                    // activity are checked before anything is posted.
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }

                    // Help/FAQ (2) and privacy (3) become DashboardEvent 4 and 5; any other value,
                    // such as the profile row (8), is posted as a MenuItemSelectedEvent.
                    switch (position) {
                        case 2:
                            EventBus.getDefault().post(new DashboardEvent(4));
                            break;
                        case 3:
                            EventBus.getDefault().post(new DashboardEvent(5));
                            break;
                        default:
                            EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, position, 1));
                            break;
                    }
                }
            });
        }
    }

    public final void buildAccountMenu(@NonNull View view) {
        if(getContext() == null) {
            return;
        }

        ArrayList<MenuItem2> menuItems = new ArrayList<>();

        menuItems.add(new MenuItem2(38, 1, getResources().getString(StringIds.menu_referral), ResourceIds.ic_menu_referral));

        menuItems.add(new MenuItem2(9, 1, getResources().getString(StringIds.menu_promo_code), ResourceIds.ic_menu_promo_code));
        // The sign-in or sign-out label reflects the state when the list is built, and the cast
        // requires the host context to be an AuthActivity or a ClassCastException is thrown.
        menuItems.add(new MenuItem2(16, 1, getResources().getString(((AuthActivity) getContext()).isSignedIn() ? StringIds.menu_sign_out : StringIds.menu_sign_in), ResourceIds.ic_menu_sign_in));

        // The reset row (36) is added only when ProgressTracker reports progress, so this list
        // holds either four or five rows.
        if(new ProgressTracker().hasProgress(getContext())) {
            menuItems.add(new MenuItem2(36, 1, getResources().getString(StringIds.menu_reset_app), ResourceIds.ic_menu_reset_app));
        }

        //add delete account
        menuItems.add(new MenuItem2(24, 1, getResources().getString(StringIds.menu_delete_account), ResourceIds.ic_menu_delete_account));

        RecyclerView list = view.findViewById(ResourceIds2.account_list);

        if(list != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.suppressLayout(true);
            final ItemAdapter adapter = new ItemAdapter(getContext(), menuItems, 0);
            list.setAdapter(adapter);
            adapter.setClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }

                    // Promo code (9) with openFrom 2 opens DetailFragment inside this fragment;
                    // with any other openFrom value it is forwarded like an ordinary row.
                    if(position == 9) {
                        if(openFrom == 2) {
                            showDetailFragment();
                        }
                        else {
                            EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, position, 1));
                        }
                    }
                    else if(position == 38) {
                        // Referral (38) sends the user to the dashboard tab; the cast requires a
                        // MainActivity host.
                        MainActivity activity = (MainActivity)getContext();
                        (activity).resetToDashboardTab(false);
                    }
                    else {
                        EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, position, 1));
                    }
                }
            });
        }
    }

    public final void buildInfoMenu(@NonNull View view) {
        if(getContext() == null) {
            return;
        }

        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(18, 1, getResources().getString(StringIds.menu_feedback), ResourceIds.ic_menu_feedback));
        menuItems.add(new MenuItem2(27, 1, getResources().getString(StringIds.menu_change_language), ResourceIds.ic_menu_change_language));
        menuItems.add(new MenuItem2(4, 1, getResources().getString(StringIds.menu_terms), ResourceIds.ic_menu_terms));
        menuItems.add(new MenuItem2(40, 1, getResources().getString(StringIds.menu_privacy_settings), ResourceIds.ic_menu_privacy_settings));

        //add Collection only for EU countries
        if(AppUtils.isEuCountry(getContext())) {
            menuItems.add(new MenuItem2(55, 1, getResources().getString(StringIds.menu_collection_consent), ResourceIds.ic_menu_collection_consent));
        }

        //add guest delete for signed in users
        if(((AuthActivity)getContext()).isSignedIn()) {
            menuItems.add(new MenuItem2(21, 1, getResources().getString(StringIds.menu_guest_delete), ResourceIds.ic_menu_guest_delete));
        }

        RecyclerView list = view.findViewById(ResourceIds2.info_list);

        if(list != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.suppressLayout(true);
            final ItemAdapter adapter = new ItemAdapter(getContext(), menuItems, 0);
            list.setAdapter(adapter);
            adapter.setClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if(getContext() == null || getActivity() == null) {
                        return;
                    }

                    // Every info row, including the EU-only and signed-in-only rows, is forwarded
                    // unchanged; none is handled here.
                    EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, position, 1));
                }
            });
        }
    }

    public final void buildPreferencesMenu(@NonNull View view) {
        if(getContext() == null) {
            return;
        }

        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(5, 1, getResources().getString(StringIds.menu_support), ResourceIds.ic_menu_support));
        menuItems.add(new MenuItem2(34, 1, getResources().getString(StringIds.menu_notifications), ResourceIds.ic_menu_notifications));
        menuItems.add(new MenuItem2(14, 4, getResources().getString(StringIds.menu_reset_timer), ResourceIds.ic_menu_reset_timer));

        menuItems.add(new MenuItem2(89, 1, getResources().getString(StringIds.menu_share_app), ResourceIds.ic_menu_share_app));

        menuItems.add(new MenuItem2(17, 4, getResources().getString(StringIds.menu_app_language), ResourceIds.ic_menu_app_language));

        // The rate row (6) appears only while both preference checks are false; onResume rebuilds
        // this list after a positive rate choice, so the condition is checked again then.
        if(!AppPreferences.hasUserLangCode(getContext()) && !AppPreferences.isRateAppState(getContext())) {
            menuItems.add(new MenuItem2(6, 4, getResources().getString(StringIds.menu_rate_us), ResourceIds.ic_menu_rate_us));
        }

        menuItems.add(new MenuItem2(7, 1, getResources().getString(StringIds.menu_stats), ResourceIds.ic_menu_stats));

        RecyclerView list = view.findViewById(ResourceIds2.preferences_list);

        if(list != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.suppressLayout(true);
            final ItemAdapter adapter = new ItemAdapter(getContext(), menuItems, 0);
            list.setAdapter(adapter);
            adapter.setClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if(getContext() == null || getActivity() == null) {
                        return;
                    }

                    // Support (5) posts DashboardEvent 1 and logs analytics, 6, 14, 17 and 89 are
                    // handled below, and any other value, such as notifications (34) or stats (7),
                    // is forwarded as a MenuItemSelectedEvent.
                    switch (position) {
                        case 5:
                            EventBus.getDefault().post(new DashboardEvent(1));
                            AnalyticsTracker t = new AnalyticsTracker();
                            t.logEvent(getActivity(), "more_support");
                            break;
                        case 6:
                            showRateDialog();
                            break;
                        case 14:
                            //show dialog
                            ActionDialog dialog = new ActionDialog(getContext());
                            dialog.showSimple(getResources().getString(StringIds.reset_timer_title),
                                    getResources().getString(StringIds.reset_timer_message),
                                    getResources().getString(StringIds.reset_timer_no),
                                    getResources().getString(StringIds.reset_timer_yes),
                                    true
                            );

                            dialog.setActionListeners(new ActionDialog.ActionListener() {
                                @Override
                                public boolean onConfirm() {
                                    // Confirming turns notification settings on and clears both
                                    // hands-free flags before showing the done message; cancelling
                                    // changes nothing.
                                    AppUtils.setNotificationSettings(getContext(), true);
                                    AppPreferences.setHandsFreeViewed(getContext(), false);
                                    AppPreferences.setHandsFreeSettingStart(getContext(), false);

                                    new MessageDialog().showDialog(getContext(),
                                            getResources().getString(StringIds.reset_timer_done_title),
                                            getResources().getString(StringIds.reset_timer_done_message)
                                    );

                                    return false;
                                }

                                @Override
                                public boolean onCancel() {
                                    return false;
                                }
                            });

                            break;
                        case 17:
                            // When getUserLanguage returns 0, only an explanatory message is shown
                            // and neither language dialog opens.
                            if(AppUtils.getUserLanguage(getContext()) == 0) {
                                new MessageDialog().showDialog(getContext(),
                                        getString(StringIds.language_missing_title),
                                        getString(StringIds.language_missing_message)
                                );
                            }
                            else {
                                // When the activity is not ready, only the cancel callback acts,
                                // sending a MainActivity host back to the dashboard tab with true;
                                // the confirm callback does nothing.
                                if(!AppUtils.isActivityReady(getContext())) {
                                    ActionDialog actionDialog = new ActionDialog(getContext());
                                    actionDialog.showSimple(getResources().getString(StringIds.app_language_title),
                                            getResources().getString(StringIds.app_language_message),
                                            getResources().getString(StringIds.app_language_yes),
                                            getResources().getString(StringIds.app_language_no),
                                            false
                                    );

                                    actionDialog.setActionListeners(new ActionDialog.ActionListener() {
                                        @Override
                                        public boolean onConfirm() {
                                            return false;
                                        }

                                        @Override
                                        public boolean onCancel() {
                                            ((MainActivity)getContext()).resetToDashboardTab(true);
                                            return false;
                                        }
                                    });
                                }
                                else {
                                    // If busy is still set from a tap less than 500 ms ago, this
                                    // tap is ignored.
                                    if(!busy) {
                                        busy = true;

                                        SimpleDialog2 sDialog = new SimpleDialog2();
                                        sDialog.showDialog(getContext());

                                        // The handler is created on the click (main) thread, so
                                        // busy is cleared on that same thread with no cross-thread
                                        // access.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                busy = false;
                                            }
                                        }, 500);
                                    }
                                }
                            }
                            break;
                        case 89:
                            // Share (89) is handled entirely here and posts no event.
                            ShareHelper sh = new ShareHelper(getContext());
                            sh.share(getContext());

                            break;
                        default:
                            EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, position, 1));
                    }

                }
            });
        }
    }

    public final void showDetailFragment() {
        // The child fragment manager places DetailFragment in this fragment's detail_container, so
        // it is tied to this fragment's lifecycle rather than the activity's.
        FragmentManager fm = getChildFragmentManager();

        if(getContext() != null) {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new DetailFragment();

            ft.setCustomAnimations(AnimRes2.fragment_enter, AnimRes2.fragment_exit);
            // add keeps the menu underneath; the transaction is not added to the back stack, so a
            // back-stack pop does not remove it.
            ft.add(ResourceIds2.detail_container, fragment).commit();
        }
    }

    public final void showRateDialog() {
        ChoiceDialog choiceDialog = new ChoiceDialog();
        // Positive sets pendingRefresh and requests a remote token refresh, so onResume rebuilds
        // the preferences list; negative opens PromoCodeDialog through runLogoutFlow.
        choiceDialog.setListener(new ChoiceDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                pendingRefresh = true;
                AppUtils.refreshRemoteToken(getContext());
            }

            @Override
            public void onNegative() {
                runLogoutFlow();
            }
        });

        choiceDialog.showDialog(getContext());
    }

    public final void runLogoutFlow() {
        PromoCodeDialog pDialog = new PromoCodeDialog(getContext());
        pDialog.show();
    }

    @Override
    public void onDestroyView() {
        // The offset is saved before super.onDestroyView, while the scroll view is still
        // reachable, and onViewCreated reads it back for the next view.
        if(rootView != null && getContext() != null) {
            NestedScrollView nestedScrollView = rootView.findViewById(ResourceIds2.more_scroll_view);

            if(nestedScrollView != null) {
                AppPreferences.setMoreMenuScrollY(getContext(), nestedScrollView.getScrollY());
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the rebuild so one positive choice causes exactly one
        // rebuild; the rebuild gives preferences_list a new adapter with freshly evaluated rows.
        if(pendingRefresh) {
            pendingRefresh = false;
            buildPreferencesMenu(rootView);
        }
    }

}
