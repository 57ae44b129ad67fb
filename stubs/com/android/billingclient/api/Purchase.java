// Stand-in for Play Billing's Purchase: a purchase read from its JSON (as Play sends it) and signature.
// Minified members as the callers name them: a() account identifiers, c() original JSON,
// d() product ids, e() purchase state, f() purchase time, g() purchase token, h() quantity,
// i() signature, j() acknowledged. The stand-in store owns none unless a test puts one there.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no equals override, so two Purchase objects built from the same JSON and signature
 * compare unequal here. Play Billing's Purchase compares them by those two strings.
 */
public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** Account identifiers given with the purchase flow, or null when none was given. */
    public AccountIdentifiers a() {
        String account = json.optString("obfuscatedAccountId", null);
        String profile = json.optString("obfuscatedProfileId", null);
        if (account == null && profile == null) {
            return null;
        }
        return new AccountIdentifiers(account, profile);
    }

    public String b() {
        return json.optString("orderId", null);
    }

    public String c() {
        return originalJson;
    }

    public List<String> d() {
        List<String> products = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                products.add(array.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    /** Play's JSON state 4 is pending, 0 is purchased; anything else is unspecified. */
    public int e() {
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public long f() {
        return json.optLong("purchaseTime");
    }

    public String g() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public int h() {
        return json.optInt("quantity", 1);
    }

    public String i() {
        return signature;
    }

    public boolean j() {
        return json.optBoolean("acknowledged");
    }

    public boolean k() {
        return json.optBoolean("autoRenewing");
    }

    public String getOrderId() {
        return b();
    }

    public String getOriginalJson() {
        return c();
    }

    public List<String> getProducts() {
        return d();
    }

    public int getPurchaseState() {
        return e();
    }

    public long getPurchaseTime() {
        return f();
    }

    public String getPurchaseToken() {
        return g();
    }

    public String getSignature() {
        return i();
    }

    public boolean isAcknowledged() {
        return j();
    }

    public boolean isAutoRenewing() {
        return k();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** Minified AccountIdentifiers: a() obfuscated account id, b() obfuscated profile id. */
    public static final class AccountIdentifiers {
        private final String accountId;
        private final String profileId;

        AccountIdentifiers(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String a() {
            return accountId;
        }

        public String b() {
            return profileId;
        }
    }
}
