package slim.face.body.tune.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a photo fitted to the view with the crop window over it. The window is kept in bitmap
 * coordinates: the whole photo while the ratio is free, else the largest centred window of the
 * aspect ratio. Loading and saving run off the main thread and report back on it.
 */
public class CropImageView extends View {

    public enum CropGuidelines {
        ON_TOUCH
    }

    /**
     * NONE saves the crop at its own size.
     */
    public enum RequestSizeOptions {
        NONE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        protected final Uri originalUri;
        protected final Uri uri;
        protected final Exception error;
        protected final float[] cropPoints;
        protected final Rect cropRect;
        protected final int rotation;
        protected final int sampleSize;

        CropResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect, int rotation,
                   int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Rect mCropRect = new Rect();
    private final RectF mImageRect = new RectF();
    private final RectF mWindowRect = new RectF();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mBitmap;
    private int mDegrees;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;
    private OnCropImageCompleteListener mOnCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0xAA000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        mOnCropImageCompleteListener = listener;
    }

    /**
     * Decodes the Uri on a background thread; on success the photo is shown unrotated with the
     * default window. Either way the listener hears of it on the main thread.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap == null) {
                        throw new IOException("Cannot decode image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap loaded = bitmap;
                final Exception loadError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            mDegrees = 0;
                            setImageBitmap(loaded);
                            resetCropRect();
                        }
                        if (mOnSetImageUriCompleteListener != null) {
                            mOnSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, loadError);
                        }
                    }
                });
            }
        }).start();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * A bitmap of the same size keeps the crop window; any other size resets it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        boolean sameSize = mBitmap != null && bitmap != null && mBitmap.getWidth() == bitmap.getWidth()
                && mBitmap.getHeight() == bitmap.getHeight();
        mBitmap = bitmap;
        if (!sameSize) {
            resetCropRect();
        }
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    /**
     * Only the proportion counts: 160:90 is 16:9.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        resetCropRect();
    }

    /**
     * Turns the bitmap by the degrees (positive is clockwise) and counts them; the window is
     * laid anew for the turned photo.
     */
    public void rotateImage(int degrees) {
        if (mBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }
        mDegrees = ((mDegrees + degrees) % 360 + 360) % 360;
        resetCropRect();
    }

    public int getRotatedDegrees() {
        return mDegrees;
    }

    /**
     * Turns the photo so that its counted rotation becomes the given degrees.
     */
    public void setRotatedDegrees(int degrees) {
        if (degrees != mDegrees) {
            rotateImage(degrees - mDegrees);
        }
    }

    /**
     * The crop window in bitmap pixels; empty without a bitmap.
     */
    public Rect getCropRect() {
        return new Rect(mCropRect);
    }

    /**
     * Sets the window to the rect cut to the bitmap; one outside the bitmap gives the default.
     */
    public void setCropRect(Rect rect) {
        mCropRect.set(rect);
        if (mBitmap == null || !mCropRect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            resetCropRect();
        }
        invalidate();
    }

    /**
     * The window's corners in bitmap pixels: left-top, right-top, right-bottom, left-bottom.
     */
    public float[] getCropPoints() {
        return new float[]{mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.top,
                mCropRect.right, mCropRect.bottom, mCropRect.left, mCropRect.bottom};
    }

    /**
     * Writes the window's pixels in the format and quality to the Uri (a temp file in the cache
     * when it is null or Uri.EMPTY) off the main thread, then reports a CropResult with that Uri
     * on the main thread. With RequestSizeOptions.NONE the request width and height are unused.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
                                      final int saveCompressQuality, int reqWidth, int reqHeight,
                                      RequestSizeOptions options) {
        final Bitmap bitmap = mBitmap;
        final Rect rect = getCropRect();
        final float[] points = getCropPoints();
        final int degrees = mDegrees;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = saveUri;
                Exception error = null;
                try {
                    if (uri == null || Uri.EMPTY.equals(uri)) {
                        String ext = saveCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg"
                                : saveCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                        uri = Uri.fromFile(File.createTempFile("cropped", ext, getContext().getCacheDir()));
                    }
                    Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                    OutputStream out = getContext().getContentResolver().openOutputStream(uri);
                    try {
                        cropped.compress(saveCompressFormat, saveCompressQuality, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(null, uri, error, points, rect, degrees, 1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnCropImageCompleteListener != null) {
                            mOnCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    private void resetCropRect() {
        if (mBitmap == null) {
            mCropRect.setEmpty();
        } else {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            if (mFixAspectRatio) {
                cropHeight = Math.round((float) width * mAspectRatioY / mAspectRatioX);
                if (cropHeight > height) {
                    cropHeight = height;
                    cropWidth = Math.round((float) height * mAspectRatioX / mAspectRatioY);
                }
            }
            int left = (width - cropWidth) / 2;
            int top = (height - cropHeight) / 2;
            mCropRect.set(left, top, left + cropWidth, top + cropHeight);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float left = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float top = (getHeight() - mBitmap.getHeight() * scale) / 2;
        mImageRect.set(left, top, left + mBitmap.getWidth() * scale, top + mBitmap.getHeight() * scale);
        mWindowRect.set(left + mCropRect.left * scale, top + mCropRect.top * scale,
                left + mCropRect.right * scale, top + mCropRect.bottom * scale);
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mWindowRect.top, mDimPaint);
        canvas.drawRect(mImageRect.left, mWindowRect.bottom, mImageRect.right, mImageRect.bottom, mDimPaint);
        canvas.drawRect(mImageRect.left, mWindowRect.top, mWindowRect.left, mWindowRect.bottom, mDimPaint);
        canvas.drawRect(mWindowRect.right, mWindowRect.top, mImageRect.right, mWindowRect.bottom, mDimPaint);
        canvas.drawRect(mWindowRect, mBorderPaint);
    }
}
