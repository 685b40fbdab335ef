// Stand-in for com.google.android.gms.ads.InterstitialAd (the pre-20.0 full-screen ad) of the Google
// Mobile Ads SDK (play-services-ads). No ad server answers here: a load reports failure, so the ad is
// never loaded and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that is never loaded, since no ad server answers. */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Reports {@link AdRequest#ERROR_CODE_NO_FILL}, posted on the main looper, to the listener set
     * at that time (so a listener set just after this call hears it). As in the real SDK, the ad
     * unit id must be set first.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        // Never requests an ad, unlike the real SDK; only no fill is ever reported.
        AdLoads.reportNoFill(this::getAdListener);
    }

    /** Always false: no load ever succeeds here. */
    public boolean isLoaded() {
        // Always false, whereas in the real SDK a successful load makes it true.
        return false;
    }

    /** Shows the ad if one is loaded. None ever is, so there is nothing to show. */
    public void show() {
    }
}
