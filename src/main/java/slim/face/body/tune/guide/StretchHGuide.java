package slim.face.body.tune.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import slim.face.body.tune.R;

/**
 * Stretch H's first-time guide: marks the face ("pos_head", x centre and top) and the two
 * handles ("pos_left", "pos_right", top-left corners of 34 dp marks), and closes on a tap.
 */
public class StretchHGuide extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, StretchHGuide.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_stretch_h);
        FrameLayout root = (FrameLayout) findViewById(R.id.fl_guide_stretch_h);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34,
                getResources().getDisplayMetrics()));
        int[] head = getIntent().getIntArrayExtra("pos_head");
        if (head != null) {
            addMark(root, Gravity.LEFT, head[0] - size / 2, head[1], size);
        }
        String[] keys = { "pos_left", "pos_right" };
        for (String key : keys) {
            int[] pos = getIntent().getIntArrayExtra(key);
            if (pos != null) {
                addMark(root, Gravity.LEFT, pos[0], pos[1], size);
            }
        }
        finishOnTap(this, root);
    }

    /**
     * Adds a magenta ring of the given size, x from the gravity's side (left or right), y from the
     * top. Stretch V's guide places its marks with it too.
     */
    static void addMark(FrameLayout root, int gravity, int x, int y, int size) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke(size / 10, Color.MAGENTA);
        View mark = new View(root.getContext());
        mark.setBackground(circle);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(size, size, gravity | Gravity.TOP);
        p.setMargins(x, y, x, 0);
        root.addView(mark, p);
    }

    static void finishOnTap(final Activity activity, View root) {
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
