/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): no served version has both
 * LoadAdError and the rewarded video API. There is no ad network here: initialize reports
 * complete at once; a rewarded video reports loaded once asked to load (after the current work
 * of the main thread), and show() reports opened, started, rewarded and closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideo();
    }

    private static class RewardedVideo implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public void show() {
            if (!loaded || listener == null) {
                return;
            }
            // All events fire at once and onRewardedVideoCompleted never fires; a real video
            // reports them as it plays.
            loaded = false;
            RewardedVideoAdListener shown = listener;
            shown.onRewardedVideoAdOpened();
            shown.onRewardedVideoStarted();
            shown.onRewarded(new RewardItem() {
            });
            shown.onRewardedVideoAdClosed();
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
        }
    }
}
