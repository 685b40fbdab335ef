/*
 * Stores whether the remove-ads purchase is owned, together with its purchase token, in one
 * private preferences file, so the answer survives restarts. recordPurchase writes both values in
 * one edit and clearPurchase removes both in one edit, so a reader sees both or neither.
 * isAdsRemoved falls back to false when nothing has been stored.
 */
package billing

import android.content.Context
import android.content.SharedPreferences

/**
 * Whether the remove-ads purchase is owned, as BillingHelper last recorded it from a purchase the
 * store reported as PURCHASED. Nothing is recorded until then, so it answers unpaid by default.
 */
object PurchaseStatus {

    private const val PREFS = "purchase_status"
    private const val KEY_ADS_REMOVED = "ads_removed"
    private const val KEY_PURCHASE_TOKEN = "purchase_token"

    fun isAdsRemoved(context: Context): Boolean = prefs(context).getBoolean(KEY_ADS_REMOVED, false)

    /** The recorded purchase's token (what consuming it needs), or null. */
    fun getPurchaseToken(context: Context): String? = prefs(context).getString(KEY_PURCHASE_TOKEN, null)

    /** Records an owned remove-ads purchase. Called by BillingHelper (or a test) only. */
    fun recordPurchase(context: Context, purchaseToken: String) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // isAdsRemoved call right after this already returns true.
        prefs(context).edit()
            .putBoolean(KEY_ADS_REMOVED, true)
            .putString(KEY_PURCHASE_TOKEN, purchaseToken)
            .apply()
    }

    /** Forgets the purchase, after BillingHelper has consumed it. */
    fun clearPurchase(context: Context) {
        prefs(context).edit()
            .remove(KEY_ADS_REMOVED)
            .remove(KEY_PURCHASE_TOKEN)
            .apply()
    }

    /**
     * Every accessor goes through this one file name, and the private mode keeps the file readable
     * by this app only.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
