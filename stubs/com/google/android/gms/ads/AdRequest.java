// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (play-services-ads).
// No ad server answers on this machine: a request carries nothing and every load fails with
// ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

/** An ad request. Built with {@link Builder}; it holds no targeting. */
public final class AdRequest {

    /** The error code a load reports when no ad is available, as in the real SDK. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {
        public AdRequest build() {
            // An empty request; the real builder also takes keywords and extras.
            return new AdRequest();
        }
    }
}
