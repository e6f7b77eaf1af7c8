/*
 * A full-screen overlay that lets the user place and size a face circle. It holds a
 * DashedCircleView plus resize and move buttons, and handles all their touches itself. Dragging
 * the move button or the background shifts the circle, and dragging the resize button changes its
 * diameter; both paths end in moveTo, which clamps the circle into the limit area and places the
 * two buttons on its lower half. The circle's margins share one params object with the width and
 * height that DashedCircleView edits. touchOrigin, startPosition and dragStartSize are set on
 * ACTION_DOWN and read by the following ACTION_MOVE events.
 */
package slim.face.body.tune.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.util.ScreenUtil;
import slim.face.body.tune.util.ViewScaler;

public class FaceResizeLayout extends RelativeLayout implements View.OnTouchListener{

    private ImageView resizeButton;
    private ImageView moveButton;

    private ViewGroup.MarginLayoutParams resizeButtonParams;
    private ViewGroup.MarginLayoutParams moveButtonParams;
    private DashedCircleView circleView;

    private ViewScaler resizeScaler;
    private ViewScaler moveScaler;
    private ObjectAnimator animator;

    /**
     * Holds the circle's top-left margins during a resize drag but its centre during a move drag.
     */
    private Point startPosition;
    private Point touchOrigin;
    private ViewGroup.MarginLayoutParams circleParams;
    private int dragStartSize;
    /**
     * Starts empty. Call setLimitArea before the first moveTo or setSize, since both clamp against
     * it in margin coordinates.
     */
    private Rect limitArea;

    /**
     * 0 means unset, and initChildren then derives defaults.
     */
    private int minSize = 0;
    private int maxSize = 0;
    /**
     *
     * @param context 上下文
     */
    public FaceResizeLayout(Context context) {
        super(context);
        initChildren();
    }

    /**
     *
     * @param context 上下文
     * @param minSize 检测圈的最小直径
     * @param maxSize 检测圈的最大直径
     */
    public FaceResizeLayout(Context context, int minSize, int maxSize){
        super(context);
        this.minSize = minSize;
        this.maxSize = maxSize;
        initChildren();
    }

    private void initChildren(){
        if (minSize == 0){
            // Example: a 1080 px wide screen gives a minimum of 108 and a maximum of 540.
            minSize = ScreenUtil.getScreenWidth(getContext())/10;
        }
        if (maxSize == 0){
            maxSize = minSize * 5;
        }
        touchOrigin = new Point();
        startPosition = new Point();


        limitArea = new Rect();

        //resize 按钮的放大缩小
        resizeButton = new ImageView(getContext());
        resizeButton.setId(R.id.resize_button);
        resizeButton.setImageResource(R.drawable.cic_face_resize);
        addView(resizeButton);

        //move 按钮的移动
        moveButton = new ImageView(getContext());
        moveButton.setId(R.id.move_button);
        moveButton.setImageResource(R.drawable.cic_face_move);
        addView(moveButton);
        //虚线大圆圈

        circleView = new DashedCircleView(getContext());
        circleView.setLimits(minSize, maxSize);
        addView(circleView);


        //取得布局参数

        resizeButtonParams = (ViewGroup.MarginLayoutParams) resizeButton.getLayoutParams();
        resizeButton.setOnTouchListener(this);
        moveButtonParams = (ViewGroup.MarginLayoutParams) moveButton.getLayoutParams();
        moveButton.setOnTouchListener(this);
        // This is the params object that DashedCircleView created and resizes, so this layout's
        // margins and the circle's width and height share one object.
        circleParams = (ViewGroup.MarginLayoutParams) circleView.getLayoutParams();
        //view的大小
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Touches on the layout itself reach the default branch of onTouch.
        setOnTouchListener(this);
    }

    /**
     * 移动到坐标点（X, Y）
     * @param rawX X坐标值
     * @param rawY Y坐标值
     */
    public void moveTo(int rawX, int rawY){
        int size = circleView.getSize();
        int distance = getDistance();

        // rawX and rawY are a centre point; subtracting the radius gives the top-left margins,
        // which are then pushed inside limitArea.
        int leftMargin = Math.round(rawX - distance);
        int topMargin = Math.round(rawY - distance);
        //验证坐标
        if (leftMargin <= limitArea.left) {
            leftMargin = limitArea.left;
        } else if (leftMargin + size >= limitArea.right) {
            leftMargin = limitArea.right - size;
        }

        if (topMargin <= limitArea.top) {
            topMargin = limitArea.top;
        } else if (topMargin + size >= limitArea.bottom) {
            topMargin = limitArea.bottom - size;
        }


        circleParams.leftMargin = leftMargin;
        circleParams.topMargin = topMargin;

        // Example: size 200 gives distance 100 and a shortened radius of 100 - 16 = 84, so adj and
        // opp are 59 each. With the circle at margins (0, 400), the resize button's corner lands
        // at (159, 559), 45 degrees down and right of centre.
        double phi = 45 * Math.PI/180;
        int adj = (int) ((distance - distance/6) * Math.cos(phi));
        int opp = (int) ((distance - distance/6) * Math.sin(phi));
        resizeButtonParams.leftMargin = leftMargin + distance + opp;
        resizeButtonParams.topMargin = topMargin + distance + adj;
        // A stored pixel shift, read from the default preferences on every call, or 0 when absent.
        int moveButtonShift = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt("width_spbtn_pref", 0);

        // Mirrors the resize button across the vertical centre line. In the example that is 2 × 59
        // = 118 px to the left, then further left by the stored shift.
        moveButtonParams.leftMargin = resizeButtonParams.leftMargin - (opp*2) - moveButtonShift;
        moveButtonParams.topMargin = topMargin + distance + adj;
        requestLayout();
    }

    /** @return The radius of the face frame in pixels. */
    public int getDistance() {
        // Integer division, so a size of 201 gives 100.
        return circleView.getSize()/2;
    }

    public Rect getLimitArea() {
        return limitArea;
    }


    /**
     * Returns the centre as {x, y}, the same form moveTo takes. Feeding it back into moveTo leaves
     * a circle that is already inside the limits where it is.
     */
    public int[] getPosition() {
        int offset = getDistance();
        int leftMargin = circleParams.leftMargin;
        int topMargin = circleParams.topMargin;

        return new int[] {
                leftMargin + offset,
                topMargin + offset
        };
    }

    /**
     * @return face size in pixels.
     */
    public int getSize() {
        return circleView.getSize();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Button touches are consumed; the default branch clears this so touches on the background
        // are not claimed.
        boolean handled = true;
        switch (v.getId()) {
            case R.id.resize_button:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startPosition.x = circleParams.leftMargin;
                        startPosition.y = circleParams.topMargin;

                        touchOrigin.x = (int) event.getRawX();
                        touchOrigin.y = (int) event.getRawY();

                        dragStartSize = circleView.getSize();

                        resizeButton.setPressed(true);
                        if (resizeScaler == null) {
                            resizeScaler = new ViewScaler(resizeButton);
                        }
                        // One animator field serves both buttons, so only an animation on this
                        // button's own scaler is cancelled before a new one replaces it.
                        if (animator != null && animator.getTarget() == resizeScaler) {
                            animator.cancel();
                        }
                        animator = ObjectAnimator.ofFloat(
                                resizeScaler, "scale", resizeScaler.getScale(), 1.2f);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.setDuration(300).start();
                        break;

                    case MotionEvent.ACTION_UP:
                        resizeButton.setPressed(false);
                        if (resizeScaler == null) {
                            resizeScaler = new ViewScaler(resizeButton);
                        }
                        if (animator != null && animator.getTarget() == resizeScaler) {
                            animator.cancel();
                        }
                        animator = ObjectAnimator.ofFloat(
                                resizeScaler, "scale", resizeScaler.getScale(), 1.0f);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.setDuration(300).start();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        //得到移动距离模式（2维坐标系计算）
                        final double distanceX = (event.getRawX() - touchOrigin.x) / 1.5;
                        final double distanceY = (event.getRawY() - touchOrigin.y) / 1.5;
                        //放大圈的操作
                        setSize(dragStartSize + (Math.max((int) distanceX, (int) distanceY) * 2));
                        break;
                }
                break;

            case R.id.move_button:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moveButton.setPressed(true);
                        int[] pos = getPosition();
                        // Here the start is the centre, because moveTo takes a centre point.
                        startPosition.x = pos[0];
                        startPosition.y = pos[1];
                        touchOrigin.x = (int) event.getRawX();
                        touchOrigin.y = (int) event.getRawY();

                        if (moveScaler == null) {
                            moveScaler = new ViewScaler(moveButton);
                        }
                        if (animator != null && animator.getTarget() == moveScaler) {
                            animator.cancel();
                        }
                        animator = ObjectAnimator.ofFloat(moveScaler, "scale",
                                moveScaler.getScale(), 1.2f
                        );
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.setDuration(300).start();
                        break;

                    case MotionEvent.ACTION_UP:
                        moveButton.setPressed(false);
                        if (animator != null && animator.getTarget() == moveScaler) {
                            animator.cancel();
                        }
                        animator = ObjectAnimator.ofFloat(moveScaler, "scale",
                                moveScaler.getScale(), 1.0f
                        );
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.setDuration(300).start();
                        break;

                    /*
                     * Get the difference between where we are now and where we originally pressed
                     * and use it, scaled down, to offset the circle from its start position.
                     */
                    case MotionEvent.ACTION_MOVE:
                        // Example: a 170 px drag to the right moves the centre 100 px, since the
                        // finger offset is divided by 1.7.
                        moveTo(
                                (int) ((event.getRawX() - touchOrigin.x)/1.7 + startPosition.x),
                                (int) ((event.getRawY() - touchOrigin.y)/1.7 + startPosition.y)
                        );
                        break;
                }
                break;

            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int[] position = getPosition();
                        startPosition.x = position[0];
                        startPosition.y = position[1];
                        touchOrigin.x = (int) event.getRawX();
                        touchOrigin.y = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveTo(
                                (int) ((event.getRawX() - touchOrigin.x)/1.7 + startPosition.x),
                                (int) ((event.getRawY() - touchOrigin.y)/1.7 + startPosition.y)
                        );
                        break;
                }

                // Returning false leaves the event to the view's own touch handling.
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * 设置检测范围
     * @param area 区域
     */
    public void setLimitArea(Rect area) {
        // Rect.set copies the values, so later changes to area do not affect this layout.
        limitArea.set(area);
    }

    /**
     * 设置检测范围的大小
     * @param px 大小
     */
    public void setSize(int px) {
        // if no value is set, revert back to current default size
        if (px == 0) {
            px = circleView.getSize();
        }

        // The size before this change; diff measures the clamped request against it.
        int realSize = circleView.getSize();

        // set the limit to the screen area or region, whichever is least
        int areaSize = Math.min(
                limitArea.right - limitArea.left,
                limitArea.bottom - limitArea.top
        );

        // clamp the requested size to the minimum and maximum
        if (px >= this.maxSize) {
            px = this.maxSize;
        } else if (px <= minSize) {
            px = minSize;
        }

        // make sure we don't overrun the window when scaling up
        if (px > areaSize) {
            // The limit area's shorter side is applied after the min/max clamp, so a small area
            // caps the size below maxSize.
            px = areaSize;
        }
        int diff = px - realSize;

        // don't do anything if we're already the correct size
        if (px == realSize) {
            diff = 0;
        }

        // adjust the face to center on the original position
        circleView.setSize(px);
        // After the resize, getPosition combines the new radius with the old margins, so
        // subtracting half the change recovers the old centre. Example: size 200 at left 100
        // (centre 200) resized to 240 gives 220 - 20 = 200, and moveTo sets left 80, so the circle
        // grows evenly on both sides.
        int[] position = getPosition();
        position[0] = position[0] - diff/2;
        position[1] = position[1] - diff/2;

        moveTo(position[0], position[1]);
    }
}
