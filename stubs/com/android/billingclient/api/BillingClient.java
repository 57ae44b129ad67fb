// Stand-in for Play Billing's BillingClient (com.android.billingclient.api): its response codes and
// product types, and the settings of the stand-in client (l5.d_2, the minified client, extends this).
// The stand-in answers unpaid: no purchase is owned unless a test's own call puts one here, and the
// details of the products the app asks for come from productDetails, which a test may fill.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import l5.n_2;

public abstract class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Product details the store knows, by product id. Empty unless a test fills it. */
    public static final Map<String, n_2> productDetails = new HashMap<>();
    /** Purchases owned, by product type. Empty unless a test's own call sets one. */
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    /** Purchase history records, by product type. Empty unless a test's own call sets one. */
    private static final Map<String, List<PurchaseHistoryRecord>> purchaseHistory = new HashMap<>();

    /** For tests only: the store knows these product details. */
    public static synchronized void putProductDetails(n_2 details) {
        productDetails.put(details.d(), details);
    }

    /** For tests only: the user owns this purchase. */
    public static synchronized void addOwnedPurchase(String productType, Purchase purchase) {
        ownedPurchases.computeIfAbsent(productType, k -> new ArrayList<>()).add(purchase);
    }

    /** For tests only: the user's purchase history holds this record. */
    public static synchronized void addHistoryRecord(String productType, PurchaseHistoryRecord record) {
        purchaseHistory.computeIfAbsent(productType, k -> new ArrayList<>()).add(record);
    }

    /** The answer a purchase flow launch gives: OK (the flow starts, then ends cancelled) unless a test sets another. */
    protected static int launchAnswer = BillingResponseCode.OK;

    /** For tests only: launching a purchase flow answers this code (e.g. BILLING_UNAVAILABLE). */
    public static synchronized void setLaunchAnswer(int code) {
        launchAnswer = code;
    }

    /** For tests only: back to nothing known and nothing owned. */
    public static synchronized void resetStore() {
        launchAnswer = BillingResponseCode.OK;
        productDetails.clear();
        ownedPurchases.clear();
        purchaseHistory.clear();
    }

    protected static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = ownedPurchases.get(productType);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    protected static synchronized List<PurchaseHistoryRecord> history(String productType) {
        List<PurchaseHistoryRecord> list = purchaseHistory.get(productType);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The owned purchase with this token, in any product type, or null. */
    protected static synchronized Purchase ownedByToken(String purchaseToken) {
        for (List<Purchase> list : ownedPurchases.values()) {
            for (Purchase purchase : list) {
                if (purchase.g() != null && purchase.g().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /** Consuming removes the purchase: it is no longer owned. */
    protected static synchronized boolean removeOwned(String purchaseToken) {
        for (List<Purchase> list : ownedPurchases.values()) {
            for (Purchase purchase : list) {
                if (purchase.g() != null && purchase.g().equals(purchaseToken)) {
                    list.remove(purchase);
                    return true;
                }
            }
        }
        return false;
    }
}
