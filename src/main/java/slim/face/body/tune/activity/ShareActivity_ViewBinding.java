/*
 * Assigns ShareActivity's six image views from the inflated layout in the constructor and nulls
 * them in unbind; the binding keeps a reference to the activity only between those two calls.
 */
package slim.face.body.tune.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import slim.face.body.tune.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source or is not an ImageView, so the layout
    // must define all six.
    target.mImgvCancel = Utils.findRequiredViewAsType(source, R.id.imgv_cancel, "field 'mImgvCancel'", ImageView.class);
    target.mImgvPreview = Utils.findRequiredViewAsType(source, R.id.imgv_preview, "field 'mImgvPreview'", ImageView.class);
    target.mImgvShareFacebook = Utils.findRequiredViewAsType(source, R.id.imgv_share_facebook, "field 'mImgvShareFacebook'", ImageView.class);
    target.mImgvShareTwitter = Utils.findRequiredViewAsType(source, R.id.imgv_share_twitter, "field 'mImgvShareTwitter'", ImageView.class);
    target.mImgvShareInstagram = Utils.findRequiredViewAsType(source, R.id.imgv_share_instagram, "field 'mImgvShareInstagram'", ImageView.class);
    target.mImgvShareMore = Utils.findRequiredViewAsType(source, R.id.imgv_share_more, "field 'mImgvShareMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvCancel = null;
    target.mImgvPreview = null;
    target.mImgvShareFacebook = null;
    target.mImgvShareTwitter = null;
    target.mImgvShareInstagram = null;
    target.mImgvShareMore = null;
  }
}
