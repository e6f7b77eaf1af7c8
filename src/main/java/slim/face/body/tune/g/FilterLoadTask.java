/*
 * Builds the thumbnails for one filter category. doInBackground decodes a small copy of the photo
 * and applies each filter of the category to it. onPostExecute runs on the main thread: it files
 * each filter in the shared map under its id as a string, marks the category expanded and asks the
 * activity to refresh it.
 */
package slim.face.body.tune.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import slim.face.body.tune.activity.FilterActivity;
import slim.face.body.tune.model.FilterCategory;
import slim.face.body.tune.model.FilterItem;

/**
 * Makes the thumbnails of a category's filters from a small copy of the photo off the main
 * thread, then marks the category expanded and hands it back to the activity.
 */
public class FilterLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Lower bound for the longer side of the decoded copy; the sample size is chosen against it.
     */
    private static final int THUMBNAIL_SIZE = 160;

    private Context context;
    private FilterActivity activity;
    private Uri imageUri;
    private FilterCategory category;
    private LinkedHashMap<String, FilterItem> filterMap;

    public FilterLoadTask(Context context, FilterActivity activity, Uri imageUri, FilterCategory category,
                          LinkedHashMap<String, FilterItem> filterMap) {
        this.context = context;
        this.activity = activity;
        this.imageUri = imageUri;
        this.category = category;
        this.filterMap = filterMap;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Bitmap photo = decodeSmall();
            for (FilterItem item : category.getFilters()) {
                item.setThumbnail(item.apply(photo));
            }
            // Frees the sample copy after the loop, once every filter has been applied to it.
            photo.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        for (FilterItem item : category.getFilters()) {
            // A second item with the same id replaces the first and keeps the first one's place in
            // the LinkedHashMap.
            filterMap.put(String.valueOf(item.getId()), item);
        }
        category.setExpanded(true);
        activity.refreshFilters(category);
    }

    // Decodes the photo halved as often as it stays at least THUMBNAIL_SIZE on its longer side.
    private Bitmap decodeSmall() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight. The stream is opened
        // again for the real decode because the first pass has already read it.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles while the next halving still leaves at least 160 pixels. A long side of 1000
        // gives 2 (500), then 4 (250), then stops because 125 < 160, so the copy is about 250
        // pixels long.
        while (longSide / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(imageUri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
