/*
 * Holds the view lookups for FilterActivity's bound fields: the constructor fills every field from
 * a root view by id and type, and unbind sets them all back to null. The target reference is the
 * only state, and it makes unbind usable exactly once.
 */
package slim.face.body.tune.activity;

import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import slim.face.body.tune.R;
import slim.face.body.tune.clayout.PreviewLayout;
import slim.face.body.tune.view.CView;

public class FilterActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind checks it to reject a second call.
     */
    private FilterActivity target;

    /**
     * Each lookup uses Utils.findRequiredViewAsType, which fails with an error naming the field
     * when the id is missing from source or the view has another type.
     */
    public FilterActivity_ViewBinding(FilterActivity target, View source) {
        this.target = target;

        target.mImgvCancel = Utils.findRequiredViewAsType(source, R.id.imgv_cancel, "field 'mImgvCancel'", ImageView.class);
        target.mImgvDone = Utils.findRequiredViewAsType(source, R.id.imgv_done, "field 'mImgvDone'", ImageView.class);
        target.mImgvPreview = Utils.findRequiredViewAsType(source, R.id.imgv_preview, "field 'mImgvPreview'", ImageView.class);
        target.mPrlContent = Utils.findRequiredViewAsType(source, R.id.prl_content, "field 'mPrlContent'", PercentRelativeLayout.class);
        target.mPlPreview = Utils.findRequiredViewAsType(source, R.id.pl_preview, "field 'mPlPreview'", PreviewLayout.class);
        target.mCView = Utils.findRequiredViewAsType(source, R.id.cview, "field 'mCView'", CView.class);
        target.mFrLoading = Utils.findRequiredViewAsType(source, R.id.fr_loading, "field 'mFrLoading'", FrameLayout.class);
        target.mImgvLoading = Utils.findRequiredViewAsType(source, R.id.imgv_loading, "field 'mImgvLoading'", ImageView.class);
        target.mRcvFilterCategory = Utils.findRequiredViewAsType(source, R.id.rcv_filter_category, "field 'mRcvFilterCategory'", RecyclerView.class);
        target.mRcvFilter = Utils.findRequiredViewAsType(source, R.id.rcv_filter, "field 'mRcvFilter'", RecyclerView.class);
        target.mRlPurchase = Utils.findRequiredViewAsType(source, R.id.rl_purchase, "field 'mRlPurchase'", RelativeLayout.class);
        target.mRlRate = Utils.findRequiredViewAsType(source, R.id.rl_rate, "field 'mRlRate'", RelativeLayout.class);
        target.mRlSeparation = Utils.findRequiredViewAsType(source, R.id.rl_separation, "field 'mRlSeparation'", RelativeLayout.class);
        target.mImgvClosePurchase = Utils.findRequiredViewAsType(source, R.id.imgv_close_purchase, "field 'mImgvClosePurchase'", ImageView.class);
        target.mBtnPurchase = Utils.findRequiredViewAsType(source, R.id.btn_purchase, "field 'mBtnPurchase'", Button.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'mTvRate'", TextView.class);
        target.mTvPurchase = Utils.findRequiredViewAsType(source, R.id.tv_purchase, "field 'mTvPurchase'", TextView.class);
    }

    /**
     * Clears the stored target before nulling the views, so a repeated call throws
     * IllegalStateException instead of touching the activity again.
     */
    @Override
    public void unbind() {
        FilterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgvCancel = null;
        target.mImgvDone = null;
        target.mImgvPreview = null;
        target.mPrlContent = null;
        target.mPlPreview = null;
        target.mCView = null;
        target.mFrLoading = null;
        target.mImgvLoading = null;
        target.mRcvFilterCategory = null;
        target.mRcvFilter = null;
        target.mRlPurchase = null;
        target.mRlRate = null;
        target.mRlSeparation = null;
        target.mImgvClosePurchase = null;
        target.mBtnPurchase = null;
        target.mTvTitle = null;
        target.mTvRate = null;
        target.mTvPurchase = null;
    }
}
