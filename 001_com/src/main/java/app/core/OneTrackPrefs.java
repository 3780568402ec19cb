package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Getters fall back to a default when a key is absent: 0 for times, an empty string for text.
 */
public class OneTrackPrefs {
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;

    /**
     * editor serves as the ready flag. prefs is assigned before it, so a non-null editor means
     * prefs was set too.
     */
    private static void ensureInitialized() {
        if (editor != null) {
            return;
        }
        synchronized (OneTrackPrefs.class) {
            if (editor == null) {
                SharedPreferences prefs = ConfigRefresher.getContext().getSharedPreferences("one_track_pub_sub",  Context.MODE_PRIVATE);
                OneTrackPrefs.prefs = prefs;
                OneTrackPrefs.editor = prefs.edit();
            }
        }
    }

    private static void putLong(String str, long j) {
        ensureInitialized();
        // apply() updates memory at once, so later reads see the value, but the disk write happens
        // in the background.
        editor.putLong(str, j).apply();
    }

    private static void putString(String str, String str2) {
        ensureInitialized();
        editor.putString(str, str2).apply();
    }

    private static boolean getBooleanPref(String str, boolean z) {
        ensureInitialized();
        return prefs.getBoolean(str, z);
    }

    private static long getLongPref(String str, long j) {
        ensureInitialized();
        return prefs.getLong(str, j);
    }

    private static String getStringPref(String str, String str2) {
        ensureInitialized();
        return prefs.getString(str, str2);
    }

    // --- Public Methods (Getters & Setters) ---

    public static void setInstanceIdLastUseTime(long j) {
        putLong("pref_instance_id_last_use_time", j);
    }

    public static void setFirstLaunchTime(long j) {
        putLong("first_launch_time", j);
    }

    public static long getFirstLaunchTime() {
        return getLongPref("first_launch_time", 0L);
    }

    public static void setNextUpdateCommonConfTime(long j) {
        putLong("next_update_common_conf_time", j);
    }

    public static long getNextUpdateCommonConfTime() {
        return getLongPref("next_update_common_conf_time", 0L);
    }

    public static void setLastSecretKeyTime(long j) {
        putLong("last_secret_key_time", j);
    }

    public static void setRegionUrl(String str) {
        putString("region_rul", str);
    }

    /**
     * A null or empty id, and an id with no stored flag, both count as enabled.
     */
    public static boolean isCustomPrivacyPolicyEnabled(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        return getBooleanPref("pref_custom_privacy_policy_" + str, true);
    }

    public static void setAppConfigRegion(String str) {
        putString("app_config_region", str);
    }

    public static String getRegion() {
        return getStringPref("app_config_region", "");
    }

    public static void setCommonCloudData(String str) {
        putString("common_cloud_data", str);
    }

    public static String getCommonCloudData() {
        return getStringPref("common_cloud_data", "");
    }

    public static void setLocConfig(String str) {
        putString("loc_config", str);
    }

    public static String getLocConfig() {
        return getStringPref("loc_config", "");
    }

    public static void setLocToken(String str) {
        putString("loc_token", str);
    }

    public static String getLocToken() {
        return getStringPref("loc_token", "");
    }

    public static void setPubSubSecretKeyData(String str) {
        putString("pub_sub_secret_key_data", str);
    }

    public static String getPubSubSecretKeyData() {
        return getStringPref("pub_sub_secret_key_data", "");
    }

    public static void setCommonConfigHash(String str) {
        putString("common_config_hash", str);
    }

    public static void setInstanceId(String str) {
        // Storing an id also stamps the current time as its last use.
        putString("pref_instance_id", str);
        setInstanceIdLastUseTime(TimeUtils.currentTime());
    }

    public static String getInstanceId() {
        return getStringPref("pref_instance_id", "");
    }

    public static String getCustomId(Context context) {
        return getStringPref("custom_id", "");
    }
}
