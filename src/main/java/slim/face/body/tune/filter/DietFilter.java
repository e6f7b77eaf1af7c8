/*
 * Narrows or widens one vertical band of a photo: setBitmap cuts the bitmap into side-by-side
 * strips at the cumulative stripWeights and marks one strip, which draw redraws wider or narrower
 * by getOffset. When a face region is set, setBitmap also crops a square around it and starts a
 * FilterRenderThread that warps the crop with DietFaceWarp into stripBitmap, and drawStrip
 * stretches that over the resized strip. setListener allocates an output within a memory budget,
 * draws into it and delivers it at once or, with a render thread, through handler after the last
 * render. setStripWeights and any setFaceRegion must come before setBitmap, and setBitmap before
 * draw or setListener.
 */
package slim.face.body.tune.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import slim.face.body.tune.warp.DietFaceWarp;
import slim.face.body.tune.util.ImageUtils;

public class DietFilter extends ImageFilter {

    /**
     * Positive values narrow the strip and negative ones widen it, since getOffset flips the sign;
     * setAmount doubles negatives.
     */
    private float amount = 0f;

    private ArrayList<StripInfo> strips;
    private float[] stripWeights;
    private int[] stripSize;
    private Canvas stripCanvas;
    private FilterRenderThread renderThread;
    /**
     * x is a fraction of the width, y of the height, and r, the half-side of the face square, of
     * the width.
     */
    private float[] faceRegion;
    private Rect faceRect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap stripBitmap;
    private Bitmap output;
    private float totalWidth;
    private int drawX = 0;
    /**
     * Left edge of the mode 1 strip, unscaled, from the last draw with a nonzero amount; handler
     * draws the final strip there.
     */
    private int faceLeft = 0;


    public DietFilter(Context context) {
        super(context);
    }

    /**
     * The whole stripBitmap, totalWidth wide, is stretched to totalWidth plus getOffset: 400 wide
     * with offset -40 becomes 360, placed at faceLeft and faceRect.top and then scaled to the
     * output.
     */
    private void drawStrip(Canvas canvas, int faceLeft) {

        Rect rSrc = new Rect(faceRect);
        Rect rDst = new Rect(faceRect);

        rSrc.top = 0;
        rSrc.left = 0;
        rSrc.bottom = stripBitmap.getHeight();
        rSrc.right = stripBitmap.getWidth();

        rDst.set(rSrc);

        rDst.top = faceRect.top;
        rDst.left = faceLeft;
        rDst.bottom = rDst.top + rSrc.bottom;
        rDst.right = (int) (rDst.left + rSrc.right + getOffset());

        canvas.drawBitmap(stripBitmap, rSrc, ImageUtils.scaleRect(rDst, getOutputScale()), paint);

    }

    public void setFaceRegion(float x, float y, float r) {
        this.faceRegion = new float[]{x, y, r};
    }

    @Override
    public void setListener(Context context, OnBitmapReadyListener listener) {
        super.setListener(context, listener);

        int w = getOutputWidth();
        int h = getHeight();

        long memBudget = ImageUtils.getMemoryBudget(context);
        // w is getOutputWidth, so it already includes the offset and a narrowed image needs fewer
        // pixels.
        long required = w * h;
        if (required > memBudget) {
            // The output scale applies to each side, so the pixel count drops by its square: a
            // budget of 4,000,000 with 8,000,000 required gives 0.5 and an output of 2,000,000
            // pixels.
            setOutputScale((float) memBudget / (float) required);
        }

        output = Bitmap.createBitmap(
                (int) (w * getOutputScale()), (int) (h * getOutputScale()),
                Bitmap.Config.ARGB_8888);

        Canvas offscreenCanvas = new Canvas(output);

        // draw also hands the render thread its strip offset, and the thread waits for that before it
        // renders anything.
        draw(offscreenCanvas);

        // without a render thread nothing will call the handler,
        // so the result is delivered right away
        if (renderThread == null) {
            listener.onBitmapReady(output);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {

        super.setBitmap(bitmap);

        strips = new ArrayList<StripInfo>();
        int left = 0, width, height;
        StripInfo info;

        int stripCount = stripWeights.length;
        width = size[0];

        height = size[1];

        // Width between the first and last weights: weights {0.3, 0.7} on a 1000 pixel image give
        // 400. With one weight it keeps its earlier value, 0 on first use.
        if(stripCount > 1){
            totalWidth = (width * stripWeights[stripCount -1]) - (width * stripWeights[0]);
        }

        // Each weight is a strip's right edge as a fraction of the width, and each strip starts
        // where the last ended; zero weights add nothing, and a last weight below 1 adds a strip
        // to the edge. {0.3, 0.7} at 1000 pixels gives [0, 300], [300, 700] and [700, 1000].
        for(int idx = 0; idx < stripCount; idx++){
            float weight = stripWeights[idx];
            if(weight == 0)continue;
            info = new StripInfo();
            info.getBounds().top = 0;
            info.getBounds().bottom = height;
            info.getBounds().left = left;
            info.getBounds().right = (int) (width * weight);
            left = info.getBounds().right;
            strips.add(info);

            if (idx == (stripCount - 1) && weight != 1){
                info = new StripInfo();
                info.getBounds().top = 0;
                info.getBounds().bottom = height;
                info.getBounds().left = left;
                info.getBounds().right = width;
                strips.add(info);
            }
        }

        // A zero first weight adds no strip, so the band after it is at index 0, otherwise at
        // index 1. With two weights this is the strip between them, [300, 700] above, as wide as
        // totalWidth.
        int midPart = 0;
        if(stripWeights[0] == 0){
            midPart = 0;
        }else{
            midPart = 1;
        }

        // The loop runs once, for i equal to midPart, and gives that strip weight 1 and mode 1,
        // the only strip draw resizes.
        for(int i = midPart; i < midPart +1; i++){
            StripInfo stripInfo = strips.get(i);
            if(midPart == i){
                stripInfo.setWeightAndMode(1.0f, 1);
            }
        }

        // A face box, thread and strip left from an earlier bitmap are dropped first.
        onRelease();
        faceRect = null;
        // Without a face region no crop, strip bitmap or render thread is made, and draw only
        // resizes strips.
        if (faceRegion != null) {
            // the radius is taken from the width for both axes
            float w = width * faceRegion[2];
            float x = faceRegion[0] * width;

            float y = faceRegion[1] * size[1];

            // A square of side twice the radius around the center: a 1000 by 800 image with region
            // {0.5, 0.4, 0.1} gives radius 100, center (500, 320) and the rect (400, 220) to (600,
            // 420).
            faceRect = new Rect();
            faceRect.left = (int) (x - w);
            faceRect.right = (int) (x + w);
            faceRect.top = (int) (y - w);
            faceRect.bottom = (int) (w + y);

            int xPos = faceRect.left;
            int yPos = faceRect.top;
            int fWidth = faceRect.right - faceRect.left;
            int fHeight = faceRect.bottom - faceRect.top;

            // Only the crop is kept inside the bitmap: a negative origin moves to 0 and a size
            // running past the right or bottom edge is cut back, while faceRect keeps its
            // unclamped bounds.
            xPos = xPos < 0 ? 0 : xPos;
            yPos = yPos < 0 ? 0 : yPos;

            fWidth = bitmap.getWidth() < xPos + fWidth? bitmap.getWidth() - xPos : fWidth;
            fHeight = bitmap.getHeight() < yPos + fHeight? bitmap.getHeight() - yPos : fHeight;

            Bitmap cropped = Bitmap.createBitmap(bitmap, xPos, yPos, fWidth, fHeight);

            this.stripSize = new int[2];
            this.stripSize[0] = cropped.getWidth();
            this.stripSize[1] = cropped.getHeight();

            stripBitmap = Bitmap.createBitmap((int) totalWidth,
                    faceRect.bottom - faceRect.top, Bitmap.Config.ARGB_8888);
            stripCanvas = new Canvas(stripBitmap);

            // The thread builds its warp from the crop and draws into stripCanvas at the offset
            // that draw hands it.
            renderThread = new FilterRenderThread(stripCanvas, cropped);
            renderThread.setDaemon(true);
            renderThread.startRendering();
        }

    }

    /**
     * Copies the strips left to right at drawX and widens the mode 1 strip by offset. Every target
     * rect is scaled by the output scale to fit the output.
     */
    public void draw(Canvas canvas) {


        int stripCount = strips.size();
        float stripWeight = 0.0f;
        int stripOffset = 0;
        int faceLeft = 0;
        final float offset = getOffset();

        // drawX carries the right edge of the last strip drawn; it starts at 0, so strips are laid
        // from the left again on each call.
        drawX = 0;
        Rect srcRect, dstRect;
        for(int idx = 0; idx < stripCount; idx++){

            stripWeight =  strips.get(idx).getWeight();
            int type = strips.get(idx).getMode();
            srcRect = strips.get(idx).getBounds();
            dstRect = new Rect();
            dstRect.set(srcRect);
            dstRect.left = drawX;
            dstRect.right = dstRect.left + (srcRect.right - srcRect.left);

            // nothing to do
            if (stripWeight == 0){}
            else {
                switch (type) {
                    case 1:
                        // Only the mode 1 strip changes width, by offset. Every earlier strip kept
                        // its width, so this left edge equals its source left, and stripOffset is
                        // the face rect's left measured inside the strip: a face at 350 in the
                        // strip [300, 700] gives 50.
                        dstRect.right = (int) (dstRect.left +
                                (srcRect.right - srcRect.left) + offset);
                        if (faceRect != null){
                            faceLeft = dstRect.left;
                            stripOffset = faceRect.left - dstRect.left;
                        }
                        break;
                    default:{
                        // nothing
                    }
                }
            }
            // The next strip starts at this edge, so every strip after the resized one shifts by
            // offset.
            drawX = dstRect.right;
            canvas.drawBitmap(getBitmap(), srcRect,
                    ImageUtils.scaleRect(dstRect, getOutputScale()), paint);
        }

        // The thread renders nothing while its offset is -1, so this call lets it start; the strip
        // overlay is only drawn once amount is nonzero.
        if (renderThread != null) {
            if (amount != 0f) {
                this.faceLeft = faceLeft;
                drawStrip(canvas, faceLeft);
            }

            renderThread.setStripOffset(stripOffset);
        }

    }

    public void setStripWeights(float[] stripWeights) {
        this.stripWeights = stripWeights;
    }

    public void setAmount(float amount) {

        this.amount = amount;

        // So -0.5 becomes -1.0 while 0.5 stays 0.5.
        if(this.amount < 0) this.amount *= 2F;
    }

    @Override
    public synchronized void onRelease() {

        // stopRendering only clears the flag. The thread leaves its loop at the next check, after
        // up to 60 or 1000 ms. It draws under the same lock, so the strip is never recycled
        // mid-frame.
        if (renderThread != null) {
            renderThread.stopRendering();
            renderThread = null;
        }

        if (stripBitmap != null){
            stripBitmap.recycle();
            stripBitmap = null;
            stripCanvas = null;
        }
    }

    public int getOutputWidth() {

        // A 1000 pixel image with offset -40 is 960 wide.
        return (int) (getOffset() + size[0]);
    }

    /**
     * Example: amount 0.9 with totalWidth 400 gives -40.
     */
    public float getOffset() {

        // one ninth of the total strip width per unit of amount, opposite sign
        return -amount * (getTotalWidth() / 9f);
    }

    public void clearFaceRegion() {
        faceRegion = null;
    }

    /**
     * Only the strip picked in setBitmap gets weight 1 and mode 1; all others keep 0 and are drawn
     * at their own width. copy and clone copy the bounds alone.
     */
    private class StripInfo {

        private Rect bounds;
        private float weight = 0F;
        private int mode = 0;

        public Rect getBounds() {
            if(bounds == null)
                bounds = new Rect();
            return bounds;
        }

        public void setWeightAndMode(float weight, int mode) {
            this.weight = weight;
            this.mode = mode;
        }

        public StripInfo copy(){

            StripInfo info = new StripInfo();
            info.getBounds().set(this.getBounds());
            return info;
        }

        public float getWeight(){
            return this.weight;
        }
        @Override
        public Object clone() {
            return (copy());
        }
        public int getMode() {
            return mode;
        }

    }

    class FilterRenderThread extends Thread {

        /**
         * running is volatile because stopRendering is called from other threads; stripOffset -1
         * means draw has not yet handed an offset.
         */
        private volatile boolean running = false;
        private Canvas canvas;
        private int stripOffset = -1;
        private Bitmap source;
        private DietFaceWarp renderer;
        private boolean paused = false;
        public FilterRenderThread(Canvas canvas, Bitmap strip) {
            this.canvas = canvas;
            this.source = strip;
        }

        public void startRendering() {
            this.running = true;
            start();
        }

        public void setStripOffset(int stripOffset) {
            this.stripOffset = stripOffset;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void stopRendering() {
            this.running = false;
        }

        public DietFaceWarp getRenderer() {
            return renderer;
        }


        @Override
        public void run() {

            super.run();

            // The warp is built on this thread from the crop, and the crop reference is dropped.
            if (getRenderer() == null && source != null){
                renderer = new DietFaceWarp(getContext(), source);
                source = null;
            }


            while (running) {
                if (stripOffset != -1) {
                    // Renders again when getRange() differs from amount, or once more while a
                    // listener waits for the final result.
                    if (getRenderer().getRange() != amount || listener != null){

                        Log.d("tw","DietFilter Thread run");

                        if (amount != 0F){
                            getRenderer().setRange(amount);
                            getRenderer().render();

                            synchronized (DietFilter.this) {
                                if (running)
                                    canvas.drawBitmap(getRenderer().getPixels(),
                                        0, getRenderer().getWidth(), stripOffset, 0,
                                        getRenderer().getWidth(), getRenderer().getHeight(),
                                        true, paint);
                            }
                        }

                        // With a listener waiting, one render is enough: handler is messaged, the
                        // loop ends and the warp is released here.
                        if (listener != null){
                            handler.sendMessage(handler.obtainMessage());
                            stopRendering();
                            getRenderer().release();
                            renderer = null;
                            break;
                        }
                    }
                }
                // Pausing doesn't skip renders; it only stretches the wait between checks from 60
                // to 1000 ms.
                try {
                    if(paused){
                        Thread.sleep(1000);
                    }else{
                        Thread.sleep(60);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Stopped before a listener was set: the warp is released here.
            if (getRenderer() != null)
                getRenderer().release();
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the filter, so handleMessage
     * runs there and that thread must have one. It draws the last rendered strip onto output,
     * hands output over, then recycle() frees the source bitmap and calls onRelease.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                drawStrip(new Canvas(output), faceLeft);
                listener.onBitmapReady(output);

                // With listener cleared, any later message does nothing.
                output = null;
                listener = null;

                recycle();
            }
        }
    };
    public void resumeRendering() {
        if(renderThread != null) {
            renderThread.setPaused(false);
        }
    }

    public void pauseRendering() {
        if(renderThread != null)
            renderThread.setPaused(true);
    }

    public float getTotalWidth() {
        return totalWidth;
    }
}
