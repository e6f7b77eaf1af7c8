package slim.face.body.tune.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import slim.face.body.tune.R;
import slim.face.body.tune.filter.PreviewImageView;

/**
 * Holds the PreviewImageView at its bitmap's size, placed by its top and left margins, centred
 * in the area above the bottom toolbar (or the whole container while the toolbar is not used).
 * Tools slide the image up and down with its vertical translation.
 */
public class FilterImageContainer extends FrameLayout {

    private final PreviewImageView imageView;
    private AnimationCallbacks.Callback loadListener;
    private String pendingPath;
    private boolean useBottomToolbar = true;

    public FilterImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new PreviewImageView(context);
        addView(imageView, new FrameLayout.LayoutParams(0, 0));
    }

    public PreviewImageView getImageView() {
        return imageView;
    }

    public void setInitedLoadListener(AnimationCallbacks.Callback listener) {
        loadListener = listener;
    }

    public void setUseBottomToolbar(boolean use) {
        useBottomToolbar = use;
    }

    /**
     * Loads a copy of the photo fitted to the image area off the main thread, once this
     * container has its size, then centres it and calls the load listener.
     */
    public void setImagePath(String path) {
        pendingPath = path;
        if (getWidth() > 0) {
            loadPendingImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingPath != null && w > 0) {
            loadPendingImage();
        }
    }

    private void loadPendingImage() {
        String path = pendingPath;
        pendingPath = null;
        imageView.loadImage(path, getWidth(), getAreaHeight(), new AnimationCallbacks.Callback() {
            @Override
            public void onComplete() {
                updateImageBounds(false);
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }
        });
    }

    private int getAreaHeight() {
        int toolbar = useBottomToolbar ? (int) getResources().getDimension(R.dimen.strech_toolbar_bottom_height) : 0;
        return getHeight() - toolbar;
    }

    /**
     * Sets the margins that centre the image, at its current size, in the image area; the top
     * never goes above the container.
     */
    private FrameLayout.LayoutParams centerImage() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.leftMargin = (getWidth() - lp.width) / 2;
        lp.topMargin = Math.max(0, (getAreaHeight() - lp.height) / 2);
        imageView.requestLayout();
        return lp;
    }

    /**
     * Centres the image again (after its bitmap changed), sliding there when animate is true.
     */
    public void updateImageBounds(boolean animate) {
        if (animate) {
            createRestoreAnimation(null).setDuration(200).start();
            return;
        }
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
        centerImage();
    }

    public void refresh() {
        imageView.requestLayout();
        imageView.invalidate();
    }

    /**
     * Redraws the image after its bitmap was swapped, centring it for its new size.
     */
    public void invalidateImage(boolean animate) {
        updateImageBounds(animate);
        imageView.invalidate();
    }

    /**
     * Returns an animator, not started, that moves the image to the vertical offset given.
     */
    public ObjectAnimator animateOffset(int offset, AnimationCallbacks.EndListenerAdapter listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, offset);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Returns an animator, not started, that moves the image from where it is shown now to its
     * centred place with no offset.
     */
    public ObjectAnimator createRestoreAnimation(AnimationCallbacks.EndListenerAdapter listener) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        float x = lp.leftMargin + imageView.getTranslationX();
        float y = lp.topMargin + imageView.getTranslationY();
        centerImage();
        imageView.setTranslationX(x - lp.leftMargin);
        imageView.setTranslationY(y - lp.topMargin);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }
}
