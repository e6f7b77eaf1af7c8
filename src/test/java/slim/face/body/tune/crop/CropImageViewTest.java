/*
 * Checks where CropImageView places its crop window on bitmaps of four coloured quarters, for free
 * and fixed ratios, for windows given from outside and after rotations. The window is always a
 * centred fit unless one is set, and rotating turns the bitmap and lays the window again for the
 * new shape.
 */
package slim.face.body.tune.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import slim.face.body.tune.TestPhotos;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh view.
     */
    private final CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());

    @Test
    public void cropWindowIsLargestCentredWindowOfTheRatio() {
        view.setImageBitmap(TestPhotos.quarters(400, 300));
        assertEquals(new Rect(0, 0, 400, 300), view.getCropRect());
        view.setFixedAspectRatio(true);
        view.setAspectRatio(40, 60);
        // 40:60 is 2:3, so on 400 x 300 the height limits: 300 high gives 200 wide, and centring
        // puts it at (400 - 200) / 2 = 100.
        assertEquals(new Rect(100, 0, 300, 300), view.getCropRect());
        // A bitmap of the same size keeps the window, another size lays it anew.
        view.setImageBitmap(TestPhotos.quarters(400, 300));
        assertEquals(new Rect(100, 0, 300, 300), view.getCropRect());
        view.setImageBitmap(TestPhotos.quarters(300, 600));
        // On 300 x 600 the width limits: 300 wide gives 450 high, and centring gives a top of (600
        // - 450) / 2 = 75.
        assertEquals(new Rect(0, 75, 300, 525), view.getCropRect());
        // A given window is cut to the bitmap; one wholly outside gives the default.
        view.setCropRect(new Rect(-50, 100, 200, 1000));
        // Clipping to 300 x 600 turns (-50, 100, 200, 1000) into (0, 100, 200, 600); the cut
        // window is 200 x 500 and no longer keeps 2:3.
        assertEquals(new Rect(0, 100, 200, 600), view.getCropRect());
        view.setCropRect(new Rect(400, 0, 500, 100));
        assertEquals(new Rect(0, 75, 300, 525), view.getCropRect());
        view.setFixedAspectRatio(false);
        // Freeing the ratio lays the window over the whole 300 x 600 bitmap again.
        assertEquals(new Rect(0, 0, 300, 600), view.getCropRect());
    }

    @Test
    public void rotationTurnsTheBitmapAndCountsDegrees() {
        view.setImageBitmap(TestPhotos.quarters(400, 300));
        view.setFixedAspectRatio(true);
        view.setAspectRatio(160, 90);
        // Minus 90 degrees is kept as 270, and the 400 x 300 bitmap becomes 300 x 400.
        view.rotateImage(-90);
        Bitmap turned = view.getImageBitmap();
        assertEquals(270, view.getRotatedDegrees());
        assertEquals(300 + "x" + 400, turned.getWidth() + "x" + turned.getHeight());
        assertEquals(TestPhotos.QUARTERS[1], turned.getPixel(75, 100)); // green: top-right turned to top-left
        // The 16:9 window on 300 x 400 is 168.75 high with a top of 115.625; both edges are
        // truncated to 115 and 284.
        assertEquals(new Rect(0, 115, 300, 284), view.getCropRect());
        // 270 + 450 = 720, which counts as 0 degrees.
        view.rotateImage(450);
        assertEquals(0, view.getRotatedDegrees());
        view.setRotatedDegrees(180);
        assertEquals(180, view.getRotatedDegrees());
        assertEquals(TestPhotos.QUARTERS[3], view.getImageBitmap().getPixel(100, 75)); // yellow now top-left
        // Turned to 180 the bitmap is 400 x 300 again; the 16:9 window is 225 high with a top of
        // 37.5, truncated to 37 and 262.
        assertEquals(new Rect(0, 37, 400, 262), view.getCropRect());
    }
}
