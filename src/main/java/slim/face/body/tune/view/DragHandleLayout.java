/*
 * A drag handle made of a line that fills the free space and a round arrow image. It sits in a
 * RelativeLayout parent and is moved by editing its margins. Orientation picks the axis: a
 * horizontal handle moves up and down through topMargin, a vertical one sideways through
 * leftMargin, and a position always means the handle's centre on that axis. setTypeAnimated
 * rotates the arrow to an angle chosen by mode and orientation, and setPressed scales it up while
 * pressed. If the view has no size yet, setMovePosition hides it and defers the margin update.
 */
package slim.face.body.tune.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import slim.face.body.tune.R;
import slim.face.body.tune.util.ViewScaler;

/**
 * 拖拽View
 */
public class DragHandleLayout extends LinearLayout{

    /**
     * 拖拽线的View
     */
    private View dragLine;

    /**
     * 中心箭头的View
     */
    private ImageView arrowView;

    /**
     * -1 matches no mode, so the first setTypeAnimated call always starts a rotation.
     */
    private int type = -1;

    /**
     * 箭头旋转的动画
     */
    private ObjectAnimator rotationAnimator;

    /**
     * 动画加速器
     */
    private OvershootInterpolator interpolator;

    /**
     * Filled on first use from getLayoutParams. The parent must be a RelativeLayout or the cast
     * fails, and params set later are not picked up.
     */
    private RelativeLayout.LayoutParams cachedLayoutParams;

    public DragHandleLayout(Context context) {
        this(context, null);
    }

    public DragHandleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragHandleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        interpolator = new OvershootInterpolator();
        final int dp2 = (int) getResources().getDimension(R.dimen.dp2);

        //拖拽线
        dragLine = new View(getContext());
        // Width 0 with weight 1 lets the line take all the space the arrow leaves free.
        LayoutParams lineParams = new LayoutParams
                (0, dp2, 1f);
        lineParams.gravity = Gravity.CENTER;
        dragLine.setBackgroundResource(R.drawable.cic_line_drag_line);
        dragLine.setLayoutParams(lineParams);
        addView(dragLine);

        //中心箭头
        arrowView = new ImageView(getContext());
        LayoutParams arrowParams = new LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int dp3 = (int) getResources().getDimension(R.dimen.dp3);
        arrowParams.setMargins(0, dp3, dp3, dp3);
        arrowView.setBackgroundResource(R.drawable.cic_line_drag_circle);
        arrowView.setLayoutParams(arrowParams);
        addView(arrowView);

    }

    private RelativeLayout.LayoutParams getRLayoutParams() {
        if (cachedLayoutParams == null) {
            cachedLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        }
        return cachedLayoutParams;
    }

    /**
     * 设置箭头类型并用动画旋转箭头
     * @param mode 类型
     * @param animated 类型为2时，true旋转到180度，否则旋转到45度
     */
    public void setTypeAnimated(int mode, boolean animated) {

        // Repeating the current mode is ignored, so a running rotation is not restarted.
        if (this.type != mode) {
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
                arrowView.clearAnimation();
                rotationAnimator = null;
            }

            if (rotationAnimator == null) {
                final float from = arrowView.getRotation();
                float to = 0;
                // Mode 0 targets -45 degrees horizontally and -180 vertically. Mode 2 targets 180
                // or 45 horizontally, chosen by the animated flag, and 0 vertically. Any other
                // mode targets 0. The move is animated in every case, starting from the arrow's
                // current rotation.
                switch (mode) {
                    case 0:
                        switch (getOrientation()) {
                            case LinearLayout.HORIZONTAL:
                                to = -45;
                                break;

                            case LinearLayout.VERTICAL:
                                to = -180f;
                                break;
                        }
                        break;

                    case 2:
                        switch (getOrientation()) {
                            case LinearLayout.HORIZONTAL:
                                to = animated ? 180f : 45f;
                                break;
                        }
                        break;

                }
                rotationAnimator = ObjectAnimator.ofFloat
                        (arrowView, "rotation", from, to);
                rotationAnimator.setInterpolator(interpolator);
                // 400 ms with an overshoot, so the arrow swings slightly past its target before
                // settling.
                rotationAnimator.setDuration(400);
            }

            this.type = mode;
            rotationAnimator.start();
        }
    }

    public int getMovePosition() {
        int position = 0;
        RelativeLayout.LayoutParams rLayoutParams = getRLayoutParams();
        switch (getOrientation()) {
            case LinearLayout.HORIZONTAL:
                // Margin plus half the measured size gives the handle's centre line. For example,
                // topMargin 300 with height 40 gives 320.
                position = rLayoutParams.topMargin + getMeasuredHeight()/2;
                break;
            case LinearLayout.VERTICAL:
                position = rLayoutParams.leftMargin + getMeasuredWidth()/2;
                break;
        }
        return position;
    }

    public int getType(){
        return type;
    }

    public void setMovePosition(int px) {
        RelativeLayout.LayoutParams rLayoutParams = getRLayoutParams();
        // Both sizes must be known because the margin is offset by half of one of them.
        // setMovePosition(320) on a 40 px tall horizontal handle sets topMargin 300, the inverse
        // of getMovePosition.
        if (getHeight() != 0 && getWidth() != 0) {
            switch (getOrientation()) {
                case LinearLayout.HORIZONTAL:
                    rLayoutParams.topMargin = px - getHeight() / 2;
                    break;
                case LinearLayout.VERTICAL:
                    rLayoutParams.leftMargin = px - getWidth() / 2;
                    break;
            }
            requestLayout();
            invalidate();
        } else {
            // Hide the element until its position is properly set.
            setAlpha(0);
            // We need to wait until this view is properly measured before
            // getting the height and width, or we'll get 0.
            post(new PendingMarginUpdate(rLayoutParams, px));
        }
    }

    @Override public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // LinearLayout's constructor can call setOrientation before initViews has created the
        // children, so the rebuild waits until both exist.
        if (dragLine == null || arrowView == null) return;

        LayoutParams lineParams;
        LayoutParams arrowParams = (LayoutParams) arrowView.getLayoutParams();
        final int dp2 = (int) getResources().getDimension(R.dimen.dp2);
        final int dp3 = (int) getResources().getDimension(R.dimen.dp3);
        if (dragLine.getParent() != null) {
            removeView(dragLine);
        }
        // The line is removed and re-added so that it comes before the arrow horizontally and
        // after it vertically, with its stretched dimension swapped to match. Any value other than
        // VERTICAL takes the horizontal layout.
        switch (orientation) {
            default:
                lineParams = new LayoutParams(0, dp2, 1f);
                arrowParams.setMargins(0, dp3, dp3, dp3);
                addView(dragLine, 0);
                break;

            case VERTICAL:

                lineParams = new LayoutParams(dp2, 0, 1f);
                arrowParams.setMargins(dp3, dp3, dp3, 0);
                addView(dragLine, getChildCount());
                break;
        }

        lineParams.gravity = Gravity.CENTER;
        dragLine.setLayoutParams(lineParams);
        arrowView.requestLayout();
    }

    @Override public void setPressed(boolean pressed) {
        // Acts only when the pressed state really changes, so repeated calls do not restart the
        // scale animation.
        if (isPressed() != pressed) {
            final int count = getChildCount();
            for (int x = 0; x < count; x++) {
                getChildAt(x).setPressed(pressed);
            }

            arrowView.clearAnimation();
            float scale = pressed ? 1.2f : 1f;
            ViewScaler scaler = new ViewScaler(arrowView);
            // ObjectAnimator drives the "scale" property through the ViewScaler wrapper. It grows
            // the arrow to 1.2 when pressed and returns it to 1 otherwise, starting from its
            // current scale.
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    scaler, "scale", scaler.getScale(), scale);
            animator.setInterpolator(interpolator);
            animator.setDuration(300).start();
        }
        super.setPressed(pressed);
    }

    /**
     * Runs later on the UI thread and reads the height or width at that time to centre the handle
     * on the stored position. It then undoes the alpha of 0 that setMovePosition set.
     */
    class PendingMarginUpdate implements Runnable {
        private final RelativeLayout.LayoutParams params;
        private final int margin;

        PendingMarginUpdate(RelativeLayout.LayoutParams params, int margin) {
            this.params = params;
            this.margin = margin;
        }

        @Override public void run() {
            switch (getOrientation()) {
                case LinearLayout.HORIZONTAL:
                    params.topMargin = margin - getHeight() / 2;
                    break;
                case LinearLayout.VERTICAL:
                    params.leftMargin = margin - getWidth() / 2;
                    break;
            }

            // Make ourselves visible again.
            setAlpha(1.0f);

            requestLayout();
            invalidate();
        }
    }
}
