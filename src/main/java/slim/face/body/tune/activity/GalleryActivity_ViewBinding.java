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

    target.mImgvBack = Utils.a(source, R.id.imgv_back, "field 'mImgvBack'", ImageView.class);
    target.mImgvEdit = Utils.a(source, R.id.imgv_edit, "field 'mImgvEdit'", ImageView.class);
    target.mRcvGallery = Utils.a(source, R.id.rcv_gallery, "field 'mRcvGallery'", RecyclerView.class);
    target.mTvDelete = Utils.a(source, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
    target.mTvCancel = Utils.a(source, R.id.tv_cancel, "field 'mTvCancel'", TextView.class);
  }

}
