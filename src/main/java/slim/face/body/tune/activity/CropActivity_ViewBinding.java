/*
 * ButterKnife view binding for CropActivity: it fills the activity's fifteen view fields from a
 * root view and later clears them. The constructor looks up each id and casts the view to the
 * field's type; Utils.findRequiredViewAsType throws an IllegalStateException naming the field when
 * a view is missing. unbind sets every field back to null and drops its own target, so it may run
 * only once, and a second call throws. No listeners are attached here.
 */
package slim.face.body.tune.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import slim.face.body.tune.R;
import slim.face.body.tune.crop.CropImageView;

public class CropActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null here as its already-cleared flag.
   */
  private CropActivity target;

  public CropActivity_ViewBinding(CropActivity target, View source) {
    this.target = target;

    // The string argument names the field in the error message if the lookup or the cast fails.
    target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.crop_image_view, "field 'mCropImageView'", CropImageView.class);
    target.mImgvCancel = Utils.findRequiredViewAsType(source, R.id.imgv_cancel, "field 'mImgvCancel'", ImageView.class);
    target.mImgvDone = Utils.findRequiredViewAsType(source, R.id.imgv_done, "field 'mImgvDone'", ImageView.class);
    target.mImgvRotateLeft = Utils.findRequiredViewAsType(source, R.id.imgv_rotate_left, "field 'mImgvRotateLeft'", ImageView.class);
    target.mImgvRotateRight = Utils.findRequiredViewAsType(source, R.id.imgv_rotate_right, "field 'mImgvRotateRight'", ImageView.class);
    target.mImgvFlipHorizontal = Utils.findRequiredViewAsType(source, R.id.imgv_flip_horizontal, "field 'mImgvFlipHorizontal'", ImageView.class);
    target.mImgvFlipVertical = Utils.findRequiredViewAsType(source, R.id.imgv_flip_vertical, "field 'mImgvFlipVertical'", ImageView.class);
    target.mBtnRateFree = Utils.findRequiredViewAsType(source, R.id.btn_rate_free, "field 'mBtnRateFree'", Button.class);
    target.mBtnRate11 = Utils.findRequiredViewAsType(source, R.id.btn_rate_1x1, "field 'mBtnRate11'", Button.class);
    target.mBtnRate32 = Utils.findRequiredViewAsType(source, R.id.btn_rate_3x2, "field 'mBtnRate32'", Button.class);
    target.mBtnRate43 = Utils.findRequiredViewAsType(source, R.id.btn_rate_4x3, "field 'mBtnRate43'", Button.class);
    target.mBtnRate46 = Utils.findRequiredViewAsType(source, R.id.btn_rate_4x6, "field 'mBtnRate46'", Button.class);
    target.mBtnRate57 = Utils.findRequiredViewAsType(source, R.id.btn_rate_5x7, "field 'mBtnRate57'", Button.class);
    target.mBtnRate810 = Utils.findRequiredViewAsType(source, R.id.btn_rate_8x10, "field 'mBtnRate810'", Button.class);
    target.mBtnRate169 = Utils.findRequiredViewAsType(source, R.id.btn_rate_16x9, "field 'mBtnRate169'", Button.class);
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // The target is copied to a local and the field cleared before any view is nulled, so any
    // later call stops at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropImageView = null;
    target.mImgvCancel = null;
    target.mImgvDone = null;
    target.mImgvRotateLeft = null;
    target.mImgvRotateRight = null;
    target.mImgvFlipHorizontal = null;
    target.mImgvFlipVertical = null;
    target.mBtnRateFree = null;
    target.mBtnRate11 = null;
    target.mBtnRate32 = null;
    target.mBtnRate43 = null;
    target.mBtnRate46 = null;
    target.mBtnRate57 = null;
    target.mBtnRate810 = null;
    target.mBtnRate169 = null;
  }
}
