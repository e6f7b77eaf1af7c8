/*
 * Fills GalleryActivity's five @BindView fields by looking up each view by id under the given
 * root, and clears them on unbind. Each lookup goes through ButterKnife's findRequiredViewAsType,
 * which throws if the view is missing or has another type, so the layout must contain all five
 * ids.
 */
package slim.face.body.tune.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import slim.face.body.tune.R;

public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    target.mImgvBack = Utils.findRequiredViewAsType(source, R.id.imgv_back, "field 'mImgvBack'", ImageView.class);
    target.mImgvEdit = Utils.findRequiredViewAsType(source, R.id.imgv_edit, "field 'mImgvEdit'", ImageView.class);
    target.mRcvGallery = Utils.findRequiredViewAsType(source, R.id.rcv_gallery, "field 'mRcvGallery'", RecyclerView.class);
    target.mTvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
    target.mTvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // unbind may run only once; target is nulled first, so a second call throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvBack = null;
    target.mImgvEdit = null;
    target.mRcvGallery = null;
    target.mTvDelete = null;
    target.mTvCancel = null;
  }
}
