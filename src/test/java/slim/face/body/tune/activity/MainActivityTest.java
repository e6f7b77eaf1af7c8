/*
 * Robolectric tests that drive MainActivity from its home screen: the splash and permission
 * request at start, the camera and album paths that end in CropActivity, the dialog shown when a
 * permission is missing, the menu's navigation and the premium flag. Each test builds the activity
 * through start(), which grants permissions and sets the premium flag first, so the activity sees
 * both while it is being set up. The AppPrefs singleton and FileProvider's static root cache
 * outlive a single test; the @Before method empties the cache, while start() rewrites the flag
 * each time.
 */
package slim.face.body.tune.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import slim.face.body.tune.R;
import slim.face.body.tune.TestPhotos;
import slim.face.body.tune.crop.CropImage;
import slim.face.body.tune.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Grants and the "active_full_features" flag are set before the activity is built, because
     * setup reads them: with the flag on, the splash is already gone when setup returns. Emptying
     * the started-activity queue lets each test's first pop be the intent its own click started.
     */
    private MainActivity start(boolean premium, String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        AppPrefs.getInstance().setFlag("active_full_features", premium);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(a).clearNextStartedActivities(); // the permission request, if any
        return a;
    }

    /**
     * Advances the main looper's clock by millis and runs every posted task due by then; the
     * splash tests wait 1500 ms.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the view's own visibility constant (VISIBLE, INVISIBLE or GONE), whatever its
     * parents show.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The CropActivity intent started next, with its source Uri; fails if none. */
    private static Uri cropSource(ShadowActivity shadow) {
        // Popping takes the intent off the queue, so each call checks a different started
        // activity.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), next.intent.getComponent().getClassName());
        assertNotNull(next.intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS));
        return next.intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
    }

    @Test
    public void startsToHomeScreenWithPermissionsGranted() {
        // With all three permissions granted no request is made, and the splash stays until 1500
        // ms of looper time have passed.
        MainActivity a = start(false, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        assertEquals(View.VISIBLE, shown(a, R.id.rl_splash));
        idle(1500);
        assertEquals(View.GONE, shown(a, R.id.rl_splash));
        for (int id : new int[]{R.id.rl_camera, R.id.rl_album, R.id.rl_collage, R.id.imgv_setting,
                R.id.imgv_premium, R.id.imgv_more, R.id.rl_ads}) {
            assertTrue(a.findViewById(id).isShown());
        }
        // The ads row is shown, yet no view has been put into its custom container, and a clean
        // start shows no toast.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.fl_custom_ads)).getChildCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deniedPermissionsHideSplashAndTellSo() {
        MainActivity a = start(false);
        // The asked permissions are kept so the answers below can be replayed against the same
        // array.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        idle(1500);
        assertEquals(View.VISIBLE, shown(a, R.id.rl_splash)); // until the answer comes
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED; the request code
        // must match the 100 the activity asked with.
        a.onRequestPermissionsResult(100, asked, new int[]{-1, -1, -1});
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        idle(1500);
        assertEquals(View.GONE, shown(a, R.id.rl_splash));
        // a denial after grants, or an interrupted (empty) answer, is a refusal too
        int[][] answers = {{0, 0, -1}, {}, {0, 0, 0}};
        for (int[] answer : answers) {
            // Without the reset, the toast from an earlier answer would fail the null check for
            // the all-granted row.
            ShadowToast.reset();
            a.onRequestPermissionsResult(100, asked, answer);
            // The reference comparison picks out the all-granted row {0, 0, 0}; a mixed answer or
            // an empty one still gives the refusal toast.
            assertEquals(answer == answers[2] ? null : "Unable to get Permission", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        // Only CAMERA is granted, so at first the camera path runs with external storage not
        // mounted.
        MainActivity a = start(false, CAMERA);
        ShadowActivity shadow = shadowOf(a);
        // storage not mounted: the capture goes to the private cache, still through the provider
        a.findViewById(R.id.rl_camera).performClick();
        Uri cached = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("slim.face.body.tune.provider", cached.getAuthority());
        // With storage mounted the loop first cancels a capture, then completes one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            a.findViewById(R.id.rl_camera).performClick();
            Intent capture = shadow.getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", out.getScheme());
            assertEquals("slim.face.body.tune.provider", out.getAuthority());
            // Writing a 40 x 30 photo through the content resolver into the output Uri plays the
            // part of the camera app filling the file it was handed.
            File shot = TestPhotos.write(new File(a.getCacheDir(), "shot.png"), 40, 30);
            try (OutputStream os = a.getContentResolver().openOutputStream(out)) {
                os.write(Files.readAllBytes(shot.toPath()));
            }
            // The result is delivered to the activity as the answer to this capture intent.
            shadow.receiveResult(capture, result, null);
            if (result == Activity.RESULT_CANCELED) {
                assertNull(shadow.getNextStartedActivityForResult());
                continue;
            }
            // On RESULT_OK the capture is copied to files/temp_photo.jpg and cropped from that
            // file Uri; equal bytes show the copy is not re-encoded.
            File temp = new File(a.getFilesDir(), "temp_photo.jpg");
            assertEquals(Uri.fromFile(temp), cropSource(shadow));
            assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(temp.toPath()));
            // With no storage grant the capture was kept in the cache dir, so no file is left in
            // the app's folder on external storage.
            assertFalse(new File(Environment.getExternalStorageDirectory(),
                    a.getString(R.string.app_name) + "/captureImage.png").exists());
        }
    }

    @Test
    public void albumPickGoesToCrop() {
        MainActivity a = start(false, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowActivity shadow = shadowOf(a);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A null data intent is answered with RESULT_CANCELED, and the intent carrying the picked
        // Uri with RESULT_OK.
        for (Intent data : new Intent[]{null, new Intent().setData(picked)}) {
            a.findViewById(R.id.rl_album).performClick();
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals("image/*", pick.getType());
            shadow.receiveResult(pick, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            if (data == null) {
                assertNull(shadow.getNextStartedActivityForResult());
            } else {
                // The picked content Uri goes to CropActivity unchanged, with no copy in between.
                assertEquals(picked, cropSource(shadow));
            }
        }
    }

    @Test
    public void missingPermissionShowsDialog() {
        // With no permission granted, either click shows a dialog in place of a capture or a pick.
        MainActivity a = start(false);
        ShadowActivity shadow = shadowOf(a);
        a.findViewById(R.id.rl_camera).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The short idle runs any work posted by the button click before the started activity is
        // checked.
        idle(10);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + a.getPackageName()), settings.getData());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.rl_album).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button finishes the activity and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(a.isFinishing());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void menuOpensGallerySettingsAndMoreApps() {
        MainActivity a = start(false);
        // Each row pairs a view id with the activity its click must start; the icon and the label
        // of both settings and more apps lead to the same screen.
        Object[][] menu = {{R.id.rl_collage, GalleryActivity.class}, {R.id.imgv_setting, SettingActivity.class},
                {R.id.tv_setting, SettingActivity.class}, {R.id.imgv_more, MoreAppActivity.class},
                {R.id.tv_more, MoreAppActivity.class}};
        for (Object[] item : menu) {
            a.findViewById((Integer) item[0]).performClick();
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void premiumHidesAdsAndSplashAtOnce() {
        // With premium on, both views are GONE as soon as setup returns, with no idle.
        MainActivity a = start(true, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        assertEquals(View.GONE, shown(a, R.id.rl_splash));
        assertEquals(View.GONE, shown(a, R.id.rl_ads));
    }

    /** FileProvider keeps the roots it first resolved in a static cache, but each test has new folders. */
    @Before
    public void forgetProviderRoots() throws Exception {
        // Reads FileProvider's private static sCache by reflection; @Before runs before every
        // test, wherever the method sits in the class.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void cameraWithoutStorageGrantCapturesToPrivateCache() {
        // Storage is mounted but only CAMERA is granted, so the capture file is placed in the
        // private cache.
        MainActivity a = start(false, CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.rl_camera).performClick();
        // capturedFile is read straight from the activity; it is recreated on each camera click.
        assertEquals(a.getCacheDir(), a.capturedFile.getParentFile());
        // Granting storage mid-test works because the permission is checked again on the next
        // click, which now puts the file under the app-named folder on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.rl_camera).performClick();
        assertEquals(new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)),
                a.capturedFile.getParentFile());
    }
}
