/*
 * Draws a dashed circle with a thicker solid ring inside it. Its own RelativeLayout parameters
 * also hold its size: setSize clamps a diameter into the range given by setLimits and writes it to
 * both width and height, and onDraw reads the width back to place both circles.
 */
package slim.face.body.tune.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import slim.face.body.tune.R;

public class DashedCircleView extends View {

    private int ringStrokeWidth;
    private int dashStrokeWidth;

    private Paint ringPaint;
    private Paint dashPaint;

    /**
     * Recomputed from the current width on every draw, so it holds no useful value before the
     * first draw.
     */
    private float radius;

    private ViewGroup.LayoutParams layoutParams;

    private int maxSize;
    private int minSize;

    public DashedCircleView(Context context) {
        super(context);
        ringStrokeWidth = (int) getResources().getDimension(R.dimen.dp3);
        dashStrokeWidth = (int) getResources().getDimension(R.dimen.dp1);
        initPaints();
    }

    private void initPaints(){
        ringPaint = new Paint();
        ringPaint.setARGB(255, 255, 255, 255);
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        ringPaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setARGB(255, 255, 255, 255);
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
        dashPaint.setStrokeWidth(dashStrokeWidth);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeCap(Paint.Cap.BUTT);
        dashPaint.setStyle(Paint.Style.STROKE);

        // setSize later changes this same object in place. A parent that reads it back through
        // getLayoutParams therefore shares it, so the size and any margins live together.
        layoutParams = new RelativeLayout.LayoutParams(10, 10);
        setLayoutParams(layoutParams);

    }

    /**
     *
     * @param min 设置检测范围内最小的圈
     * @param max 设置检测范围内最大的圈
     */
    public void setLimits(int min, int max) {
        maxSize = max;
        minSize = min;

        // set the circle to a default size
        int initialSize = (max - min)/2;
        setSize(initialSize);
    }

    public int getSize() {
        return layoutParams.width;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int defaultSize = layoutParams.width;
        // Example: width 120 and a 9 px ring stroke give radius (120 - 18) / 2 = 51, and the inner
        // ring is drawn at 51 - 8.5 = 42.5.
        radius = (defaultSize - 2 * ringStrokeWidth) / 2;
        canvas.drawCircle(defaultSize/2, defaultSize/2, radius, dashPaint);
        canvas.drawCircle(defaultSize/2, defaultSize/2, radius - radius/6, ringPaint);
        super.onDraw(canvas);
    }

    /**
     * @param size 检查圈的大小
     */
    public void setSize(int size) {
        // Until setLimits runs, both bounds are 0, so any positive size clamps to 0.
        if (size > maxSize) {
            size = maxSize;
        } else if (size < minSize) {
            size = minSize;
        }
        layoutParams.height = size;
        layoutParams.width = size;
        requestLayout();
    }
}
