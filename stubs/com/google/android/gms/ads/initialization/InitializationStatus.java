/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): no served version has both
 * LoadAdError and the rewarded video API. There is no ad network here: the state of the ad SDK
 * after initialize.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
