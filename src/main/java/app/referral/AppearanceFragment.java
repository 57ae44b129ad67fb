/*
 * Builds the appearance settings list and shows it in a RecyclerView through ItemAdapter. The list
 * has a theme header, an animations entry on API level Q and above, and two switch rows for
 * animations and night mode. Tapping a switch row flips the stored value in place and removes
 * in-app notification 48. Every other tapped id is posted on the EventBus as a
 * MenuItemSelectedEvent tagged with sessionId. A back-key release calls handleAction(27), and
 * showActionLabel(27) and an analytics event follow the list setup.
 */
package app.referral;

import org.greenrobot.eventbus.EventBus;
import static app.resources.DrawableIds.animationsIcon;
import static app.resources.DrawableIds.animationsSwitchIcon;
import static app.resources.DrawableIds.nightModeIcon;
import static app.resources.LayoutIds.layoutAppearance;
import static app.resources.StringIds.stringAnimations;
import static app.resources.StringIds.stringAnimationsSubtitle;
import static app.resources.StringIds.stringAnimationsTitle;
import static app.resources.StringIds.stringNightSubtitle;
import static app.resources.StringIds.stringNightTitle;
import static app.resources.StringIds.stringTheme;
import static app.resources.ViewIds.recyclerView;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.endgame.InAppNotifications;
import app.integrity.AnalyticsTracker;
import app.lessons.ItemAdapter;
import menu.MenuItem2;
import menu.MenuItemSelectedEvent;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

public class AppearanceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutAppearance, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            handleAction(27);

                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returning early here also skips showActionLabel and the analytics call at the end.
        if (getContext() == null) {
            return;
        }

        ArrayList<MenuItem2> openMenu = new ArrayList<>();
        MenuItem2 menuItem;

        //OPEN - APPEARANCE - SECTION
        openMenu.add(new MenuItem2(15, 1, getResources().getString(stringTheme), getHeaderResId()));

        // Below API level Q the list has three items instead of four.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openMenu.add(new MenuItem2(37, 1, getResources().getString(stringAnimations), animationsIcon));
        }

        menuItem = new MenuItem2(25, 2, getResources().getString(stringAnimationsTitle), getResources().getString(stringAnimationsSubtitle), animationsSwitchIcon, AppPreferences.isAnimationsEnabled(getContext()));
        openMenu.add(menuItem);

        // Only a stored night mode of 1 shows the switch as on.
        menuItem = new MenuItem2(28, 2, getResources().getString(stringNightTitle), getResources().getString(stringNightSubtitle), nightModeIcon, userProfile.getNightMode() == 1);
        openMenu.add(menuItem);

        RecyclerView listV = view.findViewById(recyclerView);

        if (listV != null) {
            listV.setLayoutManager(new LinearLayoutManager(getContext()));
            listV.suppressLayout(true);

            ItemAdapter adapter = new ItemAdapter(getContext(), openMenu, 27);
            listV.setAdapter(adapter);
            adapter.setClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int actionId) {
                    // A click can arrive after the fragment has detached, and every branch below
                    // needs both the context and the activity.
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }

                    switch (actionId) {
                        case 28: // night mode item
                            // The value flips between 1 and 0, and any stored value other than 1
                            // becomes 1. For example, 1 becomes 0, and 0 or 2 becomes 1. The new
                            // mode is applied straight after it is saved.
                            userProfile.setNightMode(getContext(), userProfile.getNightMode() == 1 ? 0 : 1);
                            AppUtils.applyNightMode(getContext());
                            new InAppNotifications().removeNotification(getContext(), 48);
                            break;
                        case 25: // animations item
                            // This reads the stored flag and writes its negation, so a stored true
                            // becomes false.
                            AppPreferences.setAnimationsState(getContext(), !AppPreferences.isAnimationsEnabled(getContext()));
                            new InAppNotifications().removeNotification(getContext(), 48);
                            break;
                        default:
                            // Ids without their own case, such as 15 or 37, are forwarded with the
                            // session id and the value 1.
                            EventBus.getDefault().post(new MenuItemSelectedEvent(sessionId, actionId, 1));
                            break;
                    }
                }
            });
        }

        showActionLabel(27);
        new AnalyticsTracker().track(getActivity(), "more_appearance");
    }
}
