// Stand-in for AdMob's AdView (not served here): it never serves an ad, so every loadAd ends in
// the listener's onAdFailedToLoad with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever asked for, so the unit and the size are not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts the failure on the main looper, so a listener set right after this call (as the app
     * does) still hears of it.
     */
    public void loadAd(AdRequest request) {
        // No unit id or size is checked here, unlike AdMob, which throws IllegalStateException
        // when loadAd comes before both are set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Drops a failure still waiting to be reported. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    public void pause() {
    }

    public void resume() {
    }
}
