/*
 * Meters data and picture downloads made off unmetered Wi-Fi, and decides whether more are
 * allowed. Usage lives in global settings as strings of the form "period,value". For the daily
 * counters the period is the "yyyy-MM-dd" part of the current timestamp; for the monthly counter
 * it is the "yyyy-MM" part. A reader treats a record from another period as zero, so the counters
 * restart without any explicit reset. Every add and check method skips metering when the active
 * network is unmetered Wi-Fi; markIllegalInquire writes its flag regardless.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

public class DownloadTrafficChecker {
    private Context context;
    private String logTag = "MIHOME TRAFFICE";

    public DownloadTrafficChecker(Context context) {
        this.context = context;
    }

    /**
     * Reads today's picture counter. A missing, malformed or unparsable record yields 0, and so
     * does any exception.
     */
    private int getDailyPictureCount() {
        try {
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            String string = Settings.Global.getString(context.getContentResolver(), "BtMihomePictureDaily");
            if (TextUtils.isEmpty(string)) {
                return 0;
            }

            // Stored as "date,value"; a value saved for another date counts as zero
            String[] split = string.split("\\,");
            // The date test is containment in the full current timestamp, not equality. A
            // ten-character date can only match at the start, so only a record written today
            // passes.
            if (split.length == 2 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1]) && format.indexOf(split[0]) != -1) {
                return Integer.parseInt(split[1]);
            }
            return 0;
        } catch (Exception e) {
            Log.e(logTag, "get Current Data error " + e);
            return 0;
        }
    }
    /**
     * Returns the monthly counter when monthly is set, or the daily counter when daily is set.
     * Exactly one flag must be true; otherwise it logs and returns -1. A monthly record
     * "yyyy-MM,n" counts while its month prefix matches the current timestamp; a stale, missing or
     * unparsable record gives 0.
     */
    private int getTrafficUsage(boolean daily, boolean monthly) {
        try {
            if (daily == monthly) {
                Log.e(logTag, "ERROR !!!!!!!");
                return -1;
            }
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            String string = "";
            if (monthly) {
                string = Settings.Global.getString(context.getContentResolver(), "BtMihomeDataTrafficMonth");
            } else if (daily) {
                string = Settings.Global.getString(context.getContentResolver(), "BtMihomeDataTraffic");
            }
            if (TextUtils.isEmpty(string)) {
                return 0;
            }

            String[] split = string.split("\\,");
            if (split.length == 2 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1]) && format.indexOf(split[0]) != -1) {
                return Integer.parseInt(split[1]);
            }
            return 0;
        } catch (Exception e) {
            Log.e(logTag, "get Current Data error " + e);
            return 0;
        }
    }

    /**
     * Returns false when no context is set; otherwise it asks the connectivity service whether the
     * active network is metered.
     */
    private boolean isMeteredNetwork() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        boolean isMetered = ((ConnectivityManager) context.getSystemService("connectivity")).isActiveNetworkMetered();
        Log.d(logTag, "isMeteredNetwork: " + isMetered);
        return isMetered;
    }

    /**
     * Any exception is treated as connected Wi-Fi, which lets callers skip the limits.
     */
    private boolean isWifiConnected() {
        // Starts true, so false comes only from having no connected network or from a non-Wi-Fi
        // type.
        boolean wifi = true;
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return false;
            }
            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                wifi = false;
            }
            return wifi;
        } catch (Exception e) {
            Log.e(logTag, "error to get the wifi info, allow to download default");
            return true;
        }
    }

    /**
     * Unmetered Wi-Fi always allows inquiries. Otherwise they stay allowed only until
     * markIllegalInquire stores a value; only emptiness is tested, so that value blocks them
     * whatever date it holds.
     */
    public boolean isInquireAllowed() {
        if (isWifiConnected() && !isMeteredNetwork()) {
            return true;
        }
        return TextUtils.isEmpty(Settings.Global.getString(context.getContentResolver(), "BtMihomeIllegal"));
    }

    public boolean checkDownloadAllowed(boolean checkInquire) {
        try {
            if (isWifiConnected() && !isMeteredNetwork()) {
                return true;
            }
            // The month total must not exceed 15,728,640 (15 × 1024 × 1024). For example, a month
            // total of 16,000,000 fails here whatever checkInquire is.
            int trafficUsage = getTrafficUsage(false, true);
            if (trafficUsage > 15728640) {
                Log.e(logTag, "check failed for month " + trafficUsage);
                return false;
            } else if (!checkInquire) {
                return true;
            } else {
                int trafficUsage2 = getTrafficUsage(true, false);
                if (trafficUsage2 > 2097152) {
                    Log.e(logTag, "check failed for daily " + trafficUsage2);
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            // Any failure lets the download proceed.
            Log.e(logTag, "check allow download failed, allow download default");
            return true;
        }
    }

    public boolean isPictureQuotaAvailable() {
        if (isWifiConnected() && !isMeteredNetwork()) {
            return true;
        }
        // Off unmetered Wi-Fi the quota holds while today's accumulated counter is below 20: 19
        // passes and 20 fails.
        return getDailyPictureCount() < 20;
    }

    public void markIllegalInquire() {
        try {
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            // Stores only the "yyyy-MM-dd" part of the current timestamp. Failures are logged and
            // otherwise ignored.
            Settings.Global.putString(context.getContentResolver(), "BtMihomeIllegal", format.substring(0, 10));
        } catch (Exception e) {
            Log.e(logTag, "setIllegalInquire failed " + e);
        }
    }

    /**
     * Adds the argument to today's counter, which is read through getDailyPictureCount. A zero
     * reading, whether the day is new or the total really is zero, writes a fresh record holding
     * just the argument. For example, today's stored 5 plus 3 becomes "today,8", while a record
     * from an earlier day plus 3 becomes "today,3". Exceptions are swallowed silently.
     */
    public void addPictureCount(int bytes) {
        try {
            if (isWifiConnected() && !isMeteredNetwork()) {
                return;
            }
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            int dailyPictureCount = getDailyPictureCount();
            if (dailyPictureCount == 0) {
                Settings.Global.putString(context.getContentResolver(), "BtMihomePictureDaily", format.substring(0, 10) + "," + bytes);
            } else {
                String str = format.substring(0, 10) + "," + (dailyPictureCount + bytes);
                Settings.Global.putString(context.getContentResolver(), "BtMihomePictureDaily", str);
            }
            // Logs the count read before this addition.
            Log.d(logTag, "picture download " + dailyPictureCount);
        } catch (Exception e) {
        }
    }

    /**
     * Adds bytes to the monthly total every time, and to the daily total only when isSmallFile is
     * set. Each record is rewritten with the current period prefix, so a new month or day restarts
     * from bytes. For example, a stored month total of 1,000,000 plus 500,000 is saved as
     * "yyyy-MM,1500000".
     */
    public void addTrafficUsage(long bytes, boolean isSmallFile) {
        try {
            if (isWifiConnected() && !isMeteredNetwork()) {
                return;
            }
            Log.e(logTag, "add data " + bytes);
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            int trafficUsage = getTrafficUsage(false, true);
            if (trafficUsage == 0) {
                Settings.Global.putString(context.getContentResolver(), "BtMihomeDataTrafficMonth", format.substring(0, 7) + "," + bytes);
            } else {
                String str = format.substring(0, 7) + "," + (trafficUsage + bytes);
                Settings.Global.putString(context.getContentResolver(), "BtMihomeDataTrafficMonth", str);
                Log.e(logTag, "set month " + str);
            }
            // Only small files feed the daily total, which is the total checkDownloadAllowed tests
            // when checkInquire is set.
            if (!isSmallFile) {
                return;
            }
            int trafficUsage2 = getTrafficUsage(true, false);
            if (trafficUsage2 == 0) {
                Settings.Global.putString(context.getContentResolver(), "BtMihomeDataTraffic", format.substring(0, 10) + "," + bytes);
            } else {
                String str2 = format.substring(0, 10) + "," + (trafficUsage2 + bytes);
                Settings.Global.putString(context.getContentResolver(), "BtMihomeDataTraffic", str2);
                Log.e(logTag, "set daily " + str2);
            }
        } catch (Exception e) {
            Log.e(logTag, "ERROR to set consume " + e);
        }
    }
}
