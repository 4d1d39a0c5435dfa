/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): no served version has both
 * LoadAdError and the rewarded video API. There is no ad network here: the reward a watched
 * video gives.
 */
package com.google.android.gms.ads.reward;

/**
 * Empty here; the real RewardItem has getType() and getAmount().
 */
public interface RewardItem {
}
