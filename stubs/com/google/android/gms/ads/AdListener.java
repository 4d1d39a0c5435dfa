/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): no served version has both
 * LoadAdError and the rewarded video API. There is no ad network here: told what a banner does.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
