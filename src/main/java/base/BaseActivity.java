/*
 * Gives every screen the analytics tracker in two fields, falling back to the component's tracker
 * when injection has not filled them. It also supplies a plain ad request and an ad listener that
 * logs load failures.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import analytics.AnalyticsTracker;
import app.BaseApplication;
import logging.Logger;

/**
 * Base of every screen. It holds the analytics tracker (under both names the screens use) and
 * builds the ad request and listener for screens that show ads.
 */
public class BaseActivity extends AppCompatActivity {

    public AnalyticsTracker analytics;

    public AnalyticsTracker analyticsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens that are not injected, or injected after this runs, still get the tracker.
        AnalyticsTracker tracker = BaseApplication.Companion.from(this).getAppComponent().getAnalyticsTracker();
        // Injected values are kept and only fields that are still null are filled. When neither
        // field was set, both end up holding the same object.
        if (analytics == null) {
            analytics = tracker;
        }
        if (analyticsHelper == null) {
            analyticsHelper = tracker;
        }
        // The fields are filled before super.onCreate, so fragments restored during that call
        // already find a tracker.
        super.onCreate(savedInstanceState);
    }

    protected AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    protected AdListener getAdListener() {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure is only logged here, and no new request is made.
                Logger.log("Ad failed to load: %s", errorCode);
            }
        };
    }
}
