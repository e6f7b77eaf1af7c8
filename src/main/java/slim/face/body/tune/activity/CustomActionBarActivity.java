/*
 * Base AppCompat activity that replaces the support action bar's home and title with a
 * caller-supplied view stretched to full size, and swallows the hardware menu key; the lifecycle
 * overrides only pass through to the superclass.
 */
package slim.face.body.tune.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomActionBarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs getSupportActionBar() to be non-null, so the theme must supply an action bar or a
     * Toolbar must already be set. The parent is read only after setCustomView, because that call
     * places the view inside the Toolbar; the cast assumes that parent is a Toolbar.
     */
    public void setCustomActionBar(View mCustomActionBar) {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        mCustomActionBar.setLayoutParams(params);

        mActionBar.setCustomView(mCustomActionBar);
        Toolbar parent = (Toolbar) mCustomActionBar.getParent();
        //必须调用此方法来关闭ActionBar两侧的左右边距
        parent.setContentInsetsAbsolute(0, 0);
    }

    //拦截菜单按键，使之不能弹出菜单
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
