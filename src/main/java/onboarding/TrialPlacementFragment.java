/*
 * Presents the placement result as an onboarding step whose action either buys a trial
 * subscription or opens the course list, then moves on. onViewCreated reads the placement
 * difficulty into courseCount, computes notPurchased and hasSubscription, and stores countView,
 * and buildStep later reads all of these. On the purchase path, startSubscriptionPurchase dims the
 * anchor, shows a loading dialog and registers SkuListCallback. The loaded products are handled on
 * the UI thread by ProductsRunnable, which buys the first one and attaches a
 * PurchaseResultListener. A successful purchase ends in onPurchaseSuccess, which records the
 * level, syncs progress for two content types and navigates.
 */
package onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.StatsLauncher;
import com.android.billingclient.api.Purchase;

import billing.ProductDetails;

import app.integrity.AlphaTouchListener;
import app.integrity.PlacementTest;

import app.dashboard4.AccessChecker;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;
import com.norvotix.R;

import app.screens.CourseListFragment;

import base.BaseFragment;
import base.OnboardingStep;

import app.levels.LevelGroup;

import java.util.ArrayList;

public class TrialPlacementFragment extends BaseFragment {

    /**
     * A static nested class that keeps an explicit reference to the fragment. The dialog, manager
     * and anchor it holds are shared down the callback chain.
     */
    private static class SkuListCallback implements BillingManager.SubscriptionQueryListener {
        private final TrialPlacementFragment trialFragment;
        private final View                   anchorView;
        private final LoadingDialog          loadingDialog;
        private final BillingManager         billingManager;

        SkuListCallback(TrialPlacementFragment fragment, LoadingDialog dialog, BillingManager manager, View view) {
            trialFragment = fragment;
            loadingDialog = dialog;
            billingManager = manager;
            anchorView = view;
        }

        @Override
        public void onError(String errorText) {
            // Undoes the 0.5 alpha that startSubscriptionPurchase set on the anchor.
            if (anchorView != null) {
                anchorView.setAlpha(1.0f);
            }

            // The dialog is dismissed and the error is shown only while the fragment still has a
            // context. The error text is formatted into the message string.
            if (trialFragment.getContext() != null) {
                loadingDialog.dismiss();
                new MessageDialog().showDialog(trialFragment.getContext(), trialFragment.getResources().getString(R.string.g05_connection_error_title), trialFragment.getResources().getString(R.string.g05_connection_error_text, errorText));
            }
        }

        @Override
        public void onLoaded(ArrayList productDetailsList) {
            // Results are posted to the UI thread only when the context is an Activity, and
            // otherwise they are dropped. The raw list is passed to a constructor that expects
            // ProductDetails.
            if (trialFragment.getContext() instanceof Activity) {
                ((Activity) trialFragment.getContext()).runOnUiThread(new ProductsRunnable(this, productDetailsList));
            }
        }

        private static class ProductsRunnable implements Runnable {
            private final SkuListCallback                callback;
            private final ArrayList<ProductDetails> products;

            ProductsRunnable(SkuListCallback callback, ArrayList<ProductDetails> products) {
                this.callback = callback;
                this.products = products;
            }

            @Override
            public void run() {
                callback.loadingDialog.dismiss();

                // With a null or empty list the dialog is dismissed and nothing is bought. Only
                // the first product's offer is purchased, and the purchase callback is set after
                // signInAndBuy returns.
                if (products != null) {
                    if(!products.isEmpty()){
                        callback.billingManager.signInAndBuy(callback.trialFragment.getActivity(), products.get(0).getPlan().getOfferProduct());
                        callback.billingManager.setPurchaseCallback(new PurchaseResultListener(this));
                    }
                }
            }

            /**
             * Reaches the fragment, dialog and anchor through runnable.callback.
             */
            private static class PurchaseResultListener implements BillingManager.PurchaseCallback {
                private final ProductsRunnable runnable;

                PurchaseResultListener(ProductsRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onPurchase(Purchase item) {
                    if (runnable.callback.anchorView != null) {
                        runnable.callback.anchorView.setAlpha(1.0f);
                    }

                    // Resets the hot offer to 0 before success handling runs.
                    AppPreferences.setHotOffer(runnable.callback.trialFragment.getContext(), 0L);

                    runnable.callback.trialFragment.onPurchaseSuccess();
                 }

                @Override
                public void onBillingError(com.android.billingclient.api.a_2 result) {
                    if (runnable.callback.anchorView != null) {
                        runnable.callback.anchorView.setAlpha(1.0f);
                    }

                    if (runnable.callback.trialFragment.getContext() != null) {
                        runnable.callback.loadingDialog.dismiss();
                    }
                }
            }
        }
    }

    public TextView countView;
    public boolean hasSubscription;
    public int     courseCount;
    /**
     * True when the stored eligibility check reports the offer product as not eligible.
     */
    public boolean notPurchased;

    /**
     * Refreshes hasSubscription, then looks up the default category for the type and language.
     * Progress is logged only when checkAccess returns 5. A null category or any exception skips
     * logging.
     */
    private void syncProgress(Integer type) {
        hasSubscription = BillingManager.getInstance(getActivity()).isLanguageSubscribed(AppUtils.getLanguageId(getActivity()));

        int langId = AppUtils.getLanguageId(getActivity());
        AccessChecker access = new AccessChecker(getActivity());

        LevelGroup category = AppUtils.getDefaultCategory(getActivity(), type, langId);
        if (category != null) {
            try {
                int categoryId = category.getId();
                int accessResult = access.checkAccess(langId, type, categoryId, courseCount, hasSubscription);
                if (accessResult == 5) {
                    StatsLauncher.create(getActivity(), hasSubscription).logProgress(type, langId, categoryId, courseCount);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stores courseCount as the placement level, syncs types 2 and 3, then goes to step 27 with
     * setting 1 or to 29 otherwise.
     */
    private void onPurchaseSuccess() {
        AppPreferences.setPlacementLevelReady(getActivity(), courseCount);
        syncProgress(2);
        syncProgress(3);
        navigationListener.navigateToStep(AppUtils.getSettingValue(getActivity()) == 1 ? 27 : 29);
    }

    private void openCoursesList() {
        if (getActivity() != null) {
            // The fragment is added rather than replaced, so it stacks on top of R.id.container
            // under the tag "courses_all_list_fragment".
            androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            CourseListFragment fragment = CourseListFragment.newInstance(AppUtils.getLanguageId(getActivity()), 2, false, true);

            ft.add(R.id.container, fragment, "courses_all_list_fragment").commit();

        }
    }

    private void startSubscriptionPurchase(View anchorView) {
        // Dimming the anchor marks the purchase in progress. Each outcome callback sets it back to
        // 1.0.
        if (anchorView != null)
            anchorView.setAlpha(0.5f);

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show2(getContext());

        BillingManager billingManager = BillingManager.getInstance(getContext());

        // The callback is registered before initSingleSubscription so that the query result can
        // reach it.
        billingManager.setSubscriptionsCallback(new SkuListCallback(this, loadingDialog, billingManager, anchorView));

        billingManager.initSingleSubscription("com.fel.one.subscription");

    }

    @Override
    public void buildStep(){
        // The subscription text is used only when the offer is still eligible and no subscription
        // exists. Otherwise the course text is used.
        int text = !notPurchased && !hasSubscription ?  R.string.n14_placement_bottom_subscription_course : R.string.n14_placement_bottom_course;
        int direction = (AppUtils.getSettingValue(getActivity()) == 1) ? 875 : 891;
        OnboardingStep step = new OnboardingStep("onb_placement_trial", R.drawable.onboarding_step_icon, direction, null,getString(text));
        step.setActionListener(new ActionListener() {
            @Override
            public void onAction(View anchorView) {
                if (!notPurchased && !hasSubscription) {
                    startSubscriptionPurchase(anchorView);
                } else {
                    openCoursesList();
                    // Navigation is posted 500 ms after opening the list, going to 27 with setting
                    // 1 or to 29 otherwise.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigationListener.navigateToStep(AppUtils.getSettingValue(getActivity()) == 1 ? 27 : 29);
                        }
                    }, 500);
                }
            }
        });
        // countView comes from onViewCreated, so buildStep must run after it.
        navigationListener.showStep(step);

        // For example, courseCount 3 shows "3" in the count string. A value of 1 or less hides the
        // view with INVISIBLE, which keeps its space in the layout.
        if (courseCount > 1) {
            countView.setText(getString(R.string.n14_placement_count_pos, String.valueOf(courseCount)));
        } else {
            countView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboard_trial_placement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PlacementTest tool = PlacementTest.getInstance(getActivity());
        // The placement difficulty serves as the course count for the rest of this fragment.
        courseCount = tool.getDifficulty();

        // Chaining getPlan on getProductDetails requires the product details to be loaded already.
        notPurchased = !AppPreferences.isOfferEligible(getActivity(), BillingManager.getInstance(getContext()).getProductDetails("com.fel.one.subscription").getPlan().getOfferProduct());

        hasSubscription = BillingManager.getInstance(getActivity()).isLanguageSubscribed(AppUtils.getLanguageId(getActivity()));

        TextView placement_description = view.findViewById(R.id.placement_description);
        // The description is replaced only when the user is not offer-eligible or already
        // subscribed. Otherwise the layout text stays.
        if (notPurchased || hasSubscription) {
            placement_description.setText(R.string.n14_placement_description_pos);
        }

        CardView cardSubscription = view.findViewById(R.id.cardSubscription);
        cardSubscription.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.placement_card_background));
        TextView textSubscribe = cardSubscription.findViewById(R.id.textSubscribe);
        textSubscribe.setText(R.string.n14_placement_premium_on_trial);
        textSubscribe.setTextColor(ContextCompat.getColor(getActivity(), R.color.placement_card_text));

        // Tapping the card goes to 26 or 28 when the trial is still offerable and there is no
        // subscription, and otherwise to 27 or 29. The first number in each pair applies when the
        // setting is 1.
        new AlphaTouchListener(cardSubscription, true).setTouchFilter(view1 -> {
            if (navigationListener != null) {
                if (!notPurchased && !hasSubscription) {
                    navigationListener.navigateToStep(AppUtils.getSettingValue(getActivity()) == 1 ? 26 : 28);
                } else {
                    navigationListener.navigateToStep(AppUtils.getSettingValue(getActivity()) == 1 ? 27 : 29);
                }
            }

            return false;
        });

        countView = view.findViewById(R.id.countView);
    }
}
