// Stand-in for Google Mobile Ads' AdLoader (native ads): nothing is ever served, so the native-ad
// listeners are never called and each loadAd ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) posted
// to the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final NoFill slot = new NoFill();

    private AdLoader(AdListener adListener) {
        slot.listener = adListener;
    }

    public void loadAd(AdRequest request) {
        slot.load();
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
