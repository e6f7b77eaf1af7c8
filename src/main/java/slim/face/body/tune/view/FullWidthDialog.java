/*
 * A Dialog in the BaseDialog style whose window is stretched to full screen width whenever content
 * is set, through any of the three setContentView overloads.
 */
package slim.face.body.tune.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import slim.face.body.tune.R;

/**
 * A {@link android.app.Dialog} that fills it's window horizontally.
 */
public class FullWidthDialog extends Dialog {

    public FullWidthDialog(Context context) {
        super(context, R.style.BaseDialog);
    }

    /**
     * Only the width is changed; the other window attributes are written back as read.
     */
    private void applyFullWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each overload calls super first and then widens the window, so subclasses get full width
     * with no extra call.
     */
    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyFullWidth();
    }

    @Override public void setContentView(View view) {
        super.setContentView(view);
        applyFullWidth();
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyFullWidth();
    }
}
