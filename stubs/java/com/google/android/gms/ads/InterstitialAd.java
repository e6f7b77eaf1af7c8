// Stand-in for Google Mobile Ads' InterstitialAd: nothing is ever served, each loadAd ends in
// onAdFailedToLoad(ERROR_CODE_NO_FILL) posted to the main thread, so it is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final NoFill slot = new NoFill();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        slot.listener = listener;
    }

    public void loadAd(AdRequest request) {
        slot.load();
    }

    public boolean isLoaded() {
        return false;
    }

    // Like the SDK's, showing an ad that has not loaded does nothing.
    public void show() {
    }
}
