/*
 * A BaseDialog-style dialog showing a frame-by-frame spinner with an optional message. The
 * constructor sets the layout, and each setContentView overload then widens the window and binds
 * the views, so they are ready before show. show starts the frame animation, and both dismiss and
 * hide stop it, so the spinner runs only while the dialog is up.
 */
package slim.face.body.tune.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import slim.face.body.tune.R;

/**
 * A {@link Dialog} which shows an infinite spinner.
 */
public class ProgressDialog extends Dialog {

    private ImageView progressImage;
    private TextView messageText;
    private AnimationDrawable frameAnimation;

    /**
     * A {@link Dialog} that shows an infinite spinner.
     */
    //构造函数
    public ProgressDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_progress);
    }

    private void bindViews() {
        // apply full width
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        progressImage = (ImageView) findViewById(R.id.progress);
        messageText = (TextView) findViewById(R.id.message);

        // The layout's progress image must have an AnimationDrawable background, or this cast
        // fails.
        frameAnimation = (AnimationDrawable) progressImage.getBackground();
    }

    public void setMessage(String message) {
        // Does nothing when the layout has no message view.
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    @Override
    public void dismiss() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        super.dismiss();
    }

    @Override public void hide() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        super.hide();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override public void show() {
        // The animation starts before super.show. frameAnimation is null only until some content
        // has been set.
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        super.show();
    }
}
