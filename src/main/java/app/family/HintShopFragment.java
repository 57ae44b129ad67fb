/*
 * Builds and runs a hint shop screen. onViewCreated first fills hintGroups with two coin-priced
 * groups (types 4 and 5). It then asks BillingManager for four store products and, when they
 * arrive, puts a type-2 group of those packages in front and turns off every coin item.
 * showHintList binds hintGroups to a RecyclerView and keeps at most one item enabled as the
 * selection, and updateHeader copies that item into selectedHint and wires the Buy label. A buy
 * sends type 2 to the store flow, and other types to a coin check, a confirm dialog and a remote
 * IN_GAME_PURCHASE call whose reply becomes a success or error dialog.
 */
package app.family;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;

import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;

import models.LevelGroup;
import app.models.LevelItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import offers.CoinAmounts;

import auth.credential.x_2;

import pj.n_2;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;

import crash.CrashReporter;

import app.dialogs.ActionDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

import app.dashboard4.CourseStats;

import family.CategoryAdapter;

/**
 * All list callbacks, the header and the purchase paths share hintGroups and selectedHint, so they
 * all see the same selection.
 */
public class HintShopFragment extends Fragment {
    /**
     * Groups in display order: initFreeHints fills it, the store callback inserts its group at
     * index 0, and it is set to null when the view is destroyed.
     */
    public ArrayList<LevelGroup> hintGroups;
    // Salt appended to the purchase request before hashing
    public String hashSalt = "HASH_SALT_PLACEHOLDER";
    /**
     * Shared BillingManager instance taken in onViewCreated; the product query and purchase
     * callbacks are both registered on it, so it must be set before loadStorePackages or
     * handleHintBuy run.
     */
    public BillingManager store;
    /**
     * Item the Buy label acts on. A tap in the list sets it, and so does updateHeader when it
     * finds the enabled item; it stays null until one of those runs.
     */
    public LevelItem selectedHint;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context neither the billing instance nor the resource-backed lists can be
        // built, so no setup is done.
        if (getContext() == null) return;
        store = BillingManager.getInstance(getContext());

        CrashReporter.getInstance().log("lnevkrjvnrelve", "onViewCreated ");
        // Coin groups are added and shown at once, while the store query answers later and
        // prepends its group, so the coin list appears without waiting on billing.
        initFreeHints(view);
        loadStorePackages(view);
    }

    public final void initFreeHints(View view) {
        if (getContext() == null || view == null) return;

        // Groups are appended, not replaced, so running this twice on the same list would show
        // each group twice; null is only reached on first use or after onDestroyView.
        if (hintGroups == null) hintGroups = new ArrayList<>();

        CrashReporter.getInstance().log("lnevkrjvnrelve", "initializeFreeHintsList ");

        ConfigLoader config = new ConfigLoader();
        // Per-unit coin prices come from CoinAmounts: freeHintCoins[0] prices the type-4 group and
        // freeHintCoins[1] the type-5 group.
        CoinAmounts coins = config.getCoinAmounts(getContext());

        ArrayList<LevelItem> items = new ArrayList<>();
        // Each item is priced at the per-unit amount times 10, 50 or 100, e.g. freeHintCoins[0] =
        // 3 gives 30, 150 and 300. Only this first item starts enabled, so a default selection
        // exists before any tap.
        items.add(new LevelItem(4, coins.freeHintCoins[0] * 10, 10, true));
        items.add(new LevelItem(4, coins.freeHintCoins[0] * 50, 50, false));
        items.add(new LevelItem(4, coins.freeHintCoins[0] * 100, 100, false));
        hintGroups.add(new LevelGroup(4,
                Drawables.ic_buy_hints,
                Drawables.bg_free_hints,
                getResources().getString(Strings.free_hints),
                getResources().getString(Strings.collect_hints_while_solving), items));

        // A new list is needed because the previous one now belongs to the type-4 group.
        items = new ArrayList<>();
        items.add(new LevelItem(5, coins.freeHintCoins[1] * 10, 10, false));
        items.add(new LevelItem(5, coins.freeHintCoins[1] * 50, 50, false));
        items.add(new LevelItem(5, coins.freeHintCoins[1] * 100, 100, false));
        hintGroups.add(new LevelGroup(5,
                Drawables.ic_free_coins,
                Drawables.bg_free_coins,
                getResources().getString(Strings.free_coins),
                getResources().getString(Strings.free_coins_desc), items));

        showHintList(view);
    }

    public final void loadStorePackages(View view) {
        // Returning here also skips registering the callback, so no store group will ever be added
        // for this view.
        if (getContext() == null || view == null) return;

        store.setInAppCallback(new BillingManager.InAppQueryListener() {
            // The context is held weakly so a late billing reply does not keep a detached
            // fragment's context alive; it is checked once before items are built.
            final WeakReference<Context> contextRef = new WeakReference<>(getContext());

            @Override
            public void onLoaded(ArrayList<Plan> inAppPlanList) {
                if (contextRef.get() == null) return;

                ConfigLoader config = new ConfigLoader();
                CoinAmounts coins = config.getCoinAmounts(contextRef.get());

                ArrayList<LevelItem> actualHintsStripeList = new ArrayList<>();
                // Each returned plan becomes a LevelItem keyed by product id, with a price string
                // formatted from the plan's country code and amount. Ids other than the four
                // requested fall through the switch and are dropped.
                for (Plan plan : inAppPlanList) {
                    String countryCode = plan.getPricing().getCountryCode();
                    String price = AppUtils.formatPrice(contextRef.get(), countryCode, plan.getPricing().getPriceAmount());
                    switch (plan.getProductId()) {
                        case "com.fel.all.gamepackage1":
                            // package1 alone starts enabled, which makes it the default selection
                            // once the store group is shown.
                            actualHintsStripeList.add(new LevelItem(plan, price, coins.package1Coins[0], coins.package1Coins[1], true));
                            break;
                        case "com.fel.all.gamepackage2":
                            actualHintsStripeList.add(new LevelItem(plan, price, coins.package2Coins[0], coins.package2Coins[1], false));
                            break;
                        case "com.fel.all.gamepackage3":
                            actualHintsStripeList.add(new LevelItem(plan, price, coins.package3Coins[0], coins.package3Coins[1], false));
                            break;
                        case "com.fel.all.gamepackage4":
                            actualHintsStripeList.add(new LevelItem(plan, price, coins.package4Coins[0], coins.package4Coins[1], false));
                            break;
                    }
                }

                CrashReporter.getInstance().log("lnevkrjvnrelve", "initialize $ ");

                // An empty reply, or one holding only unknown ids, leaves the already shown coin
                // list untouched.
                if (!actualHintsStripeList.isEmpty()) {

                    if (hintGroups != null && !hintGroups.isEmpty()) {

                        // Every coin item is disabled so that the enabled package1 item is the
                        // only selection after the store group is inserted.
                        for (int m = 0; m < hintGroups.size(); m++) {
                            for (int n = 0; n < hintGroups.get(m).getItems().size(); n++) {
                                hintGroups.get(m).getItems().get(n).setEnabled(false);
                            }
                        }

                        // Index 0 places the store packages above both coin groups.
                        hintGroups.add(0, new LevelGroup(2, actualHintsStripeList));
                    } else {

                        // hintGroups is null if the view was destroyed before billing answered;
                        // then a list holding only the store group is built.
                        hintGroups = new ArrayList<>();
                        hintGroups.add(new LevelGroup(2, actualHintsStripeList));
                    }

                    // view is the one captured when the query started; showHintList binds a new
                    // adapter to its RecyclerView.
                    showHintList(view);
                }
            }

            @Override
            public void onError(String error) {

            }
        });

        ArrayList<String> productIds = new ArrayList<>();
        productIds.add("com.fel.all.gamepackage1");
        productIds.add("com.fel.all.gamepackage2");
        productIds.add("com.fel.all.gamepackage3");
        productIds.add("com.fel.all.gamepackage4");

        store.queryInAppProducts(productIds);
    }

    public final void showHintList(View hintList) {

        // The host must be a MainActivity so the cast below works and updates from the billing
        // callback can be posted to the UI thread.
        if (!(getContext() instanceof MainActivity)) {
            return;
        }

        if (hintList == null) return;

        ((MainActivity) getContext()).runOnUiThread(() -> {
            RecyclerView rv = hintList.findViewById(Ids.rv_plans);
            // A new layout manager and adapter are built on every call, so the list always matches
            // the current hintGroups, including a just-prepended group.
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            CategoryAdapter adapter = new CategoryAdapter(getContext(), hintGroups);
            rv.setAdapter(adapter);
            adapter.setListener((position, item) -> {

                // Selection spans all groups. The tapped item, matched by reference, is enabled
                // and every other item is disabled, e.g. tapping package3 turns off the default
                // package1.
                for (int groupIndex = 0; groupIndex < hintGroups.size(); groupIndex++) {
                    LevelGroup levelGroup = hintGroups.get(groupIndex);
                    ArrayList<LevelItem> items = levelGroup.getItems();
                    for (LevelItem itemLoop : items) {

                        if (itemLoop == item) {
                            selectedHint = item;
                            itemLoop.setEnabled(true);
                        } else {

                            itemLoop.setEnabled(false);
                        }
                    }
                }
                // The whole list is redrawn because items in several groups may have changed
                // state; updateHeader then reads the enabled item back into selectedHint.
                adapter.notifyDataSetChanged();
                updateHeader();
            });

            // Syncs selectedHint and the Buy label with the default selection before any tap.
            updateHeader();
        });
    }

    public final void updateHeader() {
        if (getActivity() != null) {

            // selectedHint becomes the last enabled item in list order. Because each tap and the
            // store load leave at most one enabled, that is the current selection.
            for (int groupIndex = 0; groupIndex < hintGroups.size(); groupIndex++) {
                LevelGroup levelGroup = hintGroups.get(groupIndex);
                ArrayList<LevelItem> items = levelGroup.getItems();
                for (LevelItem itemLoop : items) {
                    if (itemLoop.isEnabled()) {
                        selectedHint = itemLoop;
                    }
                }
            }

            // The header and Buy label sit outside this fragment's view, so they are found through
            // the activity window's decor view; if either is missing nothing is wired.
            Window window = getActivity().getWindow();
            if (window != null) {
                ViewGroup decor = (ViewGroup) window.getDecorView();
                View header = decor.findViewById(Ids.pricing_plan_label);
                TextView tvGoPremium = decor.findViewById(Ids.tv_go_premium);

                if (header != null && tvGoPremium != null) {
                    TextView tv = (TextView) tvGoPremium;

                    tv.setText(getResources().getString(Strings.buy));

                    // The header slides back to its resting position over 260 ms, but only when it
                    // is currently offset.
                    if (header.getTranslationY() != 0f) {
                        header.animate().translationY(0f).setDuration(260).start();
                    }

                    // A new listener is built on each call. Its filter reads selectedHint at tap
                    // time, so it buys whatever is selected then, not when the header was updated.
                    AlphaTouchListener listener = new AlphaTouchListener(tv, true);
                    listener.setTouchFilter(v -> {

                        if (selectedHint != null) {
                            handleHintBuy(selectedHint.getType(), selectedHint);
                        }

                        return false;
                    });
                }
            }
        }
    }

    /**
     * Checks run in order: context, then a user language of 0, which shows a complete-course
     * message and stops. After that, type 2 goes to the store, and other types need
     * AppUtils.isActivityReady and enough coins.
     */
    public final void handleHintBuy(int type, LevelItem item) {
        if (getContext() == null) return;

        int iLanguage = AppUtils.getUserLanguage(getContext());
        if (iLanguage == 0) {

            MessageDialog dialog = new MessageDialog();
            dialog.showDialog(getContext(),
                    getResources().getString(Strings.first_complete_course),
                    getResources().getString(Strings.to_purchase_files_first_complete_course));
            return;
        }

        if (type == 2) {

            // The purchase callback is registered before the store flow starts so that its result
            // reaches this fragment.
            setupBilling();
            store.signInForPurchase(getActivity(), item.getDetails());
        } else {

            if (AppUtils.isActivityReady(getContext())) {

                CourseStats tree = new CourseStats();
                // courseStats[0] is the coin balance and item.getCount() the coin price, e.g. a
                // balance of 120 against a price of 150 opens the not-enough-coins message with
                // both numbers.
                int[] courseStats = tree.getStats(getContext());

                int coins = courseStats[0];
                if (coins >= item.getCount()) {

                    ActionDialog dialog = new ActionDialog(getContext());
                    // Type 4 picks the free-coins wording and any other type the plain coins
                    // wording, each filled with the item's level number and count.
                    dialog.showSimple(getResources().getString(Strings.you_want_to_purchase_hints),
                            getResources().getString((type == 4 ? Strings.you_will_get_from_free_coins : Strings.you_will_get_from_coins), String.valueOf(item.getLevelNumber()), String.valueOf(item.getCount())),
                            getResources().getString(Strings.no),
                            getResources().getString(Strings.buy), true);
                    dialog.setActionListeners(new ActionDialog.ActionListener() {
                        @Override
                        public boolean onConfirm() {

                            // purchaseHints reads the stats again itself rather than reusing the
                            // balance checked above.
                            purchaseHints(type, item);
                            return false;
                        }

                        @Override
                        public boolean onCancel() {
                            return false;
                        }
                    });
                } else {

                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(getContext(),
                            getResources().getString(Strings.not_enough_coins),
                            getString(Strings.you_can_get_hints_from_coins, String.valueOf(item.getCount()), String.valueOf(coins)));
                }
            } else {

                showPremiumDialog();
            }
        }
    }

    public final void purchaseHints(int type, LevelItem item) {
        if (getContext() == null) return;

        // The language check is repeated because this method can be called on its own, not only
        // from the confirm dialog.
        int iLanguage = AppUtils.getUserLanguage(getContext());
        if (iLanguage == 0) {

            MessageDialog dialog = new MessageDialog();
            dialog.showDialog(getContext(),
                    getResources().getString(Strings.first_complete_course),
                    getResources().getString(Strings.to_purchase_files_first_complete_course));
            return;
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getContext());
        CourseStats tree = new CourseStats();
        int[] courseStats = tree.getStats(getContext());

        int totalCoins = courseStats[0];

        // The host is cast to AuthActivity; with no current user the call goes no further.
        x_2 currentUser = ((AuthActivity) getContext()).getCurrentUser();

        if (currentUser != null) {

            if (totalCoins >= item.getCount()) {

                // The payload sends the price as flowers, the hint count as hints, and hintType 1
                // for type 4 or 2 for any other type.
                Map<String, Object> data = new HashMap<>();
                data.put("flowers", item.getCount());
                data.put("hints", item.getLevelNumber());

                data.put("hintType", (type == 4 ? 1 : 2));

                // The three values are added as numbers before conversion, not joined. For
                // example, price 150, 50 hints and type 4 give "201", which is followed by the uid
                // and hashSalt before md5.
                String iGameReviewKey = String.valueOf(item.getCount() + item.getLevelNumber() + (type == 4 ? 1 : 2));
                data.put("hash", AppUtils.md5(iGameReviewKey + AppUtils.getCorrectUid(getContext(), currentUser) + hashSalt));

                CrashReporter.getInstance().log("sdajhfudksafgd12", data.toString());

                // A failure listener and a completion listener are both attached; the loading
                // dialog is dismissed in the failure path and after a successful task.
                n_2.getInstance().function("IN_GAME_PURCHASE").call(data).addOnFailureListener(e -> {

                    new StringBuilder().append("onFailure: ").append(e.getMessage());

                    CrashReporter.getInstance().log("sdajhfudksafgd12", "onFailure: " + e.getMessage());
                    loadingDialog.dismiss();
                    // fail to send data
                }).addOnCompleteListener(task -> {
                    // The fragment may be detached by the time the reply arrives; then the result
                    // is dropped.
                    if (getContext() == null) return;
                    if (!task.isSuccessful()) {

                        new StringBuilder().append("getException: ").append(task.getException());

                        CrashReporter.getInstance().log("sdajhfudksafgd12", "getException: " + task.getException());
                        return;
                    }

                    loadingDialog.dismiss();
                    if (task.getResult() == null || task.getResult().getData() == null) {
                        // Error  getData == null
                        CrashReporter.getInstance().log("sdajhfudksafgd12", "Error getData == null");
                        return;
                    }

                    task.getResult().getData().toString();
                    CrashReporter.getInstance().log("sdajhfudksafgd12", task.getResult().getData().toString());// data have a map [data - >"ok"  ]      data!= "ok" -> error
                    // The reply is read as a map. Success is a data entry equal to "ok"; any other
                    // content goes to showPurchaseError with the price and the balance read before
                    // the call.
                    HashMap<String, Object> result = (HashMap<String, Object>) task.getResult().getData();

                    if (result.containsKey("data") && String.valueOf(result.get("data")).equals("ok")) {
                        MessageDialog dialog = new MessageDialog();
                        dialog.showDialog(getContext(),
                                getString(Strings.congratulate),
                                getString((type == 4 ? Strings.you_successfully_use_coins_to_get_x_hints : Strings.you_successfully_purchase_x_hints), String.valueOf(item.getLevelNumber())));

                    } else {
                        showPurchaseError(result, item.getCount(), totalCoins);
                    }

                });
            } else {

                // This balance check happens on the client before any remote call is made.
                MessageDialog dialog = new MessageDialog();
                dialog.showDialog(getContext(),
                        getResources().getString(Strings.not_enough_coins),
                        getString(Strings.you_can_get_hints_from_coins, String.valueOf(item.getCount()), String.valueOf(totalCoins)));
            }
        }
    }

    public void setupBilling() {
        // Purchases started from handleHintBuy report back through this callback on the shared
        // store.
        store.setPurchaseCallback(new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchase(Purchase purchase) {
                if (getContext() == null) return;

                // Bought hint and life counts are read from AppPreferences. The dialog appears
                // only if either is positive, and the stored counts are reset first, so a repeated
                // callback shows it just once.
                int[] hintInform = AppPreferences.getPurchaseHintInform(getContext());

                if (hintInform[0] > 0 || hintInform[1] > 0) {

                    AppPreferences.resetPurchaseHintInform(getContext());
                    ((Activity) getContext()).runOnUiThread(() -> {
                        MessageDialog messageDialog = new MessageDialog();
                        messageDialog.showDialog(getContext(), getString(Strings.congratulate), getString(Strings.the_purchase_of_x_hints_and_x_lifes_is_complete, String.valueOf(hintInform[0]), String.valueOf(hintInform[1])));
                    });
                }
            }

            @Override
            public void onBillingError(a_2 billingResult) {
                if (getContext() == null) return;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showDialog(getContext(), getString(Strings.warning_2), getString(Strings.warning_1));
                }
            }
        });
    }

    /**
     * Shown when AppUtils.isActivityReady fails for a coin purchase.
     */
    public final void showPremiumDialog() {
        if (getContext() == null) return;

        ActionDialog dialog = new ActionDialog(getContext());
        dialog.showSimple(getResources().getString(Strings.practice_mode),
                getResources().getString(Strings.you_are_currently_playing_in_practice_mode_full_access_to_all_available_levels_purchase_premium_access),
                getResources().getString(Strings.leave),
                getResources().getString(Strings.buy_premium), false);
        dialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                return false;
            }

            // onCancel sends a MainActivity host back to its dashboard tab; other hosts only see
            // the dialog close.
            @Override
            public boolean onCancel() {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).resetToDashboardTab(true);
                }

                return false;
            }
        });
    }

    /**
     * Starts from a generic title and message and replaces them only when the reply has an error
     * map with code 1 (guest, no hints from free coins) or code 2 (not enough coins).
     */
    public final void showPurchaseError(HashMap<String, Object> map, int hintsToPurchase, int coins) {
        if (getContext() == null) return;

        String title = getResources().getString(Strings.something_went_wrong);
        String message = getResources().getString(Strings.please_try_again_later);

        if (map.containsKey("error")) {
            HashMap<String, Object> error = (HashMap<String, Object>) map.get("error");

            if (error.containsKey("code")) {
                int errorCode = (int) error.get("code");

                switch (errorCode) {
                    case 1: {
                        title = getResources().getString(Strings.guest);
                        message = getResources().getString(Strings.you_cant_get_hints_from_free_coins);
                        break;
                    }
                    case 2: {
                        title = getResources().getString(Strings.not_enough_coins);
                        // For code 2 the message uses the price and the balance passed in, e.g.
                        // 150 and 120; any other code keeps the generic text.
                        message = getString(Strings.you_can_get_hints_from_coins, String.valueOf(hintsToPurchase), String.valueOf(coins));
                        break;
                    }
                }
            }
        }

        MessageDialog dialog = new MessageDialog();
        dialog.showDialog(getContext(), title, message);
    }

    /**
     * Only re-syncs selectedHint and the header; the list itself is not rebuilt.
     */
    public void refresh() {
        updateHeader();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(Layouts.fragment_hint_shop, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the list lets the next onViewCreated start fresh instead of appending to groups
        // from a destroyed view.
        hintGroups = null;
    }
}
