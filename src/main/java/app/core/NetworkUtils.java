/*
 * Reports whether the active network is connected, using the application context from AppContext.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the app's process can reach the network now. */
public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        Context context = AppContext.getContext();
        ConnectivityManager cm = context == null ? null : context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Any missing link yields false: no context, no ConnectivityManager or no active network.
        return info != null && info.isConnected();
    }
}
