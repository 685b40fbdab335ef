// Stand-in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (play-services-ads).
// There is no ad service to start on this machine.
package com.google.android.gms.ads;

import android.content.Context;

/** The SDK's entry point. */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Initializes the SDK for an app id. No ad service runs here, so there is nothing to start;
     * the arguments are checked as the real SDK requires them.
     */
    public static void initialize(Context context, String applicationId) {
        // Only checks the arguments; the real SDK starts its ad service here.
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId must not be null");
        }
    }
}
