package slim.face.body.tune.view;

import android.animation.Animator;

/**
 * Default implementations for typical animation callbacks.
 * 动画的回调事件
 * 当动画发生的时候看看会不会有活要需要做
 */
public class AnimationCallbacks {

    /**
     * 通用回调方法
     */
    public abstract static class EndListenerAdapter implements Animator.AnimatorListener {

        //Trigger when this Animator has reached a natural end point of its animation sequence.
        public abstract void onEnd();

        //Notification that this Animator has been cancelled and will not run through to its natural end.
        @Override
        public void onAnimationCancel(Animator animation) {

        }

        /**
         * Android also calls onAnimationEnd after onAnimationCancel, so onEnd runs for cancelled
         * animations too. The other callbacks are left empty for subclasses to override.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            onEnd();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }


    /**
     * 通用回调方法
     */
    public interface Callback {
        void onComplete();
    }

}
