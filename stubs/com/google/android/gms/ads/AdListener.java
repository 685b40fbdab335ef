// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (play-services-ads).
package com.google.android.gms.ads;

/** Receives an ad's events. Every callback does nothing unless overridden. */
public abstract class AdListener {

    /** The user closed a shown ad. Never called here, since no ad is ever shown. */
    public void onAdClosed() {
    }

    /** A load failed; errorCode is e.g. {@link AdRequest#ERROR_CODE_NO_FILL}. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
