// Stand-in for Google Mobile Ads' AdView (banner): an empty FrameLayout; nothing is ever served,
// each loadAd ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final NoFill slot = new NoFill();

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        slot.listener = listener;
    }

    public void loadAd(AdRequest request) {
        slot.load();
    }
}
