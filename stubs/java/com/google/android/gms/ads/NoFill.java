// Part of the Google Mobile Ads stand-in: the listener of one ad slot (banner, interstitial or
// native loader). Nothing is ever served: each load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL),
// posted to the main thread, told to the listener set by then.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    AdListener listener;

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
