package slim.face.body.tune.util;

import android.view.View;

/**
 * Gives a view one "scale" property for ObjectAnimator, scaling both axes together.
 */
public class ViewScaler {

    private final View view;

    public ViewScaler(View view) {
        this.view = view;
    }

    public float getScale() {
        return view.getScaleX();
    }

    public void setScale(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
