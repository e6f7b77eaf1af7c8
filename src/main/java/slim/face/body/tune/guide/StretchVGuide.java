package slim.face.body.tune.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import slim.face.body.tune.R;

/**
 * Stretch V's first-time guide: marks the handles ("pos_shoulder", "pos_hip", "pos_ankle"; x is
 * the margin from the right edge, y the top of a 32 dp mark), and closes on a tap.
 */
public class StretchVGuide extends Activity {

    public static Intent newIntent(Context context) {
        return new Intent(context, StretchVGuide.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_stretch_v);
        FrameLayout root = (FrameLayout) findViewById(R.id.fl_guide_stretch_v);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics()));
        String[] keys = { "pos_shoulder", "pos_hip", "pos_ankle" };
        for (String key : keys) {
            int[] pos = getIntent().getIntArrayExtra(key);
            if (pos == null) {
                continue;
            }
            StretchHGuide.addMark(root, Gravity.RIGHT, pos[0], pos[1], size);
        }
        StretchHGuide.finishOnTap(this, root);
    }
}
