package slim.face.body.tune.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import slim.face.body.tune.g.OnAnimationChangeListener;
import slim.face.body.tune.model.FilterItem;

/**
 * FilterActivity's preview: the photo through the chosen filter, scaled to the view. Drawn on its
 * own into a fresh canvas (FilterActivity saves by drawing it into one of the photo's full size),
 * the photo fills that canvas instead.
 */
public class CView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private Bitmap photo;
    private Bitmap filteredPhoto;
    private float rotation;
    private OnAnimationChangeListener listener;

    public CView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnimationChangeListener(OnAnimationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the part (left, top, width, height) of the bitmap turned by rotation degrees. The
     * sizes of the image and the view are the ones FilterActivity has laid out.
     */
    public void setupImage(Context context, int imageWidth, int viewWidth, int imageHeight, int viewHeight,
                           Bitmap bitmap, int left, int top, int width, int height, float rotation) {
        photo = bitmap;
        filteredPhoto = bitmap;
        srcRect.set(left, top, left + width, top + height);
        this.rotation = rotation;
        requestLayout();
        invalidate();
    }

    /**
     * Draws the whole photo through the filter's colour matrix, shows it, then tells the listener.
     * Runs from the message queue, so a loading dialog shown just before gets drawn first.
     */
    public void setFilter(final FilterItem filterItem) {
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap old = filteredPhoto;
                filteredPhoto = filterItem.apply(photo);
                if (old != photo) {
                    old.recycle();
                }
                invalidate();
                if (listener != null) {
                    listener.onLoadingCancelled();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (filteredPhoto == null) {
            return;
        }
        if (canvas.getSaveCount() == 1) {
            dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        } else {
            dstRect.set(0, 0, getWidth(), getHeight());
        }
        canvas.save();
        canvas.rotate(rotation, dstRect.exactCenterX(), dstRect.exactCenterY());
        canvas.drawBitmap(filteredPhoto, srcRect, dstRect, paint);
        canvas.restore();
    }
}
