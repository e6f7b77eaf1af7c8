/*
 * Robolectric tests of the editor activity as a whole. They cover the loading dialog, fitting the
 * photo to the screen, the undo and redo stacks, the before/after button, confirming Back, and
 * saving. open() creates the activity in separate lifecycle steps so the loading dialog can be
 * checked before start, then waits for the preview bitmap. edit() performs one full Stretch V edit
 * at progress 100 and closes the tool with Done or Back. The activity and image fields are set by
 * open() and read by every other helper. A test may call open() again to replace them.
 */
package slim.face.body.tune.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import slim.face.body.tune.R;
import slim.face.body.tune.TestPhotos;
import slim.face.body.tune.filter.PreviewImageView;
import slim.face.body.tune.view.FilterImageContainer;
import slim.face.body.tune.view.ProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Replaced on each open() call. Every helper reads it through findViewById or the action bar.
     */
    private EditActivity activity;
    /**
     * The preview view inside container_filter_image, read again after each open.
     */
    private PreviewImageView image;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks at most 500 times, each with 50 ms of looper time and 20 ms of real sleep, so
        // slow work gets at least 10 s of real time before the assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private View bar(int id) {
        // Undo, redo, save, cancel and before/after live in the action bar's custom view, not in
        // the content layout.
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    private Bitmap shown() {
        // Reads the bitmap actually drawn, which can differ from getImageBitmap while before/after
        // is held. A drawable that is not a BitmapDrawable throws ClassCastException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) within 8 each, and skips
        // alpha in bits 24–31. For example, red 0xFFFF0000 expects 0xff only at shift 16.
        for (int s = 0; s < 24; s += 8) {
            assertEquals(expected >> s & 0xff, actual >> s & 0xff, 8);
        }
    }

    /** Opens the editor as CropActivity does and waits for the photo. */
    private void open(int w, int h) throws Exception {
        File photo = TestPhotos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png"), w, h);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("filePath", photo.getPath());
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).create();
        activity = controller.get();
        // The loading dialog must already be showing after create alone, before start runs.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals("Please wait…", ((TextView) loading.findViewById(R.id.message)).getText().toString());
        // The remaining lifecycle steps are run in order after the dialog check.
        controller.start().postCreate(null).resume().visible();
        image = ((FilterImageContainer) activity.findViewById(R.id.container_filter_image)).getImageView();
        await(() -> image.getImageBitmap() != null);
        idle(100);
        // Once the bitmap is loaded, the loading dialog must be dismissed.
        assertFalse(loading.isShowing());
    }

    /** One Stretch V edit at 100 %: drag the bar, apply, then leave the tool with Done (or Back). */
    private void edit(boolean done) throws InterruptedException {
        activity.findViewById(R.id.imgv_stretch_v).performClick();
        idle(1000);
        SeekBar bar = activity.findViewById(R.id.sb_stretch_v);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // 100 is the bar's end, so each edit stretches as far as the tool allows.
        bar.setProgress(100);
        listener.onStopTrackingTouch(bar);
        idle(1000);
        activity.findViewById(R.id.imgv_apply).performClick();
        idle(1000);
        Thread.sleep(450); // Back presses closer than 400 ms (wall clock) are ignored
        if (done) {
            bar(R.id.imgv_done).performClick();
        } else {
            activity.onBackPressed();
        }
        idle(1000);
        // The tool's seek bar no longer exists and the bottom toolbar shows again, so the tool has
        // closed.
        assertNull(activity.findViewById(R.id.sb_stretch_v));
        assertTrue(activity.findViewById(R.id.ll_bottom_toolbar).isShown());
    }

    /**
     * Beyond the two counts, undo, save and before/after are enabled only with at least one undo
     * entry, and redo only with at least one redo entry.
     */
    private void counts(int undo, int redo) {
        assertEquals(undo, Integer.parseInt(((TextView) bar(R.id.tv_undo)).getText().toString()));
        assertEquals(redo, Integer.parseInt(((TextView) bar(R.id.tv_redo)).getText().toString()));
        assertEquals(undo > 0, bar(R.id.imgv_undo).isEnabled());
        assertEquals(undo > 0, bar(R.id.imgv_save).isEnabled());
        assertEquals(undo > 0, bar(R.id.imgv_before_after).isEnabled());
        assertEquals(redo > 0, bar(R.id.imgv_redo).isEnabled());
    }

    @Test
    public void opensPhotoFitted() throws Exception {
        open(400, 600);
        View container = activity.findViewById(R.id.container_filter_image);
        // The photo area is the container's height minus the bottom toolbar.
        int areaH = container.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.strech_toolbar_bottom_height);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
        assertEquals(areaH, lp.height);
        // A 400 x 600 photo has a 2:3 ratio, so the fitted width is two thirds of the area height
        // within 1 px. For example, an area 900 tall gives a width of 600.
        assertEquals(areaH * 2 / 3, lp.width, 1);
        // The photo is centred horizontally by its left margin.
        assertEquals((container.getWidth() - lp.width) / 2, lp.leftMargin);
        Bitmap b = shown();
        // The shown bitmap is scaled to the preview size, not kept at 400 px.
        assertEquals(lp.width, b.getWidth());
        assertColor(Color.RED, b.getPixel(2, 2));
        assertColor(Color.YELLOW, b.getPixel(b.getWidth() - 3, b.getHeight() - 3));
        counts(0, 0);
        for (int id : new int[] {R.id.imgv_stretch_h, R.id.imgv_stretch_v, R.id.imgv_stretch_face}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void undoRedoAndBeforeAfter() throws Exception {
        open(400, 600);
        int h = shown().getHeight();
        edit(true);
        counts(1, 0);
        int edited = shown().getHeight();
        assertTrue(edited > h);

        View compare = bar(R.id.imgv_before_after);
        long t = SystemClock.uptimeMillis();
        // Holding before/after shows the original photo, at both the bitmap and the layout height.
        // Releasing restores the edited one.
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(h, shown().getHeight());
        assertEquals(h, image.getLayoutParams().height);
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(edited, shown().getHeight());

        bar(R.id.imgv_undo).performClick();
        counts(0, 1);
        assertEquals(h, shown().getHeight());
        // Blue at the bottom-left after undo confirms the original photo is shown, not just a
        // bitmap of the original height.
        assertColor(Color.BLUE, shown().getPixel(2, h - 3));
        bar(R.id.imgv_redo).performClick();
        counts(1, 0);
        assertEquals(edited, shown().getHeight());
    }

    @Test
    public void backAsksOnlyWithEdits() throws Exception {
        open(400, 600);
        edit(true);
        // A real pause clears the 400 ms Back window left by edit().
        Thread.sleep(450);
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(activity.getString(R.string.alert_abort_edit_message),
                ((TextView) confirm.findViewById(R.id.tv_alert_message)).getText().toString());
        // The negative button dismisses the dialog and keeps the editor open.
        confirm.findViewById(R.id.btn_alert_negative).performClick();
        idle(500);
        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());
        Thread.sleep(450);
        // The toolbar's cancel asks the same question, and the positive button ends the activity.
        bar(R.id.imgv_cancel).performClick();
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_alert_positive).performClick();
        idle(500);
        assertTrue(activity.isFinishing());

        // A fresh editor with no edits finishes on the first Back without a dialog.
        open(400, 600);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveReplaysEditsOnFullSizePhoto() throws Exception {
        open(400, 600);
        int h = shown().getHeight();
        edit(true);
        int edited = shown().getHeight();
        // Drains every intent started so far, so the next one read is the one Save starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        bar(R.id.imgv_save).performClick();
        // Save ends by finishing the editor, so waiting for that waits for the whole save.
        await(activity::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Applying..." dismissed
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getData().getPath());
        // The file lands in a fixed folder on external storage, and the bounds-only decode below
        // shows it really is PNG data.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Body Tune"), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        BitmapFactory.Options png = new BitmapFactory.Options();
        png.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), png);
        assertEquals("image/png", png.outMimeType);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(400, saved.getWidth());
        // The preview's growth is scaled to the full photo. For example, a preview 900 tall that
        // grows to 990 gives 600 + 90 * 600 / 900 = 660, within 3 px.
        assertEquals(600 + (edited - h) * 600.0 / h, saved.getHeight(), 3);
        int bottom = saved.getHeight() - 2;
        assertColor(Color.RED, saved.getPixel(2, 2));
        // These sample just above and just below the original quarter boundary at y = 300, and
        // then the bottom row.
        assertColor(Color.GREEN, saved.getPixel(397, 295));
        assertColor(Color.BLUE, saved.getPixel(2, 310));
        assertColor(Color.YELLOW, saved.getPixel(397, bottom));
        assertColor(Color.BLUE, saved.getPixel(2, bottom));
    }

    @Test
    public void stackRules() throws Exception {
        open(400, 600);
        int h = shown().getHeight();
        edit(false); // Back from the tool, without Done, records nothing
        counts(0, 0);
        assertEquals(h, shown().getHeight());
        edit(true);
        int first = shown().getHeight();
        edit(true);
        counts(2, 0);
        assertTrue(shown().getHeight() > first);
        bar(R.id.imgv_undo).performClick();
        counts(1, 1);
        assertEquals(first, shown().getHeight());
        bar(R.id.imgv_undo).performClick();
        bar(R.id.imgv_undo).performClick(); // nothing left to undo
        counts(0, 2);
        assertEquals(h, shown().getHeight());
        bar(R.id.imgv_redo).performClick();
        counts(1, 1);
        assertEquals(first, shown().getHeight());
        edit(true); // a new edit drops the redo stack
        counts(2, 0);
        // With the redo stack already empty, redo changes nothing.
        bar(R.id.imgv_redo).performClick();
        counts(2, 0);
    }

    @Test
    public void failedSaveClosesTheDialogAndSaveWorksAgain() throws Exception {
        open(400, 600);
        edit(true);
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        File folder = new File(Environment.getExternalStorageDirectory(), "Body Tune");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // the app's folder on storage cannot take the file
        bar(R.id.imgv_save).performClick();
        // After the failed write, the dialog is dismissed while the activity stays open and starts
        // nothing.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the blocking file gone, the same Save button works again, and the full 400 px width
        // is written.
        assertTrue(folder.delete());
        bar(R.id.imgv_save).performClick();
        await(activity::isFinishing);
        File saved = new File(shadowOf(activity).getNextStartedActivity().getData().getPath());
        assertEquals(folder, saved.getParentFile());
        assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void aPhotoThatDoesNotDecodeStillEndsTheLoading() throws Exception {
        // This file is never written, so decoding fails.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("filePath", missing.getPath());
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.start().postCreate(null).resume().visible();
        // The loading dialog must still be dismissed even though no bitmap ever appears.
        await(() -> !loading.isShowing());
    }
}
