/*
 * Assigns MoreAppActivity's back image and RecyclerView fields from the inflated layout, throwing
 * if either id is missing or has the wrong type; unbind nulls them again.
 */
package slim.face.body.tune.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import slim.face.body.tune.R;

public class MoreAppActivity_ViewBinding implements Unbinder {
  private MoreAppActivity target;

  public MoreAppActivity_ViewBinding(MoreAppActivity target, View source) {
    this.target = target;

    target.mImgvBack = Utils.findRequiredViewAsType(source, R.id.imgv_back, "field 'mImgvBack'", ImageView.class);
    target.mRcvMoreApp = Utils.findRequiredViewAsType(source, R.id.rcv_more_app, "field 'mRcvMoreApp'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of running twice.
    MoreAppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvBack = null;
    target.mRcvMoreApp = null;
  }
}
