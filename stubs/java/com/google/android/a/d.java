// Stand-in for the in-app billing helper (IabHelper), under its shrunk name d; the names the app
// calls keep their shrunk form (c, a, a(int, int, Intent)). There is no billing service: setup
// succeeds, the inventory holds what the account owns (nothing, unless test code in this package
// adds to ACCOUNT), and every purchase fails. Results are posted to the main thread.
package com.google.android.a;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class d {
    /** Response codes of the billing service. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** What the signed-in account owns; only test code in this package adds to it. */
    static final f ACCOUNT = new f();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private a purchaseListener;
    private int purchaseRequestCode;

    /** Setup-finished listener. */
    public interface b {
        void a(e result);
    }

    /** Inventory-query-finished listener. */
    public interface c {
        void a(e result, f inventory);
    }

    /** Purchase-finished listener. */
    public interface a {
        void a(e result, g purchase);
    }

    public void startSetup(final b listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new e(RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Hands the listener a copy of what the account owns. */
    public void queryInventoryAsync(final c listener) {
        final f inventory = new f();
        inventory.purchases.putAll(ACCOUNT.purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new e(RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** No store can sell the item: the listener gets a failure and no purchase. */
    public void launchPurchaseFlow(String sku, int requestCode, a listener, String payload) {
        purchaseListener = listener;
        purchaseRequestCode = requestCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                a(purchaseRequestCode, 0, null);
            }
        });
    }

    /**
     * Handles an activity result: false when it is not the pending purchase's request; otherwise
     * the purchase ends in failure and true is returned.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        a listener = purchaseListener;
        purchaseListener = null;
        listener.a(new e(RESULT_ITEM_UNAVAILABLE, "Item unavailable: no billing service."), null);
        return true;
    }
}
