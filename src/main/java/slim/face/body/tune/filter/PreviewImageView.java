/*
 * Shows a photo sized to its own pixel dimensions and previews an ImageFilter over it. loadImage
 * decodes the file off the main thread. setScreenBitmap then makes the result the after-image, and
 * a copy is kept as the before-image. While a filter is set, onDraw draws that filter's live
 * preview. applyFilter asks the filter for the full result, which replaces the after-image when
 * delivered, and clears the filter so plain drawing resumes. Layout params are cast to FrameLayout
 * params, so the view must sit in a FrameLayout.
 */
package slim.face.body.tune.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.widget.FrameLayout;

import slim.face.body.tune.App;
import slim.face.body.tune.util.ImageUtils;
import slim.face.body.tune.view.AnimationCallbacks;

public class PreviewImageView extends AppCompatImageView {

    private ImageFilter filter;
    private Bitmap afterBitmap;
    private Bitmap beforeBitmap;

    public PreviewImageView(Context context) {
        super(context);
    }

    /**
     * The filter is detached right after setListener, so onDraw stops previewing it. The returned
     * filter may deliver its bitmap at once or later: CircleFilter can hand it over from its
     * render thread through a Handler.
     */
    public ImageFilter applyFilter() {

        ImageFilter f = filter;

        filter.setListener(getContext(), new ImageFilter.OnBitmapReadyListener() {
            @Override
            public void onBitmapReady(Bitmap b) {

                afterBitmap = b;

                // Sizes the view to the result's pixel dimensions.
                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) getLayoutParams();
                l.width = afterBitmap.getWidth();
                l.height = afterBitmap.getHeight();

                requestLayout();

                setImageBitmap(afterBitmap);
            }
        });

        filter = null;
        return f;
    }

    class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

        private final int width;
        private final int height;
        private final AnimationCallbacks.Callback callback;

        BitmapLoadTask(int width, int height, AnimationCallbacks.Callback callback) {

            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        /**
         * Runs on the background thread, and onPostExecute passes the result to onLoaded on the
         * main thread.
         */
        protected Bitmap decodeBitmap(String... params) {
            return ImageUtils.decodeScaledBitmap(App.getContext(), params[0], width, height);
        }

        protected void onLoaded(Bitmap bitmap) {
            setScreenBitmap(bitmap);

            // Keep an untouched copy for the before/after comparison
            beforeBitmap = bitmap == null ? null : Bitmap.createBitmap(bitmap);

            if (callback != null)
                callback.onComplete();
        }

        @Override
        protected Bitmap doInBackground(String... params) { return decodeBitmap(params); }

        @Override
        protected void onPostExecute(Bitmap result) { onLoaded(result); }
    }

    public void loadImage(String path, int width, int height, AnimationCallbacks.Callback callback) {

        BitmapLoadTask task = new BitmapLoadTask(width, height, callback);
        task.execute(path);
    }

    /**
     * Needs an after-image that has already been delivered. Dropping the filter makes onDraw draw
     * that image plainly.
     */
    public void showResult() {

        filter = null;

        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) getLayoutParams();
        l.width = afterBitmap.getWidth();
        l.height = afterBitmap.getHeight();

        requestLayout();

        setImageBitmap(afterBitmap);
    }

    public void recycleBitmaps() {

        if (afterBitmap != null) {
            afterBitmap.recycle();
            afterBitmap = null;
        }

        if (beforeBitmap != null) {
            beforeBitmap.recycle();
            beforeBitmap = null;
        }

    }

    public Bitmap getImageBitmap() {
        return afterBitmap;
    }

    /**
     * Without a filter, the plain image is drawn. A SlicedFilter replaces the image with its
     * stretched slices, while a CircleFilter draws its effect on top of the image. Any other
     * filter type draws nothing.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (filter == null) {
            super.onDraw(canvas);
            return;
        }

        if (filter instanceof SlicedFilter) {
            ((SlicedFilter) filter).drawSlices(canvas);
        }
        else if (filter instanceof DietFilter) {
            ((DietFilter) filter).draw(canvas);
        }
        else if (filter instanceof CircleFilter) {
            super.onDraw(canvas);
            ((CircleFilter) filter).drawEffect(canvas);
        }


    }

    /**
     * Mode 0 shows the before-image and any other value shows the after-image. The chosen bitmap
     * must not be null, because its size sets the layout.
     */
    public void setBeforeAfter(int mode) {

        Bitmap b = afterBitmap;

        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) getLayoutParams();

        switch (mode) {
            case 0:
                b = beforeBitmap;
                break;
            default:
                b = afterBitmap;
        }

        setImageBitmap(b);

        l.width = b.getWidth();
        l.height = b.getHeight();

        requestLayout();
    }

    public void setFilter(ImageFilter imageFilter) {
        this.filter = imageFilter;
    }

    /**
     * The new bitmap is shown before the old one is recycled, so the view never holds a recycled
     * bitmap. A null bitmap clears the after-image but leaves the layout size as it was. Missing
     * layout params are created here so that the casts in other methods succeed.
     */
    public void setScreenBitmap(Bitmap bitmap) {

        setImageBitmap(bitmap);

        if (afterBitmap != null) {
            afterBitmap.recycle();
            afterBitmap = null;
        }

        afterBitmap = bitmap;

        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) getLayoutParams();
        if (l == null) {
            l = new FrameLayout.LayoutParams(0, 0);
            setLayoutParams(l);
        }
        if (afterBitmap != null) {
            l.width = afterBitmap.getWidth();
            l.height = afterBitmap.getHeight();
            requestLayout();
        }

    }

}
