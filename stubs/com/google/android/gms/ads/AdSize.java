// Stand-in for AdMob's AdSize (not served here): no ad is ever shown, so a size carries nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** The standard banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }

    /** A banner as wide as the screen. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // AdMob sizes from width; this ignores it.
        return new AdSize();
    }
}
