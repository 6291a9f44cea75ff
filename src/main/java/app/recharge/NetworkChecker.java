/*
 * Reports whether the device has an active network that is connected or in the middle of
 * connecting, using the system connectivity service.
 */
package app.recharge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        // "connectivity" is Context.CONNECTIVITY_SERVICE; a null active network means no network,
        // reported as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }
}
