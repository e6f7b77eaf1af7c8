// Stand-in for Google Mobile Ads' NativeAd: the base of the native formats. Nothing is ever
// served, so no instance comes from the stand-in; the classes only give the ads' shape.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
