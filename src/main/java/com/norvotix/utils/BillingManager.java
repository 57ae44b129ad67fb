/*
 * Drives the app's purchases through the billing client built in the constructor. It lists
 * lifetime, hint-pack and subscription products and launches purchase and upgrade flows after a
 * FirebaseSessionHelper sign-in. When a launch returns 3 in an allowed country, it opens a browser
 * checkout instead. Results pass a signature check, and hint and lifetime products also a server
 * check, before being acknowledged or consumed and written to PurchaseDataStore and
 * AppPreferences. queryPurchases starts a chain: lifetime details, in-app purchases with history
 * and restore, then subscription details and purchases once the lifetime listener fires. Query
 * listeners sit in one-shot CallbackHolder slots, and purchaseInProgress blocks a second launch
 * until a result or failure clears it.
 */
package com.norvotix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.norvotix.activities.AuthActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.dashboard4.HintStore;
import data.PurchaseDataStore;
import app.dialogs.MessageDialog;
import app.integrity.ConfigLoader;
import app.integrity.SignatureVerifier;
import billing.ProductDetails;
import offers.CoinAmounts;
import offers.LifetimeDiscountOffers;
import app.resources.StringIds;
import lessons.LessonState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import l5.i_2;
import l5.j_2;
import l5.n_2;
import l5.o_2;
import l5.p_2;
import l5.r_2;
import l5.s_2;
import l5.t_2;
import l5.u_2;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Implements r_2 through a(a_2, List), and the constructor hands this object to d(), so results
 * delivered to that listener arrive in a() below; getInstance keeps one shared object so
 * purchaseInProgress and the listener slots are common to every caller.
 */
public class BillingManager implements r_2 {
    /**
     * Built once in the constructor and never replaced; callers test c() before a query or launch
     * and, when it is false, call j() with a setup listener and continue only after that listener
     * reports code 0.
     */
    public final l5.d_2 billingClient;
    /**
     * Process-wide object created by the first getInstance call; later calls keep it and only swap
     * its context.
     */
    public static BillingManager instance;

    /**
     * Weak so the static instance does not keep an activity alive; get() can return null once the
     * context is collected, which a(), queryPurchases and the accessors check before use.
     */
    public WeakReference<Context> contextRef;
    /**
     * Slots for the three query listeners, created on the first setter call; each slot is emptied
     * right after its listener is called, so every listener answers one query only.
     */
    public CallbackHolder callbacks;
    /**
     * Holder of the purchase listener; unlike the query slots it is never emptied after a call, so
     * one listener receives every onPurchase and onBillingError until it is replaced.
     */
    public PurchaseListenerHolder purchaseCallbacks;

    /**
     * Lifetime holders (base product plus discount slots) filled by queryLifeTimeDetails and
     * marked purchased by updateLocalPurchaseDetails; premiumLifetimes covers
     * com.fel.premium.lifetime and oneLifetimes com.fel.one.premium.lifetime, and the getters near
     * the end build them from stored details while they are null.
     */
    public LifetimeDiscountOffers premiumLifetimes;
    public LifetimeDiscountOffers oneLifetimes;
    /**
     * Set true when a purchase launch begins; cleared by sendPaymentFailure, setup failures and
     * disconnects, a(), the checkout fallback and resetPurchaseState. While true,
     * signInForPurchase and signInAndBuy return at once.
     */
    public boolean purchaseInProgress = false;
    /**
     * Entitlement store; a(), syncPurchaseState and handlePurchaseHistory fetch it again from
     * PurchaseDataStore.getInstance with the current context before writing.
     */
    public PurchaseDataStore dataStore;
    /**
     * Set by restorePurchases; the restore listener reads this field, so it is assigned before p()
     * is called on it.
     */
    public q5.c_2 purchaseDialog;

    public BillingManager(Context context) {
        contextRef = new WeakReference<>(context);
        // The builder chain receives this object through d(), which ties the client's results to
        // a() for the life of the manager; the store is taken from the same context.
        billingClient = l5.d_2.e(context).d(this).b().a();
        dataStore = PurchaseDataStore.getInstance(context);
    }

    /**
     * Lazily creates the slot holder so the static accessors called from the setters always get a
     * non-null instance.
     */
    public final CallbackHolder getOrCreateCallbacks() {
        if (callbacks == null) {
            callbacks = new CallbackHolder();
        }
        return callbacks;
    }

    /**
     * Same lazy creation for the purchase listener holder used by setPurchaseCallback.
     */
    public final PurchaseListenerHolder getOrCreatePurchaseCallbacks() {
        if (purchaseCallbacks == null) {
            purchaseCallbacks = new PurchaseListenerHolder();
        }
        return purchaseCallbacks;
    }

    /**
     * Returns the shared manager, creating it with this context on the first call; every later
     * call goes through updateContext, so the most recent caller's context is the one later
     * callbacks use.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        } else {
            instance.updateContext(context); // ensure correct context
        }
        return instance;
    }

    /**
     * Receiver of queryInAppDetails results: onLoaded gets the plans in the order of the requested
     * ids, onError a message from notifyError; either call empties the slot.
     */
    public interface InAppQueryListener {

        void onError(String message);

        void onLoaded(ArrayList<Plan> productsList);
    }

    /**
     * Set this before queryInAppProducts, because results read the slot when they arrive, not when
     * the query starts.
     */
    public void setInAppCallback(InAppQueryListener callback) {
        CallbackHolder.setInAppCallback(getOrCreateCallbacks(), callback);
    }

    /**
     * Long-lived purchase listener: onPurchase after handlePurchase or a successful consume,
     * onBillingError with the result that failed setup, a flow or a server check.
     */
    public interface PurchaseCallback {

        void onPurchase(Purchase purchase);

        void onBillingError(com.android.billingclient.api.a_2 billingResult);
    }

    /**
     * Receiver of subscription details: onLoaded gets the ProductDetails list from
     * fetchSubscriptionDetails after updateSubscriptionPurchases has merged purchase state into
     * it.
     */
    public interface SubscriptionQueryListener {

        void onError(String message);

        void onLoaded(ArrayList<ProductDetails> productsList);
    }

    /**
     * Like the other setters, it replaces whatever listener was waiting, and passing null empties
     * the slot.
     */
    public void setSubscriptionsCallback(SubscriptionQueryListener callback) {
        CallbackHolder.setSubscriptionsCallback(getOrCreateCallbacks(), callback);
    }

    /**
     * Receiver of the lifetime chain: onLifeTimeLoaded gets premiumLifetimes from the end of
     * queryInAppPurchases or, when it is purchased, from syncPurchaseState, whichever comes first.
     */
    public interface LifeTimeQueryListener {
        void onError(String message);

        void onLifeTimeLoaded(LifetimeDiscountOffers lifetimeOffers);
    }

    public interface UnusedCallback {
    }

    /**
     * queryPurchases passes null from inside each listener so a second answer in the same run
     * finds an empty slot.
     */
    public void setLifeTimeCallback(LifeTimeQueryListener callback) {
        CallbackHolder.setLifeTimeCallback(getOrCreateCallbacks(), callback);
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        PurchaseListenerHolder.setPurchaseListener(getOrCreatePurchaseCallbacks(), callback);
    }

    /**
     * Launches a one-time purchase for plan: sign in, make sure the client is set up, then
     * startPurchase with the signed-in uid; a call while another purchase is running is dropped.
     */
    public void signInForPurchase(Activity activity, Plan plan) {
        if (activity == null) return;
        // Guards against a double tap: the flag stays true until a result, a failure report or a
        // setup failure clears it.
        if (purchaseInProgress) {
            return;
        }
        purchaseInProgress = true;
        new StringBuilder().append("|").append(plan.getProductId()).append("| ").append(plan.getProductType());
        FirebaseSessionHelper firebaseSessionHelper = new FirebaseSessionHelper();
        // Sign-in works on the stored context; activity is only used to launch the flow once
        // sign-in succeeds.
        firebaseSessionHelper.signInAndNotify(contextRef.get())
                .setCallback(new FirebaseSessionHelper.AuthCallback() {
                    @Override
                    public void onSignInSuccess(String firebaseUid, boolean isNewUser) {
                        // When c() is true the flow starts at once; otherwise j() is called and
                        // the flow starts only when its listener reports code 0.
                        if (billingClient.c()) {
                            startPurchase(activity, firebaseUid, plan);
                        } else {
                            billingClient.j(new l5.f_2() {
                                @Override
                                public void a(com.android.billingclient.api.a_2 billingResult) {
                                    int code = billingResult.b();

                                    if (code == 0) {
                                        startPurchase(activity, firebaseUid, plan);
                                    } else {
                                        // Setup failed: the flag is cleared so the user can try
                                        // again; hint products skip the failure report, but the
                                        // purchase listener is told in either case.
                                        purchaseInProgress = false;
                                        if (!AppUtils.isHintsProduct(plan.getProductId()))
                                            sendPaymentFailure(code);
                                        if (purchaseCallbacks != null && PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks) != null) {
                                            PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks).onBillingError(billingResult);
                                        }
                                    }
                                }

                                @Override
                                public void b() {
                                    // A disconnect through b() only clears the flag; no listener
                                    // is told on this path.
                                    purchaseInProgress = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onSignInError(String error) {
                    }
                });
    }

    /**
     * Queries details for the plan's product id and type, builds launch params from the first
     * returned detail and starts the flow on activity; a null activity only clears the flag.
     */
    public final void startPurchase(Activity activity, String firebaseUid, Plan plan) {
        if (activity != null) {
            List productList = List.of(
                    s_2.b_2.a()
                            .b(plan.getProductId())
                            .c(plan.getProductType())
                            .a()
            );

            s_2 params = s_2.a()
                    .b(productList)
                    .a();

            billingClient.f(params, new o_2() {
                @Override
                public void a(com.android.billingclient.api.a_2 billingResult,
                              List skuDetailsList) {
                    new StringBuilder().append("onSkuDetailsResponse: ").append(billingResult.b()).append(" ").append(skuDetailsList.size());
                    if (billingResult.b() == 0 && !skuDetailsList.isEmpty()) {
                        // Only the first detail is used because the query names a single product.
                        n_2 productDetails = (n_2) skuDetailsList.get(0);

                        List productDetailsList =
                                List.of(
                                        l5.g_2.b_2.a()
                                                .c(productDetails)
                                                .a()
                                );

                        // b() receives the signed-in uid and c() the profile id from
                        // AppUtils.getProfileId for this product; the same uid goes to the
                        // checkout fallback.
                        l5.g_2 billingParams = l5.g_2.a()
                                .d(productDetailsList)
                                .b(firebaseUid)
                                .c(AppUtils.getProfileId(contextRef.get(), plan.getProductId()))
                                .a();

                        // b() of the launch result is the code; on 0 nothing more happens here,
                        // and the flag stays set until a() receives the outcome.
                        int result = billingClient.d(activity, billingParams).b();

                        // For non-hint products, code 3 goes to startPurchaseWithCountryCheck and
                        // every other code is reported; hint products only report. Example: a
                        // lifetime launch returning 3 opens the country check, the same code for a
                        // hint pack only calls sendPaymentFailure(3).
                        if (result != 0) {
                            if (!AppUtils.isHintsProduct(plan.getProductId()))
                                if (result == 3)
                                    startPurchaseWithCountryCheck(activity, firebaseUid, plan.getBillingProduct());
                                else sendPaymentFailure(result);
                            else sendPaymentFailure(result);
                        }
                    }
                }
            });
        } else {
            purchaseInProgress = false;
        }
    }

    /**
     * Subscription counterpart of signInForPurchase; it also refuses when
     * AppPreferences.isPurchaseDisabled is true, showing a message dialog on the UI thread.
     */
    public void signInAndBuy(Activity activity, Plan.BillingProduct billingProduct) {
        if (activity == null) return;
        if (purchaseInProgress) {
            return;
        }

        if (AppPreferences.isPurchaseDisabled(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog messageDialog = new MessageDialog();
                    messageDialog.showMessage(activity,
                            activity.getResources().getString(StringIds.s_restore_purchase_disabled_title),
                            activity.getResources().getString(StringIds.s_restore_purchase_disabled_body),
                            activity.getResources().getString(StringIds.s_restore_apply)

                    );
                }
            });
            // Returns before the flag is set, so a disabled purchase never blocks a later one.
            return;
        }
        purchaseInProgress = true;
        new StringBuilder().append("|").append(billingProduct.getProductId()).append("| ").append(billingProduct.getOfferTag());
        FirebaseSessionHelper firebaseSessionHelper = new FirebaseSessionHelper();
        firebaseSessionHelper.signInAndNotify(contextRef.get())
                .setCallback(new FirebaseSessionHelper.AuthCallback() {
                    @Override
                    public void onSignInSuccess(String firebaseUid, boolean isNewUser) {
                        // Same setup handling as signInForPurchase, leading to
                        // launchSubscriptionFlow instead of startPurchase.
                        if (billingClient.c()) {
                            launchSubscriptionFlow(activity, firebaseUid, billingProduct);
                        } else {
                            billingClient.j(new l5.f_2() {
                                @Override
                                public void a(com.android.billingclient.api.a_2 billingResult) {
                                    int code = billingResult.b();

                                    if (code == 0) {
                                        launchSubscriptionFlow(activity, firebaseUid, billingProduct);
                                    } else {
                                        purchaseInProgress = false;
                                        if (!AppUtils.isHintsProduct(billingProduct.getProductId()))
                                            sendPaymentFailure(code);
                                        if (purchaseCallbacks != null && PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks) != null) {
                                            PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks).onBillingError(billingResult);
                                        }
                                    }
                                }

                                @Override
                                public void b() {
                                    purchaseInProgress = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onSignInError(String error) {
                    }
                });
    }

    /**
     * Looks for an existing subscription first so the launch can name it: the first purchase
     * returned for subs becomes existingPurchase, and an empty list or non-zero code leads to a
     * plain purchase.
     */
    public final void launchSubscriptionFlow(Activity activity, String firebaseUid, Plan.BillingProduct billingProduct) {
        if (activity == null) {
            purchaseInProgress = false;
            return;
        }

        final u_2 queryParams = u_2.a()
                .b("subs") // product type
                .a();

        // Async API fetches the list of all purchases for the specified
        // product type and returns the purchases via a callback
        billingClient.h(queryParams, new l5.q_2() {
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult, List list) {
                int code = billingResult.b();
                // With several subscription purchases only the first one is handed on.
                if (code == 0 && !list.isEmpty()) {
                    Purchase purchase = (Purchase) list.get(0);
                    launchUpgradeFlow(activity, firebaseUid, purchase, billingProduct);
                } else {
                    launchUpgradeFlow(activity, firebaseUid, null, billingProduct);
                }
            }
        });
    }

    /**
     * Queries details for billingProduct's id as a subscription and launches it with the chosen
     * offer token passed to b(); when existingPurchase is not null, the launch also carries a c_2
     * block built from the old purchase.
     */
    public final void launchUpgradeFlow(Activity activity, String firebaseUid, Purchase existingPurchase, Plan.BillingProduct billingProduct) {
        billingClient.h(u_2.a()
                .b("subs") // product type
                .a(), new l5.q_2() {
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult,
                          List list) {
                new StringBuilder().append("purchase: ")
                        .append(firebaseUid).append(" ")
                        .append(billingProduct.getProductId()).append(" ")
                        .append(billingProduct.getPeriod()).append(" ")
                        .append(billingProduct.getOfferType()).append(" ")
                        .append(billingProduct.getOfferToken());

                List productList =
                        List.of(s_2.b_2.a()
                                .b(billingProduct.getProductId())
                                .c("subs")
                                .a()
                        );

                s_2 params = s_2.a()
                        .b(productList)
                        .a();

                billingClient.f(params, new o_2() {
                    @Override
                    public void a(com.android.billingclient.api.a_2 billingResult,
                                  List skuDetailsList) {
                        int code = billingResult.b();
                        // Only a code of 0 with at least one detail leads to a launch; the first
                        // detail is paired with the offer token.
                        if (code == 0 && !skuDetailsList.isEmpty()) {
                            List productDetailsList =
                                    List.of(
                                            l5.g_2.b_2.a()
                                                    .c((n_2) skuDetailsList.get(0))
                                                    .b(billingProduct.getOfferToken())
                                                    .a()
                                    );

                            // The profile id here depends on product id, period and offer type,
                            // while the one-time flow uses the product id alone.
                            String playParams = AppUtils.getSubscriptionProfileId(contextRef.get(), billingProduct.getProductId(), billingProduct.getPeriod(), billingProduct.getOfferType());
                            l5.g_2 params;
                            if (existingPurchase != null) {
                                new StringBuilder().append("upgrade: ").append((String) existingPurchase.d().get(0)).append(" to ").append(billingProduct.getProductId()).append(" ").append(billingProduct.getPeriod());
                                // Built only for an existing purchase: b() takes the old
                                // purchase's g() value and d() the constant 5, and e() adds the
                                // block to the params below.
                                l5.g_2.c_2 updateInfo = l5.g_2.c_2.a()
                                        .b(existingPurchase.g()) // oldPurchaseToken
                                        .d(5)
                                        .a();

                                params = l5.g_2.a()
                                        .d(productDetailsList)
                                        .b(firebaseUid)
                                        .e(updateInfo)
                                        .c(playParams)
                                        .a();
                            } else {
                                params = l5.g_2.a()
                                        .d(productDetailsList)
                                        .b(firebaseUid)
                                        .c(playParams)
                                        .a();
                            }


                            // Same result handling as startPurchase, but the fallback receives
                            // billingProduct directly, so the checkout carries this offer's
                            // period, price and trial.
                            int result = billingClient.d(activity, params).b();

                            if (result != 0) {
                                if (!AppUtils.isHintsProduct(billingProduct.getProductId()))
                                    if (result == 3) startPurchaseWithCountryCheck(activity, firebaseUid, billingProduct);
                                    else sendPaymentFailure(result);
                                else sendPaymentFailure(result);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fallback after a launch returns 3: looks up the user's country and, if ConfigLoader allows
     * it, opens a browser checkout built from the product's plan name, price, currency and trial;
     * otherwise reports failure code 3.
     */
    public final void startPurchaseWithCountryCheck(Activity activity, String firebaseUid, Plan.BillingProduct billingProduct) {
        // No error listener is given to fetchCountry, so on a network error nothing below runs.
        fetchCountry(activity, new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object res) {
                String response = (String) res;
                handleCountryResponse(response);
            }

            // Expects a JSON object with a string field country; a parse failure or a missing
            // field only clears the flag.
            private void handleCountryResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String country = json.getString("country");

                    ConfigLoader config = new ConfigLoader();
                    boolean isAllowed = config.isCountryAllowed(activity, country);
                    if (isAllowed) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared here because this path does not go through
                                // the billing flow that would reach a().
                                purchaseInProgress = false;
                                // Language id only for one-language products (one lifetime, one
                                // subscription or an id from AppUtils.getOneLanguageProductIds);
                                // all-language products send 0.
                                int language = 0;
                                if (AppUtils.isOneLifetimeProduct(billingProduct.getProductId()) || AppUtils.isOneSubscriptionProduct(billingProduct.getProductId())
                                        || AppUtils.getOneLanguageProductIds().contains(billingProduct.getProductId()))
                                    language = AppUtils.getLanguageId(contextRef.get(), true);
                                String planName = getProductPlanName(billingProduct.getProductId(), billingProduct.getPeriod());
                                long price = billingProduct.getPriceMicros();
                                String priceC = billingProduct.getCurrencyCode();
                                // Trial length from the offer type, case-insensitive: freetrial3
                                // gives 3, freetrial gives 7, anything else 0. Example: offer type
                                // FreeTrial yields 7.
                                int trialDays = 0;
                                if (billingProduct.getOfferType().equalsIgnoreCase("freetrial3")) {
                                    trialDays = 3;
                                } else if (billingProduct.getOfferType().equalsIgnoreCase("freetrial")) {
                                    trialDays = 7;
                                }
                                // buildPaymentUrl receives firebaseUid in its productID slot.
                                Uri url = Uri.parse(buildPaymentUrl(firebaseUid, language, planName, price, priceC, trialDays));
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, url);
                                activity.startActivity(myIntent);
                            }
                        });
                    } else {
                        // A country outside the allowed list is reported as code 3, which also
                        // clears the flag.
                        sendPaymentFailure(3);
                    }
                } catch (JSONException e) {
                    purchaseInProgress = false;
                }
            }
        });
    }

    /**
     * Maps a sku and a period code to the checkout plan name: one lifetime gives one_lifetime, all
     * lifetime all_lifetime, com.fel.one.subscription one_Nmonth, any other sku all_Nmonth.
     * Example: (com.fel.one.subscription, p3m) gives one_3month. The period switch is
     * case-sensitive, so P3M or an unknown period falls through to all_lifetime; planType must not
     * be null in the subscription branches, since a switch on a null String throws.
     */
    public final String getProductPlanName(String sku, String planType) {
        if (AppUtils.isOneLifetimeProduct(sku)) {
            return "one_lifetime";
        } else if (AppUtils.isAllLifetimeProduct(sku)) {
            return "all_lifetime";
        } else if (sku.equalsIgnoreCase("com.fel.one.subscription")) {
            switch (planType) {
                case "p1m":
                    return "one_1month";
                case "p3m":
                    return "one_3month";
                case "p6m":
                    return "one_6month";
                case "p12m":
                    return "one_12month";
                default:
                    break;
            }
        } else {
            switch (planType) {
                case "p1m":
                    return "all_1month";
                case "p3m":
                    return "all_3month";
                case "p6m":
                    return "all_6month";
                case "p12m":
                    return "all_12month";
                default:
                    break;
            }
        }
        return "all_lifetime";
    }

    /**
     * Joins trialDays, productID, priceC, priceL, language, planType and the checksum with slashes
     * after the fixed checkout prefix. Example: (u1, 0, all_12month, 9990000, USD, 7) gives the
     * prefix followed by 7/u1/USD/9990000/0/all_12month/ and the hash.
     */
    public final String buildPaymentUrl(String productID, int language, String planType, long priceL, String priceC, int trialDays) {
        String p1 = trialDays + "/" + productID + "/" + priceC + "/" + priceL + "/" + language + "/" + planType + "/" + computeChecksum(productID, language, planType, priceL, priceC);
        return "https://checkout.example/purchase-paddle/" + p1;
    }

    /**
     * AppUtils.md5 of premiumID, language, planType, priceL, priceC and p4T concatenated without
     * separators, in an order that differs from the address. Example: (u1, 0, all_12month,
     * 9990000, USD) hashes u10all_12month9990000USD followed by p4T; changing either order or
     * formatting changes the hash.
     */
    public final String computeChecksum(String premiumID, int language, String planType, long priceL, String priceC) {
        String p4T = "YOUR_CHECKSUM_SALT";
        String toHash = premiumID + language + planType + priceL + priceC + p4T;
        return AppUtils.md5(toHash);
    }

    /**
     * Clears purchaseInProgress for every code, then reports codes other than -3, 0, 1, 7 and 8
     * through the remote call, only when AppUtils.canReportPaymentErrors allows and at most once
     * per window.
     */
    public void sendPaymentFailure(final int pCode) {
        purchaseInProgress = false;
        if (pCode == -3 || pCode == 0 || pCode == 1 || pCode == 7 || pCode == 8) {
            return;
        }
        if (AppUtils.canReportPaymentErrors(contextRef.get())) {
            // The window is a gap of more than 86400000 between AppUtils.getCurrentTime() and the
            // stored last-report time; a code that arrives inside it is dropped, not queued.
            if ((AppUtils.getCurrentTime() - AppPreferences.getLastPaymentFailReport(contextRef.get())) > 86400000L) {
                Map<String, Object> data = new HashMap<>();
                data.put("error_code", pCode);

                pj.n_2.q()
                        .p("P458*51/68-*8989-+-ayment_Fail")
                        .b(data)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                // The stamp is written after a failed call too, so a failing
                                // report still starts a new window.
                                AppPreferences.setLastPaymentFailReport(contextRef.get());
                                if (!task.isSuccessful()) {
                                    // Function failed
                                    new StringBuilder().append("getException: ").append(task.getException());
                                } else {

                                    if (task.getResult() != null &&
                                            ((pj.u_2) task.getResult()).a() != null) {
                                        new StringBuilder().append("result: ").append(((pj.u_2) task.getResult()).a().toString());
                                    }

                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs only when AppUtils.isRestoreEnabled; builds a q5.c_2 from the context and the resource
     * string s_in_app_key, and its listener a() starts RestorePurchasesTask with goToState as the
     * mode for PurchaseDataStore.restorePurchase.
     */
    public void restorePurchases(int goToState) {
        if (AppUtils.isRestoreEnabled(contextRef.get())) {
            purchaseDialog = new q5.c_2(
                    contextRef.get(),
                    contextRef.get().getResources().getString(StringIds.s_in_app_key),
                    new q5.c_2.c_3() {
                        @Override
                        public void a() {
                            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                            // instead of waiting on the default serial executor.
                            new RestorePurchasesTask(purchaseDialog, contextRef.get(), goToState)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        public void b() {
                        }

                        @Override
                        public void c(int errorCode, Throwable error) {
                            new StringBuilder().append("onBillingError: ").append(error.toString());
                        }
                    }
            );

            purchaseDialog.p();
        }
    }

    /**
     * Reads purchases from the q5.c_2 object off the main thread, then on the main thread records
     * restorable skus and their order data in AppPreferences and replays each into
     * PurchaseDataStore; a collected billing object ends the work early.
     */
    public static class RestorePurchasesTask extends AsyncTask<Void, Void, Boolean> {
        public final WeakReference billingRef;
        public final WeakReference contextRef;
        public final int mode;

        public RestorePurchasesTask(q5.c_2 billing, Context context, int mode) {
            billingRef = new WeakReference(billing);
            contextRef = new WeakReference(context);
            this.mode = mode;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // FALSE unless the billing object is still reachable and q() is true; otherwise the
            // result of t().
            return billingRef.get() != null && ((q5.c_2) billingRef.get()).q() ? ((q5.c_2) billingRef.get()).t() : Boolean.FALSE;
        }

        @Override
        public void onPostExecute(Boolean purchaseExist) {
            super.onPostExecute(purchaseExist);
            // q() is checked again on the main thread before s() and n() are read.
            if (purchaseExist && billingRef.get() != null && ((q5.c_2) billingRef.get()).q()) {
                ArrayList allProductsIds = new ArrayList(((q5.c_2) billingRef.get()).s());

                if (!allProductsIds.isEmpty()) {
                    ArrayList tokensForRestore = new ArrayList();
                    Iterator iterator = allProductsIds.iterator();

                    while (iterator.hasNext()) {
                        String sku = (String) iterator.next();
                        // Only skus accepted by AppUtils.isRestorableProduct are recorded; each is
                        // added to the purchased-sku set even when n() yields no usable data.
                        if (AppUtils.isRestorableProduct(sku)) {
                            AppPreferences.addPurchasedSku((Context) contextRef.get(), sku);
                            q5.g_2 result = ((q5.c_2) billingRef.get()).n(sku);

                            // The whole chain result.e.c must be present; its a field goes to
                            // AppPreferences.addRestoredOrder.
                            if (result != null && result.e != null && result.e.c != null) {
                                tokensForRestore.add(result.e.c);
                                AppPreferences.addRestoredOrder((Context) contextRef.get(), result.e.c.a);
                            }
                        }
                    }

                    // For each collected entry, removeProduct(token.c) runs before
                    // restorePurchase(token, mode), in the order the skus were read.
                    if (!tokensForRestore.isEmpty()) {
                        PurchaseDataStore dataStore = PurchaseDataStore.getInstance((Context) contextRef.get());
                        int i = 0;
                        while (i < tokensForRestore.size()) {
                            q5.d_2 token = (q5.d_2) tokensForRestore.get(i);
                            dataStore.removeProduct(token.c);
                            dataStore.restorePurchase(token, mode);
                            ++i;
                        }
                    }
                }
            }

        }

    }

    /**
     * Replaces the weak reference only when the stored context is gone or is a different object,
     * so a repeated call with the same context keeps the existing reference.
     */
    public void updateContext(Context context) {
        if (contextRef == null || contextRef.get() == null || contextRef.get() != context) {
            contextRef = new WeakReference<>(context);
        }
    }

    /**
     * Handles a result and purchase list delivered to the listener given to d(this); the flag is
     * cleared first whatever the outcome. On code 0, each purchase must pass
     * verifyPurchaseSignature. Products that are neither hint packs nor lifetimes go straight to
     * handlePurchase, while hint packs and lifetimes are first stored as pending and checked on
     * the server.
     */
    @Override
    public void a(com.android.billingclient.api.a_2 billingResult, List list) {
        purchaseInProgress = false;
        new StringBuilder().append("onPurchasesUpdated: ").append(billingResult.b()).append(" ");
        if (billingResult.b() == 0) {
            if (list != null && !list.isEmpty()) {
                if (contextRef != null && contextRef.get() != null) {
                    dataStore = PurchaseDataStore.getInstance(contextRef.get());
                    for (Purchase purchase : (List<Purchase>) list) {
                        // Purchases whose c() and i() fail the signature check are skipped without
                        // any report.
                        if (verifyPurchaseSignature(purchase.c(), purchase.i())) {
                            if (!AppUtils.isHintsProduct((String) purchase.d().get(0)) && !AppUtils.isLifetimeProduct((String) purchase.d().get(0))) {
                                handlePurchase(purchase);
                                continue;
                            }
                            new StringBuilder().append("isHintsProduct: ").append((String) purchase.d().get(0)).append(" ");
                            // The pending token, keyed by the first sku, stays stored until a
                            // server check succeeds; queryInAppPurchases finds it and repeats the
                            // check later.
                            AppPreferences.setPendingPurchaseToken(contextRef.get(), (String) purchase.d().get(0), purchase.g());
                            // Success is decided by Volley delivering a response to this listener.
                            verifyPurchaseOnServer(contextRef.get(), (String) purchase.d().get(0), purchase.g(), new com.android.volley.Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    onVerified((String) response);
                                }

                                private void onVerified(String response) {
                                    // If the context was collected meanwhile, the purchase stays
                                    // pending for a later queryInAppPurchases.
                                    if (contextRef.get() != null) {
                                        new StringBuilder().append("onResponse: ").append((String) purchase.d().get(0)).append(" ").append(response);
                                        AppPreferences.clearPendingPurchaseToken(contextRef.get(), (String) purchase.d().get(0));
                                        handlePurchase(purchase);
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                    // On a server error the attempt count rises and the listener
                                    // gets onBillingError with the original billingResult, whose
                                    // code is 0 on this path.
                                    if (contextRef.get() != null) {
                                        AppPreferences.incrementVerificationAttempts(contextRef.get());
                                        if (purchaseCallbacks != null && PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks) != null) {
                                            PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks).onBillingError(billingResult);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } else {
            // Failure path: the report is skipped when any purchase in the list is a hint pack but
            // sent for an empty or null list; the listener is told in every case.
            if (list != null && !list.isEmpty()) {
                boolean hasHintsProduct = false;
                for (Purchase purchase : (List<Purchase>) list) {
                    if (AppUtils.isHintsProduct((String) purchase.d().get(0))) {
                        hasHintsProduct = true;
                    }
                }
                if (!hasHintsProduct) {
                    sendPaymentFailure(billingResult.b());
                }
            } else {
                sendPaymentFailure(billingResult.b());
            }
            if (purchaseCallbacks != null && PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks) != null) {
                PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks).onBillingError(billingResult);
            }
        }
    }

    /**
     * Checks signedData and signature against the resource string s_in_app_key; an IOException
     * counts as a failed check.
     */
    public final boolean verifyPurchaseSignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verifySignedData(contextRef.get().getResources().getString(StringIds.s_in_app_key), signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Entry point of a full refresh, with cToState passed down as the save mode. It sets a
     * one-shot lifetime listener and starts initLifeTimeBilling over all listed ids; when that
     * chain calls onLifeTimeLoaded, the listener empties itself, sets a one-shot subscription
     * listener and starts initSubscriptionsBilling. An error at the lifetime stage only empties
     * the slot, so subscriptions are not queried in that run.
     */
    public void queryPurchases(int cToState) {
        if (contextRef.get() == null) {
            return;
        }
        // Set before the query starts because the results read the slot when they arrive.
        this.setLifeTimeCallback(new BillingManager.LifeTimeQueryListener() {
            public void onError(String errorType) {
                BillingManager.this.setLifeTimeCallback(null);
            }

            public void onLifeTimeLoaded(LifetimeDiscountOffers loadedOffers) {
                BillingManager.this.setLifeTimeCallback(null);
                BillingManager.this.setSubscriptionsCallback(new BillingManager.SubscriptionQueryListener() {
                    public void onError(String errorType) {
                        BillingManager.this.setSubscriptionsCallback(null);
                    }

                    public void onLoaded(ArrayList loadedProducts) {
                        BillingManager.this.setSubscriptionsCallback(null);
                        if (callbacks != null) {
                            BillingManager.CallbackHolder.resetCallbacks(callbacks);
                        }

                    }
                });
                BillingManager.this.initSubscriptionsBilling(AppUtils.getSubscriptionProductIds(), cToState);
            }
        });
        this.initLifeTimeBilling(AppUtils.getAllListedIds(), cToState);
    }

    /**
     * Reads in-app purchases and, for each one, decides by the pending token stored for its sku.
     * With no token the purchase is processed now: hint packs move toward consumption, lifetimes
     * are acknowledged and written to the holders and store. With a token, the server check is
     * repeated first, and only while a network is available. It then hands premiumLifetimes to the
     * lifetime listener and, separately, reads the in-app history and runs restorePurchases.
     */
    public final void queryInAppPurchases(int cToState) {
        if (billingClient != null) {
            u_2 queryParams = u_2.a()
                    .b("inapp") // product type
                    .a();

            // Async API fetches the list of all purchases for the specified
            // product type and returns the purchases via a callback
            billingClient.h(queryParams, new l5.q_2() {
                @Override
                public void a(com.android.billingclient.api.a_2 billingResult,
                              List list) {
                    if (!list.isEmpty()) {
                        for (int i = 0; i < (list).size(); i++) {
                            Purchase item = (Purchase) list.get(i);
                            String sku = (String) item.d().get(0);
                            // A non-empty value means a() saved this purchase as pending and no
                            // server check has succeeded yet.
                            String savedServerUid = AppPreferences.getPendingPurchaseToken(contextRef.get(), (String) item.d().get(0));

                            if (savedServerUid == null || savedServerUid.isEmpty()) {
                                if (AppUtils.isHintsProduct(sku)) {
                                    processOneTimePurchase(item);
                                }

                                if (AppUtils.isLifetimeProduct(sku)) {
                                    if (!item.j())
                                        acknowledgePurchase(item);

                                    updateLocalPurchaseDetails(item);
                                    // syncPurchaseState gets the whole list and cToState as its
                                    // save mode.
                                    syncPurchaseState(list, cToState);
                                }
                            } else {
                                // Offline, nothing happens for this purchase; its token stays
                                // pending until a later query finds a network.
                                if (AppUtils.isNetworkAvailable(contextRef.get())) {
                                    // The attempt is counted before the request is sent;
                                    // errorListener is null, so a failed request leaves the token
                                    // pending without any callback.
                                    AppPreferences.incrementVerificationAttempts(contextRef.get());

                                    verifyPurchaseOnServer(contextRef.get(), sku, savedServerUid, new com.android.volley.Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            onVerified((String) response);
                                        }

                                        private void onVerified(String response) {
                                            if (contextRef.get() == null) {
                                                return;
                                            }
                                            AppPreferences.clearPendingPurchaseToken(contextRef.get(), sku);
                                            if (AppUtils.isHintsProduct(sku)) {
                                                processOneTimePurchase(item);
                                                // After a confirmed check, hint packs are also
                                                // credited through grantInAppCoins.
                                                grantInAppCoins(item);
                                            }

                                            if (AppUtils.isLifetimeProduct(sku)) {
                                                if (!item.j())
                                                    acknowledgePurchase(item);

                                                updateLocalPurchaseDetails(item);
                                                syncPurchaseState(list, cToState);
                                            }
                                        }
                                    }, null);
                                }
                            }
                        }
                    }
                    // Runs after the loop, before any pending server check returns, with whatever
                    // premiumLifetimes holds at that point.
                    if (callbacks != null && CallbackHolder.getLifeTimeCallback(callbacks) != null) {
                        CallbackHolder.getLifeTimeCallback(callbacks).onLifeTimeLoaded(premiumLifetimes);
                        CallbackHolder.setLifeTimeCallback(callbacks, null);
                    }
                }
            });
            // History arrives through a separate g() call; restorePurchases runs when it answers,
            // even with a null or empty history.
            billingClient.g(t_2.a()
                    .b("inapp") // product type
                    .a(), new p_2() {
                @Override
                public void a(com.android.billingclient.api.a_2 billingResult, List list) {
                    if (list != null && !list.isEmpty()) {
                        handlePurchaseHistory(list);
                    }
                    restorePurchases(cToState);
                }
            });
        }
    }

    /**
     * Applies a verified purchase. Hint packs only move toward consumption: acknowledged first if
     * j() is false, else consumed, with their credit coming later from applyConsumedPurchase.
     * Every other product marks the purchase end, is acknowledged if needed, updates premium
     * status and the active subscription in the store, notifies the purchase listener, refreshes
     * its own subscription details without notifying, and clears the deep-link offer.
     */
    public final void handlePurchase(Purchase purchase) {
        String sku = (String) purchase.d().get(0);

        if (AppUtils.isHintsProduct(sku)) {
            // Only a purchase with e() equal to 1 moves on; any other value leaves it untouched.
            if (purchase.e() == 1) {
                if (!purchase.j()) {
                    acknowledgePurchase(purchase);
                } else {
                    // The credit after consumption needs the context, so a collected context stops
                    // here.
                    if (contextRef == null || contextRef.get() == null)
                        return;
                    consumePurchase(purchase, purchase.g());
                }
            }
        } else {
            AppPreferences.setPurchaseEnd(contextRef.get(), true);

            // The paid-subscribe event is logged only when the stored context is an AuthActivity.
            if (contextRef.get() instanceof AuthActivity) {
                ((AuthActivity) contextRef.get()).logPaidSubscribe(sku);
            }

            AppPreferences.setLastPaidSku(contextRef.get(), 1);

            if (purchase.e() == 1) {
                if (!purchase.j()) {
                    acknowledgePurchase(purchase);
                }
            }
            // Premium status is refreshed with the current language for one-language subscriptions
            // and with 0 for everything else.
            dataStore.refreshPremiumStatus(AppUtils.isOneSubscriptionProduct(sku) ? AppUtils.getCurrentLanguageId(contextRef.get()) : 0);

            // Lifetimes are stored with the current language for one-language lifetimes, 0
            // otherwise, and saved with mode 2; other products are stored under language 0.
            if (AppUtils.isLifetimeProduct(sku)) {
                dataStore.setActiveSubscription(AppUtils.isOneLifetimeProduct(sku) ? AppUtils.getCurrentLanguageId(contextRef.get()) : 0, sku, 0);
                dataStore.savePurchase(purchase, 2);
            } else {
                dataStore.setActiveSubscription(0, sku, 0);
            }

            if (purchaseCallbacks != null && PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks) != null) {
                PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks).onPurchase(purchase);
            }

            // Requests this product's details as a subscription with notify false, so the one-shot
            // subscription listener is left in place.
            querySingleSubscription(sku, 0, false);
            AppPreferences.setDeepLinkOffer(contextRef.get(), null, 0L, null, 0);
        }
    }

    /**
     * Wraps one product id in a list for fetchSubscriptionDetails.
     */
    public final void querySingleSubscription(String paramString, int paramInt, boolean paramBoolean) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(paramString);
        fetchSubscriptionDetails(arrayList, paramInt, paramBoolean);
    }

    /**
     * Same as fetchSubscriptionDetails with notify true, so the subscription listener receives the
     * result.
     */
    public final void querySubscriptionDetails(List<String> productIds, int mode) {
        fetchSubscriptionDetails(productIds, mode, true);
    }

    /**
     * Rebuilds ProductDetails for the given subscription ids. Each returned detail becomes a Plan
     * for the current language that keeps the offers and order of the entry already in
     * PurchaseDataStore, and the list then goes to updateSubscriptionPurchases. It returns without
     * any callback when the client is null or c() is false; initSubscriptionsBilling handles the
     * setup case before calling here.
     */
    public final void fetchSubscriptionDetails(List<String> productIds, int mode, boolean notify) {
        if (billingClient == null || !billingClient.c()) return;
        List productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(s_2.b_2.a()
                    .b(productId)
                    .c("subs")
                    .a());
        }
        s_2 params = s_2.a()
                .b(productList)
                .a();

        billingClient.f(params, new o_2() {
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult, List productDetailsList) {
                int responseCode = billingResult.b();
                if (responseCode == 0 && !productDetailsList.isEmpty()) {
                    ArrayList productsList = new ArrayList();
                    int lang = AppUtils.getLanguageId(contextRef.get(), true);
                    for (n_2 details : (List<n_2>) productDetailsList) {
                        details.toString();
                        try {
                            // Any exception for one product, including a missing or incomplete
                            // stored entry, drops only that product; the rest of the list is still
                            // built.
                            ProductDetails oldDetails = PurchaseDataStore.getInstance(contextRef.get()).getProductDetails(details.d());
                            Plan plan = new Plan(lang, details);
                            plan.setOffers(oldDetails.getPlan().getOffers());
                            productsList.add(new ProductDetails(details.d(), plan, 1, oldDetails.getOrder()));
                            new StringBuilder().append(plan.getProductId()).append(" ").append(plan);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                        }
                    }
                    // An empty productsList still continues, so purchase state reaches the store
                    // even when every detail failed.
                    updateSubscriptionPurchases(productsList, mode, notify);
                } else {
                    // A failed or empty query reaches only the subscription listener.
                    notifyError(BillingManager.ProductType.SUBSCRIPTIONS, "Error Code " + billingResult.b());
                }
            }
        });
    }

    /**
     * Same as initSubscriptionsBilling with one id and mode 0.
     */
    public void initSingleSubscription(String productId) {
        List<String> idsList = new ArrayList<>();
        idsList.add(productId);
        initSubscriptionsBilling(idsList, 0);
    }

    /**
     * Runs the details query at once when c() is true; otherwise it calls j() first and reports a
     * setup error or a disconnect to the subscription listener through notifyError.
     */
    public void initSubscriptionsBilling(List<String> productIds, int cToState) {
        if (billingClient.c()) {
            querySubscriptionDetails(productIds, cToState);
        } else {
            billingClient.j(new l5.f_2() {
                @Override
                public void a(com.android.billingclient.api.a_2 billingResult) {
                    new StringBuilder().append("initializeSubscriptionsBilling: ").append("onBillingSetupFinished ").append(billingResult.b());
                    new StringBuilder().append(billingResult.b()).append("");
                    if (billingResult.b() == 0) {
                        querySubscriptionDetails(productIds, cToState);
                    } else {
                        notifyError(BillingManager.ProductType.SUBSCRIPTIONS, "Billing Service Not Work Correct! Error Code: " + billingResult.b());
                    }
                }

                @Override
                public void b() {
                    notifyError(BillingManager.ProductType.SUBSCRIPTIONS, "Billing Service Disconnected");
                }
            });
        }
    }

    /**
     * Merges live subscription purchases into productsList and the store. A detail matching a
     * purchase's product id, case-insensitively, gets new purchase info from the purchase's g()
     * value, the stored autoResume and end date, and the stored state unless it is 0. Purchases
     * are acknowledged if needed and saved when mode is not 0. The details are then written,
     * subscriptions cleared when none were found, and changes applied before the listener is told.
     */
    public final void updateSubscriptionPurchases(ArrayList<ProductDetails> productsList, final int mode, final boolean callback) {
        if (billingClient == null) return;
        u_2 queryParams = u_2.a()
                .b("subs") // product type
                .a();
        billingClient.h(queryParams, new l5.q_2() {
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult,
                          List list) {
                if (!list.isEmpty()) {
                    for (Purchase purchase : (List<Purchase>) list) {
                        if (purchase != null) {
                            purchase.c();
                            for (ProductDetails detail : productsList) {
                                if (detail != null && !purchase.d().isEmpty()) {
                                    for (String productId : (List<String>) purchase.d()) {
                                        if (productId.equalsIgnoreCase(detail.getProductId())) {
                                            new StringBuilder().append(detail.getProductId()).append(" ").append(purchase.c());
                                            String orderID = null;
                                            // Only a purchase with a non-null a().a() is merged;
                                            // that value must be JSON object text, since
                                            // buildPurchaseJson parses it and returns null
                                            // otherwise.
                                            if (purchase.a() != null)
                                                orderID = purchase.a().a();
                                            if (orderID != null) {
                                                new StringBuilder().append("init : ")
                                                        .append(productId).append(" ")
                                                        .append(detail.getPlan().getPurchaseInfo().getAutoResume()).append(" ")
                                                        .append(chooseEndDate(purchase.f(), detail.getPlan().getPurchaseInfo().getEndDate())).append(" ")
                                                        .append(firstNonZero(detail.getPlan().getPurchaseInfo().getState(), purchase.e())).append(" ")
                                                        .append(purchase.e()).append(" ")
                                                        .append(purchase.f()).append(" ")
                                                        .append(detail.getPlan().getPurchaseInfo().getOrderId()).append(" ")
                                                        .append(purchase.h());

                                                // Reads the previous purchase info, which the next
                                                // statement replaces.
                                                if (!detail.getPlan().getPurchaseInfo().isAutoRenewing()) {
                                                    detail.setActive(false);
                                                }

                                                // Example: stored state 0 with e() equal to 1 gives
                                                // state 1, while stored state 2 keeps 2; the end
                                                // date is the stored one.
                                                detail.getPlan().setPurchaseInfo(buildPurchaseJson(orderID,
                                                        purchase.g(),
                                                        detail.getPlan().getPurchaseInfo().getAutoResume(),
                                                        chooseEndDate(purchase.f(), detail.getPlan().getPurchaseInfo().getEndDate()),
                                                        firstNonZero(detail.getPlan().getPurchaseInfo().getState(), purchase.e())));
                                            }
                                        }
                                    }
                                }
                            }
                            if (!purchase.j()) {
                                if (purchase.e() == 1)
                                    acknowledgePurchase(purchase);
                            }

                        }
                    }
                    // Mode 0 saves nothing; any other mode saves every subscription purchase in
                    // the list with that mode.
                    if (mode != 0) {
                        int i = 0;
                        while (i < list.size()) {
                            Purchase purchase = (Purchase) list.get(i);
                            dataStore.savePurchase(purchase, mode);

                            ++i;
                        }
                    }
                }

                try {
                    new StringBuilder().append("updatePremiumSubscriptionsDetails from purchase history ").append(productsList.size());
                    dataStore.updatePremiumSubscriptionsDetails(productsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty purchase list clears the stored subscriptions after the details are
                // written; purchases that matched no detail do not trigger the clear.
                if (list.isEmpty()) {
                    dataStore.clearSubscriptions();
                }
                dataStore.applySubscriptionChanges();

                // Only when notify was true; the slot is emptied so the listener answers once.
                if (callback && callbacks != null && CallbackHolder.getSubscriptionsCallback(callbacks) != null) {
                    CallbackHolder.getSubscriptionsCallback(callbacks).onLoaded(productsList);
                    CallbackHolder.setSubscriptionsCallback(callbacks, null);
                }
            }
        });

        // The subscription history is read through a separate call and passed to
        // handlePurchaseHistory when non-empty.
        billingClient.g(t_2.a()
                .b("subs") // product type
                .a(), new p_2() {
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult, List list) {
                if (list != null && !list.isEmpty()){
                    for (PurchaseHistoryRecord purchase : (List<PurchaseHistoryRecord>) list) {
                        if (purchase != null) {
                            purchase.a();
                        }
                    }
                    handlePurchaseHistory(list);
                }
            }
        });
    }

    /**
     * Credits hints and fish for a confirmed hint pack from the amounts in ConfigLoader. The sku
     * must match a listed id exactly, since the switch is case-sensitive, and anything else gets
     * 100 hints and 50 fish. Example: com.fel.all.gamepackage2 adds gamePackage2[0] hints and
     * gamePackage2[1] fish.
     */
    public final void grantInAppCoins(Purchase purchase) {
        ConfigLoader config = new ConfigLoader();
        CoinAmounts amounts = config.getCoinAmounts(contextRef.get());
        HintStore store = new HintStore();
        int hints, fish;

        switch ((String) purchase.d().get(0)) {
            case "com.fel.all.gamepackage1":
                hints = amounts.gamePackage1[0];
                fish = amounts.gamePackage1[1];
                break;
            case "com.fel.all.gamepackage2":
                hints = amounts.gamePackage2[0];
                fish = amounts.gamePackage2[1];
                break;
            case "com.fel.all.gamepackage3":
                hints = amounts.gamePackage3[0];
                fish = amounts.gamePackage3[1];
                break;
            case "com.fel.all.gamepackage4":
                hints = amounts.gamePackage4[0];
                fish = amounts.gamePackage4[1];
                break;
            case "com.fel.all.gamepackage":
                hints = amounts.gamePackage[0];
                fish = amounts.gamePackage[1];
                break;
            default:
                hints = 100;
                fish = 50;
                break;
        }

        store.addHints(contextRef.get(), hints, fish);
    }

    /**
     * Moves a hint purchase toward consumption when e() is 1: an unacknowledged purchase is
     * acknowledged, and that listener then consumes it, while an acknowledged one is consumed at
     * once; other skus are ignored.
     */
    public final void processOneTimePurchase(Purchase purchase) {
        String sku = (String) purchase.d().get(0);
        if (AppUtils.isHintsProduct(sku)) {
            if (purchase.e() == 1) {
                if (!purchase.j()) {
                    acknowledgePurchase(purchase);
                } else {
                    consumePurchase(purchase, purchase.g());
                }
            }
        }
    }

    /**
     * Copies an in-app lifetime purchase into the cached holders. For e() equal to 1, each product
     * id is matched case-insensitively against the base and discount ids, and a match gets its
     * language, id, initial purchase info and purchased flag. Discount slots exist only after
     * queryLifeTimeDetails filled them, so discounted ids are skipped before that.
     */
    public final void updateLocalPurchaseDetails(Purchase purchase) {
        if (purchase.e() == 1) {
            Iterator iterator = purchase.d().iterator();

            while (iterator.hasNext()) {
                String sku = (String) iterator.next();
                new StringBuilder().append(sku).append(": ").append(purchase.c());
                // Holders are created empty when no details query has run yet, so the base
                // products can still be marked.
                if (oneLifetimes == null) {
                    oneLifetimes = new LifetimeDiscountOffers();
                }

                if (premiumLifetimes == null) {
                    premiumLifetimes = new LifetimeDiscountOffers();
                }

                String orderID = null;
                int id;
                // a().a() serves as JSON text for the purchase info and, for one-language
                // lifetimes, as the input to AppUtils.getLanguageIdFromAccount.
                if (purchase.a() != null && purchase.a().a() != null) {
                    orderID = purchase.a().a();
                }
                if (sku.equalsIgnoreCase("com.fel.premium.lifetime")) {
                    premiumLifetimes.setLanguageId(0);
                    premiumLifetimes.setProductId(sku);
                    premiumLifetimes.getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    premiumLifetimes.setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.premium.lifetime.30off") && premiumLifetimes.getDiscount30() != null) {
                    premiumLifetimes.getDiscount30().setLanguageId(0);
                    premiumLifetimes.getDiscount30().setProductId(sku);
                    premiumLifetimes.getDiscount30().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    premiumLifetimes.getDiscount30().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.premium.lifetime.50off") && premiumLifetimes.getDiscount50() != null) {
                    premiumLifetimes.getDiscount50().setLanguageId(0);
                    premiumLifetimes.getDiscount50().setProductId(sku);
                    premiumLifetimes.getDiscount50().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    premiumLifetimes.getDiscount50().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime")) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.setProductId(sku);
                    // A -1 from getLanguageIdFromAccount is stored as 0 for the base product; the
                    // discount slots below keep the raw id.
                    oneLifetimes.setLanguageId(id != -1 ? id : 0);
                    oneLifetimes.getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    int languageId = AppUtils.getLanguageId(contextRef.get(), true);
                    // The base one-language lifetime counts as purchased only for the current
                    // course. Example: account language 4 with current course 4 gives true, with
                    // course 2 false.
                    oneLifetimes.setPurchased(id == languageId);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime.10off") && oneLifetimes.getDiscount10() != null) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.getDiscount10().setLanguageId(id);
                    oneLifetimes.getDiscount10().setProductId(sku);
                    oneLifetimes.getDiscount10().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    oneLifetimes.getDiscount10().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime.20off") && oneLifetimes.getDiscount20() != null) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.getDiscount20().setLanguageId(id);
                    oneLifetimes.getDiscount20().setProductId(sku);
                    oneLifetimes.getDiscount20().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    oneLifetimes.getDiscount20().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime.30off") && oneLifetimes.getDiscount30() != null) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.getDiscount30().setLanguageId(id);
                    oneLifetimes.getDiscount30().setProductId(sku);
                    oneLifetimes.getDiscount30().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    oneLifetimes.getDiscount30().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime.40off") && oneLifetimes.getDiscount40() != null) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.getDiscount40().setLanguageId(id);
                    oneLifetimes.getDiscount40().setProductId(sku);
                    oneLifetimes.getDiscount40().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    oneLifetimes.getDiscount40().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime.50off") && oneLifetimes.getDiscount50() != null) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.getDiscount50().setLanguageId(id);
                    oneLifetimes.getDiscount50().setProductId(sku);
                    oneLifetimes.getDiscount50().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    oneLifetimes.getDiscount50().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime.60off") && oneLifetimes.getDiscount60() != null) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.getDiscount60().setLanguageId(id);
                    oneLifetimes.getDiscount60().setProductId(sku);
                    oneLifetimes.getDiscount60().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    oneLifetimes.getDiscount60().setPurchased(true);
                }

                if (sku.equalsIgnoreCase("com.fel.one.premium.lifetime.70off") && oneLifetimes.getDiscount70() != null) {
                    id = 0;
                    if (purchase.a() != null && purchase.a().a() != null) {
                        id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
                    }

                    oneLifetimes.getDiscount70().setLanguageId(id);
                    oneLifetimes.getDiscount70().setProductId(sku);
                    oneLifetimes.getDiscount70().getPlan().setPurchaseInfo(buildInitialPurchaseJson(orderID, purchase.g()));
                    oneLifetimes.getDiscount70().setPurchased(true);
                }
            }
        }
    }

    /**
     * Acknowledges only when e() is 1 and j() is false, so repeated calls for an acknowledged
     * purchase send nothing; for hint packs the response listener consumes the purchase whatever
     * code the acknowledgement returns.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        if (billingClient == null)
            return;
        if (purchase != null && purchase.e() == 1 && !purchase.j()) {
            l5.c_2 acknowledgePurchaseResponseListener = new l5.c_2() {
                @Override
                public void a(com.android.billingclient.api.a_2 billingResult) {
                    new StringBuilder().append("onAcknowledgePurchaseResponse: ").append(billingResult.a());
                    if (AppUtils.isHintsProduct((String) purchase.d().get(0))) {
                        consumePurchase(purchase, purchase.g());
                    }
                }
            };
            l5.b_2 acknowledgePurchaseParams = l5.b_2.b()
                    .b(purchase.g()) // purchase token
                    .a();
            billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Consumes token and credits the purchase through applyConsumedPurchase only on a consume code
     * of 0. If c() is false, j() runs first and the consume is sent only after a setup code of 0;
     * nothing is retried otherwise.
     */
    public void consumePurchase(Purchase purchase, String token) {
        String sku = (String) purchase.d().get(0);

        new StringBuilder().append("consumePurchase: ").append(sku).append(" ").append(billingClient.c());
        if (sku != null && token != null) {
            l5.h_2 consumeParams = l5.h_2.b()
                    .b(token) // purchase token
                    .a();
            if (billingClient.c()) {
                billingClient.b(consumeParams, new i_2() {
                    @Override
                    public void a(com.android.billingclient.api.a_2 billingResult, String consumeResult) {
                        if (billingResult.b() == 0) {
                            applyConsumedPurchase(purchase);
                        }
                        new StringBuilder().append("onConsumeResponse isReady: ").append(sku).append(" ").append(billingResult.b()).append(" ").append(consumeResult);
                    }
                });
            } else {
                billingClient.j(new l5.f_2() {
                    @Override
                    public void a(com.android.billingclient.api.a_2 billingResultS) {
                        if (billingResultS.b() == 0) {
                            BillingManager.this.billingClient.b(consumeParams, new i_2() {
                                @Override
                                public void a(com.android.billingclient.api.a_2 billingResult, String consumeResult) {
                                    if (billingResult.b() == 0)
                                        applyConsumedPurchase(purchase);
                                    new StringBuilder().append("onConsumeResponse ").append(billingResult.b()).append(" ").append(consumeResult);
                                }
                            });
                        }
                    }

                    @Override
                    public void b() {
                    }
                });
            }
        }
    }

    /**
     * Credits a consumed hint pack: the amounts come from AppUtils.getHintPackageAmounts, index 0
     * and index 1 go to HintStore.addHints and AppPreferences, and then the purchase listener gets
     * onPurchase. The three all-language lifetime ids instead call grantPremiumLifetime.
     */
    public final void applyConsumedPurchase(Purchase purchase) {
        String sku = (String) purchase.d().get(0);
        if (sku != null) {
            if (AppUtils.isHintsProduct(sku)) {
                int[] hints = AppUtils.getHintPackageAmounts(contextRef.get(), sku);
                new StringBuilder().append("onConsumedResponse: ").append(sku).append(" ").append(hints[0]).append(" ").append(hints[1]);
                HintStore store = new HintStore();
                store.addHints(contextRef.get(), hints[0], hints[1]);
                AppPreferences.addPurchasedHints(contextRef.get(), hints);

                if (purchaseCallbacks != null && PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks) != null) {
                    PurchaseListenerHolder.getPurchaseListener(purchaseCallbacks).onPurchase(purchase);
                }
            } else if (sku.equalsIgnoreCase("com.fel.premium.lifetime") || sku.equalsIgnoreCase("com.fel.premium.lifetime.30off") || sku.equalsIgnoreCase("com.fel.premium.lifetime.50off")) {
                PurchaseDataStore.getInstance(contextRef.get()).grantPremiumLifetime();
            }
        }
    }

    /**
     * Entry for the in-app product list, so set the in-app listener first; setup errors and
     * disconnects reach that listener through notifyError(IN_APP).
     */
    public void queryInAppProducts(List<String> productIds) {
        if (billingClient.c()) {
            queryInAppDetails(productIds);
        } else {
            billingClient.j(new l5.f_2() {
                @Override
                public void a(com.android.billingclient.api.a_2 billingResult) {
                    if (billingResult.b() == 0) {
                        queryInAppDetails(productIds);
                    } else {
                        notifyError(BillingManager.ProductType.IN_APP, "Billing Service Not Work Correct! Error Code: " + billingResult.b());
                    }
                }

                @Override
                public void b() {
                    notifyError(BillingManager.ProductType.IN_APP, "Billing Service Disconnected");
                }
            });
        }
    }

    /**
     * Requests in-app messages with a(2) as the only parameter; the response is not acted on.
     */
    public void showInAppMessage(Activity activity) {
        if (billingClient != null) {
            j_2 params = j_2.a()
                    .a(2)
                    .b();

            billingClient.i(activity, params, new l5.k_2() {
                @Override
                public void a(l5.l_2 billingResult) {
                    new StringBuilder().append("onInAppMessageResponse: ").append(billingResult.a());
                    billingResult.a();
                }
            });
        }
    }


    /**
     * Lists one-time products: the outer loop walks productIds, so plans come back in the caller's
     * order whatever order the client returns. Example: ids [A, B] with details [B, A] give plans
     * [A, B]; an id given twice yields two plans, an unknown id none.
     */
    public final void queryInAppDetails(List<String> productIds) {
        if (billingClient == null || !billingClient.c()) {
            return;
        }
        List productList = new ArrayList<>();

        for (String productId : productIds) {
            productList.add(s_2.b_2.a()
                    .b(productId)
                    .c("inapp")
                    .a());
        }

        s_2 params = s_2.a()
                .b(productList)
                .a();

        billingClient.f(params, new o_2() {
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult,
                          List productDetailsList) {
                if (billingResult.b() == 0 && !productDetailsList.isEmpty()) {
                    try {
                        ArrayList oneTimePurchasesList = new ArrayList();
                        int lang = AppUtils.getLanguageId(contextRef.get(), true);
                        for (String productId : productIds) {
                            for (n_2 details : (List<n_2>) productDetailsList) {
                                if (details.d().equalsIgnoreCase(productId))
                                    oneTimePurchasesList.add(new Plan(lang, details));
                            }
                        }
                        // A JSONException from a Plan skips this block, leaving the listener in
                        // place without onLoaded or onError.
                        if (callbacks != null && CallbackHolder.getInAppCallback(callbacks) != null) {
                            CallbackHolder.getInAppCallback(callbacks).onLoaded(oneTimePurchasesList);
                            CallbackHolder.setInAppCallback(callbacks, null);
                        }
                    } catch (JSONException e) {
                        Objects.requireNonNull(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    notifyError(BillingManager.ProductType.IN_APP, "Error Code " +
                            billingResult.b());
                }
            }
        });
    }

    /**
     * First step of the queryPurchases chain; its errors are reported as IN_APP, which only the
     * in-app slot receives.
     */
    public void initLifeTimeBilling(List<String> productIds, int mode) {
        if (billingClient.c()) {
            queryLifeTimeDetails(productIds, mode);
        } else {
            billingClient.j(new l5.f_2() {
                @Override
                public void a(com.android.billingclient.api.a_2 billingResult) {
                    new StringBuilder().append("initializeLifeTimeBilling: ").append("onBillingSetupFinished ").append(billingResult.b());
                    if (billingResult.b() == 0) {
                        queryLifeTimeDetails(productIds, mode);
                    } else {
                        notifyError(BillingManager.ProductType.IN_APP, "Billing Service Not Work Correct! Error Code: " + billingResult.b());
                    }
                }

                @Override
                public void b() {
                    notifyError(BillingManager.ProductType.IN_APP, "Billing Service Disconnected");
                }
            });
        }
    }

    /**
     * Builds the lifetime holders from the listed in-app details. premiumLifetimes and
     * oneLifetimes are replaced by fresh unpurchased holders, the discount variants are collected
     * in locals, attached afterwards, and both holders are written to the store. It then applies
     * the restore-time lifetime check and continues the chain with queryInAppPurchases(mode).
     */
    public final void queryLifeTimeDetails(List<String> productIds, final int mode) {
        if (billingClient == null || !billingClient.c()) {
            return;
        }
        List productList = new ArrayList<>();

        for (String productId : productIds) {
            productList.add(s_2.b_2.a()
                    .b(productId)
                    .c("inapp")
                    .a());
        }

        s_2 params = s_2.a()
                .b(productList)
                .a();

        billingClient.f(params, new o_2() {
            @Override
            public void a(com.android.billingclient.api.a_2 billingResult,
                          List productDetailsList) {
                if (billingResult.b() == 0 && !productDetailsList.isEmpty()) {
                    int lang = AppUtils.getLanguageId(contextRef.get(), true);
                    // The local names do not follow the percent; what counts is the slot each
                    // lands in below, for example the 30off detail goes to onePlus40LifetimesTemp
                    // and then setDiscount30.
                    LifetimeDiscountOffers premiumPlus30LifetimesTemp = null;
                    LifetimeDiscountOffers premiumPlus50LifetimesTemp = null;
                    LifetimeDiscountOffers one70OffLifetimesTemp = null;
                    LifetimeDiscountOffers onePlus70LifetimesTemp = null;
                    LifetimeDiscountOffers oneLifetimesTemp = null;
                    LifetimeDiscountOffers onePlusLifetimesTemp = null;
                    LifetimeDiscountOffers onePlus40LifetimesTemp = null;
                    LifetimeDiscountOffers onePlus50LifetimesTemp = null;
                    LifetimeDiscountOffers onePlus60LifetimesTemp = null;

                    // A detail that fails to build its Plan is skipped by the catch below; the
                    // others still build.
                    for (n_2 details : (List<n_2>) productDetailsList) {
                        try {
                            // The all-language holders use language 0, the one-language base uses
                            // the current language, and every discount variant uses 0.
                            if (details.d().equalsIgnoreCase("com.fel.premium.lifetime")) {
                                premiumLifetimes = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                            }

                            if (details.d().equalsIgnoreCase("com.fel.premium.lifetime.30off")) {
                                premiumPlus30LifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                            }

                            if (details.d().equalsIgnoreCase("com.fel.premium.lifetime.50off")) {
                                premiumPlus50LifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                            }

                            // Variants of the one-language lifetime are read only when
                            // AppUtils.isOneLifetimeProduct accepts the id.
                            if (AppUtils.isOneLifetimeProduct(details.d())) {
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime")) {
                                    oneLifetimes = new LifetimeDiscountOffers(lang, details.d(), new Plan(lang, details), false, false);
                                }
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime.10off")) {
                                    oneLifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                                }
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime.20off")) {
                                    onePlusLifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                                }
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime.30off")) {
                                    onePlus40LifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                                }
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime.40off")) {
                                    onePlus50LifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                                }
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime.50off")) {
                                    onePlus60LifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                                }
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime.60off")) {
                                    onePlus70LifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                                }
                                if (details.d().equalsIgnoreCase("com.fel.one.premium.lifetime.70off")) {
                                    one70OffLifetimesTemp = new LifetimeDiscountOffers(0, details.d(), new Plan(lang, details), false, false);
                                }
                            }

                            details.toString();
                            if (details.c() != null) {
                                new StringBuilder().append("OneTimePurchase: ").append(details.d()).append(" ").append(details.c().a());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new StringBuilder().append("LifeTime: ").append(e.getMessage());
                        }
                    }

                    try {
                        // Variants attach to whatever base holder is in the field, either rebuilt
                        // by this listing or left by an earlier one.
                        if (premiumLifetimes != null) {
                            if (premiumPlus30LifetimesTemp != null) {
                                premiumLifetimes.setDiscount30(premiumPlus30LifetimesTemp);
                            }
                            if (premiumPlus50LifetimesTemp != null) {
                                premiumLifetimes.setDiscount50(premiumPlus50LifetimesTemp);
                            }

                            dataStore.updateLifetimeOffers(premiumLifetimes);
                        }

                        if (oneLifetimes != null) {
                            if (oneLifetimesTemp != null) {
                                oneLifetimes.setDiscount10(oneLifetimesTemp);
                            }
                            if (onePlusLifetimesTemp != null) {
                                oneLifetimes.setDiscount20(onePlusLifetimesTemp);
                            }
                            if (onePlus40LifetimesTemp != null) {
                                oneLifetimes.setDiscount30(onePlus40LifetimesTemp);
                            }
                            if (onePlus50LifetimesTemp != null) {
                                oneLifetimes.setDiscount40(onePlus50LifetimesTemp);
                            }
                            if (onePlus60LifetimesTemp != null) {
                                oneLifetimes.setDiscount50(onePlus60LifetimesTemp);
                            }
                            if (onePlus70LifetimesTemp != null) {
                                oneLifetimes.setDiscount60(onePlus70LifetimesTemp);
                            }
                            if (one70OffLifetimesTemp != null) {
                                oneLifetimes.setDiscount70(one70OffLifetimesTemp);
                            }
                            dataStore.updateLifetimeOffers(oneLifetimes);
                        }
                    } catch (JSONException e2) {
                        new StringBuilder().append("LifeTime updateLifeTimePurchaseDetails: ").append(e2.getMessage());
                        e2.printStackTrace();
                    }

                    // With restore and lifetime checks both enabled, a stored lifetime purchase
                    // for the current language whose state is not 0 is removed and premium status
                    // recomputed before queryInAppPurchases reads purchases again.
                    if (AppUtils.isRestoreEnabled(contextRef.get()) && AppUtils.isLifetimeCheckEnabled(contextRef.get())) {
                        int id = AppUtils.getCurrentLanguageId(contextRef.get());
                        if (dataStore.getLifetimePurchase(id).getState() != 0) {
                            dataStore.setLifetimePurchase(null);
                            dataStore.refreshPremiumStatus(AppUtils.getCurrentLanguageId(contextRef.get()));
                        }
                    }
                    // Only a successful listing continues the chain; an error stops it here.
                    queryInAppPurchases(mode);
                } else {
                    notifyError(BillingManager.ProductType.IN_APP, "Error Code " + billingResult.b());
                }
            }
        });
    }

    /**
     * Reports an error to the slots chosen by type and empties each slot it calls; ALL reaches all
     * three.
     */
    public final void notifyError(ProductType type, String message) {
        ProductType all = ProductType.ALL;
        if (type == all || type == ProductType.SUBSCRIPTIONS) {
            if (callbacks != null && CallbackHolder.getSubscriptionsCallback(callbacks) != null) {
                CallbackHolder.getSubscriptionsCallback(callbacks).onError(message);
                CallbackHolder.setSubscriptionsCallback(callbacks, null);
            }
        }
        if (type == all || type == ProductType.LIFE_TIME) {
            if (callbacks != null && CallbackHolder.getLifeTimeCallback(callbacks) != null) {
                CallbackHolder.getLifeTimeCallback(callbacks).onError(message);
                CallbackHolder.setLifeTimeCallback(callbacks, null);
            }
        }
        if (type == all || type == ProductType.IN_APP) {
            if (callbacks != null && CallbackHolder.getInAppCallback(callbacks) != null) {
                CallbackHolder.getInAppCallback(callbacks).onError(message);
                CallbackHolder.setInAppCallback(callbacks, null);
            }
        }
        if (type == ProductType.IN_APP) {
            if (callbacks != null) {
                CallbackHolder.resetCallbacks(callbacks);
            }
        }
    }

    /**
     * Plain holder of the three query slots, read and written through static accessors that take
     * the holder; callers test it for null first.
     */
    public static class CallbackHolder {
        public SubscriptionQueryListener subscriptionsCallback;
        public LifeTimeQueryListener lifeTimeCallback;
        public InAppQueryListener inAppCallback;

        public static UnusedCallback resetCallbacks(CallbackHolder instance) {
            return null;
        }

        public static BillingManager.InAppQueryListener getInAppCallback(CallbackHolder instance) {
            return instance.inAppCallback;
        }

        public static BillingManager.InAppQueryListener setInAppCallback(CallbackHolder instance, BillingManager.InAppQueryListener param) {
            instance.inAppCallback = param;
            return param;
        }

        public static BillingManager.SubscriptionQueryListener getSubscriptionsCallback(CallbackHolder instance) {
            return instance.subscriptionsCallback;
        }

        public static BillingManager.SubscriptionQueryListener setSubscriptionsCallback(CallbackHolder instance, BillingManager.SubscriptionQueryListener param) {
            instance.subscriptionsCallback = param;
            return param;
        }

        public static BillingManager.LifeTimeQueryListener getLifeTimeCallback(CallbackHolder instance) {
            return instance.lifeTimeCallback;
        }

        public static BillingManager.LifeTimeQueryListener setLifeTimeCallback(CallbackHolder instance, BillingManager.LifeTimeQueryListener param) {
            instance.lifeTimeCallback = param;
            return param;
        }
    }

    /**
     * Holder of the single purchase listener, with the same static accessor style; callers test it
     * for null first.
     */
    public static class PurchaseListenerHolder {
        public PurchaseCallback purchaseListener;

        public static PurchaseCallback getPurchaseListener(PurchaseListenerHolder instance) {
            return instance.purchaseListener;
        }

        public static PurchaseCallback setPurchaseListener(PurchaseListenerHolder instance, PurchaseCallback param) {
            instance.purchaseListener = param;
            return param;
        }
    }

    /**
     * Chooses the listener slots in notifyError; ALL means every slot.
     */
    public enum ProductType {
        LIFE_TIME,
        SUBSCRIPTIONS,
        IN_APP,
        ALL;

        /**
         * Returns a fresh array in declaration order on each call.
         */
        public static ProductType[] allTypes() {
            return new ProductType[]{
                    LIFE_TIME, SUBSCRIPTIONS, IN_APP, ALL
            };
        }
    }

    /**
     * Initial info for a lifetime: autoResume and endDate 0, state 1.
     */
    public final JSONObject buildInitialPurchaseJson(String orderID, String purchaseToken) {
        return buildPurchaseJson(orderID, purchaseToken, 0L, 0L, 1);
    }

    /**
     * Starts from orderID parsed as a JSON object, or an empty object when it is null, then
     * overwrites the four keys, writing a state of 0 as 1. Example: (null, t, 0, 0, 0) gives
     * purchaseToken t, autoResume 0, endDate 0 and state 1. Text that is not a JSON object makes
     * it return null.
     */
    public final JSONObject buildPurchaseJson(String orderID, String purchaseToken, long autoResume, long endDate, int subState) {
        try {
            JSONObject o = orderID != null ? new JSONObject(orderID) : new JSONObject();

            o.put("purchaseToken", purchaseToken);
            o.put("autoResume", autoResume);
            o.put("endDate", endDate);
            o.put("state", subState == 0 ? 1 : subState);
            return o;

        } catch (JSONException e) {
            Objects.requireNonNull(e.getMessage());
        }
        return null;
    }

    public final long chooseEndDate(long purchaseTime, long serverEndDate) {
        return serverEndDate;
    }

    /**
     * Example: (0, 4) gives 4 and (2, 4) gives 2.
     */
    public final int firstNonZero(int a, int b) {
        return a == 0 ? b : a;
    }

    /**
     * Writes each lifetime holder to the store only when its base product or some discount variant
     * carries purchase data. It then saves every purchase in list when mode is not 0, and hands
     * premiumLifetimes to the lifetime listener if it is purchased.
     */
    public final void syncPurchaseState(List<Purchase> list, int mode) {
        dataStore = PurchaseDataStore.getInstance(contextRef.get());
        try {
            if (this.oneLifetimes != null) {
                boolean hasOnePurchaseData =
                        this.oneLifetimes.getPlan().getBillingProduct().getPurchaseData() != null ||
                                (this.oneLifetimes.getDiscount10() != null && this.oneLifetimes.getDiscount10().getPlan().getBillingProduct().getPurchaseData() != null) ||
                                (this.oneLifetimes.getDiscount20() != null && this.oneLifetimes.getDiscount20().getPlan().getBillingProduct().getPurchaseData() != null) ||
                                (this.oneLifetimes.getDiscount30() != null && this.oneLifetimes.getDiscount30().getPlan().getBillingProduct().getPurchaseData() != null) ||
                                (this.oneLifetimes.getDiscount40() != null && this.oneLifetimes.getDiscount40().getPlan().getBillingProduct().getPurchaseData() != null) ||
                                (this.oneLifetimes.getDiscount50() != null && this.oneLifetimes.getDiscount50().getPlan().getBillingProduct().getPurchaseData() != null) ||
                                (this.oneLifetimes.getDiscount60() != null && this.oneLifetimes.getDiscount60().getPlan().getBillingProduct().getPurchaseData() != null) ||
                                (this.oneLifetimes.getDiscount70() != null && this.oneLifetimes.getDiscount70().getPlan().getBillingProduct().getPurchaseData() != null);

                if (hasOnePurchaseData) {
                    this.dataStore.updateLifetimeOffers(this.oneLifetimes);
                }
            }

            if (this.premiumLifetimes != null) {
                boolean hasPremiumPurchaseData =
                        this.premiumLifetimes.getPlan().getBillingProduct().getPurchaseData() != null ||
                                (this.premiumLifetimes.getDiscount30() != null && this.premiumLifetimes.getDiscount30().getPlan().getBillingProduct().getPurchaseData() != null) ||
                                (this.premiumLifetimes.getDiscount50() != null && this.premiumLifetimes.getDiscount50().getPlan().getBillingProduct().getPurchaseData() != null);

                if (hasPremiumPurchaseData) {
                    this.dataStore.updateLifetimeOffers(this.premiumLifetimes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mode != 0 && !list.isEmpty()) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                this.dataStore.savePurchase(purchase, mode);
            }
        }

        // Whichever of this call and the end of queryInAppPurchases runs first fires the listener;
        // emptying the slot leaves nothing for the other.
        if (this.premiumLifetimes != null && this.premiumLifetimes.isPurchased() && this.callbacks != null && CallbackHolder.getLifeTimeCallback(this.callbacks) != null) {
            CallbackHolder.getLifeTimeCallback(this.callbacks).onLifeTimeLoaded(this.premiumLifetimes);
            CallbackHolder.setLifeTimeCallback(this.callbacks, null);
        }
    }

    /**
     * Records every product id of the history in the purchased-sku set and resets offer timers
     * when the all-languages subscription's 30off or freetrial offer was never bought. It also
     * logs unsubscribe events once for a user with bought skus and no subscription in force for
     * the current language.
     */
    public final void handlePurchaseHistory(List<PurchaseHistoryRecord> historyRecordList) {
        dataStore = PurchaseDataStore.getInstance(contextRef.get());
        if (!historyRecordList.isEmpty()) {
            for (PurchaseHistoryRecord purchase : historyRecordList) {
                purchase.a();
                for (String productId : (List<String>) purchase.b()) {
                    AppPreferences.addPurchasedSku(contextRef.get(), productId);
                    new StringBuilder().append("onPurchaseHistoryResponse: ").append(purchase.a());
                }
            }

            // hasPurchasedOffer checks a product and offer pair: no 30off purchase sets the
            // discount offer time to 0, and no freetrial purchase sets the trial offer state to 0.
            if (!AppPreferences.hasPurchasedOffer(contextRef.get(), "com.fel.all.subscription", "30off")) {
                AppPreferences.setDiscountOfferTime(contextRef.get(), 0L);
            }

            if (!AppPreferences.hasPurchasedOffer(contextRef.get(), "com.fel.all.subscription", "freetrial")) {
                AppPreferences.setOfferState(contextRef.get(), "trial", 0);
            }

            boolean trialMissing = !AppPreferences.hasPurchasedOffer(contextRef.get(), "com.fel.all.subscription", "freetrial");
            if (!trialMissing) {
                trialMissing = !AppPreferences.hasPurchasedOffer(contextRef.get(), "com.fel.all.subscription", "freetrial3");
            }
            if (!trialMissing && AppPreferences.hasPurchasedOffer(contextRef.get(), "com.fel.all.subscription", "freetrial")) {
                AppPreferences.hasPurchasedOffer(contextRef.get(), "com.fel.one.subscription", "freetrial");
            }
        }
        try {
            // Skipped for promo users and once the unsubscribe flag is set.
            if (!AppPreferences.hasLoggedUnsubscribe(contextRef.get()) && !AppPreferences.isPromoUser(contextRef.get())) {
                Set skus = AppPreferences.getPurchasedSkus(contextRef.get());
                if (skus != null && !skus.isEmpty() && !PurchaseDataStore.getInstance(contextRef.get()).hasActiveSubscription(AppUtils.getCurrentLanguageId(contextRef.get()))) {
                    // The flag is written before the events, so an exception in the loop, such as
                    // a context that is not an AuthActivity, is swallowed below and the block does
                    // not run again.
                    AppPreferences.setUnsubscribeLogged(contextRef.get());
                    Iterator iterator = skus.iterator();

                    while (iterator.hasNext()) {
                        String pProductIDL1 = (String) iterator.next();
                        // Only skus containing .subscription. are logged; lifetimes and hint packs
                        // are not.
                        if (pProductIDL1.contains(".subscription.")) {
                            ((AuthActivity) contextRef.get()).logPaidUnsubscribe(pProductIDL1);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a POST (method 1) to the validator endpoint with a JSON body of product_id,
     * package_name and purchase_token, using a new Volley queue per call. A JSONException while
     * building the body sends nothing and calls neither listener, so a pending token stays
     * pending. Example body: product_id com.fel.all.gamepackage1, the app's package name and the
     * stored token.
     */
    public void verifyPurchaseOnServer(
            Context ctx,
            String productId,
            String purchaseToken,
            com.android.volley.Response.Listener successListener,
            com.android.volley.Response.ErrorListener errorListener
    ) {
        try {
            JSONObject body = new JSONObject();
            body.put("product_id", productId);
            body.put("package_name", ctx.getPackageName());
            body.put("purchase_token", purchaseToken);

            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                    1,
                    "https://purchase-validator.example/product",
                    successListener,
                    errorListener
            ) {
                @Override
                public byte[] getBody() {
                    // UTF-8 bytes of the body built above; getHeaders marks it as JSON.
                    try {
                        return body.toString().getBytes(StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                public Map getHeaders() {
                    Map headers = new HashMap();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            com.android.volley.toolbox.Volley.newRequestQueue(ctx).add(request);

        } catch (JSONException e) {
        }
    }

    /**
     * Sends a GET (method 0) to the address in the system property country.url, or to the built-in
     * default, with no error listener.
     */
    public final void fetchCountry(Context context, final com.android.volley.Response.Listener successListener) {
        com.android.volley.Request request = new com.android.volley.toolbox.StringRequest(0,
                System.getProperty("country.url", "https://country-lookup.example/"),
                successListener,
                null);

        // DefaultRetryPolicy(0, 1, 1.0F) gives an initial timeout of 0, one retry and a backoff
        // multiplier of 1.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0F));
        com.android.volley.toolbox.Volley.newRequestQueue(context).add(request);
    }

    // =============================================================================================
    // Entitlements, products and offers as the screens read them. Every answer comes from the
    // entitlement store (PurchaseDataStore), which holds only what the billing client reported as
    // bought; product prices come from the store's product details.
    // =============================================================================================

    /** The mode (cToState) the next purchase query passes on: 0 none, 1 dashboard, 2 sign-in/restore. */
    public int callbackType = 0;

    /**
     * Stores the mode that connect and refresh pass to queryPurchases.
     */
    public void setCallbackType(int callbackType) {
        this.callbackType = callbackType;
    }

    /** Binds the billing client to the activity and queries the user's purchases. */
    public void connect(Context context) {
        // The context is updated and the store rebound before the query starts, so the whole chain
        // uses the new activity.
        updateContext(context);
        dataStore = PurchaseDataStore.getInstance(context);
        queryPurchases(callbackType);
    }

    /** Queries the user's purchases again (the entitlement store follows the answer). */
    public void refresh() {
        queryPurchases(callbackType);
    }

    /** Forgets the purchase state of the user who signed out; the next query rebuilds it. */
    public void resetPurchaseState(int state) {
        // Cached lifetime holders are dropped so getLifetimeOffers and getSpecialOffer rebuild
        // them; the store is emptied only when a context is available.
        purchaseInProgress = false;
        premiumLifetimes = null;
        oneLifetimes = null;
        if (contextRef != null && contextRef.get() != null) {
            PurchaseDataStore.getInstance(contextRef.get()).clearAll();
        }
    }

    /** The course changed: the state of the new course is read on the next query. */
    public void switchCourse(int languageId) {
        if (oneLifetimes != null) {
            // The cached holder stays purchased only if it belongs to the new course and its plan
            // is purchased.
            oneLifetimes.setPurchased(oneLifetimes.getLanguageId() == languageId && oneLifetimes.getPlan().isPurchased());
        }
        queryPurchases(callbackType);
    }

    /** Buys a product: a subscription plan or offer through the subscription flow, a one-time product through the in-app flow. */
    public void buyProduct(Activity activity, Plan.BillingProduct product) {
        if (activity == null || product == null) return;
        // Subscriptions go through signInAndBuy with the product itself; other products go through
        // signInForPurchase with the plan from findProduct, so the one-time flow buys that plan's
        // product id and type.
        if (product.isSubscription()) {
            signInAndBuy(activity, product);
        } else {
            signInForPurchase(activity, findProduct(product.getProductId()));
        }
    }

    /** Buys an offer (a subscription offer, or a discounted lifetime). */
    public void buyOffer(Activity activity, Plan.BillingProduct offer) {
        // An offer follows the same routing as any other product.
        buyProduct(activity, offer);
    }

    public final PurchaseDataStore store() {
        // Lazily binds the store to the current context and returns null without one, which the
        // accessors below test.
        if (dataStore == null && contextRef != null && contextRef.get() != null) {
            dataStore = PurchaseDataStore.getInstance(contextRef.get());
        }
        return dataStore;
    }

    public final int currentLanguage() {
        // Uses the one-argument AppUtils.getLanguageId, while the query code uses the two-argument
        // form; returns 0 without a context.
        return contextRef != null && contextRef.get() != null ? AppUtils.getLanguageId(contextRef.get()) : 0;
    }

    /** The course language languageId is unlocked by a purchase in force (lifetime or subscription). */
    public boolean isPurchased(int languageId) {
        // isPremium through getLanguageData all return this value, so a change here changes every
        // one of them.
        return store() != null && store().isPurchased(languageId);
    }

    public boolean isPremium() {
        return isPurchased(currentLanguage());
    }

    public boolean isPremium(int languageId) {
        return isPurchased(languageId);
    }

    public boolean hasPremium(int languageId) {
        return isPurchased(languageId);
    }

    public boolean hasAccess(int languageId) {
        return isPurchased(languageId);
    }

    public boolean hasFullAccess(int languageId) {
        return isPurchased(languageId);
    }

    public boolean isCourseOwned(int languageId) {
        return isPurchased(languageId);
    }

    public boolean isCourseUnlocked(Integer languageId) {
        // A null language id counts as not purchased.
        return languageId != null && isPurchased(languageId);
    }

    public boolean isLanguageUnlocked(int languageId) {
        return isPurchased(languageId);
    }

    public boolean isLanguageOwned(int languageId) {
        return isPurchased(languageId);
    }

    public boolean isLanguageAvailable(int languageId) {
        return isPurchased(languageId);
    }

    /**
     * The premium lock of the language is lifted by a purchase: its callers load every topic
     * (TopicLoaderTask's multiTopics) and hold back the upsell notifications when this is true.
     */
    public boolean isLanguageLocked(int languageId) {
        return isPurchased(languageId);
    }

    /** Whether every topic of the course may be listed (TopicLoaderTask's multiTopics). */
    public boolean getCourseInfo(int languageId) {
        return isPurchased(languageId);
    }

    public boolean getLanguageData(int languageId) {
        return isPurchased(languageId);
    }

    /** A subscription (not a lifetime) is in force for the language. */
    public boolean isSubscribed(int languageId) {
        return store() != null && store().hasActiveSubscription(languageId);
    }

    /**
     * The no-argument forms here and below use currentLanguage.
     */
    public boolean isSubscribed() {
        return isSubscribed(currentLanguage());
    }

    public boolean isCourseSubscribed(int languageId) {
        return isSubscribed(languageId);
    }

    public boolean isLanguageSubscribed(int languageId) {
        return isSubscribed(languageId);
    }

    public boolean hasSubscription() {
        return isSubscribed(currentLanguage());
    }

    public boolean hasActiveSubscription() {
        return isSubscribed(currentLanguage());
    }

    /** "premium" for a user whose course is unlocked by a purchase, else "free". */
    public String getUserType() {
        return isPremium() ? "premium" : "free";
    }

    /**
     * The access state of the course language: status 0 lifetime, 1 subscription running, 5 free
     * trial running, 3 promo access, 2 a subscription bought before has ended, -1 never bought;
     * level the months of the subscription period, progress the days since it was bought,
     * finished when it no longer renews, the end date (0 while it renews).
     */
    public LessonState getLessonState(int languageId) {
        // Builds the state from the first entitled product of the language only. A lifetime
        // returns status 0 at once; a subscription takes months and the trial flag from the last
        // BillingProduct of its plan with purchase data, falling back to the yearly product's
        // months. Without entitlements, promo users get 3, a user with any bought non-hint sku
        // gets 2, and otherwise the default LessonState is returned. Example: a 12-month
        // subscription bought 10 days ago with endDate 0 gives (1, 12, 10, false, 0, 0, 12, id).
        LessonState state = new LessonState();
        long now = AppUtils.getTrueTimeMillis();
        state.setCurrentTime(now);
        Context context = contextRef != null ? contextRef.get() : null;
        // Without a context or store, the default state comes back, stamped with the current time.
        if (context == null || store() == null) {
            return state;
        }
        for (String productId : store().getEntitledProducts(languageId)) {
            org.json.JSONObject e = store().getEntitlement(productId);
            long purchaseTime = e.optLong("purchaseTime");
            long endDate = e.optLong("endDate");
            if (AppUtils.isLifetimeProduct(productId)) {
                return new LessonState(0, 0, 0, false, 0, 0L, 0, productId);
            }
            Plan plan = findProduct(productId);
            int months = 0;
            boolean trial = false;
            for (Plan.BillingProduct product : plan.getProducts()) {
                if (product.getPurchaseData() != null) {
                    months = product.getPeriodMonths();
                    trial = product.isTrial();
                }
            }
            if (months == 0) months = plan.getYearly().getPeriodMonths();
            // Math.max keeps the day count at 0 when purchaseTime lies after now; a non-zero
            // endDate sets finished to true and the fifth argument to 1.
            state = new LessonState(trial ? 5 : 1, months, (int) TimeUnit.MILLISECONDS.toDays(Math.max(0, now - purchaseTime)),
                    endDate != 0, endDate != 0 ? 1 : 0, endDate, months, productId);
            state.setCurrentTime(now);
            state.setLastActivityTime(purchaseTime);
            return state;
        }
        if (AppPreferences.isPromoUser(context)) {
            state = new LessonState(3, 0, 0, false, 0, 0L, 0, "promo");
        } else {
            // With several bought skus, the set's iteration order decides which one is reported.
            Set skus = AppPreferences.getPurchasedSkus(context);
            if (skus != null) {
                for (Object sku : skus) {
                    if (!AppUtils.isHintsProduct((String) sku)) {
                        // Bought before, no longer in force.
                        state = new LessonState(2, 0, 0, true, 0, 0L, 0, (String) sku);
                        break;
                    }
                }
            }
        }
        state.setCurrentTime(now);
        return state;
    }

    public LessonState getState(int languageId) {
        return getLessonState(languageId);
    }

    /** The access states of the language's purchases: {status, period months} per purchase. */
    public ArrayList<int[]> getPurchaseHistory(int languageId) {
        // Always holds a single entry taken from getLessonState.
        ArrayList<int[]> history = new ArrayList<>();
        LessonState state = getLessonState(languageId);
        history.add(new int[]{state.getStatus(), state.getPeriodMonths()});
        return history;
    }

    // ---------------------------------------------------------------------------------------------
    // Products
    // ---------------------------------------------------------------------------------------------

    /** The product's details as the store last listed them (empty details, no prices, before that). */
    public ProductDetails getProductDetails(String productId) {
        // Needs a context, since store() is null without one.
        return store().getProductDetails(productId);
    }

    public ProductDetails getProduct(String productId) {
        return getProductDetails(productId);
    }

    public ProductDetails getProductInfo(String productId) {
        return getProductDetails(productId);
    }

    public ProductDetails queryProductDetails(String productId) {
        return getProductDetails(productId);
    }

    /** The product's plan (prices and offers). */
    public Plan findProduct(String productId) {
        // The lifetime holders answer for their own base ids only; discount variant ids and all
        // other products come from the stored details.
        if (premiumLifetimes != null && productId.equalsIgnoreCase(premiumLifetimes.getProductId())) return premiumLifetimes.getPlan();
        if (oneLifetimes != null && productId.equalsIgnoreCase(oneLifetimes.getProductId())) return oneLifetimes.getPlan();
        return getProductDetails(productId).getPlan();
    }

    public Plan findPlan(String productId) {
        return findProduct(productId);
    }

    public Plan getSubscription(String productId) {
        return findProduct(productId);
    }

    /** The plan of the subscription in force for the language (an empty plan when there is none). */
    public Plan getSubscription(int languageId) {
        // Returns the plan of the first non-lifetime entitled product; a plan not yet marked
        // purchased gets purchase info from the stored entitlement, with a state of 0 written as 1
        // by buildPurchaseJson.
        if (store() != null) {
            for (String productId : store().getEntitledProducts(languageId)) {
                if (!AppUtils.isLifetimeProduct(productId)) {
                    Plan plan = findProduct(productId);
                    if (!plan.isPurchased()) {
                        org.json.JSONObject e = store().getEntitlement(productId);
                        plan.setPurchaseInfo(buildPurchaseJson(null, e.optString("purchaseToken", null), 0L, e.optLong("endDate"), e.optInt("state")));
                    }
                    return plan;
                }
            }
        }
        // Without a subscription, an empty one-language plan for languageId comes back, never
        // null.
        return new Plan(languageId, "com.fel.one.subscription");
    }

    /**
     * An offer by its code ("m12d30": 12 months 30% off, "m12t7": 12 months with a 7-day trial,
     * "m6d50"...) on the one-language subscription (one) or the all-languages one.
     */
    public Plan.BillingProduct getOfferProduct(String offerCode, boolean one) {
        // A product id passed as offerCode selects that product's plan and uses the stored
        // deep-link sku as the offer code.
        if (offerCode != null && AppUtils.isKnownSku(offerCode) && contextRef != null && contextRef.get() != null) {
            // A product id: the deep-link offer stored for that product.
            return findProduct(offerCode).getOfferByCode(AppPreferences.getDeepLinkSku(contextRef.get()));
        }
        // Otherwise the code names an offer of one of the two subscriptions. Example: (m12d30,
        // false) looks up m12d30 on com.fel.all.subscription.
        return findProduct(one ? "com.fel.one.subscription" : "com.fel.all.subscription").getOfferByCode(offerCode);
    }

    public Plan.BillingProduct getPrice(String offerCode, boolean one) {
        return getOfferProduct(offerCode, one);
    }

    /** The offer code of a yearly discount of percent off. */
    public String getOfferCode(int percent) {
        // Example: 30 gives m12d30.
        return "m12d" + percent;
    }

    /** The product id of the lifetime (one language or all) with percent off. */
    public String getLifetimeProductId(boolean one, int percent) {
        // Example: (true, 30) gives com.fel.one.premium.lifetime.30off; 0 or a negative percent
        // gives the base id.
        return (one ? "com.fel.one.premium.lifetime" : "com.fel.premium.lifetime") + (percent > 0 ? "." + percent + "off" : "");
    }

    /** A lifetime product with its discount variants, from the store's last listing. */
    public final LifetimeDiscountOffers storedLifetime(String productId, int[] percents, int languageId) {
        // Builds an unpurchased holder from the stored details of productId, plus one variant per
        // percent with the id productId.NNoff; a percent outside 10 to 70 in steps of 10 is built
        // but not attached.
        LifetimeDiscountOffers offers = new LifetimeDiscountOffers(languageId, productId, getProductDetails(productId).getPlan(), false, false);
        for (int percent : percents) {
            String id = productId + "." + percent + "off";
            LifetimeDiscountOffers variant = new LifetimeDiscountOffers(0, id, getProductDetails(id).getPlan(), false, false);
            switch (percent) {
                case 10: offers.setDiscount10(variant); break;
                case 20: offers.setDiscount20(variant); break;
                case 30: offers.setDiscount30(variant); break;
                case 40: offers.setDiscount40(variant); break;
                case 50: offers.setDiscount50(variant); break;
                case 60: offers.setDiscount60(variant); break;
                case 70: offers.setDiscount70(variant); break;
            }
        }
        // Purchased only when the store holds an entitlement for the base id and inForce accepts
        // it; the variants stay unpurchased.
        offers.setPurchased(store() != null && store().getEntitlement(productId) != null && store().inForce(store().getEntitlement(productId)));
        return offers;
    }

    /** The one-language lifetime with its 10% ... 70% off variants. */
    public LifetimeDiscountOffers getLifetimeOffers() {
        // Cached in the field: built once with the course language current at that time and kept
        // until resetPurchaseState clears it or queryLifeTimeDetails replaces it.
        if (oneLifetimes == null) {
            oneLifetimes = storedLifetime("com.fel.one.premium.lifetime", new int[]{10, 20, 30, 40, 50, 60, 70}, currentLanguage());
        }
        return oneLifetimes;
    }

    public LifetimeDiscountOffers getDiscountOffers() {
        return getLifetimeOffers();
    }

    public LifetimeDiscountOffers getProducts() {
        return getLifetimeOffers();
    }

    /** The all-languages lifetime with its 30% and 50% off variants. */
    public LifetimeDiscountOffers getSpecialOffer() {
        // Same caching for the all-languages holder, with language 0 and the 30 and 50 variants.
        if (premiumLifetimes == null) {
            premiumLifetimes = storedLifetime("com.fel.premium.lifetime", new int[]{30, 50}, 0);
        }
        return premiumLifetimes;
    }

    public LifetimeDiscountOffers getDefaultOffers() {
        return getSpecialOffer();
    }
}
