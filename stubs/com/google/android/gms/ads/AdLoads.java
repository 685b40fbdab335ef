// Part of the stand-in for the Google Mobile Ads SDK (play-services-ads); not a class of the real SDK.
// Shared by AdView and InterstitialAd: how a load ends when no ad server answers.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Delivers the outcome of an ad load: always "no fill", posted on the main looper. */
final class AdLoads {

    /** Supplies the listener at delivery time, so one set after loadAd still hears the result. */
    interface ListenerSource {
        AdListener currentListener();
    }

    private AdLoads() {
    }

    static void reportNoFill(ListenerSource source) {
        // Always no fill, without contacting anything; the real SDK requests an ad first.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = source.currentListener();
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
