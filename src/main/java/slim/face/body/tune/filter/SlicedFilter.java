package slim.face.body.tune.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

import slim.face.body.tune.util.ImageUtils;

/**
 * Filter that splits the image into horizontal slices and stretches
 * some of them vertically.
 */
public class SlicedFilter extends ImageFilter {

    private ArrayList<Slice> slices;
    private float[] ratios;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float range;
    private float scale = 0f;

    public SlicedFilter(Context context) {
        super(context);
    }

    /**
     * Three ratios give two stretched slices that share the range.
     */
    private boolean isThreeSlice() {
        return ratios.length == 3;
    }

    @Override
    public void setListener(Context context, OnBitmapReadyListener listener) {
        super.setListener(context, listener);

        // The output scale is used for the out of memory problem
        final int width = getWidth(), height = getScaledHeight();
        long mem = ImageUtils.getMemoryBudget(context);

        if (width * height > mem) {
            setOutputScale((float) mem / (width * height));
        }

        // The bitmap that will be given to the listener
        // is initialized after determining the size that can fit in memory
        final Bitmap toPaint = Bitmap.createBitmap(
                (int) (width * getOutputScale()), (int) (height * getOutputScale()), Bitmap.Config.ARGB_8888);

        // Slices must be drawn before recycle(), since drawing reads the source bitmap.
        drawSlices(new Canvas(toPaint));

        // Free up some memory
        recycle();

        if (this.listener != null) {
            this.listener.onBitmapReady(toPaint);
        }
    }

    /**
     * Sets the source bitmap and splits it into slices.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {

        // Set the source bitmap and bitmap size
        super.setBitmap(bitmap);

        // Ratios must be set before this is called.
        slices = new ArrayList<Slice>();

        final int count = ratios.length;
        final int height = size[1];

        // Pixel distance between the first and last cut. Height 1000 with ratios {0.2, 0.5, 0.8}
        // gives 600.
        if (count > 1)
            range = (height * (ratios[count - 1])) - (height * (ratios[0]));

        int lastY = 0;

        // Zero ratios are skipped. Each slice runs from the previous cut to height × ratio, and a
        // tail slice is added when the last ratio is not 1. {0.2, 0.5, 0.8} on 1000 gives 0–200,
        // 200–500, 500–800 and 800–1000.
        for (int i = 0; i < count; i++) {

            final float ratio = ratios[i];

            if (ratio == 0)
                continue;

            Slice slice = new Slice();
            slice.getBounds().left = 0;
            slice.getBounds().right = size[0];
            slice.getBounds().top = lastY;
            slice.getBounds().bottom = (int) (height * ratio);
            lastY = slice.getBounds().bottom;

            slices.add(slice);

            // Add the rest of the image as a last slice
            if (i == count - 1 && ratio != 1f) {
                slice = new Slice();
                slice.getBounds().left = 0;
                slice.getBounds().right = size[0];
                slice.getBounds().top = lastY;
                slice.getBounds().bottom = height;
                slices.add(slice);
            }
        }

        // A leading zero ratio makes no head slice, so stretched slices start at index 0;
        // otherwise they start at 1.
        final int offset = ratios[0] == 0 ? 0 : 1;
        final int end = isThreeSlice() ? 2 : 1;

        for (int i = offset; i < offset + end; i++) {
            final Slice slice = slices.get(i);

            if (end == 1) {
                slice.setRatioAndType(1f, 0);
            } else {

                if (i - offset == 0)
                    slice.setRatioAndType(0.12f, 1);
                else
                    slice.setRatioAndType(0.88f, 2);
            }
        }

    }

    /**
     * This method actually draws on the preview bitmap.
     *
     * @param canvas The preview canvas
     */
    public void drawSlices(final Canvas canvas) {

        final int slicesCount = slices.size();

        // Total range used for shifting
        final float range = getOffset();

        int lastY = 0;
        int dY = 0;

        // Draws the bitmap slice by slice
        for (int i = 0; i < slicesCount; i++) {

            // Current slice ratio
            final float ratio = slices.get(i).getRatio();
            final int type = slices.get(i).getType();
            final Rect sourceR = slices.get(i).getBounds();

            // This is the Rect that holds the shifted slice
            // on preview canvas
            final Rect destR = new Rect();
            destR.set(sourceR);
            destR.top = lastY;
            // Each slice starts at the previous one's bottom, so stretching one pushes the
            // following slices down.
            destR.bottom = destR.top + (sourceR.bottom - sourceR.top);

            // Stretch the slice by its share of the range
            if (ratio != 0) {
                switch (type) {
                    case 1:
                        // Remember the remaining part of the range for the type 2 slice
                        dY = (int) (range - (range * ratio));
                        destR.bottom = (int) (destR.top + (sourceR.bottom - sourceR.top)
                                + (range * ratio));
                        break;
                    case 2:
                        destR.bottom = destR.top + (sourceR.bottom - sourceR.top) + dY;
                        break;
                    default:
                        destR.bottom = (int) (destR.top + (sourceR.bottom - sourceR.top)
                                + (range * ratio));
                }
            }

            lastY = destR.bottom;

            // Finally, draw slice on canvas
            // The output scale is used due to out of memory problem
            canvas.drawBitmap(getBitmap(), sourceR, ImageUtils.scaleRect(destR, getOutputScale()), paint);
        }

    }

    /**
     * Sets the ratios that split the image vertically into slices.
     *
     * @param ratios The slice ratios.
     */
    public void setRatios(float[] ratios) {
        this.ratios = ratios;
    }

    /**
     * Class used to group bitmap slices that use the
     * same shifting values.
     */
    private class Slice {

        private float ratio = 0f;
        private Rect bounds;
        private int type = 0;

        /**
         * Returns the Rect that holds the location of
         * this slice on the bitmap.
         *
         * @return The slice Rect
         */
        public Rect getBounds() {
            if (bounds == null) {
                bounds = new Rect();
            }
            return bounds;
        }

        /**
         * Sets the ratio and the effect type of this slice.
         */
        public void setRatioAndType(float ratio, int type) {
            this.ratio = ratio;
            this.type = type;
        }

        /**
         * Returns a new slice with the same bounds.
         * @return The copy
         */
        public Slice copy() {
            final Slice ret = new Slice();
            ret.getBounds().set(getBounds());
            return ret;
        }

        /**
         * Returns effects' ratio.
         *
         * @return The ratio
         */
        public float getRatio() {
            return ratio;
        }

        /**
         * Returns a new slice with the same bounds.
         */
        @Override
        public Object clone() {
            return copy();
        }

        /**
         * Returns the effect type for this slice.
         */
        public int getType() {
            return type;
        }
    }

    /**
     * A negative scale is doubled, so shrinking moves twice as fast as growing: −0.5 becomes −1.0.
     */
    public void setScale(float scale) {
        this.scale = scale;
        if (this.scale < 0) {
            this.scale *= 2;
        }
    }

    public float getOffset() {
        return (getRange() / 10) * scale;
    }

    /**
     * The original height plus the stretch offset.
     */
    public int getScaledHeight() {
        return (int) (getOffset() + size[1]);
    }

    public float getRange() {
        return range;
    }
}
