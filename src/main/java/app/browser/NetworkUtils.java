/*
 * Decides whether the device has a usable network. It first checks the older NetworkInfo state,
 * then, on API 23 and up, checks whether the active network reports internet capability.
 */
package app.browser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network state checks.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the active network is connected (the platform's network info) or reports
     * internet capability; false without a ConnectivityManager or an active network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connected NetworkInfo is enough. The capability check runs only when this is missing
        // or reports no connection.
        if (info != null && info.isConnected()) {
            return true;
        }
        // getActiveNetwork exists only from API 23, so older devices fall through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = manager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                // A network with no capabilities, or without the internet capability, counts as
                // offline.
                return capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return false;
    }
}
