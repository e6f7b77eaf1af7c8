// Stand-in for Google Mobile Ads' NativeContentAdView: the inflatable view of a content ad,
// with one view registered per asset. Nothing is ever served, so no ad is shown in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        setAssetView("Headline", view);
    }

    public View getHeadlineView() {
        return getAssetView("Headline");
    }

    public void setImageView(View view) {
        setAssetView("Image", view);
    }

    public View getImageView() {
        return getAssetView("Image");
    }

    public void setBodyView(View view) {
        setAssetView("Body", view);
    }

    public View getBodyView() {
        return getAssetView("Body");
    }

    public void setCallToActionView(View view) {
        setAssetView("CallToAction", view);
    }

    public View getCallToActionView() {
        return getAssetView("CallToAction");
    }

    public void setLogoView(View view) {
        setAssetView("Logo", view);
    }

    public View getLogoView() {
        return getAssetView("Logo");
    }

    public void setAdvertiserView(View view) {
        setAssetView("Advertiser", view);
    }

    public View getAdvertiserView() {
        return getAssetView("Advertiser");
    }
}
