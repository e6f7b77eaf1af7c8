/*
 * Robolectric tests of CropActivity end to end: a photo is opened through the same CropImage
 * intent the app sends, then ratio, rotate and flip buttons are clicked. Each Done press is
 * checked by decoding the JPEG handed to EditActivity. The view keeps its ratio, turns and flips
 * between presses, so each step builds on the earlier ones. Unreadable sources and a failed save
 * must both end with result code 204.
 */
package slim.face.body.tune;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import slim.face.body.tune.activity.CropActivity;
import slim.face.body.tune.activity.EditActivity;
import slim.face.body.tune.crop.CropImage;
import slim.face.body.tune.crop.CropImageView;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * The asserts expect the test photo's quarters, from top-left to bottom-right, to be R_, G, B,
     * Y; the underscore keeps R free for the resource class.
     */
    static final int R_ = Color.RED, G = Color.GREEN, B = Color.BLUE, Y = Color.YELLOW;
    static final int[] RATIOS = {R.id.btn_rate_free, R.id.btn_rate_1x1, R.id.btn_rate_3x2, R.id.btn_rate_4x3,
            R.id.btn_rate_4x6, R.id.btn_rate_5x7, R.id.btn_rate_8x10, R.id.btn_rate_16x9};

    /**
     * Polls for up to 10 s, idling the main looper each round so results posted by background
     * loading or cropping get delivered, and fails with "timed out" past the deadline.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The intent MainActivity's startCrop sends, captured from a host activity. */
    static CropActivity open(File file) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CropImage.activity(Uri.fromFile(file)).setGuidelines(CropImageView.CropGuidelines.ON_TOUCH)
                .setFixAspectRatio(true).start(host);
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, sent.requestCode);
        shadowOf(host).getNextStartedActivity(); // the same intent, also kept in the plain list
        return Robolectric.buildActivity(CropActivity.class, sent.intent).setup().get();
    }

    static File photo(String name) throws Exception {
        return TestPhotos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 400, 300);
    }

    static Bitmap click(CropActivity a, int... ids) throws Exception {
        // performClick returns true only when a click listener ran, so an id with no listener
        // fails here.
        for (int id : ids) assertTrue(a.findViewById(id).performClick());
        // Waits for the next started activity; getNextStartedActivity below consumes it, so the
        // following click() waits for a fresh one.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("filePath");
        assertTrue(path, path.startsWith(a.getCacheDir().getPath()) && path.endsWith(".jpg"));
        return BitmapFactory.decodeFile(path);
    }

    /** Checks size and the colour at the centre of each quarter: top-left, top-right, bottom-left, bottom-right. */
    static void assertQuarters(Bitmap b, int w, int h, int... colors) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        for (int i = 0; i < 4; i++) {
            // Samples each quarter's centre: for 400 x 300, i = 0..3 gives (100,75), (300,75),
            // (100,225) and (300,225). A per-channel tolerance under 20 absorbs JPEG compression
            // error.
            int p = b.getPixel(w / 4 + (i % 2) * w / 2, h / 4 + (i / 2) * h / 2), c = colors[i];
            assertTrue("quarter " + i + ": " + Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(c)) < 20
                    && Math.abs(Color.green(p) - Color.green(c)) < 20 && Math.abs(Color.blue(p) - Color.blue(c)) < 20);
        }
    }

    @Test
    public void cropsRotatesFlipsAndOpensEditor() throws Exception {
        CropActivity a = open(photo("photo.png"));
        CropImageView view = a.findViewById(R.id.crop_image_view);
        await(() -> view.getImageBitmap() != null);
        assertQuarters(view.getImageBitmap(), 400, 300, R_, G, B, Y);
        for (int id : RATIOS) {
            // Only the free ratio is selected at start, and each click moves the selection to the
            // clicked button alone.
            assertEquals(id == R.id.btn_rate_free, a.findViewById(id).isSelected());
        }
        for (int clicked : RATIOS) {
            a.findViewById(clicked).performClick();
            for (int id : RATIOS) assertEquals(id == clicked, a.findViewById(id).isSelected());
        }

        assertQuarters(click(a, R.id.btn_rate_free, R.id.imgv_done), 400, 300, R_, G, B, Y);
        // 1x1 takes the largest square, limited by the 300 height; 16x9 keeps the 400 width and
        // gets 400 * 9 / 16 = 225 rows.
        assertQuarters(click(a, R.id.btn_rate_1x1, R.id.imgv_done), 300, 300, R_, G, B, Y);
        assertQuarters(click(a, R.id.btn_rate_16x9, R.id.imgv_done), 400, 225, R_, G, B, Y);
        // Free is clicked again because 16x9 is still selected. Turning right gives a 300 x 400
        // image with the former bottom-left blue at top-left.
        assertQuarters(click(a, R.id.btn_rate_free, R.id.imgv_rotate_right, R.id.imgv_done), 300, 400, B, R_, Y, G);
        assertQuarters(click(a, R.id.imgv_rotate_left, R.id.imgv_done), 400, 300, R_, G, B, Y);
        // flipBitmap: HORIZONTAL mirrors top to bottom, VERTICAL left to right.
        assertQuarters(click(a, R.id.imgv_flip_horizontal, R.id.imgv_done), 400, 300, B, Y, R_, G);
        // Flips accumulate: this left-right mirror applies on top of the earlier top-to-bottom
        // flip, so B, Y, R_, G becomes Y, B, G, R_.
        assertQuarters(click(a, R.id.imgv_flip_vertical, R.id.imgv_done), 400, 300, Y, B, G, R_);
    }

    @Test
    public void unreadableSourceFinishesWith204() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a photo");
        }
        for (File source : new File[]{new File(text.getParent(), "missing.png"), text}) {
            CropActivity a = open(source);
            await(a::isFinishing);
            // Both a missing file and a text file must finish with 204 and a result extra carrying
            // an error and no output Uri.
            assertEquals(204, shadowOf(a).getResultCode());
            CropImage.ActivityResult result = shadowOf(a).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            assertNotNull(result.getError());
            assertNull(result.getUri());
        }
    }

    @Test
    public void pauseKeepsThePhotoAndAFailedSaveFinishesWith204() throws Exception {
        CropActivity a = open(photo("paused.png"));
        CropImageView view = a.findViewById(R.id.crop_image_view);
        await(() -> view.getImageBitmap() != null);
        // Pausing and resuming must keep the loaded photo; this fresh activity has no earlier
        // flips, so one left-right flip gives G, R_, Y, B.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertQuarters(click(a, R.id.imgv_flip_vertical, R.id.imgv_done), 400, 300, G, R_, Y, B);

        // what the view reports when the crop cannot be written
        Uri cropped = Uri.fromFile(new File(a.getCacheDir(), "cropped.jpg"));
        // Feeds the activity a completion result carrying an error together with the view's
        // current crop points and rect, as when writing the crop fails.
        a.onCropImageComplete(view, new CropImage.ActivityResult(null, cropped,
                new IOException("No space left on device"), view.getCropPoints(), view.getCropRect(), 0, 1));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        assertEquals(204, shadowOf(a).getResultCode());
    }
}
