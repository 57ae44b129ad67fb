/*
 * ViewPager2 adapter with a fixed two pages: position 0 a FamilyMembersFragment, everything else a
 * HintShopFragment. The constructor hooks the fragment manager so that every family page, new or
 * restored, is set up from the user's entitlements as it attaches. Pages are also kept in a
 * position map, so the notify methods can reach the hint shop page and refresh it.
 */
package family;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.json.JSONObject;

import java.util.HashMap;

import app.family.FamilyMembersFragment;
import app.family.HintShopFragment;
import data.PurchaseDataStore;

/**
 * The two pages of the Store tab (app.family.DashboardFragment): 0 the family sharing page
 * (FamilyMembersFragment), 1 the hint shop (HintShopFragment; notified when it comes to the front
 * and after configuration changes). The family page manages the members of the user's family
 * subscription (a family product in force in the entitlement store). openFrom and action are the
 * Store screen's (1 tab / 2 pushed; the page to open).
 */
public class LessonPagerAdapter extends FragmentStateAdapter {

    /**
     * Checked in this order; the first one in force decides the order id.
     */
    public static final String[] FAMILY_PRODUCTS = {"com.fel.one.family", "com.fel.all.family"};

    /**
     * The manager whose attach callbacks set up the family page.
     */
    public final FragmentManager manager;
    public final int openFrom;
    public final int action;
    /** The pages created so far, by position. */
    public final HashMap<Integer, Fragment> fragments = new HashMap<>();

    /**
     * openFrom and action are only stored here; this adapter does not read them.
     */
    public LessonPagerAdapter(FragmentManager manager, int openFrom, Lifecycle lifecycle, int action) {
        super(manager, lifecycle);
        this.manager = manager;
        this.openFrom = openFrom;
        this.action = action;

        // The family page is set up as it attaches (before its view is created), from the
        // entitlements of the attaching context.
        manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                // false: only fragments attached directly to this manager are seen, not their
                // children.
                if (f instanceof FamilyMembersFragment) {
                    setupFamilyPage((FamilyMembersFragment) f, context);
                }
            }
        }, false);
        // Pages restored after a configuration change attached with the Store, before this
        // adapter: they are set up and kept here.
        for (Fragment f : manager.getFragments()) {
            // Pages that are already attached never fire the callback, so they are set up here.
            // Only the hint shop is put into the map; the family page does not need it.
            if (f instanceof FamilyMembersFragment) {
                setupFamilyPage((FamilyMembersFragment) f, f.getContext());
            } else if (f instanceof HintShopFragment) {
                fragments.put(1, f);
            }
        }
    }

    /**
     * The Store's family page is the owner's page of the user's own family subscription (the
     * order id of a family product in force); without one there is nothing to manage and the page
     * stays empty. Back on the page is the Store's back (the host activity's).
     */
    public static void setupFamilyPage(final FamilyMembersFragment page, Context context) {
        // Always set up as the owner; a null order id means no family product is in force.
        page.setOwnerAndSubscription(true, getFamilyOrderId(context));
        page.setOnBackListener(() -> {
            if (page.getActivity() != null) {
                // Back on the page is handed to the host activity's back dispatcher; nothing
                // happens when detached.
                page.getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        // Any position other than 0 gives the hint shop; getItemCount keeps it to 0 and 1.
        if (position == 0) {
            fragment = new FamilyMembersFragment();
        } else {
            fragment = new HintShopFragment();
        }
        // A recreated page replaces the earlier one at that position.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Fixed two pages.
        return 2;
    }

    /** The order id of a family product in force for this user, or null when none is. */
    public static String getFamilyOrderId(Context context) {
        // A null context, e.g. from a detached fragment, gives no order id.
        if (context == null) return null;
        PurchaseDataStore store = PurchaseDataStore.getInstance(context);
        for (String productId : FAMILY_PRODUCTS) {
            JSONObject entitlement = store.getEntitlement(productId);
            if (store.inForce(entitlement)) {
                String orderId = entitlement.optString("orderId", "");
                // A blank order id, or the text "null", counts as none. The search also stops at
                // the first product in force, even if its id is blank.
                return orderId.isEmpty() || orderId.equals("null") ? null : orderId;
            }
        }
        return null;
    }

    /** The Store view is going away: the pages are dropped with it. */
    public void clearFragments() {
        // Only the map is cleared; the manager keeps the fragments.
        fragments.clear();
    }

    /** After a configuration change the hint shop lays its buy header out again. */
    public void notifySecondFragment() {
        // Needs the hint shop to be attached; its view is not checked here.
        Fragment fragment = fragments.get(1);
        if (fragment instanceof HintShopFragment && fragment.isAdded()) {
            ((HintShopFragment) fragment).refresh();
        }
    }

    /** The page at position came to the front: the hint shop shows its buy header again. */
    public void notifyFragmentVisible(int position) {
        // Stricter than notifySecondFragment: the page's view must exist too, so a page not yet
        // laid out is skipped.
        Fragment fragment = fragments.get(position);
        if (fragment instanceof HintShopFragment && fragment.isAdded() && fragment.getView() != null) {
            ((HintShopFragment) fragment).refresh();
        }
    }
}
