/*
 * Robolectric tests of when starting a screen, or a purchase result, turns on AppPrefs' premium
 * flag. paidAfterStart puts at most one owned item under the SKU, starts the screen, runs its
 * queued main-looper work and reads isActive. The second test drives SettingActivity's purchase
 * listener directly.
 */
package com.google.android.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import slim.face.body.tune.activity.MainActivity;
import slim.face.body.tune.activity.SettingActivity;
import slim.face.body.tune.prefs.AppPrefs;

/** Billing listener rules; only here may the account own an item. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String SKU = "active_full_features";

    /**
     * d.ACCOUNT is static, so without this an owned item would leak into the next test.
     */
    @After
    public void clearAccount() {
        d.ACCOUNT.purchases.clear();
    }

    private static boolean paidAfterStart(Class<? extends android.app.Activity> screen, String payload) {
        d.ACCOUNT.purchases.clear();
        if (payload != null) {
            d.ACCOUNT.purchases.put(SKU, new g(SKU, payload));
        }
        Robolectric.buildActivity(screen).setup();
        // Runs main-looper work posted during the first second, so the inventory callback lands
        // before the flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return AppPrefs.getInstance().isActive();
    }

    @Test
    public void inventorySetsTheFlagFromAnOwnedItemWithTheScreensPayload() {
        assertTrue(paidAfterStart(SettingActivity.class, "YOUR_DEVELOPER_PAYLOAD"));
        // This follows a true result, so an owned item with a non-matching payload must clear the
        // flag, not merely leave it.
        assertFalse(paidAfterStart(SettingActivity.class, "someone else's"));
        assertTrue(paidAfterStart(MainActivity.class, "AJ8N9072NH18QX00VTWP"));
        // Owning nothing leaves the flag as it was.
        assertTrue(paidAfterStart(SettingActivity.class, null));
    }

    @Test
    public void onlyASuccessfulPurchaseOfTheSkuSetsTheFlag() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.a listener = settings.getPurchaseListener();
        listener.a(new e(d.RESULT_ITEM_UNAVAILABLE, "failed"), new g(SKU, "YOUR_DEVELOPER_PAYLOAD"));
        listener.a(new e(d.RESULT_OK, "ok"), new g("another_sku", "YOUR_DEVELOPER_PAYLOAD"));
        // Neither a failed result for the SKU nor a successful one for another SKU may set it.
        assertFalse(AppPrefs.getInstance().isActive());
        listener.a(new e(d.RESULT_OK, "ok"), new g(SKU, "YOUR_DEVELOPER_PAYLOAD"));
        assertTrue(AppPrefs.getInstance().isActive());
    }
}
