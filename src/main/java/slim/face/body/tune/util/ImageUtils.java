package slim.face.body.tune.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Pixels one ARGB_8888 bitmap may hold: an eighth of the heap limit, at 4 bytes a pixel, so
     * the several bitmaps alive during an edit fit together.
     */
    public static long getMemoryBudget(Context context) {
        return Runtime.getRuntime().maxMemory() / 4 / 8;
    }

    /**
     * Returns a new rect with every edge multiplied by scale.
     */
    public static Rect scaleRect(Rect rect, float scale) {
        return new Rect((int) (rect.left * scale), (int) (rect.top * scale),
                (int) (rect.right * scale), (int) (rect.bottom * scale));
    }

    /**
     * Decodes the photo at full size, halved only while it exceeds the memory budget.
     */
    public static Bitmap loadBitmapFromPath(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        long budget = getMemoryBudget(context);
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > budget) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the photo scaled to fit width x height with its aspect ratio kept (smaller than
     * the memory budget). The result is a new mutable ARGB_8888 bitmap.
     */
    public static Bitmap decodeScaledBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = Math.min((float) width / options.outWidth, (float) height / options.outHeight);
        long budget = getMemoryBudget(context);
        if (options.outWidth * scale * options.outHeight * scale > budget) {
            scale = (float) Math.sqrt((double) budget / ((long) options.outWidth * options.outHeight));
        }
        int w = Math.max(1, Math.round(options.outWidth * scale));
        int h = Math.max(1, Math.round(options.outHeight * scale));
        // Sub-sample while the decoded image stays at least the target size.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(decoded, null, new Rect(0, 0, w, h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        decoded.recycle();
        return result;
    }

    /**
     * Writes the bitmap as a PNG named name.png in the cache sub-folder dirName.
     */
    public static File cacheBitmap(Context context, String dirName, String name, Bitmap bitmap, int quality) {
        File dir = new File(context.getCacheDir(), dirName);
        dir.mkdirs();
        return writePng(new File(dir, name + ".png"), bitmap, quality);
    }

    /**
     * Writes the bitmap as a new PNG in the external folder folderName.
     */
    public static File saveBitmap(Context context, String folderName, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        dir.mkdirs();
        return writePng(new File(dir, folderName + "_" + System.currentTimeMillis() + ".png"), bitmap, 100);
    }

    private static File writePng(File file, Bitmap bitmap, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
