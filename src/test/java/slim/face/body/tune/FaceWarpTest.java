/*
 * Drives the photo editor and its face filters under Robolectric, checking the Small face and
 * Stretch H tools, their saved result and the face circle's limits. Each editor test first calls
 * start, which opens the editor on a written test photo and waits for the shown bitmap. Tool
 * helpers then click a tool, drag its seek bar, apply and close it, sharing the activity and image
 * fields. Rendering can run off the main thread, so waits idle the main looper in short steps
 * until a condition holds. Filter tests build CircleFilter and DietFilter directly and count the
 * results their listeners receive.
 */
package slim.face.body.tune;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import slim.face.body.tune.activity.EditActivity;
import slim.face.body.tune.activity.FilterActivity;
import slim.face.body.tune.filter.CircleFilter;
import slim.face.body.tune.filter.DietFilter;
import slim.face.body.tune.filter.ImageFilter;
import slim.face.body.tune.filter.PreviewImageView;
import slim.face.body.tune.stretch.TuneFragment;
import slim.face.body.tune.view.FaceResizeLayout;
import slim.face.body.tune.view.FilterImageContainer;

/** Face warps: Small face, Stretch H with its face circle, Save with face edits. */
@RunWith(RobolectricTestRunner.class)
public class FaceWarpTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; every helper that looks up views reads it, so start must run first.
     */
    private EditActivity activity;
    /**
     * The editor's preview view; its bitmap reference changes when a result is shown, which the
     * waits below watch for.
     */
    private PreviewImageView image;

    /** Idles the main looper while background threads work, for at most 20 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each round checks the deadline before idling, so a condition that never turns true fails
        // with "timed out" instead of hanging. The real sleep gives worker threads time that
        // advancing the looper's clock alone would not.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Waits ms of real time while still running main-looper work, unlike a plain sleep, which
     * would leave posted tasks queued.
     */
    private static void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Opens the editor on a 400x300 quarters photo (shown at 320x240) and waits for it. */
    private void start() throws Exception {
        File photo = TestPhotos.write(new File(app.getCacheDir(), "face.png"), 400, 300);
        Intent intent = new Intent(app, EditActivity.class).putExtra("filePath", photo.getPath());
        // setup and visible take the activity through create, start and resume and attach its
        // window, so views are laid out and have sizes for the checks below.
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        image = ((FilterImageContainer) activity.findViewById(R.id.container_filter_image)).getImageView();
        // The preview has a bitmap once the photo has loaded.
        idleUntil(() -> image.getImageBitmap() != null);
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        pause(600);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags a seek bar's thumb to progress, as a finger would. */
    private void drag(int id, int progress) {
        View bar = activity.findViewById(id);
        // Maps progress onto the track between the paddings: for a 200 px bar with 10 px padding
        // on each side, progress 75 lands at 10 + 180 × 0.75 = 145.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        // Down, move and up at one x form a touch at the thumb position, which the seek bar turns
        // into that progress.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }

    /** Applies the dragged value after the user has looked at it a while; returns the new bitmap. */
    private Bitmap apply(Bitmap before, boolean async) throws InterruptedException {
        // Lets 3 s of real and looper time pass before Apply is pressed.
        pause(3000);
        activity.findViewById(R.id.imgv_apply).performClick();
        if (async) {
            // Checked straight after the click: the shown bitmap is still the same object, so the
            // click did not produce the result within its own call.
            assertSame("rendered off the main thread", before, image.getImageBitmap());
        }
        // Compares references, so any new bitmap object counts, even one with the same pixels.
        idleUntil(() -> image.getImageBitmap() != before);
        return image.getImageBitmap();
    }

    /**
     * Searches depth first and returns the first FaceResizeLayout found, or null when the tree has
     * none.
     */
    private static FaceResizeLayout face(View v) {
        if (v instanceof FaceResizeLayout) return (FaceResizeLayout) v;
        // The instanceof test in the loop condition makes a plain View end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            FaceResizeLayout f = face(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    private static void assertColor(int expected, int actual) {
        // Shifts of 0, 8, 16 and 24 pull out the blue, green, red and alpha bytes in turn; each
        // may differ by up to 8, so small resampling differences pass.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 8);
        }
    }

    private void smallFace() throws Exception {
        Bitmap before = image.getImageBitmap();
        click(R.id.imgv_stretch_face);
        FaceResizeLayout face = face(activity.findViewById(R.id.frame_container));
        // Asked for at the centre, a fifth down; the circle is kept inside the photo.
        int[] c = face.getPosition();
        assertEquals(image.getLeft() + image.getWidth() / 2, c[0]);
        // With the image's top at 0 and height 240, a fifth down is 48; if getDistance returned
        // 60, the circle would sit at 60 instead, the larger of the two.
        assertEquals(Math.max(image.getTop() + image.getHeight() / 5, image.getTop() + face.getDistance()), c[1]);
        drag(R.id.sb_big_small, 75);
        // The title reads 50% for a thumb at 75 on the bar.
        assertEquals("50%", text(R.id.tv_title));
        Bitmap after = apply(before, true);
        // The result keeps the shown size of 320x240.
        assertEquals(320, after.getWidth());
        assertEquals(240, after.getHeight());
        // The bottom-right corner keeps the photo's yellow.
        assertColor(Color.YELLOW, after.getPixel(310, 230));
        // After apply the progress label still reads the applied value.
        assertEquals("50%", text(R.id.tv_big_small_progreess));
        click(R.id.imgv_done);
    }

    private void stretchHWithFace(boolean toggle) throws Exception {
        Bitmap before = image.getImageBitmap();
        click(R.id.imgv_stretch_h);
        View onOff = activity.findViewById(R.id.imgv_face_on_off);
        // Switching off and then on again must leave the face switch selected, the same state it
        // starts in when toggle is false.
        if (toggle) {
            onOff.performClick();
            assertFalse(onOff.isSelected());
            onOff.performClick();
        }
        assertTrue(onOff.isSelected());
        assertEquals(View.VISIBLE, face(activity.findViewById(R.id.frame_container)).getVisibility());
        drag(R.id.sb_stretch_h, 60);
        // Handles at 1/5 and 4/5: 50% narrows the photo by 192 / 9 / 2, as without a face.
        Bitmap after = apply(before, true);
        // Worked through: 320 − 192 / 9 / 2 = 320 − 10.67, truncated to 309; the height is
        // untouched.
        assertEquals(309, after.getWidth());
        assertEquals(240, after.getHeight());
        click(R.id.imgv_done);
    }

    @Test
    public void smallFaceAppliesAndReturnsToEditor() throws Exception {
        start();
        smallFace();
        // One applied edit makes the undo counter read 1, and the main toolbar is shown again.
        assertEquals("1", text(R.id.tv_undo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_toolbar).getVisibility());
    }

    @Test
    public void stretchHWithFaceCircleApplies() throws Exception {
        start();
        stretchHWithFace(true);
        assertEquals("1", text(R.id.tv_undo));
    }

    @Test
    public void saveWithFaceEditsOpensFilterScreen() throws Exception {
        start();
        smallFace();
        stretchHWithFace(false);
        // Each call removes one recorded start, so the loop empties the queue and the wait below
        // sees only the start that Save causes.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the Stretch H guide
        }
        activity.findViewById(R.id.imgv_save).performClick();
        Intent[] next = new Intent[1];
        // The lambda stores the intent in a one-element array because it cannot assign a local
        // variable.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FilterActivity.class.getName(), next[0].getComponent().getClassName());
        // Both edits replayed on the 400x300 photo: the face keeps its size, Stretch H takes 240 / 9 / 2.
        Bitmap saved = BitmapFactory.decodeFile(next[0].getData().getPath());
        // Worked through: 400 − 240 / 9 / 2 = 400 − 13.33, truncated to 386.
        assertEquals(386, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // Save hands off to the filter screen and closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faceCircleStaysInsideItsArea() {
        // The checks below show the 20 passed here acting as the smallest size.
        FaceResizeLayout face = new FaceResizeLayout(app, 20, 300);
        face.setLimitArea(new Rect(10, 20, 310, 220));
        // The area is 300 wide and 200 high, so 500 is cut down to 200.
        face.setSize(500);
        assertEquals("no larger than the area's smaller side", 200, face.getSize());
        face.setSize(5);
        assertEquals(20, face.getSize());
        face.moveTo(1000, 1000);
        // With size 20 the centre stays 10 inside each edge: 310 − 10 = 300 and 220 − 10 = 210.
        // Likewise, the next move gives 10 + 10 = 20 and 20 + 10 = 30.
        assertArrayEquals(new int[] {300, 210}, face.getPosition());
        face.moveTo(-50, -50);
        assertArrayEquals(new int[] {20, 30}, face.getPosition());
        face.moveTo(100, 120);
        // A point already inside the allowed band is kept unchanged.
        assertArrayEquals(new int[] {100, 120}, face.getPosition());
    }

    /**
     * Registers a listener that stores the latest bitmap in the returned one-element array and
     * increments calls[0]. A filter that renders at once has filled the array before this returns.
     */
    private Bitmap[] deliver(ImageFilter filter, int[] calls) {
        Bitmap[] out = new Bitmap[1];
        filter.setListener(app, b -> {
            out[0] = b;
            calls[0]++;
        });
        return out;
    }

    @Test
    public void faceRegionsOverPhotoEdgesRenderAndDeliverOnce() throws Exception {
        int[] calls = {0};
        CircleFilter circle = new CircleFilter(app);
        circle.setCircle(0.05f, 0.1f, 0.2f); // hangs over the top left corner
        circle.setBigSmallScale(0.5f);
        circle.setBitmap(TestPhotos.quarters(200, 100));
        Bitmap[] small = deliver(circle, calls);
        // With a circle set, nothing has arrived by the time deliver returns; the result comes
        // later, while the looper is idled.
        assertNull("waits for the render thread", small[0]);
        idleUntil(() -> small[0] != null);
        assertEquals(200, small[0].getWidth());
        // The width stays 200, and the bottom-right corner, away from a circle near the top left,
        // keeps its yellow.
        assertColor(Color.YELLOW, small[0].getPixel(190, 90));

        DietFilter plain = new DietFilter(app);
        plain.setStripWeights(new float[] {0.2f, 0.8f});
        plain.setAmount(0.5f);
        plain.setBitmap(TestPhotos.quarters(200, 100));
        Bitmap[] narrow = deliver(plain, calls);
        // Without a face region, the DietFilter delivers before deliver returns.
        assertNotNull("no face: at once", narrow[0]);

        DietFilter faced = new DietFilter(app);
        faced.setStripWeights(new float[] {0.2f, 0.8f});
        faced.setFaceRegion(0.5f, 0.95f, 0.15f); // box runs past the bottom
        faced.setAmount(0.5f);
        faced.setBitmap(TestPhotos.quarters(200, 100));
        Bitmap[] warped = deliver(faced, calls);
        assertNull(warped[0]);
        idleUntil(() -> warped[0] != null);
        // The face region changes pixels, not width: both narrowed results are 193 wide.
        assertEquals(narrow[0].getWidth(), warped[0].getWidth());
        assertEquals(193, warped[0].getWidth());
        // Top-left stays red and bottom-right stays yellow after the warp.
        assertColor(Color.RED, warped[0].getPixel(5, 5));
        assertColor(Color.YELLOW, warped[0].getPixel(188, 95));
        // Waits longer so that a second, late delivery from any of the three filters would be
        // counted.
        pause(300);
        // Three filters and three calls: each delivered exactly once.
        assertEquals(3, calls[0]);
    }

    @Test
    public void aScaledDownCircleResultHoldsTheWholePhoto() {
        CircleFilter circle = new CircleFilter(app);
        circle.setBitmap(TestPhotos.quarters(200, 100));
        // Halves the output size, so 200x100 becomes 100x50.
        circle.setOutputScale(0.5f); // as for a photo past the memory budget
        Bitmap[] half = deliver(circle, new int[1]);
        assertEquals(100, half[0].getWidth());
        // Points near the right edge in the top and bottom halves show green and yellow, so the
        // smaller result still spans the whole photo.
        assertColor(Color.GREEN, half[0].getPixel(95, 5));
        assertColor(Color.YELLOW, half[0].getPixel(95, 45));
    }

    @Test
    public void smallFaceDoneEndsTheEditAndBackLeavesAfterARelease() throws Exception {
        start();
        click(R.id.imgv_stretch_face);
        Bitmap before = image.getImageBitmap();
        drag(R.id.sb_big_small, 75);
        pause(3000);
        // Done is pressed without Apply; the wait below shows Done still renders the dragged
        // value.
        click(R.id.imgv_done);
        idleUntil(() -> image.getImageBitmap() != before);
        // After Done the apply and cancel buttons are hidden and the progress text is shown.
        assertFalse(activity.findViewById(R.id.ll_apply_cancel).isShown());
        assertTrue(activity.findViewById(R.id.ll_progress_text).isShown());
        TuneFragment tool = (TuneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // consumeBack returns true here, so the tool handles the first back itself.
        assertTrue(tool.consumeBack());
        // A back press then removes the tool, leaving the container empty.
        click(R.id.imgv_back);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildCount());
    }
}
