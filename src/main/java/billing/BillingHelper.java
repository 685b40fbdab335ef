/*
 * Wraps one Play Billing client for the remove-ads product. The constructor connects at once, and
 * on success the listener hears onBillingClientSetupFinished, after which owned purchases are
 * queried. Purchase updates, query results, product lookups and consume results all move to the
 * main thread through onMain and are dropped after destroy. Only a PURCHASED remove-ads purchase
 * is acknowledged when needed and stored through PurchaseStatus, whose token consumePurchase later
 * uses. Calls made before the client connects get error results, which are logged.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

import logging.Logger;

/**
 * The remove-ads in-app purchase over Play Billing. It connects on creation; once the store is
 * connected it can look up what is owned, buy the product and consume it. An owned, PURCHASED
 * remove-ads purchase is acknowledged if need be and recorded in {@link PurchaseStatus}; the
 * listener then hears {@link Listener#onPurchasesUpdated()}. Without a store (the billing
 * service doesn't bind), the library answers every call with an error, which is logged.
 */
public class BillingHelper {

    /** The store's product id of the remove-ads purchase. */
    public static final String SKU_REMOVE_ADS = "remove_ads";

    /** Told on the main thread about the connection and about purchases. */
    public interface Listener {
        void onPurchasesUpdated();

        void onBillingClientSetupFinished();
    }

    private final Activity activity;
    private final Context appContext;
    private final Listener listener;
    private final BillingClient billingClient;
    /**
     * Bound to the main looper, so posted work runs there whatever thread the billing callback
     * used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each result handler checks this before reaching the listener.
     */
    private boolean destroyed;

    public BillingHelper(Activity activity, Listener listener) {
        this.activity = activity;
        // PurchaseStatus is given the application context rather than the activity.
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        // The library requires enablePendingPurchases before build. Pending purchases then arrive
        // in a state that handlePurchase leaves unrecorded.
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener((result, purchases) -> onMain(() -> onPurchasesUpdated(result, purchases)))
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                onMain(() -> onSetupFinished(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection loss is only logged here. Later calls report any error through
                // their own results.
                Logger.log("Billing service disconnected");
            }
        });
    }

    /** Looks up what the user owns and records a remove-ads purchase found there. */
    public void queryPurchases() {
        // Only one-time products are queried. The answer goes through onPurchasesUpdated like a
        // new purchase, so the listener hears about it either way.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (result, purchases) -> onMain(() -> onPurchasesUpdated(result, purchases)));
    }

    /** Looks up the remove-ads product and launches the store's purchase screen for it. */
    public void initiatePurchaseFlow() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_REMOVE_ADS))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The purchase screen needs SkuDetails, so it can open only after this lookup answers.
        billingClient.querySkuDetailsAsync(params,
                (result, skuDetailsList) -> onMain(() -> launchPurchaseFlow(result, skuDetailsList)));
    }

    /** Consumes the recorded purchase, so it can be bought again; the flag is cleared once the store agrees. */
    public void consumePurchase() {
        // The token is the one that handlePurchase recorded. Without one, there is nothing to
        // consume.
        String token = PurchaseStatus.INSTANCE.getPurchaseToken(appContext);
        if (token == null) {
            Logger.log("consumePurchase: no purchase recorded");
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        // The flag is cleared even after destroy. Only the listener call checks destroyed here.
        billingClient.consumeAsync(params, (result, purchaseToken) -> onMain(() -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                PurchaseStatus.INSTANCE.clearPurchase(appContext);
                Logger.log("Purchase consumed");
                if (!destroyed) {
                    listener.onPurchasesUpdated();
                }
            } else {
                Logger.log("Consuming the purchase failed: %s", describe(result));
            }
        }));
    }

    /** Ends the connection; results arriving later are ignored. */
    public void destroy() {
        // The flag is set before the connection ends, so callbacks already posted to the main
        // thread see it and return.
        destroyed = true;
        billingClient.endConnection();
    }

    private void onSetupFinished(BillingResult result) {
        if (destroyed) {
            return;
        }
        // On failure the listener is never told, because onBillingClientSetupFinished is called
        // only on success.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.log("Billing setup failed: %s", describe(result));
            return;
        }
        Logger.log("Billing setup finished");
        listener.onBillingClientSetupFinished();
        // Owned purchases are checked right after connecting, so a remove-ads purchase that is
        // already owned is recorded at start-up.
        queryPurchases();
    }

    private void launchPurchaseFlow(BillingResult result, List<SkuDetails> skuDetailsList) {
        if (destroyed) {
            return;
        }
        // A null list is treated as a failure even with an OK code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            Logger.log("Querying %s failed: %s", SKU_REMOVE_ADS, describe(result));
            return;
        }
        for (SkuDetails details : skuDetailsList) {
            if (SKU_REMOVE_ADS.equals(details.getSku())) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                // The purchase flow is launched with the activity on the main thread, which onMain
                // ensures.
                BillingResult launch = billingClient.launchBillingFlow(activity, flowParams);
                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Logger.log("Launching the purchase flow failed: %s", describe(launch));
                }
                // Only the first matching product is launched.
                return;
            }
        }
        // This is reached when the lookup answers without remove_ads, for example with an empty
        // list.
        Logger.log("The store doesn't offer %s", SKU_REMOVE_ADS);
    }

    /** Both new purchases and query results come here. */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (destroyed) {
            return;
        }
        // A cancelled purchase arrives with a code other than OK, so the listener is not called.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Logger.log("Purchases not updated: %s", describe(result));
            return;
        }
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
        // The listener is called after every successful update, even when no remove-ads purchase
        // was among them.
        listener.onPurchasesUpdated();
    }

    private void handlePurchase(Purchase purchase) {
        // Other products are ignored entirely: they are neither acknowledged nor recorded.
        if (!purchase.getSkus().contains(SKU_REMOVE_ADS)) {
            return;
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Logger.log("Purchase of %s is not complete yet (state %d)", SKU_REMOVE_ADS, purchase.getPurchaseState());
            return;
        }
        // Acknowledging runs asynchronously and its result is only logged. The purchase is
        // recorded at once without waiting for it.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params,
                    ack -> Logger.log("Acknowledging %s: %s", SKU_REMOVE_ADS, describe(ack)));
        }
        PurchaseStatus.INSTANCE.recordPurchase(appContext, purchase.getPurchaseToken());
    }

    /** Billing results may arrive on a background thread; the listener is called on the main one. */
    private void onMain(Runnable work) {
        // Work already on the main thread runs immediately, so its effects are visible before the
        // calling method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            mainHandler.post(work);
        }
    }

    private static String describe(BillingResult result) {
        // Gives the response code followed by the library's debug text, for log lines.
        return result.getResponseCode() + " " + result.getDebugMessage();
    }
}
