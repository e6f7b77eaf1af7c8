package slim.face.body.tune.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Base for filters. It holds a source bitmap and its size, plus the output scale that the filters
 * shrink their result by to fit the memory budget.
 */
public class ImageFilter {

    private Bitmap bitmap;

    /**
     * Holds {width, height}. It is null before setBitmap and after recycle, and getWidth and
     * getHeight throw then.
     */
    protected int[] size;

    private float outputScale = 1f;

    protected OnBitmapReadyListener listener;

    private Context context;

    public ImageFilter(Context context) {
        this.context = context;
    }

    public int getWidth() {
        return size[0];
    }

    public void setOutputScale(float outputScale) {
        this.outputScale = outputScale;
    }

    /**
     * context is unused here, while DietFilter reads it.
     */
    public void setListener(Context context, OnBitmapReadyListener listener) {

        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
        this.size = new int[]{this.bitmap.getWidth(), this.bitmap.getHeight()};

    }

    public int getHeight() {
        return size[1];
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void onRelease(){

    }

    /**
     * A second call skips the bitmap but runs onRelease again.
     */
    public void recycle(){

        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
            size = null;
        }
        // lets subclasses release their attached resources
        onRelease();
    }

    public float getOutputScale() {
        return outputScale;
    }

    public Context getContext() {
        return context;
    }

    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }
}
