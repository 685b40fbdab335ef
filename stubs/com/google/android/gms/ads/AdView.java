// Stand-in for com.google.android.gms.ads.AdView (the banner view) of the Google Mobile Ads SDK
// (play-services-ads). No ad server answers here: it draws nothing, and a load reports failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner ad's view. Layouts can hold it (the (Context, AttributeSet) constructor); it declares no
 * attributes of its own. Like the real banner it is a container, empty until an ad loads (so it
 * takes no room when wrapped), and it shows nothing: {@link #loadAd} reports
 * {@link AdRequest#ERROR_CODE_NO_FILL} to the listener, posted on the main looper.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        // Always no fill: unlike the real banner, no ad is ever requested or shown.
        AdLoads.reportNoFill(this::getAdListener);
    }
}
