package slim.face.body.tune.helper;

import android.app.Activity;
import android.util.Log;

import com.google.android.a.d;
import com.google.android.a.e;
import com.google.android.a.g;

/**
 * Runs in-app billing for an activity that implements BillingListener: sets the billing helper up,
 * then queries the inventory to the activity's inventory listener, and launches purchases that end
 * in its purchase listener.
 */
public class BillingHelper {
    // The request code of the purchase flow's activity result.
    private static final int PURCHASE_REQUEST = 10001;

    private final BillingListener listener;
    private final String tag;
    private d helper;

    public BillingHelper(Activity activity, String tag) {
        this.listener = (BillingListener) activity;
        this.tag = tag;
    }

    public void initHelper() {
        helper = new d();
        helper.startSetup(new d.b() {
            @Override
            public void a(e result) {
                if (result.c()) {
                    Log.w(tag, "Billing setup failed: " + result);
                } else {
                    helper.queryInventoryAsync(listener.getInventoryListener());
                }
            }
        });
    }

    /** The billing helper, or null before initHelper. */
    public d getHelper() {
        return helper;
    }

    public void launchPurchase(String sku, String payload) {
        if (helper != null) {
            helper.launchPurchaseFlow(sku, PURCHASE_REQUEST, listener.getPurchaseListener(),
                    payload);
        }
    }

    /** True when the purchase was made with the given developer payload. */
    public boolean hasSku(g purchase, String payload) {
        return payload.equals(purchase.getDeveloperPayload());
    }
}
