/*
 * Hosts menu screens as child fragments in one container and switches between them on bus events.
 * Screens are created by reflection from the SCREENS class names and receive the router's session,
 * openFrom, their own id and an action as arguments. They are tagged and stacked under
 * "menu_screen_" plus their id, and currentScreen mirrors the top of that stack across recreation.
 * Bus registration runs from onStart to onDestroyView. The static front reference decides which
 * router answers events whose session is not its own.
 */
package menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.R;
import com.norvotix.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

import crash.CrashReporter;

/**
 * The More tab and the menu overlay: a router that shows the screen of a menu id in its own
 * container and moves on when a screen posts a MenuItemSelectedEvent.
 *
 * Arguments (MainActivity.openMenu / showMoreTab): "session" (time the router was opened; events
 * carrying it belong to this router), "openFrom" (1 the More tab, 2 an overlay above the tabs, 3 the
 * overlay of the You tab's weekly panel (WeekGoalPanel)),
 * "MenuID" (the first screen, 0 the menu itself) and "action" (-1 none; passed on to the screen).
 *
 * An event opens the screen of its action field and hands its value on as that screen's action
 * (the menu posts (session, item id, 1); a screen's handleAction posts (session, parent screen, -1),
 * or (session, CLOSE, screen, -1) to leave the menu). Screen 0 is the menu: going to it clears the screens above it.
 */
public class MenuFragment extends Fragment {

    /**
     * Menu id -> screen class (the id each screen gives showActionLabel / handleAction). Children
     * go back to their parent (BaseFragment.handleAction): 15 (text size) and 37, 11 to 27
     * (appearance), 48 (games to practise) to 4, 31 and 32 to 18, the others to the menu 0.
     * 4 and 18 are lists of their children (SubMenuFragment). Nothing in the code tells what 34,
     * 37, 11, 31 and 32 show: they have no screen and open nothing.
     */
    public static final String[][] SCREENS = {
            {"0", "app.referral.MoreMenuFragment"},
            {"4", "app.referral.SubMenuFragment"},
            {"7", "app.referral.AboutFragment"},
            {"8", "app.auth2.ProfileFragment"},
            {"9", "app.referral.DetailFragment"},
            {"15", "app.referral.SingleChoiceFragment"},
            {"16", "app.referral.InviteFragment"},
            {"18", "app.referral.SubMenuFragment"},
            {"21", "app.referral.DeleteAccountFragment"},
            {"24", "app.referral.DeleteAccountFragment"},
            {"27", "app.referral.AppearanceFragment"},
            {"29", "app.referral.RestorePurchaseFragment"},
            {"36", "app.referral.StatsFragment"},
            {"40", "app.referral.PromptFragment"},
            {"48", "app.referral.ProgressFragment"},
            {"55", "app.referral.PromptFragment"},
    };

    /**
     * Menu id 2 in an event is not a screen: MenuItemSelectedEvent(session, CLOSE, screen, -1)
     * (BaseFragment.handleAction in overlay mode, ExitPrompt) leaves the menu: an overlay closes,
     * the More tab goes back to its menu.
     */
    public static final int CLOSE = 2;

    /** Told when the router goes away (WeekGoalPanel redraws the goal after the goal screen, menu id 9). */
    public interface Callback {
        void onDone();
    }

    /**
     * Set by the opener and called from onDestroy, so it fires when the whole router is destroyed,
     * not when one of its screens closes.
     */
    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback.onDone();
        }
    }

    /** The router opened last; events not carrying a known session go to it. */
    public static WeakReference<MenuFragment> front = new WeakReference<>(null);

    /**
     * Identifies events meant for this router; it is 0 when the arguments carry no session, since
     * Bundle.getLong defaults to 0.
     */
    public long session;
    /**
     * 1 means the More tab; any other value makes close() and back remove the router itself from
     * the activity.
     */
    public int openFrom = 1;
    public int menuId = 0;
    /**
     * Action for the first screen only; later screens get theirs from event values.
     */
    public int action = -1;
    /** Menu id of the screen in front. */
    public int currentScreen = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the field defaults stand: session 0, More tab, menu 0, no action.
        if (getArguments() != null) {
            session = getArguments().getLong("session");
            openFrom = getArguments().getInt("openFrom", 1);
            menuId = getArguments().getInt("MenuID", 0);
            action = getArguments().getInt("action", -1);
        }
        // Set on every view creation, including after recreation, so the newest router becomes the
        // fallback target for events it does not own.
        front = new WeakReference<>(this);

        // On recreation the child FragmentManager restores the screens itself, so no screen is
        // created here and only currentScreen is read back.
        if (savedInstanceState == null) {
            // A first screen that can't be shown leaves no empty router: an overlay closes, the More tab shows its menu.
            if (!showScreen(menuId, action)) close();
        } else {
            // Falls back to menuId when the saved state has no entry.
            currentScreen = savedInstanceState.getInt("menu_screen", menuId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("menu_screen", currentScreen);
    }

    /** Class name of a menu id's screen, null when the id has none. */
    public static String screenClass(int id) {
        // Every id string in SCREENS must be a plain integer: Integer.parseInt runs on each row
        // until a match, and a bad id would throw NumberFormatException for any lookup reaching
        // it.
        for (String[] row : SCREENS) {
            if (Integer.parseInt(row[0]) == id) {
                return row[1];
            }
        }
        return null;
    }

    /**
     * Shows the screen of the menu id with the given action. The menu (0) replaces everything;
     * other screens go above it on the child back stack, so back returns to the menu.
     * Returns false when the id has no screen in this build.
     */
    public boolean showScreen(int id, int screenAction) {
        // A router that is not added can't hold child fragments, so nothing is shown and false is
        // returned.
        if (!isAdded()) return false;
        String name = screenClass(id);
        Fragment screen = null;
        if (name != null) {
            try {
                // Each listed class needs a public no-argument constructor and must be a Fragment.
                // A missing class, a failing constructor or a wrong type all land in the catch and
                // end in the false return below.
                screen = (Fragment) Class.forName(name).newInstance();
            } catch (Throwable e) {
                CrashReporter.getInstance().log("MenuFragment", "screen " + id + " unavailable: " + e);
            }
        }
        if (screen == null) {
            CrashReporter.getInstance().log("MenuFragment", "no screen for menu id " + id);
            return false;
        }

        // Every screen gets the router's session, so the events it posts match this router in
        // isMine.
        Bundle args = new Bundle();
        args.putLong("session", session);
        args.putInt("openFrom", openFrom);
        args.putInt("MenuID", id);
        args.putInt("action", screenAction);
        screen.setArguments(args);

        FragmentManager fm = getChildFragmentManager();
        // Going back to a screen below on the stack (a parent) returns to it instead of stacking it again.
        if (id != 0 && currentScreen != -1 && fm.findFragmentByTag("menu_screen_" + id) != null
                && fm.popBackStackImmediate("menu_screen_" + id, 0)) {
            currentScreen = id;
            return true;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // The menu, or the first screen the router shows, starts a fresh stack with every child
        // entry popped. Back from it then leaves the router instead of revealing an older screen.
        if (id == 0 || currentScreen == -1) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.replace(R.id.menu_container, screen, "menu_screen_" + id);
        } else {
            // The same animations are given for push and pop, so back plays them as forward does.
            ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter, R.anim.fragment_exit);
            ft.replace(R.id.menu_container, screen, "menu_screen_" + id);
            ft.addToBackStack("menu_screen_" + id);
        }
        // commitAllowingStateLoss lets an event that arrives after onSaveInstanceState still
        // switch screens; that change can be lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
        currentScreen = id;
        return true;
    }

    /** Whether an event belongs to this router. */
    public final boolean isMine(MenuItemSelectedEvent event) {
        // Example: a router with session 7 takes events carrying 7. An event carrying 3 it takes
        // only when it is the front router, or when no attached front router remains.
        if (event.screenId == session) return true;
        MenuFragment last = front.get();
        return last == this || last == null || !last.isAdded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuItemSelectedEvent event) {
        // Ignored once the router is detached, since showScreen and close need its fragment
        // managers.
        if (event == null || !isAdded() || !isMine(event)) return;
        // For CLOSE the event's value, the screen that asked, is not used.
        if (event.action == CLOSE) {
            close();
            return;
        }
        // The event's value becomes the new screen's action; an id without a usable class only
        // logs, and the current screen stays in front.
        showScreen(event.action, event.value);
    }

    /** Leaves the menu: the overlay is removed (bottom bar back), the More tab shows its menu. */
    public void close() {
        // Overlays (openFrom 2 or 3) remove the whole router from the activity's manager. The More
        // tab stays and falls back to its menu, doing nothing if the menu is already in front.
        if (openFrom != 1 && getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showBottomNavigation();
            }
        } else if (currentScreen != 0) {
            showScreen(0, -1);
        }
    }

    /**
     * Back: a screen above the menu returns to the menu; the menu of an overlay closes the overlay
     * and brings the bottom bar back. The More tab itself leaves back to the activity.
     */
    public boolean handleBack() {
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        // count is read before the asynchronous popBackStack, so the entry at count - 2 is the one
        // on top afterwards. Example: stack [4, 48] gives count 2, and entry 0 is "menu_screen_4",
        // so currentScreen becomes 4. With one entry it becomes 0.
        if (count > 0) {
            fm.popBackStack();
            String below = count > 1 ? fm.getBackStackEntryAt(count - 2).getName() : null;
            currentScreen = below != null ? Integer.parseInt(below.substring("menu_screen_".length())) : 0;
            return true;
        }
        // With nothing stacked, an overlay closes as close() does, while the More tab returns
        // false so the activity handles back.
        if (openFrom != 1 && getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showBottomNavigation();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, so the check covers onStart running
        // again while the view, and its registration, still exist.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Back arrives as key events on the focused root view, hence the focus requests above.
            // Only key-up is handled, so one press moves one step.
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return handleBack();
                }
                return false;
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view rather than in onStop, so a stopped router still follows
        // events until its view is destroyed.
        EventBus.getDefault().unregister(this);
        // Clears front only when it still points here, so a newer router's entry survives this one
        // going away.
        if (front.get() == this) {
            front = new WeakReference<>(null);
        }
        super.onDestroyView();
    }
}
