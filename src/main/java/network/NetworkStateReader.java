/*
 * Maps the active network from ConnectivityManager onto a small enum, treating any missing piece
 * as NONE.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the device is on now. */
public class NetworkStateReader {
    public enum NetworkType {
        NONE, WIFI, MOBILE, ETHERNET, OTHER
    }

    public static NetworkType getNetworkType(Context context) {
        // A null context, or a device with no ConnectivityManager, counts as no network.
        ConnectivityManager cm = context == null ? null : context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting does not count as connected.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            // Any other transport, such as a VPN, is reported as OTHER.
            default:
                return NetworkType.OTHER;
        }
    }
}
