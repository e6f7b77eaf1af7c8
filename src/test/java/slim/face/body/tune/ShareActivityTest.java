/*
 * Tests the share screen: the preview, sharing to Twitter or through the chooser, the cancel and
 * back paths, and when the rating dialog shows. The parent_activity extra decides the exit: "0"
 * starts MainActivity, while "1" finishes the screen. Helpers start the screen with a path and a
 * parent, or click a view, idle the looper for a second and return the next started intent or
 * null. Rating state lives in shared preferences, so ratingCounterRules clears them before testing
 * RatingHelper on its own.
 */
package slim.face.body.tune;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RatingBar;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import slim.face.body.tune.activity.MainActivity;
import slim.face.body.tune.activity.ShareActivity;
import slim.face.body.tune.view.RatingHelper;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The same folder the gallery reads. Only sharesThePhoto writes the file; the other tests pass
     * the path without checking the image.
     */
    private static final String PHOTO = Environment.getExternalStorageDirectory() + "/Body Tune/shared.png";

    static ShareActivity start(String path, String parent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_path", path).putExtra("parent_activity", parent);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the click started nothing, which the tests use to tell a shown dialog from
     * leaving the screen.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesThePhoto() throws Exception {
        TestPhotos.write(new File(PHOTO), 40, 30);
        ShareActivity share = start(PHOTO, "0");
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgv_preview)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // (30, 25) lies in the bottom-right quarter of the 40x30 photo, so it must match the
        // fourth quarter colour.
        assertEquals(TestPhotos.QUARTERS[3], shown.getPixel(30, 25));

        // While the package manager knows no Twitter activity, the click opens Twitter's store
        // page.
        Intent store = click(share, R.id.imgv_share_twitter);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.twitter.android", store.getDataString());

        ShadowPackageManager pm = shadowOf(share.getPackageManager());
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.Main");
        // Registers a launcher activity for com.twitter.android so the app counts as installed.
        pm.addActivityIfNotPresent(twitter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(twitter, launcher);
        Intent send = click(share, R.id.imgv_share_twitter);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        // The send intent carries the photo as EXTRA_STREAM.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The more button wraps an ACTION_SEND in a chooser.
        Intent chooser = click(share, R.id.imgv_share_more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void homeOffersRatingThenLeaves() {
        ShareActivity fromGallery = start(PHOTO, "1");
        // From the gallery, the first cancel shows the rating dialog and starts nothing.
        assertNull(click(fromGallery, R.id.imgv_cancel));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // "Don't show" closes the dialog; the next cancel then finishes the screen.
        rating.findViewById(R.id.tvDontShow).performClick();
        assertFalse(rating.isShowing());
        assertNull(click(fromGallery, R.id.imgv_cancel));
        assertTrue(fromGallery.isFinishing());

        ShareActivity fromFilters = start(PHOTO, "0");
        // From the filters, cancel starts MainActivity and leaves this screen open.
        Intent home = click(fromFilters, R.id.imgv_cancel);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(fromFilters.isFinishing());
    }

    @Test
    public void ratingCounterRules() {
        ShareActivity share = start(PHOTO, "0");
        // Without "don't show again" the share screen offers the rating on presses 1 and 4.
        for (int press = 1; press <= 4; press++) {
            Intent next = click(share, R.id.imgv_cancel);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Presses 1 and 4 show the dialog and start nothing; presses 2 and 3 start an activity
            // with no dialog.
            assertEquals("press " + press, press == 1 || press == 4, dialog != null && dialog.isShowing());
            assertEquals(press == 1 || press == 4, next == null);
            if (dialog != null) {
                // OK closes the dialog, and reset clears Robolectric's latest-dialog record, so
                // the next press starts from null.
                dialog.findViewById(R.id.tvOK).performClick();
            }
            ShadowDialog.reset();
        }
        // Clears the preferences kept under the package name, so the RatingHelper counts below
        // start from zero.
        share.getSharedPreferences(share.getPackageName(), 0).edit().clear().commit();
        // showAfterLaunches(3) shows from the third call on; a low score thanks, a high one opens the store.
        RatingHelper helper = new RatingHelper(share);
        helper.showAfterLaunches(3);
        helper.showAfterLaunches(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two calls are below the threshold of 3, so no dialog shows.
        assertNull(ShadowDialog.getLatestDialog());
        helper.showAfterLaunches(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ((RatingBar) shown.findViewById(R.id.ratingBar)).setRating(2);
        // A score of 2 shows a thank-you toast and closes the dialog without opening the store.
        assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast());
        assertFalse(shown.isShowing());
        RatingHelper high = new RatingHelper(share);
        // showDelayed shows the dialog once the looper has run past its delay.
        high.showDelayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(5);
        // A score of 5 opens this app's own store page.
        assertEquals("market://details?id=slim.face.body.tune", shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyTheBackKeyLeaves() {
        ShareActivity fromFilters = start(PHOTO, "0"), fromGallery = start(PHOTO, "1");
        // Volume up comes first and back second, so the second pass sees the effect of back.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            fromFilters.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            fromGallery.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            Intent home = shadowOf(fromFilters).getNextStartedActivity();
            // Volume up starts and finishes nothing; back sends the filters-side screen home and
            // finishes the gallery-side one.
            assertEquals(key == KeyEvent.KEYCODE_BACK, home != null);
            assertEquals(key == KeyEvent.KEYCODE_BACK, fromGallery.isFinishing());
        }
    }
}
