package slim.face.body.tune.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import slim.face.body.tune.warp.JawWarp;
import slim.face.body.tune.util.ImageUtils;

/**
 * Filter that renders an effect inside a circular area of the image.
 * The effect is computed on a background thread.
 */
public class CircleFilter extends ImageFilter {

    private Bitmap resultBitmap;
    private Canvas resultCanvas;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RenderThread renderThread;
    private Bitmap outputBitmap;

    private Rect bounds;

    /**
     * Holds center x, center y and radius, each as a fraction of the image size.
     */
    private float[] circle;
    private float upDownScale;
    private float bigSmallScale;
    /**
     * Width and height of the crop after clipping it to the bitmap.
     */
    private int[] cropSize;

    public CircleFilter(Context context) {
        super(context);
    }

    /**
     * Stores the circle's center and size as fractions of the image size.
     *
     * @param x    center x as a fraction of the image width
     * @param y    center y as a fraction of the image height
     * @param size radius as a fraction of the image width
     */
    public void setCircle(float x, float y, float size) {
        circle = new float[]{x, y, size};
    }

    @Override
    public void setListener(Context context, OnBitmapReadyListener listener) {
        super.setListener(context, listener);

        // Each side is scaled by the budget ratio. For example, 4000×3000 is 12,000,000 pixels; a
        // 3,000,000 budget gives 0.25 and a 1000×750 output.
        final int width = getWidth(), height = getHeight();
        long mem = ImageUtils.getMemoryBudget(context);

        // Scale down when the image does not fit the memory budget
        if (width * height > mem) {
            setOutputScale((float) mem / (width * height));
        }

        final int newWidth = (int) (width * getOutputScale());
        final int newHeight = (int) (height * getOutputScale());

        outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        final Rect r = new Rect(0, 0, newWidth, newHeight);

        canvas.drawBitmap(getBitmap(), null, r, paint);

        drawEffect(canvas);

        // With a render thread running, the listener is called later from the handler, after the
        // final frame. Otherwise it is called right away.
        if (renderThread == null)
            listener.onBitmapReady(outputBitmap);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);

        // Without a circle, no crop or thread is made and bounds stays null. drawEffect then
        // relies on both scales being zero. A thread left from an earlier bitmap
        // is stopped first.
        onRelease();
        if (circle != null) {

            // Circle's radius
            final float radius = circle[2] * size[0];

            // Circle Center
            final float originX = (circle[0] * size[0]);
            final float originY = (circle[1] * size[1]);

            bounds = new Rect();
            bounds.left = (int) (originX - radius);
            bounds.right = (int) (originX + radius);
            bounds.top = (int) (originY - radius);
            bounds.bottom = (int) (originY + radius);

            int x = bounds.left;
            int y = bounds.top;
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;

            // Clip the square to the bitmap so createBitmap receives an in-range region.
            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }

            if (bitmap.getHeight() < y + height) {
                height = bitmap.getHeight() - y;
            }

            if (bitmap.getWidth() < x + width) {
                width = bitmap.getWidth() - x;
            }
            bounds.set(x, y, x + width, y + height);

            final Bitmap srcBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

            cropSize = new int[]{
                    srcBitmap.getWidth(),
                    srcBitmap.getHeight()
            };

            resultBitmap = Bitmap.createBitmap(cropSize[0], cropSize[1], Bitmap.Config.ARGB_8888);
            resultCanvas = new Canvas(resultBitmap);

            renderThread = new RenderThread(resultCanvas, srcBitmap);
            // As a daemon, this thread does not keep the process alive.
            renderThread.setDaemon(true);
            renderThread.startRender();
        }
    }

    public void drawEffect(Canvas canvas) {

        // Zero scales mean no effect, so nothing is drawn.
        if (bigSmallScale == 0f && upDownScale == 0f)
            return;

        Rect src, dst;
        src = new Rect(bounds);
        dst = ImageUtils.scaleRect(bounds, getOutputScale());

        // The rendered crop is drawn back over its clipped bounds, scaled like the output.
        if (resultBitmap != null) {
            src.top = 0;
            src.left = 0;
            src.bottom = resultBitmap.getHeight();
            src.right = resultBitmap.getWidth();
            canvas.drawBitmap(resultBitmap, src, dst, paint);
        }
    }

    public void setUpDownScale(float upDownScale) {
        this.upDownScale = upDownScale;
    }

    public void setBigSmallScale(float bigSmallScale) {
        this.bigSmallScale = bigSmallScale;
    }

    @Override
    public synchronized void onRelease() {

        // Stopping only clears the flag, so the thread ends at its next check of running. The
        // thread draws under the same lock, so the result is never recycled mid-frame.
        if (renderThread != null) {
            renderThread.stopRender();
            renderThread = null;
        }

        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
            resultCanvas = null;
        }
    }

    public void resumeRender() {
        if (renderThread != null) {
            renderThread.setSlowMode(false);
        }
    }

    public void pauseRender() {
        if (renderThread != null) {
            renderThread.setSlowMode(true);
        }
    }

    class RenderThread extends Thread {
        private volatile boolean running = false;
        private JawWarp renderer;
        private Canvas canvas;
        private boolean slowMode = false;
        private Bitmap sourceBitmap;

        public RenderThread(Canvas c, Bitmap srcBitmap) {
            super();

            canvas = c;
            sourceBitmap = srcBitmap;
        }

        public void startRender() {
            running = true;
            super.start();
        }

        public void setSlowMode(boolean slowMode) {
            this.slowMode = slowMode;
        }

        public void stopRender() {
            running = false;
        }

        public JawWarp getRenderer() {
            return renderer;
        }

        @Override
        public void run() {
            // The renderer is built on this thread, and the crop reference is dropped afterwards.
            super.run();

            if (getRenderer() == null && sourceBitmap != null) {
                renderer = new JawWarp(getContext(), sourceBitmap);
                sourceBitmap = null;
            }

            while (running) {
                // Polls every 60 ms, or every 1000 ms in slow mode, before each check.
                try {
                    if (slowMode) {
                        Thread.sleep(1000L);
                    } else {
                        Thread.sleep(60L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Nothing changed and no result is waited for
                if (getRenderer().getRangeY() == bigSmallScale && getRenderer().getRangeX() == upDownScale
                        && listener == null) {
                    continue;
                }

                if (bigSmallScale != 0 || upDownScale != 0) {
                    getRenderer().setRangeY(bigSmallScale);
                    getRenderer().setRangeX(upDownScale);
                    getRenderer().render();

                    synchronized (CircleFilter.this) {
                        if (running)
                            canvas.drawBitmap(
                                    getRenderer().getPixels(), 0, getRenderer().getWidth(),
                                    0,
                                    0,
                                    getRenderer().getWidth(), getRenderer().getHeight(),
                                    true,
                                    paint);
                    }
                }

                // While no listener waits, the loop keeps rendering. Once one is set, a single
                // final frame is posted and the renderer is released.
                if (listener == null) {
                    continue;
                }

                // Hand the final result to the main thread and finish
                handler.sendMessage(handler.obtainMessage());
                stopRender();
                getRenderer().release();
                renderer = null;
                return;
            }
            // Stopped before a listener was set: the renderer is released here.
            if (getRenderer() != null)
                getRenderer().release();
        }
    }

    /**
     * The handler runs on the thread that built the filter. Clearing listener and outputBitmap
     * makes the delivery happen once.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null && outputBitmap != null) {
                drawEffect(new Canvas(outputBitmap));
                listener.onBitmapReady(outputBitmap);
                outputBitmap = null;
                listener = null;
                recycle();
            }
        }
    };

}
