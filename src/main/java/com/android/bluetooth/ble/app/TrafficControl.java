/*
 * Tracks bytes downloaded off unmetered Wi-Fi and gates further downloads against a monthly cap of
 * 150 MiB and a daily cap of 20 MiB. Usage is kept in two global settings as "period,bytes"
 * strings. The period is the first 7 characters of a "yyyy-MM-dd HH:mm:ss" timestamp for the month
 * key and the first 10 for the day key. getCurrentTraffic returns a stored count only while its
 * period still occurs in the current timestamp, so each counter restarts at 0 when its period
 * rolls over. addTraffic accumulates into both keys and isDownloadAllowed reads them back. Both
 * skip all bookkeeping on a connected, unmetered Wi-Fi network.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

public class TrafficControl {
    private static final String TAG                        = "TRAFFICEControl";
    private static final String TRAFFIC_KEY              = "VIDEO_TOTAL_TRAFFIC_KEY";
    private static final String TRAFFIC_KEY_MONTH_METHOD = "VIDEO_TOTAL_TRAFFIC_MONTH_KEY";

    /**
     * Exactly one of the two flags must be true, otherwise the result is -1. A value without
     * exactly two comma parts, with an empty part, with a stale period or with an unparsable
     * number yields 0, so callers cannot tell no usage from bad data.
     */
    private static int getCurrentTraffic(Context context, boolean checkDaily, boolean checkMonthly) {
        String trafficData     = "";
        try {
            if (checkDaily == checkMonthly) {
                Log.e(TAG, "ERROR !!!!!!!");
                return -1;
            }
            String timeStamp     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            if (checkMonthly) {
                trafficData         = Settings.Global.getString(context.getContentResolver(), TRAFFIC_KEY_MONTH_METHOD);
            } else if (checkDaily) {
                trafficData         = Settings.Global.getString(context.getContentResolver(), TRAFFIC_KEY);
            }
            if (TextUtils.isEmpty(trafficData)) {
                return 0;
            }
            String[] dataParts     = trafficData.split(",");
            if (dataParts.length == 2) {
                if (TextUtils.isEmpty(dataParts[0]) || TextUtils.isEmpty(dataParts[1])) {
                    return 0;
                }
                // This is a substring test rather than equality, so a 7-character month prefix
                // matches any timestamp in that month.
                boolean isCurrentPeriod         = timeStamp.indexOf(dataParts[0]) != -1;
                // A count above Integer.MAX_VALUE makes parseInt throw, and the catch then returns
                // 0.
                return isCurrentPeriod ? Integer.parseInt(dataParts[1]) : 0;
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "get Current Data error " + e);
            return 0;
        }
    }
    /**
     * The monthly cap is checked before the daily one. Any exception allows the download.
     */
    public static boolean isDownloadAllowed(Context context) {
        try {
            if (isWifiConnected(context) && !isMeteredNetwork(context)) {
                return true;
            }
            int consumedMonthlyTraffic     = getCurrentTraffic(context, false, true);
            // 157286400 is 150 × 1048576 bytes, which is 150 MiB. The test is strict, so usage
            // exactly at the cap still passes.
            if (consumedMonthlyTraffic > 157286400) {
                Log.e(TAG, "check failed for month " + consumedMonthlyTraffic);
                return false;
            }
            int consumedDailyTraffic     = getCurrentTraffic(context, true, false);
            // 20971520 is 20 × 1048576 bytes, which is 20 MiB.
            if (consumedDailyTraffic > 20971520) {
                Log.e(TAG, "check failed for daily " + consumedDailyTraffic);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "check allow download failed, allow download default");
            return true;
        }
    }
    private static boolean isMeteredNetwork(Context context) {
        if (context == null) {
            return false;
        }
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager     = (ConnectivityManager) context.getSystemService("connectivity");
        boolean result         = connectivityManager.isActiveNetworkMetered();
        Log.d(TAG, "isMeteredNetwork: " + result);
        return result;
    }

    private static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager     = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo         = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Type 1 is ConnectivityManager.TYPE_WIFI.
                return networkInfo.getType() == 1;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "error to get the wifi info, allow to download default");
            // A failure is read as connected Wi-Fi, so callers go on to the metered check.
            return true;
        }
    }
    public static void addTraffic(long additionalBytes, Context context) {
        try {
            if (isWifiConnected(context) && !isMeteredNetwork(context)) {
                return;
            }
            Log.e(TAG, "add data " + additionalBytes);
            String timeStamp     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            int monthlyTraffic     = getCurrentTraffic(context, false, true);
            // A result of 0 covers no entry, a stale period and bad data, and each of these starts
            // a fresh entry holding only additionalBytes. For example, if today's daily entry
            // holds 500 and 300 bytes are added, the day key becomes the day prefix followed by
            // ",800".
            if (monthlyTraffic == 0) {
                Settings.Global.putString(context.getContentResolver(), TRAFFIC_KEY_MONTH_METHOD, timeStamp.substring(0, 7) + "," + additionalBytes);
            } else {
                // Adding an int to a long gives a long sum, and the next read must parse it back
                // as an int.
                String monthData         = timeStamp.substring(0, 7) + "," + (monthlyTraffic + additionalBytes);
                Settings.Global.putString(context.getContentResolver(), TRAFFIC_KEY_MONTH_METHOD, monthData);
                Log.e(TAG, "set month " + monthData);
            }
            int dailyTraffic     = getCurrentTraffic(context, true, false);
            if (dailyTraffic == 0) {
                Settings.Global.putString(context.getContentResolver(), TRAFFIC_KEY, timeStamp.substring(0, 10) + "," + additionalBytes);
            } else {
                String dailyData         = timeStamp.substring(0, 10) + "," + (dailyTraffic + additionalBytes);
                Settings.Global.putString(context.getContentResolver(), TRAFFIC_KEY, dailyData);
                Log.e(TAG, "set daily " + dailyData);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR to set consume " + e);
        }
    }
}
