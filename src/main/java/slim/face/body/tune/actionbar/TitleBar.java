/*
 * Builds a title bar for editing screens from a layout with a title and back, cancel and done
 * buttons. The title font is loaded from assets through App.getContext(), so App.onCreate must
 * have run before a TitleBar is built. setMode shows or hides back and done together and leaves
 * cancel as it is. One click listener serves all three buttons.
 */
package slim.face.body.tune.actionbar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import slim.face.body.tune.App;
import slim.face.body.tune.R;

public class TitleBar extends RelativeLayout {
    private ViewGroup root;
    private TextView titleView;
    private ImageView backButton, cancelButton, doneButton;
    private String defaultTitle;

    public TitleBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        root = (ViewGroup) View.inflate(getContext(), R.layout.actionbar_frag, null);

        titleView = (TextView) root.findViewById(R.id.tv_title);
        backButton = (ImageView) root.findViewById(R.id.imgv_back);
        cancelButton = (ImageView) root.findViewById(R.id.imgv_cancel);
        doneButton = (ImageView) root.findViewById(R.id.imgv_done);

        // A new Typeface is created from the asset each time a TitleBar is constructed.
        Typeface typeface = Typeface.createFromAsset(App.getContext().getAssets(), "font/FunctionPro-Medium.otf");
        titleView.setTypeface(typeface);
        titleView.setTextSize(14f);

        addView(root);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    /**
     * Stores the title so a caller can read it back later with getDefaultTitle(). setTitle alone
     * changes only the shown text and leaves the stored default as it was.
     */
    public void setDefaultTitle(String title) {
        this.defaultTitle = title;
        setTitle(title);
    }

    public void setDoneButtonAble(boolean able) {
        doneButton.setEnabled(able);
    }

    /**
     * INVISIBLE hides back and done but keeps their layout space. Any value other than MODE_FULL
     * or MODE_LIGHT changes nothing.
     */
    public void setMode(int mode) {
        switch (mode) {
            case MODE_FULL:
                backButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                break;

            case MODE_LIGHT:
                backButton.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        doneButton.setOnClickListener(listener);
    }

    public final static int MODE_FULL = 0;
    public final static int MODE_LIGHT = 1;
}// end class
