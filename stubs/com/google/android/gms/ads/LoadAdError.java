/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): no served version has both
 * LoadAdError and the rewarded video API. There is no ad network here: why an ad did not load.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
