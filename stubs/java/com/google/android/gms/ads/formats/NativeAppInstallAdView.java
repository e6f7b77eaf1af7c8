// Stand-in for Google Mobile Ads' NativeAppInstallAdView: the inflatable view of an app-install ad,
// with one view registered per asset. Nothing is ever served, so no ad is shown in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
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

    public void setIconView(View view) {
        setAssetView("Icon", view);
    }

    public View getIconView() {
        return getAssetView("Icon");
    }

    public void setPriceView(View view) {
        setAssetView("Price", view);
    }

    public View getPriceView() {
        return getAssetView("Price");
    }

    public void setStarRatingView(View view) {
        setAssetView("StarRating", view);
    }

    public View getStarRatingView() {
        return getAssetView("StarRating");
    }

    public void setStoreView(View view) {
        setAssetView("Store", view);
    }

    public View getStoreView() {
        return getAssetView("Store");
    }
}
