/*
 * Holds one editing session: the bitmap before any filter goes to a cache file at construction,
 * applied filters collect in order, and saveLast can write one final result. getOriginal and
 * getLast decode those files again whenever their bitmaps are missing or recycled, so clearBitmaps
 * can free memory at any time. destroy also drops the filter list, after which getFilters returns
 * null and the other list methods fail.
 */
package slim.face.body.tune.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import slim.face.body.tune.util.ImageUtils;

public class FilterHistory {

    private ArrayList<ImageFilter> filters;
    private boolean finished;
    private int id = 0;
    private String originalPath;
    private Bitmap originalBitmap;
    private String lastPath;
    private Bitmap lastBitmap;
    /**
     * Shared by every instance, it gives each history its own id for the cache file names.
     */
    private static int counter = 0;

    public FilterHistory(Context context, Bitmap bitmap) {

        finished = false;
        id = counter++;
        originalPath = ImageUtils.cacheBitmap(context, "history",
                "filter_before_" + id, bitmap, 100).getAbsolutePath();

        filters = new ArrayList<>();

    }
    /**
     * Recycles every filter but the last; with zero or one filter nothing is recycled.
     */
    public void finish() {

        int size = filters.size();
        for(int i = 0; i < size-1; i++)
            filters.get(i).recycle();
        finished = true;

    }

    public void saveLast(Context context, Bitmap bitmap) {

        // Only the first call writes; later bitmaps are ignored.
        if(lastPath == null)
            lastPath = ImageUtils.cacheBitmap(context, "history",
                    "filter_last_" + id, bitmap, 100).getAbsolutePath();

    }
    public void addFilter(ImageFilter filter) {

        filters.add(filter);

    }
    public boolean isFinished() {

        return finished;

    }
    public int getFilterCount() {

        return filters.size();

    }
    public void clearBitmaps() {

        int size = filters.size();
        for(int i = 0; i < size; i++)
            filters.get(i).recycle();

        if(originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        if(lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
    }
    public void destroy() {

        clearBitmaps();
        filters = null;

    }
    public Bitmap getOriginal() {

        if(originalBitmap == null || originalBitmap.isRecycled())
            originalBitmap = BitmapFactory.decodeFile(originalPath);
        return originalBitmap;

    }
    public Bitmap getLast() {

        if(lastBitmap == null || lastBitmap.isRecycled())
            lastBitmap = BitmapFactory.decodeFile(lastPath);
        return lastBitmap;

    }
    public ArrayList<ImageFilter> getFilters() {

        return filters;

    }
}
