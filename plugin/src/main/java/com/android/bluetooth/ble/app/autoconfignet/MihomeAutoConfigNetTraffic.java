/*
 * Keeps monthly and daily running totals of consumed traffic in Settings.Global and decides
 * whether a download may go ahead. Each total is stored as a "period,amount" string, where the
 * period is the first 7 ("yyyy-MM") or 10 ("yyyy-MM-dd") characters of the current time.
 * setTodayConsume adds to these totals and checkAllowDownload compares them with fixed limits.
 * Both go through getMonthorDayData, which reads a total as 0 when it is missing, malformed or
 * from another period, so a new month or day starts again from zero.
 */
package com.android.bluetooth.ble.app.autoconfignet;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

public class MihomeAutoConfigNetTraffic {
    static final String MIHOME_AUTO_CONFIGNET_TRAFFIC_MONTH_KEY = "BtMihomeAutoConfigNetTrafficMonth";
    static final String MIHOME_AUTO_CONFIGNET_TRAFFIC_DAY_KEY = "BtMihomeAutoConfigNetTrafficDay";
    /**
     * 15 * 1024 * 1024 = 15728640; a monthly total above this blocks downloads.
     */
    static final int MIHOME_WUGAN_TRAFFIC_MONTH = 15 * 1024 * 1024;
    /**
     * 2 * 1024 * 1024 = 2097152; a daily total above this blocks downloads, but only when the day
     * check is asked for.
     */
    static final int MIHOME_WUGAN_TRAFFIC_DAY = 2 * 1024 * 1024;
    /**
     * The Context is held weakly, so get() can return null; each use then throws, and that error
     * is caught inside the calling method.
     */
    private WeakReference<Context> mContextReference = null;
    private String TAG = "MihomeAutoConfigNetTraffic";

    public MihomeAutoConfigNetTraffic(Context context) {
        mContextReference = new WeakReference<>(context);
    }

    /**
     * The daily total is read only when needCheckDay is true. A total equal to a limit still
     * passes, because the test is strictly greater.
     */
    public boolean checkAllowDownload(boolean needCheckDay) {
        try {
            int monthTrafficUsed = this.getMonthorDayData(false, true);
            if (monthTrafficUsed > MIHOME_WUGAN_TRAFFIC_MONTH) {
                Log.e(TAG, "check failed for month " + monthTrafficUsed);
                return false;
            }
            if (!needCheckDay) {
                return true;
            }
            int dayTrafficUsed = this.getMonthorDayData(true, false);
            if (dayTrafficUsed > MIHOME_WUGAN_TRAFFIC_DAY) {
                Log.e(TAG, "check failed for daily " + dayTrafficUsed);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "check allow download failed, allow download default");
            return true;
        }
    }

    /**
     * Exactly one flag must be true. If both flags match, it returns -1, and checkAllowDownload
     * would treat that as under every limit.
     */
    private int getMonthorDayData(boolean get_day,boolean get_month) {
        try{
            if (get_day == get_month) {
                Log.e(TAG, "ERROR: getDayData equals to getMonthData");
                return -1;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStamp = sdf.format(System.currentTimeMillis());
            String cur_month_data = "";
            if (get_month) {
                cur_month_data = Settings.Global.getString(mContextReference.get().getContentResolver(),
                        MIHOME_AUTO_CONFIGNET_TRAFFIC_MONTH_KEY);
            } else if (get_day) {
                cur_month_data = Settings.Global.getString(mContextReference.get().getContentResolver(),
                        MIHOME_AUTO_CONFIGNET_TRAFFIC_DAY_KEY);
            }
            if (TextUtils.isEmpty(cur_month_data)) {
                return 0;
            } else {
                String[] dataArr = cur_month_data.split("\\,");
                if (dataArr.length != 2) {
                    return 0;
                } else if (TextUtils.isEmpty(dataArr[0]) || TextUtils.isEmpty(dataArr[1])) {
                    return 0;
                }
                // The stored period is checked as a substring of the current timestamp. A stored
                // "yyyy-MM" from an earlier month is not found, so the total reads as 0.
                int right_time = timeStamp.indexOf(dataArr[0]);
                if (right_time == -1) {
                    return 0;
                }
                // A stored sum beyond int range makes parseInt throw; the catch below turns that
                // into 0.
                return Integer.parseInt(dataArr[1]);
            }
        } catch (Exception e) {
            Log.e(TAG, "get Current Data error " + e);
        }
        return 0;
    }

    /**
     * The monthly total is always updated, and the daily total only when set_day is true. Example:
     * the stored day is today with 500 and consume is 300, so it writes today's prefix with 800; a
     * stale day reads as 0 and writes 300.
     */
    public void setTodayConsume(long consume,boolean set_day) {
        try {
            Log.e(TAG, "add data " + consume);
            int month_data = 0;
            int day_data = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStamp = sdf.format(System.currentTimeMillis());
            month_data = this.getMonthorDayData(false,true);

            // A zero read covers both a stale period and a stored total of 0, and either way it
            // writes the new consume alone.
            if (month_data == 0) {
                Settings.Global.putString(mContextReference.get().getContentResolver(),
                        MIHOME_AUTO_CONFIGNET_TRAFFIC_MONTH_KEY, timeStamp.substring(0, 7) + "," + consume);
            } else {
                String months = timeStamp.substring(0, 7) + "," + (month_data + consume);
                Settings.Global.putString(mContextReference.get().getContentResolver(),
                        MIHOME_AUTO_CONFIGNET_TRAFFIC_MONTH_KEY, months);
                Log.e(TAG, "set month " + months);
            }

            if (!set_day) {
                return;
            }

            day_data = this.getMonthorDayData(true,false);
            if (day_data == 0) {
                Settings.Global.putString(mContextReference.get().getContentResolver(),
                        MIHOME_AUTO_CONFIGNET_TRAFFIC_DAY_KEY, timeStamp.substring(0, 10) + "," + consume);
            } else {
                String days = timeStamp.substring(0, 10) + "," + (day_data + consume);
                Settings.Global.putString(mContextReference.get().getContentResolver(),
                        MIHOME_AUTO_CONFIGNET_TRAFFIC_DAY_KEY, days);
                Log.e(TAG, "set daily " + days);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR to set consume " + e);
        }
    }
}
