/*
 * Robolectric tests that drive the editor's vertical and horizontal stretch tools and their
 * first-time guides through the real UI, on a 200 x 300 photo of four coloured quarters. open()
 * writes the photo, starts EditActivity with it and polls until the preview bitmap is loaded. The
 * other helpers then click views, move seek bars through their registered listener, and read the
 * open tool's visible drag handles in on-screen order. Every helper reads the activity field,
 * which open() sets, so each test must call open() first. idle() only advances the main looper's
 * clock, so real Thread.sleep calls are added wherever the editor measures wall-clock time between
 * Back presses.
 */
package slim.face.body.tune;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import slim.face.body.tune.activity.EditActivity;
import slim.face.body.tune.filter.PreviewImageView;
import slim.face.body.tune.guide.StretchHGuide;
import slim.face.body.tune.guide.StretchVGuide;
import slim.face.body.tune.stretch.TuneFragment;
import slim.face.body.tune.view.DragHandleLayout;
import slim.face.body.tune.view.FaceResizeLayout;
import slim.face.body.tune.view.FilterImageContainer;

/** Stretch V and Stretch H in the editor, and their first-time guides. */
@RunWith(RobolectricTestRunner.class)
public class StretchToolsTest {
    /**
     * Set by open(). Every helper below dereferences it, so calling any of them before open()
     * throws NullPointerException.
     */
    private EditActivity activity;

    private void idle(int ms) {
        // Advances Robolectric's paused main-looper clock by ms and runs each task that falls due.
        // No real time passes, so timers based on the wall clock do not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The editor on a 200 x 300 quarters photo, loaded. */
    private PreviewImageView open() throws Exception {
        // The cache file p.png is overwritten on each call, so every test starts from the same 200
        // x 300 pixels.
        File photo = TestPhotos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 200, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("filePath", photo.getPath());
        // setup() runs create, start, postCreate and resume. visible() attaches the window so that
        // layout assigns real sizes and positions, which the handle-position asserts depend on.
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        PreviewImageView image = ((FilterImageContainer) activity.findViewById(R.id.container_filter_image)).getImageView();
        // The bitmap appears only after real time passes, so the loop pairs 50 ms of looper time
        // with 10 ms of real sleep. It makes at most 200 rounds, then leaves the assert below to
        // report a photo that never loaded.
        for (int i = 0; i < 200 && image.getImageBitmap() == null; i++) {
            idle(50);
            Thread.sleep(10);
        }
        // Runs tasks posted after the bitmap arrived before the caller starts measuring views.
        idle(500);
        assertNotNull(image.getImageBitmap());
        return image;
    }

    private void click(int id) {
        View v = activity.findViewById(id);
        (v != null ? v : activity.getSupportActionBar().getCustomView().findViewById(id)).performClick();
        // Two seconds of looper time let the click's posted work settle before the next assert.
        idle(2000);
    }

    private String text(int id) {
        View v = activity.findViewById(id);
        // Uses the same content-then-action-bar lookup as click(), so one helper reads both tool
        // labels and title-bar text.
        return ((TextView) (v != null ? v : activity.getSupportActionBar().getCustomView().findViewById(id))).getText().toString();
    }

    /** Device Back, then a real pause: the editor ignores a second Back within 400 ms of wall time. */
    private void back() throws InterruptedException {
        activity.onBackPressed();
        idle(1000);
        // idle() does not advance the wall clock, so this 420 ms real sleep is what clears the 400
        // ms window before the next Back.
        Thread.sleep(420);
    }

    /** The tool's own Back button. */
    private void leave() throws InterruptedException {
        click(R.id.imgv_back);
        Thread.sleep(420);
        // Leaving the tool must empty frame_container, which hosts the open tool's view.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildCount());
    }

    /** The tool's seek bar moved as a finger does: start, progress, stop. */
    private void slide(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // The shadow returns the listener the tool registered, so the test can call the touch
        // callbacks directly.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        // setProgress is programmatic, so any progress callback it triggers arrives with fromUser
        // false. The start and stop calls around it are what frame it as a drag.
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        idle(1000);
    }

    /**
     * Presses the handle with ACTION_DOWN at (5, 5) in its own coordinates, reads the title bar
     * while it is held, then releases it with ACTION_UP.
     */
    private String titleWhileHeld(View handle) {
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 5, 5, 0));
        String title = text(R.id.tv_title);
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_UP, 5, 5, 0));
        return title;
    }

    private ViewGroup toolRoot() {
        // The tool's root view is the first child of frame_container. With no tool open this child
        // is null, and the cast still passes the null through.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildAt(0);
    }

    /** Visible handles of the open tool, in screen order. */
    private List<DragHandleLayout> handles() {
        List<DragHandleLayout> list = new ArrayList<>();
        for (int i = 0; i < toolRoot().getChildCount(); i++) {
            View v = toolRoot().getChildAt(i);
            // Hidden handles are skipped, which is why switching line sets changes the count from
            // 3 to 2.
            if (v instanceof DragHandleLayout && v.getVisibility() == View.VISIBLE) list.add((DragHandleLayout) v);
        }
        // Sorting by move position makes index 0 the topmost or leftmost line, whatever order the
        // layout added them in.
        list.sort(Comparator.comparingInt(DragHandleLayout::getMovePosition));
        return list;
    }

    /**
     * Each RGB channel must be within 15 of the expected value, and alpha is ignored. The failure
     * message gives the coordinates and the pixel in hex.
     */
    public static void assertColor(int expected, Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        assertTrue(x + "," + y + ": " + Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(expected)) < 16
                && Math.abs(Color.green(c) - Color.green(expected)) < 16 && Math.abs(Color.blue(c) - Color.blue(expected)) < 16);
    }

    /**
     * Samples two pixels in from each corner and expects red, green, blue and yellow, in QUARTERS
     * order. A stretch between inner lines should leave all four corners unchanged.
     */
    static void assertQuarters(Bitmap b) {
        int[] q = TestPhotos.QUARTERS;
        assertColor(q[0], b, 2, 2);
        assertColor(q[1], b, b.getWidth() - 3, 2);
        assertColor(q[2], b, 2, b.getHeight() - 3);
        assertColor(q[3], b, b.getWidth() - 3, b.getHeight() - 3);
    }

    /**
     * Done must close the tool, bring back the bottom toolbar and record exactly one undo step.
     * The shown bitmap must stay the same object the tool produced, so Done does not render it
     * again.
     */
    private void assertDoneGivesOneUndo(PreviewImageView image, Bitmap result) {
        click(R.id.imgv_done);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_toolbar).getVisibility());
        assertEquals("1", text(R.id.tv_undo));
        assertSame(result, image.getImageBitmap());
    }

    @Test
    public void stretchVLengthensTheBandsBetweenTheLines() throws Exception {
        PreviewImageView image = open();
        Bitmap photo = image.getImageBitmap();
        int h = photo.getHeight();
        click(R.id.imgv_stretch_v);
        // The photo's top in parent coordinates, including any translation the editor applied,
        // which the handle positions are compared against.
        int top = image.getTop() + (int) image.getTranslationY();
        List<DragHandleLayout> lines = handles();
        String[] names = {"Shoulder", "Hip", "Ankle"};
        assertEquals(3, lines.size());
        for (int i = 0; i < 3; i++) {
            // The three lines sit at the quarter heights of the preview, within 2 px. For example,
            // with h = 300 they sit at top + 75, 150 and 225.
            assertEquals(top + h * (i + 1) / 4f, lines.get(i).getMovePosition(), 2);
            assertEquals(names[i], titleWhileHeld(lines.get(i)));
        }
        // The switch button trades the three body lines for a two-line Start/End pair, and a
        // second press restores all three.
        click(R.id.imgv_switch_lines);
        assertEquals(2, handles().size());
        assertEquals("Start", titleWhileHeld(handles().get(0)));
        assertEquals("End", titleWhileHeld(handles().get(1)));
        click(R.id.imgv_switch_lines);
        assertEquals(3, handles().size());

        // Expected height: the span from the first line to the last, divided by 10 and multiplied
        // by 0.5 (the 50 % shown), added to h. For example, a span of 150 adds 7.5, so h = 300
        // gives 307 after truncation.
        int taller = (int) (h + (lines.get(2).getMovePosition() - lines.get(0).getMovePosition()) / 10f * 0.5f);
        // Progress 60 must read as 50 %, as the next assert checks.
        slide(R.id.sb_stretch_v, 60);
        assertEquals("50%", text(R.id.tv_progreess));
        assertEquals(taller, image.getLayoutParams().height, 1);
        // Cancel must restore the preview height and keep the original bitmap object, which shows
        // the slide changed only the layout.
        click(R.id.imgv_cancel_task);
        assertEquals(h, image.getLayoutParams().height);
        assertSame(photo, image.getImageBitmap());

        slide(R.id.sb_stretch_v, 60);
        // Apply renders a new bitmap whose height matches the stretched preview and whose width is
        // unchanged.
        click(R.id.imgv_apply);
        Bitmap result = image.getImageBitmap();
        assertEquals(taller, result.getHeight(), 1);
        assertEquals(photo.getWidth(), result.getWidth());
        assertQuarters(result);
        assertDoneGivesOneUndo(image, result);
    }

    @Test
    public void stretchHNarrowsTheStripBetweenTheLines() throws Exception {
        PreviewImageView image = open();
        Bitmap photo = image.getImageBitmap();
        int w = photo.getWidth();
        click(R.id.imgv_stretch_h);
        List<DragHandleLayout> lines = handles();
        assertEquals(2, lines.size());
        // The two vertical lines start at one fifth and four fifths of the preview width. For
        // example, with w = 200 they sit at left + 40 and left + 160.
        assertEquals(image.getLeft() + w / 5f, lines.get(0).getMovePosition(), 2);
        assertEquals(image.getLeft() + w * 4 / 5f, lines.get(1).getMovePosition(), 2);
        View face = null;
        // Finds the face overlay among the tool's children. If there is none, face stays null and
        // the next line throws.
        for (int i = 0; i < toolRoot().getChildCount(); i++) {
            if (toolRoot().getChildAt(i) instanceof FaceResizeLayout) face = toolRoot().getChildAt(i);
        }
        assertEquals(View.VISIBLE, face.getVisibility());
        click(R.id.imgv_face_on_off);
        assertEquals(View.GONE, face.getVisibility());

        // Expected width: the strip between the lines, divided by 9 and multiplied by 0.5, taken
        // from w. For example, w = 200 with a 120 px strip loses about 6.67, giving 193.
        int narrower = (int) (w - (lines.get(1).getMovePosition() - lines.get(0).getMovePosition()) / 9f * 0.5f);
        slide(R.id.sb_stretch_h, 60);
        assertEquals("50%", text(R.id.tv_progreess));
        assertEquals(narrower, image.getLayoutParams().width, 1);
        // Device Back during an unapplied slide reverts the width and keeps the original bitmap,
        // but leaves the tool open, as the toolRoot check confirms.
        back();
        assertEquals(w, image.getLayoutParams().width);
        assertSame(photo, image.getImageBitmap());
        assertNotNull(toolRoot());

        slide(R.id.sb_stretch_h, 60);
        click(R.id.imgv_apply);
        Bitmap result = image.getImageBitmap();
        assertEquals(narrower, result.getWidth(), 1);
        assertEquals(photo.getHeight(), result.getHeight());
        assertQuarters(result);
        // The face toggle still works after apply and brings the overlay back.
        click(R.id.imgv_face_on_off);
        assertEquals(View.VISIBLE, face.getVisibility());
        assertDoneGivesOneUndo(image, result);
    }

    @Test
    public void guidesShowOnTheFirstOpeningOnly() throws Exception {
        open();
        click(R.id.imgv_stretch_v);
        List<DragHandleLayout> lines = handles();
        // Opening a tool for the first time starts its guide activity. getNextStartedActivity pops
        // that intent, so a later call only sees newer starts.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(StretchVGuide.class.getName(), guide.getComponent().getClassName());
        // The test treats index 1 of each position array as the vertical coordinate and index 0 as
        // the horizontal one.
        int[] shoulder = guide.getIntArrayExtra("pos_shoulder"), hip = guide.getIntArrayExtra("pos_hip"),
                ankle = guide.getIntArrayExtra("pos_ankle");
        // The guide's marks must be spaced as the handles are, within 1 px. The shoulder and ankle
        // marks share one x.
        assertEquals(lines.get(1).getMovePosition() - lines.get(0).getMovePosition(), hip[1] - shoulder[1], 1);
        assertEquals(lines.get(2).getMovePosition() - lines.get(1).getMovePosition(), ankle[1] - hip[1], 1);
        assertEquals(shoulder[0], ankle[0]);
        // Builds the guide from the intent the editor sent, so it is fed exactly what the editor
        // passed.
        StretchVGuide shown = Robolectric.buildActivity(StretchVGuide.class, guide).setup().get();
        ViewGroup marks = shown.findViewById(R.id.fl_guide_stretch_v);
        // The guide frame holds one mark per body line plus one other child.
        assertEquals(1 + 3, marks.getChildCount());
        // A tap anywhere on the frame closes the guide.
        marks.performClick();
        assertTrue(shown.isFinishing());
        leave();

        click(R.id.imgv_stretch_h);
        lines = handles();
        guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(StretchHGuide.class.getName(), guide.getComponent().getClassName());
        assertNotNull(guide.getIntArrayExtra("pos_head"));
        assertEquals(lines.get(1).getMovePosition() - lines.get(0).getMovePosition(),
                guide.getIntArrayExtra("pos_right")[0] - guide.getIntArrayExtra("pos_left")[0], 1);
        leave();

        // The first-opening state persists for the rest of the test, so reopening either tool
        // starts no activity.
        click(R.id.imgv_stretch_v);
        assertNull(shadowOf(activity).getNextStartedActivity());
        leave();
        click(R.id.imgv_stretch_h);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void doneDuringAStretchAppliesItAndEndsTheEdit() throws Exception {
        PreviewImageView image = open();
        // Each row lists the tool's button, its seek bar, and a control that only that tool shows.
        int[][] tools = {{R.id.imgv_stretch_v, R.id.sb_stretch_v, R.id.imgv_switch_lines}, {R.id.imgv_stretch_h, R.id.sb_stretch_h, R.id.imgv_face_on_off}};
        for (int[] t : tools) {
            Bitmap before = image.getImageBitmap();
            click(t[0]);
            // Stretch H first hides its face overlay, so the final visibility check also shows the
            // overlay toggle survives Done.
            if (t[2] == R.id.imgv_face_on_off) click(t[2]);
            slide(t[1], 60);
            // Done with an unapplied slide applies it, producing a new bitmap, but the tool stays
            // open with apply and cancel hidden. The second Done then leaves the tool.
            click(R.id.imgv_done);
            assertNotSame(before, image.getImageBitmap());
            assertEquals(View.VISIBLE, activity.findViewById(t[2]).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_progreess).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgv_apply).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgv_cancel_task).getVisibility());
            click(R.id.imgv_done);
            // A real pause so the next tool's clicks fall outside the editor's wall-clock window.
            Thread.sleep(420);
        }
        // Each tool's Done recorded one undo step, so the count is two.
        assertEquals("2", text(R.id.tv_undo));
    }

    @Test
    public void backAfterTheToolReleasedItsHistoryStillLeaves() throws Exception {
        open();
        for (int id : new int[] {R.id.imgv_stretch_v, R.id.imgv_stretch_h}) {
            click(id);
            TuneFragment tool = (TuneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // consumeBack returns true and drops the tool's filter processor, yet the tool's own
            // Back button still closes it.
            assertTrue(tool.consumeBack());
            assertNull(tool.getFilterProcessor());
            leave();
        }
    }
}
