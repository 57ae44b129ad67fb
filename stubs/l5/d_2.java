// Stand-in for Play Billing's BillingClient (minified l5.d_2): answers unpaid. Connecting succeeds;
// product details come only from BillingClient.productDetails (filled by a test); no purchase is owned
// unless a test's own call put one in BillingClient; a purchase flow ends with USER_CANCELED and no
// purchase (or, when a test set BillingClient.setLaunchAnswer, the launch answers that code and no flow
// starts). Listeners are called on the main thread, as Play Billing does.
// Minified members as the callers name them: e(Context) newBuilder (builder d(listener),
// b() enablePendingPurchases, a() build), c() isReady, j() startConnection, f() queryProductDetailsAsync,
// d() launchBillingFlow, h() queryPurchasesAsync, g() queryPurchaseHistoryAsync, a() acknowledgePurchase,
// b() consumeAsync, i() showInAppMessages.
package l5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import java.util.ArrayList;
import java.util.List;

public class d_2 extends BillingClient {
    private final Context context;
    private final r_2 purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private d_2(Context context, r_2 purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder e(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private r_2 listener;
        private boolean pendingPurchases;

        Builder(Context context) {
            this.context = context;
        }

        public Builder d(r_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            this.pendingPurchases = true;
            return this;
        }

        public d_2 a() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            // pendingPurchases is stored but never checked, while Play Billing's build throws
            // IllegalArgumentException when enablePendingPurchases was not called.
            return new d_2(context, listener);
        }
    }

    private static a_2 result(int code, String message) {
        return new a_2(code, message);
    }

    private static a_2 ok() {
        return result(BillingResponseCode.OK, "");
    }

    private a_2 notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    public synchronized boolean c() {
        return ready;
    }

    public void j(f_2 listener) {
        synchronized (this) {
            ready = true;
        }
        // Setup always reports OK at once, and this stub never calls the disconnect callback b(),
        // while Play Billing binds to the Play Store service and can report a setup error or a
        // later disconnection.
        mainHandler.post(() -> listener.a(ok()));
    }

    public void f(s_2 params, o_2 listener) {
        if (!c()) {
            mainHandler.post(() -> listener.a(notReady(), new ArrayList<>()));
            return;
        }
        List<n_2> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (s_2.b_2 product : params.b()) {
                n_2 details = productDetails.get(product.b());
                if (details != null && product.c().equals(details.getProductType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.a(ok(), found));
    }

    /**
     * The flow is started (OK is returned) but no payment can be made here: the purchases listener
     * then gets USER_CANCELED with no purchase.
     */
    public a_2 d(Activity activity, g_2 params) {
        if (!c()) {
            return notReady();
        }
        if (activity == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Activity is null.");
        }
        synchronized (BillingClient.class) {
            if (launchAnswer != BillingResponseCode.OK) {
                return result(launchAnswer, "Billing is unavailable on this device.");
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.a(
                result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null));
        return ok();
    }

    public void h(u_2 params, q_2 listener) {
        if (!c()) {
            mainHandler.post(() -> listener.a(notReady(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = owned(params.b());
        mainHandler.post(() -> listener.a(ok(), owned));
    }

    public void g(t_2 params, p_2 listener) {
        if (!c()) {
            mainHandler.post(() -> listener.a(notReady(), null));
            return;
        }
        List<com.android.billingclient.api.PurchaseHistoryRecord> records = history(params.b());
        mainHandler.post(() -> listener.a(ok(), records));
    }

    public void a(b_2 params, c_2 listener) {
        a_2 answer;
        if (!c()) {
            answer = notReady();
        } else if (ownedByToken(params.a()) == null) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        } else {
            answer = ok();
        }
        mainHandler.post(() -> listener.a(answer));
    }

    public void b(h_2 params, i_2 listener) {
        a_2 answer;
        if (!c()) {
            answer = notReady();
        } else if (!removeOwned(params.a())) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        } else {
            answer = ok();
        }
        mainHandler.post(() -> listener.a(answer, params.a()));
    }

    /** No subscription needs the user's attention: nothing is shown. */
    public a_2 i(Activity activity, j_2 params, k_2 listener) {
        if (!c()) {
            return notReady();
        }
        mainHandler.post(() -> listener.a(new l_2(l_2.NO_ACTION_NEEDED, null)));
        return ok();
    }

    public synchronized void endConnection() {
        ready = false;
    }
}
