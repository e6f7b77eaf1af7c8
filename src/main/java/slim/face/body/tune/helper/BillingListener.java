package slim.face.body.tune.helper;

import com.google.android.a.d;

/**
 * An activity that uses BillingHelper: it hands over its inventory and purchase listeners.
 */
public interface BillingListener {
    d.c getInventoryListener();

    d.a getPurchaseListener();
}
