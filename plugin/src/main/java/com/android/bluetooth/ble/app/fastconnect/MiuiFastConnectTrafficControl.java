/*
 * Tracks how much traffic the fast-connect feature has used, in two Settings.Global strings of the
 * form "period,count": the month key holds a yyyy-MM prefix and the day key a yyyy-MM-dd prefix.
 * setTodayConsume adds to these counters unless the device is on unmetered Wi-Fi.
 * checkAllowDownload compares the counters with fixed monthly and daily limits before a download.
 * A counter whose prefix no longer matches the current date reads as 0, which is how both counters
 * restart each new month or day.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MiuiFastConnectTrafficControl {
    private final String TAG = "MiuiFastConnectTrafficControl_Plugin";
    private Context mContext = null;

    public MiuiFastConnectTrafficControl(Context context) {
        this.mContext = context;
    }

    /**
     * The monthly count is always checked against 41943040, and the daily count against 10485760
     * only when daily is true. A value equal to a limit still passes, and any exception allows the
     * download.
     */
    public boolean checkAllowDownload(boolean daily) {
        try {
            int i = getMonthorDayData(false, true);
            if (i > 41943040) {
                Log.e(this.TAG, "check failed for month " + i);
                return false;
            } else if (!daily) {
                return true;
            } else {
                int j = getMonthorDayData(true, false);
                if (j <= 10485760) {
                    return true;
                }
                Log.e(this.TAG, "check failed for daily " + j);
                return false;
            }
        } catch (Exception e) {
            Log.e(this.TAG, "check allow download failed, allow download default");
            return true;
        }
    }

    /**
     * Exactly one of day and month must be true, otherwise the result is -1. The stored prefix is
     * searched for inside the current "yyyy-MM-dd HH:mm:ss" text, so a value from an earlier
     * period reads as 0. An unset key, a malformed value, or a count that fails Integer.parseInt
     * (such as one above Integer.MAX_VALUE) also reads as 0.
     */
    private int getMonthorDayData(boolean day, boolean month) {
        try {
            if (day == month) {
                Log.e(this.TAG, "ERROR !!!!!!!");
                return -1;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            String timeCurrent = "";
            if (month) {
                timeCurrent = Settings.Global.getString(this.mContext.getContentResolver(), "mi_fastconnect_consume_traffic_month");
            } else if (day) {
                timeCurrent = Settings.Global.getString(this.mContext.getContentResolver(), "mi_fastconnect_consume_traffic_day");
            }
            if (TextUtils.isEmpty(timeCurrent)) {
                return 0;
            }
            String[] infos = timeCurrent.split("\\,");
            if (infos.length == 2 && !TextUtils.isEmpty(infos[0]) && !TextUtils.isEmpty(infos[1])) {
                return str.indexOf(infos[0]) == -1 ? 0 : Integer.parseInt(infos[1]);
            }
            return 0;
        } catch (Exception e) {
            Log.e(this.TAG, "get Current Data error " + e);
            return 0;
        }
    }

    /**
     * Types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE. Each network check returns
     * false for a null context or when there is no connected active network.
     */
    boolean isWifiConnected() {
        NetworkInfo ni;
        Context context = this.mContext;
        if (context == null || (ni = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo()) == null || !ni.isConnected() || ni.getType() != 1) {
            return false;
        }
        return true;
    }

    boolean isMobileConnected() {
        NetworkInfo ni;
        Context context = this.mContext;
        if (context == null || (ni = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo()) == null || !ni.isConnected() || ni.getType() != 0) {
            return false;
        }
        return true;
    }

    boolean isMeteredNetwork() {
        Context context = this.mContext;
        if (context == null) {
            return false;
        }
        return ((ConnectivityManager) context.getSystemService("connectivity")).isActiveNetworkMetered();
    }

    boolean isNetworkConnected() {
        NetworkInfo ni;
        Context context = this.mContext;
        if (context == null || (ni = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo()) == null || !ni.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Returns without recording on Wi-Fi that is not metered, so only traffic on other networks
     * counts. The month total is always updated and the day total only when daily is true. Each
     * new total is the old count plus todayConsumed, written with the first 7 or 10 characters of
     * the timestamp as the period. Example: a stored month count of 1000 plus 500 is written as
     * "<yyyy-MM>,1500".
     */
    public void setTodayConsume(long todayConsumed, boolean daily) {
        try {
            if (isWifiConnected() && !isMeteredNetwork()) {
                return;
            }
            Log.e(this.TAG, "add data " + todayConsumed);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String key = formatter.format(curDate);
            long monthData = (long) getMonthorDayData(false, true);
            // Zero covers both an absent record and one from an earlier month, so the counter
            // restarts at todayConsumed.
            if (monthData == 0) {
                Settings.Global.putString(this.mContext.getContentResolver(), "mi_fastconnect_consume_traffic_month", key.substring(0, 7) + "," + todayConsumed);
            } else {
                String result = key.substring(0, 7) + "," + (monthData + todayConsumed);
                Settings.Global.putString(this.mContext.getContentResolver(), "mi_fastconnect_consume_traffic_month", result);
                Log.e(this.TAG, "set month " + result);
            }
            if (daily) {
                long dailyConsumed = (long) getMonthorDayData(true, false);
                if (dailyConsumed == 0) {
                    Settings.Global.putString(this.mContext.getContentResolver(), "mi_fastconnect_consume_traffic_day", key.substring(0, 10) + "," + todayConsumed);
                    return;
                }
                String result2 = key.substring(0, 10) + "," + (dailyConsumed + todayConsumed);
                Settings.Global.putString(this.mContext.getContentResolver(), "mi_fastconnect_consume_traffic_day", result2);
                Log.e(this.TAG, "set daily " + result2);
            }
        } catch (Exception t) {
            Log.e(this.TAG, "ERROR to set consume " + t);
        }
    }
}
