// Stand-in for the legacy billing processor (anjlab BillingProcessor, minified q5.c_2) that restores
// purchases: answers unpaid. p() initialize (the handler's a() onBillingInitialized is called),
// q() isInitialized, t() loadOwnedPurchasesFromGoogle (false: nothing owned), s() owned product ids
// (none), n(productId) the purchase's transaction details (null: not owned).
package q5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** The processor's handler: a() initialized, b() purchase history restored, c() billing error. */
    public interface c_3 {
        void a();

        void b();

        void c(int errorCode, Throwable error);
    }

    private final Context context;
    private final String licenseKey;
    private final c_3 handler;
    private boolean initialized;

    public c_2(Context context, String licenseKey, c_3 handler) {
        this.context = context;
        this.licenseKey = licenseKey;
        this.handler = handler;
    }

    public void p() {
        synchronized (this) {
            // Unlike BillingProcessor, no billing service is bound and the license key is never
            // checked, so initialization always succeeds and onBillingInitialized is posted to the
            // main thread.
            initialized = true;
        }
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(handler::a);
        }
    }

    public synchronized boolean q() {
        return initialized;
    }

    /** Nothing is owned, so nothing new was loaded. */
    public boolean t() {
        return false;
    }

    public List<String> s() {
        return new ArrayList<>();
    }

    public g_2 n(String productId) {
        return null;
    }
}
