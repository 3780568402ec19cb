/*
 * Counts bytes downloaded while not on unmetered Wi-Fi, in two global settings: one per month and
 * one per day. Each is stored as a date prefix and a byte count. addConsumedTraffic writes these
 * counters and isDownloadAllowed compares them to caps, both through getConsumedTraffic. That
 * method returns 0 once the stored prefix no longer matches the current date, so each counter
 * restarts with its period. The network helpers query the active network via ConnectivityManager
 * and report false when no context was given.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

public class TrafficController {
    private Context context;
    private String tag = "MiuiFastConnectTrafficControl";
    /**
     * 10 × 1024 × 1024 bytes, the daily cap.
     */
    private static final long MAX_DAILY_TREAFFIC = 10485760;
    /**
     * 40 × 1024 × 1024 bytes, the monthly cap.
     */
    private static final long MAX_MONTHLY_TRAFFIC = 41943040;

    public TrafficController(Context context) {
        this.context = context;
    }

    // Values are stored as "<date prefix>,<bytes>"; only a prefix matching the current date counts.
    private int getConsumedTraffic(boolean isDaily, boolean isMonthly) {
        String current;
        try {
            // Exactly one flag must be set; both or neither log an error and return -1, which
            // never exceeds a cap.
            if (isDaily != isMonthly) {
                // The monthly prefix is the first 7 characters of this timestamp (year-month) and
                // the daily prefix the first 10 (year-month-day).
                String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
                if (isMonthly) {
                    current = Settings.Global.getString(this.context.getContentResolver(), "mi_fastconnect_consume_traffic_month");
                } else if (isDaily) {
                    current = Settings.Global.getString(this.context.getContentResolver(), "mi_fastconnect_consume_traffic_day");
                } else {
                    current = "";
                }
                if (TextUtils.isEmpty(current)) {
                    return 0;
                }
                String[] values = current.split("\\,");
                if (values.length != 2 || TextUtils.isEmpty(values[0]) || TextUtils.isEmpty(values[1])) {
                    return 0;
                }
                // A prefix absent from the current timestamp means the record belongs to an
                // earlier period, so it counts as 0.
                if (createTime.indexOf(values[0]) == -1) {
                    return 0;
                }
                // A non-numeric or out-of-int-range count throws and is reported as 0 by the
                // catch.
                return Integer.parseInt(values[1]);
            }
            Log.e(this.tag, "ERROR !!!!!!!");
            return -1;
        } catch (Exception ex) {
            Log.e(this.tag, "get Current Data error " + ex);
            return 0;
        }
    }

    /**
     * The monthly cap is always checked and the daily cap only when isDaily is set; comparisons
     * are strict, so a count exactly at a cap still allows the download. Any exception allows it.
     */
    public boolean isDownloadAllowed(boolean isDaily) {
        try {
            int consumedMonthlyTraffic = getConsumedTraffic(false, true);
            if (consumedMonthlyTraffic > MAX_MONTHLY_TRAFFIC) {
                Log.e(this.tag, "check failed for month " + consumedMonthlyTraffic);
                return false;
            } else if (isDaily) {
                int consumedTraffic = getConsumedTraffic(true, false);
                if (consumedTraffic > MAX_DAILY_TREAFFIC) {
                    Log.e(this.tag, "check failed for daily " + consumedTraffic);
                    return false;
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e(this.tag, "check allow download failed, allow download default");
            return true;
        }
    }

    boolean isMeteredNetwork() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
        return connectivity.isActiveNetworkMetered();
    }

    boolean isMobileDataConnected() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // Type 0 is ConnectivityManager.TYPE_MOBILE.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == 0;
    }

    boolean isNetworkConnected() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    boolean isWifiConnected() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // Type 1 is ConnectivityManager.TYPE_WIFI.
        return (networkInfo == null || !networkInfo.isConnected() || networkInfo.getType() != 1) ? false : true;
    }

    public void addConsumedTraffic(long length, boolean isDaily) {
        try {
            // Only unmetered Wi-Fi is exempt; metered Wi-Fi and mobile data both count.
            if (isWifiConnected() && !isMeteredNetwork()) {
                return;
            }
            Log.e(this.tag, "add data " + length);
            String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            int consumedMonthlyTraffic = getConsumedTraffic(false, true);
            // Zero means no record for this month, or an unreadable one, so the entry is rewritten
            // with just this length, replacing any stale month.
            if (consumedMonthlyTraffic == 0) {
                Settings.Global.putString(this.context.getContentResolver(), "mi_fastconnect_consume_traffic_month", createTime.substring(0, 7) + "," + length);
            } else {
                // Adds to the prior count; for example, a stored 1000 plus a length of 500 writes
                // the month prefix followed by ",1500".
                String value = createTime.substring(0, 7) + "," + (consumedMonthlyTraffic + length);
                Settings.Global.putString(this.context.getContentResolver(), "mi_fastconnect_consume_traffic_month", value);
                Log.e(this.tag, "set month " + value);
            }
            // Calls with isDaily unset update only the monthly counter.
            if (!isDaily) {
                return;
            }
            int consumedDailyTraffic = getConsumedTraffic(true, false);
            if (consumedDailyTraffic == 0) {
                Settings.Global.putString(this.context.getContentResolver(), "mi_fastconnect_consume_traffic_day", createTime.substring(0, 10) + "," + length);
                return;
            }
            String value2 = createTime.substring(0, 10) + "," + (consumedDailyTraffic + length);
            Settings.Global.putString(this.context.getContentResolver(), "mi_fastconnect_consume_traffic_day", value2);
            Log.e(this.tag, "set daily " + value2);
        } catch (Exception ex) {
            // A failure after the monthly write leaves the monthly counter updated and the daily
            // one not.
            Log.e(this.tag, "ERROR to set consume " + ex);
        }
    }
}
