package slim.face.body.tune.clayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds FilterActivity's preview. The layout ratio is the photo's width / height, the scale the
 * photo's size / the preview's size, so width × scale gives the photo's width.
 */
public class PreviewLayout extends RelativeLayout {

    private float layoutRatio = 1f;
    private float scale = 1f;

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getLayoutRatio() {
        return layoutRatio;
    }

    public void setLayoutRatio(float layoutRatio) {
        this.layoutRatio = layoutRatio;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
