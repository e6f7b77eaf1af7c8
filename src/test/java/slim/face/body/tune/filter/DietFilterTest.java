/*
 * Tests DietFilter, which narrows or widens the vertical strip between two lines on a photo of
 * coloured quarters. With no face region the listener is handed the result inside setListener, so
 * the helper can check the output at once. With a face region, setting a bitmap starts a
 * FilterRenderThread, and the last two tests check that such threads end and that clearing the
 * region brings back the immediate result.
 */
package slim.face.body.tune.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static slim.face.body.tune.StretchToolsTest.assertColor;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import slim.face.body.tune.TestPhotos;

/** Stretch H's strip without a face on a 100 x 40 quarters photo (red left of green on top). */
@RunWith(RobolectricTestRunner.class)
public class DietFilterTest {
    /**
     * A one-element array lets the listener lambda store the bitmap it receives.
     */
    private Bitmap[] out = new Bitmap[1];

    /** Without a face the result is handed over at once. */
    private DietFilter filter(float amount, float... weights) {
        DietFilter f = new DietFilter(RuntimeEnvironment.getApplication());
        f.setStripWeights(weights);
        f.setBitmap(TestPhotos.quarters(100, 40));
        f.setAmount(amount);
        // Cleared first so a bitmap from an earlier call can't pass the checks below.
        out[0] = null;
        f.setListener(RuntimeEnvironment.getApplication(), b -> out[0] = b);
        assertEquals(f.getOutputWidth(), out[0].getWidth());
        assertEquals(40, out[0].getHeight());
        return f;
    }

    @Test
    public void theStripBetweenTheLinesNarrowsByANinthOfItsWidthPerUnit() {
        // Lines at 0.2 and 0.8 of 100 px enclose a 60 px strip; 0.5 removes 0.5 x 60 / 9, about
        // 3.3 px, leaving 96 px.
        DietFilter f = filter(0.5f, 0.2f, 0.8f);
        assertEquals(60, f.getTotalWidth(), 0.01);
        assertEquals(96, out[0].getWidth());
        // Red ends at x 50 in the source; after the strip loses about 3.3 px it ends near 46.7, so
        // x 46 is still red and x 50 is already green.
        assertColor(Color.RED, out[0], 19, 2);
        assertColor(Color.RED, out[0], 46, 2);
        assertColor(Color.GREEN, out[0], 50, 2);
        assertColor(Color.YELLOW, out[0], 94, 37);
    }

    @Test
    public void negativeAmountsWidenTwiceAsFastAndAnEdgeLineStretchesTheFirstStrip() {
        // -0.5 adds 2 x 0.5 x 60 / 9, about 6.7 px, giving 106, and the red-green edge moves to
        // about 53.3.
        filter(-0.5f, 0.2f, 0.8f);
        assertEquals(106, out[0].getWidth());
        assertColor(Color.RED, out[0], 51, 2);
        assertColor(Color.GREEN, out[0], 55, 2);
        // A line at 0 makes the first strip, 0 to 50, the one that changes: 0.9 x 50 / 9 = 5 px,
        // so the width is 95 and the edge moves to 45.
        DietFilter f = filter(0.9f, 0f, 0.5f);
        assertEquals(50, f.getTotalWidth(), 0.01);
        assertEquals(95, out[0].getWidth());
        assertColor(Color.RED, out[0], 43, 2);
        assertColor(Color.GREEN, out[0], 47, 2);
    }

    private DietFilter faced() {
        DietFilter f = new DietFilter(RuntimeEnvironment.getApplication());
        f.setStripWeights(new float[] {0.2f, 0.8f});
        // The face region is set before the bitmap, so setting the bitmap starts a face thread.
        f.setFaceRegion(0.5f, 0.5f, 0.1f);
        f.setBitmap(TestPhotos.quarters(100, 40));
        return f;
    }

    @Test
    public void aNewBitmapStopsTheEarlierFaceThread() throws InterruptedException {
        // A snapshot of the threads alive before the test, so that only threads this test started
        // are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DietFilter f = faced();
        // The second bitmap must stop the first thread and recycle the rest; any new
        // FilterRenderThread must end within 5 s.
        f.setBitmap(TestPhotos.quarters(100, 40));
        f.recycle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof DietFilter.FilterRenderThread && !before.contains(t)) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }

    @Test
    public void aClearedFaceRegionIsGoneAtTheNextBitmap() {
        DietFilter f = faced();
        // After the region is cleared, the next bitmap is handled as one with no face, so the
        // result arrives inside setListener.
        f.clearFaceRegion();
        f.setBitmap(TestPhotos.quarters(100, 40));
        out[0] = null;
        f.setListener(RuntimeEnvironment.getApplication(), b -> out[0] = b);
        assertNotNull("no face: at once", out[0]);
    }
}
