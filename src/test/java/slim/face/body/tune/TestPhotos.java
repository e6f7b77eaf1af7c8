/*
 * Creates the shared test photo: an ARGB_8888 bitmap split into four solid quarters, which can
 * also be written to disk as a lossless PNG. Tests load this photo and check corner colours after
 * edits.
 */
package slim.face.body.tune;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photos made for the tests: four coloured quarters, red, green, blue and yellow. */
public final class TestPhotos {
    /**
     * Order is top-left, top-right, bottom-left, bottom-right, matching the i % 2 and i / 2 layout
     * below.
     */
    public static final int[] QUARTERS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private TestPhotos() {
    }

    public static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUARTERS[i]);
            int left = (i % 2) * width / 2;
            int top = (i / 2) * height / 2;
            // For example, with 200 x 300, i = 3 fills x 100–200 and y 150–300.
            canvas.drawRect(left, top, left + width / 2f, top + height / 2f, paint);
        }
        return bitmap;
    }

    /** Writes a quarters photo as PNG (lossless) and returns the file. */
    public static File write(File file, int width, int height) throws IOException {
        // Creates the parent folders, such as the cache folder or an app folder on external
        // storage. The result is ignored, so an existing folder is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            quarters(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
