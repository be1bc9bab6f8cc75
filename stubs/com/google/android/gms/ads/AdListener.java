// Stand-in for AdMob's AdListener: the callbacks an AdView makes; they do nothing here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
