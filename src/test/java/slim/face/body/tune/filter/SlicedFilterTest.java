package slim.face.body.tune.filter;

import static org.junit.Assert.assertEquals;
import static slim.face.body.tune.StretchToolsTest.assertColor;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import slim.face.body.tune.TestPhotos;

/** Stretch V's slices on a 100 x 400 quarters photo (red over blue on the left). */
@RunWith(RobolectricTestRunner.class)
public class SlicedFilterTest {
    private Bitmap[] out = new Bitmap[1];

    private float range;

    /** Renders the slices and returns the preview height the fragment lays out. */
    private int filter(float scale, float... ratios) {
        SlicedFilter f = new SlicedFilter(RuntimeEnvironment.getApplication());
        f.setRatios(ratios);
        f.setBitmap(TestPhotos.quarters(100, 400));
        f.setScale(scale);
        range = f.getRange();
        int height = f.getScaledHeight();
        f.setListener(RuntimeEnvironment.getApplication(), b -> out[0] = b);
        assertEquals(100, out[0].getWidth());
        assertEquals(height, out[0].getHeight());
        return height;
    }

    @Test
    public void threeLinesGiveTheHipBandTwelvePercentAndTheLegBandTheRest() {
        assertEquals(420, filter(1f, 0.25f, 0.5f, 0.75f));
        assertEquals(200, range, 0.01);
        assertColor(Color.RED, out[0], 2, 200);
        assertColor(Color.BLUE, out[0], 2, 204);
        assertColor(Color.BLUE, out[0], 2, 316);
        assertColor(Color.YELLOW, out[0], 97, 417);
    }

    @Test
    public void twoLinesStretchTheWholeBandBetweenThem() {
        assertEquals(410, filter(0.5f, 0.25f, 0.75f));
        assertColor(Color.RED, out[0], 2, 203);
        assertColor(Color.BLUE, out[0], 2, 207);
        // a line at the top edge makes the first band the stretched one
        assertEquals(420, filter(1f, 0f, 0.5f));
        assertColor(Color.RED, out[0], 2, 217);
        assertColor(Color.BLUE, out[0], 2, 223);
        // shrinking goes twice as fast: -50 % takes range/10
        assertEquals(380, filter(-0.5f, 0.25f, 0.75f));
        assertColor(Color.RED, out[0], 2, 185);
        assertColor(Color.BLUE, out[0], 2, 195);
    }
}
