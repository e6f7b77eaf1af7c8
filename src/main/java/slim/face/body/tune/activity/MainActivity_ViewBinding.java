/*
 * Connects MainActivity's view fields to the views of its layout and clears them again. The
 * constructor looks up fifteen views in source by id, casting each to its field's type, and unbind
 * later nulls those same fields. The two must run in that order, and unbind only once.
 */
package slim.face.body.tune.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import slim.face.body.tune.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which sets it to null so that a second unbind can be detected.
   */
  private MainActivity target;

  /**
   * findRequiredViewAsType throws if an id is absent from source or the view has another type, and
   * puts the quoted field description in the message. Every listed id must therefore exist in the
   * inflated layout.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mImgvSetting = Utils.findRequiredViewAsType(source, R.id.imgv_setting, "field 'mImgvSetting'", ImageView.class);
    target.mImgvPremium = Utils.findRequiredViewAsType(source, R.id.imgv_premium, "field 'mImgvPremium'", ImageView.class);
    target.mImgvMore = Utils.findRequiredViewAsType(source, R.id.imgv_more, "field 'mImgvMore'", ImageView.class);
    target.mTvSetting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'mTvSetting'", TextView.class);
    target.mTvPremium = Utils.findRequiredViewAsType(source, R.id.tv_premium, "field 'mTvPremium'", TextView.class);
    target.mTvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'mTvMore'", TextView.class);
    target.mTvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'mTvCamera'", TextView.class);
    target.mTvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'mTvAlbum'", TextView.class);
    target.mTvCollage = Utils.findRequiredViewAsType(source, R.id.tv_collage, "field 'mTvCollage'", TextView.class);
    target.mRlCamera = Utils.findRequiredViewAsType(source, R.id.rl_camera, "field 'mRlCamera'", RelativeLayout.class);
    target.mRlAlbum = Utils.findRequiredViewAsType(source, R.id.rl_album, "field 'mRlAlbum'", RelativeLayout.class);
    target.mRlCollage = Utils.findRequiredViewAsType(source, R.id.rl_collage, "field 'mRlCollage'", RelativeLayout.class);
    target.mRlAds = Utils.findRequiredViewAsType(source, R.id.rl_ads, "field 'mRlAds'", RelativeLayout.class);
    target.mRlSplash = Utils.findRequiredViewAsType(source, R.id.rl_splash, "field 'mRlSplash'", RelativeLayout.class);
    target.mFlCustomAds = Utils.findRequiredViewAsType(source, R.id.fl_custom_ads, "field 'mFlCustomAds'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are nulled, so the
    // binding drops its reference to the activity while the fields are still reset through the
    // local.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgvSetting = null;
    target.mImgvPremium = null;
    target.mImgvMore = null;
    target.mTvSetting = null;
    target.mTvPremium = null;
    target.mTvMore = null;
    target.mTvCamera = null;
    target.mTvAlbum = null;
    target.mTvCollage = null;
    target.mRlCamera = null;
    target.mRlAlbum = null;
    target.mRlCollage = null;
    target.mRlAds = null;
    target.mRlSplash = null;
    target.mFlCustomAds = null;
  }
}
