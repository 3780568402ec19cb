/*
 * Enforces per-model download quotas while the device is off an unmetered Wi-Fi connection,
 * keeping all counters in the private "confignetwork" preferences. Each counter is stored as
 * "<date prefix>,<count>": monthly bytes use a yyyy-MM prefix, while daily bytes and daily picture
 * counts use a yyyy-MM-dd prefix. A counter whose prefix no longer appears in the current
 * timestamp reads as 0, so totals reset when the period changes. The check methods compare these
 * counters to fixed limits and the add methods accumulate into them. A per-key flag written by
 * setIllegalInquire blocks canDownloadToday for the rest of that day. On unmetered Wi-Fi the
 * checks pass once the key is non-empty, and the add methods record nothing.
 */
package com.android.bluetooth.ble.app.confignet;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

public class TrafficController {

    private Context context;

    private String tag = "MiuiConfigNetTrafficControl";

    /**
     * Returns the stored byte count for the current month (isMonth) or day (isDaily), or -1 when
     * modelId is empty or the two flags are equal. A missing, malformed or stale entry gives 0, as
     * does any exception, including a stored total above Integer.MAX_VALUE that parseInt cannot
     * read.
     */
    private int getTrafficUsed(boolean isDaily, boolean isMonth, String modelId) {
        String str = "";
        String hd = str;
        try {
            if (TextUtils.isEmpty(modelId)) {
                return -1;
            }
            if (isDaily == isMonth) {
                Log.e(this.tag, "ERROR !!!!!!");
                return -1;
            }
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("confignetwork", 0);
            if (isMonth) {
                if (sharedPreferences != null) {
                    hd = sharedPreferences.getString(modelId + "BtConfigNetDataTrafficMonth", str);
                }
            } else if (isDaily) {
                hd = sharedPreferences.getString(modelId + "BtConfigNetDataTraffic", str);
            }

            if (TextUtils.isEmpty(hd)) {
                return 0;
            }
            String[] split = hd.split("\\,");
            if (split.length != 2 || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1])) {
                return 0;
            } else if (format.indexOf(split[0]) == -1) {
                return 0;
            } else {
                return Integer.parseInt(split[1]);
            }
        } catch (Exception e) {
            Log.e(this.tag, "get Current Data error " + e);
            return 0;
        }
    }

    /**
     * Uses the same stored format and staleness rule as getTrafficUsed, for the count of pictures
     * downloaded today; any failure reads as 0.
     */
    private int getDailyPictureCount(String modelId) {
        try {
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("confignetwork", 0);
            if (sharedPreferences == null) {
                return 0;
            }
            String str = "";
            String string = sharedPreferences.getString(modelId + "BtConfigNetPictureDaily", str);
            if (TextUtils.isEmpty(string)) {
                return 0;
            }
            String[] split = string.split("\\,");
            if (split.length != 2 || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1])) {
                return 0;
            }
            if (format.indexOf(split[0]) == -1) {
                return 0;
            }
            return Integer.parseInt(split[1]);
        } catch (Exception e) {
            Log.e(this.tag, "get Current Data error " + e);
            return 0;
        }
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI. If the lookup throws, the method answers true, so
     * the callers treat the device as on Wi-Fi and then rely on isMeteredNetwork alone.
     */
    private boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return false;
            }
            return activeNetworkInfo.getType() == 1;
        } catch (Exception e) {
            Log.e(this.tag, "error to get the wifi info, allow to download default");
            return true;
        }
    }

    /**
     * With no context this reports unmetered, which together with a Wi-Fi answer lets the callers
     * bypass their limits.
     */
    private boolean isMeteredNetwork() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        boolean isActiveNetworkMetered = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).isActiveNetworkMetered();
        Log.d(this.tag, "isMeteredNetwork: " + isActiveNetworkMetered);
        return isActiveNetworkMetered;
    }

    public TrafficController(Context context) {
        this.context = context;
    }

    /**
     * Returns false for an empty key and true on unmetered Wi-Fi. Otherwise it looks up
     * key+type+"BtConfigNetIllegal" and refuses only if that entry equals today's yyyy-MM-dd. For
     * example, after setIllegalInquire("m", "t") the pair ("m", "t") is refused until the date
     * changes, while ("m", "u") is still allowed.
     */
    public boolean canDownloadToday(String key, String type) {
        boolean z = true;
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (isWifiConnected() && !isMeteredNetwork()) {
            Log.d(this.tag, "wifi connected!");
            return true;
        }
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("confignetwork", 0);
        if (sharedPreferences != null) {
            String string = sharedPreferences.getString(key + type + "BtConfigNetIllegal", "");
            if (TextUtils.isEmpty(string)) {
                return true;
            }
            if (string.equals(format.substring(0, 10))) {
                z = false;
            }
            return z;
        }
        return true;
    }

    /**
     * Limits are strict greater-than comparisons: more than 15728640 bytes (15 MiB) this month
     * fails, and when needCheckDaily is set, more than 2097152 bytes (2 MiB) today also fails; a
     * usage of exactly 2097152 still passes. An exception defaults to allowing the download.
     */
    public boolean checkDataAllowed(boolean needCheckDaily, String modelID) {
        try {
            if (TextUtils.isEmpty(modelID)) {
                return false;
            }
            if (isWifiConnected() && !isMeteredNetwork()) {
                return true;
            }
            int traffic = getTrafficUsed(false, true, modelID);
            if (traffic > 15728640) {
                Log.e(this.tag, "check failed for month " + traffic);
                return false;
            } else if (!needCheckDaily) {
                return true;
            } else {
                int traffic2 = getTrafficUsed(true, false, modelID);
                if (traffic2 > 2097152) {
                    Log.e(this.tag, "check failed for daily " + traffic2);
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            Log.e(this.tag, "check allow download failed, allow download default");
            return true;
        }
    }

    /**
     * Allows up to 20 pictures per day off unmetered Wi-Fi: a count of 19 passes, and 20 or more
     * is refused.
     */
    public boolean checkPictureAllowed(String modelID) {
        if (isWifiConnected() && !isMeteredNetwork()) {
            return true;
        }
        if (getDailyPictureCount(modelID) >= 20) {
            return false;
        }
        return true;
    }

    /**
     * Stamps today's yyyy-MM-dd under modelID+type+"BtConfigNetIllegal", which canDownloadToday
     * compares against. It writes even on Wi-Fi, and commit makes the write synchronous.
     */
    public void setIllegalInquire(String modelID, String type) {
        try {
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("confignetwork", 0);
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(modelID + type + "BtConfigNetIllegal", format.substring(0, 10));
                edit.commit();
            }
        } catch (Exception e) {
            Log.e(this.tag, "setIllegalInquire failed " + e);
        }
    }

    /**
     * Both branches write the same "<yyyy-MM-dd>,<n>" entry and differ only in n. With a stored
     * "<today>,5" and downloadCount 3 it becomes "<today>,8", while a stale or missing entry reads
     * as 0 and is replaced by "<today>,3". Failures are swallowed silently, and the log shows the
     * count before the addition.
     */
    public void addPictureCount(int downloadCount, String modelID) {
        try {
            if (isWifiConnected() && !isMeteredNetwork()) {
                return;
            }
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            int pictureCount = getDailyPictureCount(modelID);
            if (pictureCount == 0) {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("confignetwork", 0);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(modelID + "BtConfigNetPictureDaily", format.substring(0, 10) + "," + downloadCount);
                    edit.commit();
                }
            } else {
                int updateValue = pictureCount + downloadCount;
                String newInfo = format.substring(0, 10) + "," + updateValue;
                SharedPreferences sharedPreferences2 = this.context.getSharedPreferences("confignetwork", 0);
                if (sharedPreferences2 != null) {
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    edit2.putString(modelID + "BtConfigNetPictureDaily", newInfo);
                    edit2.commit();
                }
            }
            Log.d(this.tag, "picture download " + pictureCount);
        } catch (Exception e) {
        }
    }

    /**
     * Always adds dataUsed to the monthly entry (yyyy-MM prefix) and, only when isDaily is true,
     * to the daily entry (yyyy-MM-dd prefix). The sum is kept as a long in the stored string; for
     * example, a month total of 1000 plus 500 is written as "<yyyy-MM>,1500". Nothing is recorded
     * on unmetered Wi-Fi, so only metered or non-Wi-Fi usage counts toward the limits.
     */
    public void addTraffic(long dataUsed, boolean isDaily, String modelID) {
        try {
            if (isWifiConnected() && !isMeteredNetwork()) {
                return;
            }
            Log.e(this.tag, "add data " + dataUsed);
            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
            int traffic = getTrafficUsed(false, true, modelID);
            if (traffic == 0) {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("confignetwork", 0);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(modelID + "BtConfigNetDataTrafficMonth", format.substring(0, 7) + "," + dataUsed);
                    edit.commit();
                }
            } else {
                long updateValue = ((long) traffic) + dataUsed;
                String newInfo = format.substring(0, 7) + "," + updateValue;
                SharedPreferences sharedPreferences2 = this.context.getSharedPreferences("confignetwork", 0);
                if (sharedPreferences2 != null) {
                    SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    edit2.putString(modelID + "BtConfigNetDataTrafficMonth", newInfo);
                    edit2.commit();
                }
                Log.e(this.tag, "set month " + newInfo);
            }
            if (!isDaily) {
                return;
            }
            int traffic2 = getTrafficUsed(true, false, modelID);
            if (traffic2 == 0) {
                SharedPreferences sharedPreferences3 = this.context.getSharedPreferences("confignetwork", 0);
                if (sharedPreferences3 != null) {
                    SharedPreferences.Editor edit3 = sharedPreferences3.edit();
                    edit3.putString(modelID + "BtConfigNetDataTraffic", format.substring(0, 10) + "," + dataUsed);
                    edit3.commit();
                    return;
                }
                return;
            }
            long updateValue2 = ((long) traffic2) + dataUsed;
            String newInfo2 = format.substring(0, 10) + "," + updateValue2;
            SharedPreferences sharedPreferences4 = this.context.getSharedPreferences("confignetwork", 0);
            if (sharedPreferences4 != null) {
                SharedPreferences.Editor edit4 = sharedPreferences4.edit();
                edit4.putString(modelID + "BtConfigNetDataTraffic", newInfo2);
                edit4.commit();
            }
            Log.e(this.tag, "set daily " + newInfo2);
        } catch (Exception e) {
            Log.e(this.tag, "ERROR to set consume " + e);
        }
    }
}
