/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): no served version has both
 * LoadAdError and the rewarded video API. There is no ad network here: a request for an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
