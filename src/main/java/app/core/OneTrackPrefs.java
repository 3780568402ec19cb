/*
 * Keeps tracking state in one private SharedPreferences file, one_track_pub_sub, behind static
 * getters and setters. That state includes the instance id, launch and config-update timestamps,
 * region, and cloud and location configuration. Each accessor first calls ensureInitialized, which
 * opens the file through ConfigRefresher.getContext(), so that context must exist before any call.
 * Unset strings read as empty and unset longs as zero.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class OneTrackPrefs {
    /**
     * One editor is shared by all writers; each put applies right after setting its value, so no
     * pending edits are left for another caller to commit.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;

    /**
     * Lazily opens the preferences once; editor is assigned after prefs, and a non-null editor is
     * the signal for the fast return.
     */
    private static void ensureInitialized() {
        if (editor != null) {
            return;
        }
        synchronized (OneTrackPrefs.class) {
            // Rechecked under the class lock so that concurrent first callers open the file and
            // create the editor only once.
            if (editor == null) {
                SharedPreferences prefs = ConfigRefresher.getContext().getSharedPreferences("one_track_pub_sub",  Context.MODE_PRIVATE);
                OneTrackPrefs.prefs = prefs;
                OneTrackPrefs.editor = prefs.edit();
            }
        }
    }

    private static void putLong(String key, long value) {
        ensureInitialized();
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get in this process already sees the new value.
        editor.putLong(key, value).apply();
    }

    private static void putString(String key, String value) {
        ensureInitialized();
        editor.putString(key, value).apply();
    }

    private static boolean getBooleanPref(String key, boolean defaultValue) {
        ensureInitialized();
        return prefs.getBoolean(key, defaultValue);
    }

    private static long getLongPref(String key, long defaultValue) {
        ensureInitialized();
        return prefs.getLong(key, defaultValue);
    }

    private static String getStringPref(String key, String defaultValue) {
        ensureInitialized();
        return prefs.getString(key, defaultValue);
    }

    // --- Public Methods (Getters & Setters) ---

    public static void setInstanceIdLastUseTime(long time) {
        putLong("pref_instance_id_last_use_time", time);
    }

    public static void setFirstLaunchTime(long time) {
        putLong("first_launch_time", time);
    }

    public static long getFirstLaunchTime() {
        return getLongPref("first_launch_time", 0L);
    }

    public static void setNextUpdateCommonConfTime(long time) {
        putLong("next_update_common_conf_time", time);
    }

    public static long getNextUpdateCommonConfTime() {
        return getLongPref("next_update_common_conf_time", 0L);
    }

    public static void setLastSecretKeyTime(long time) {
        putLong("last_secret_key_time", time);
    }

    public static void setRegionUrl(String url) {
        // Stored under the key region_rul, which any reader of this value must match exactly.
        putString("region_rul", url);
    }

    /**
     * A null or empty id, or an id with nothing stored, counts as enabled; only a stored false
     * under pref_custom_privacy_policy_ plus the id disables it.
     */
    public static boolean isCustomPrivacyPolicyEnabled(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        return getBooleanPref("pref_custom_privacy_policy_" + id, true);
    }

    public static void setAppConfigRegion(String region) {
        putString("app_config_region", region);
    }

    public static String getRegion() {
        return getStringPref("app_config_region", "");
    }

    public static void setCommonCloudData(String data) {
        putString("common_cloud_data", data);
    }

    public static String getCommonCloudData() {
        return getStringPref("common_cloud_data", "");
    }

    public static void setLocConfig(String config) {
        putString("loc_config", config);
    }

    public static String getLocConfig() {
        return getStringPref("loc_config", "");
    }

    public static void setLocToken(String token) {
        putString("loc_token", token);
    }

    public static String getLocToken() {
        return getStringPref("loc_token", "");
    }

    public static void setPubSubSecretKeyData(String data) {
        putString("pub_sub_secret_key_data", data);
    }

    public static String getPubSubSecretKeyData() {
        return getStringPref("pub_sub_secret_key_data", "");
    }

    public static void setCommonConfigHash(String hash) {
        putString("common_config_hash", hash);
    }

    public static void setInstanceId(String instanceId) {
        putString("pref_instance_id", instanceId);
        // Each newly stored id refreshes its last-use timestamp, keeping the two keys in step.
        setInstanceIdLastUseTime(TimeUtils.currentTime());
    }

    public static String getInstanceId() {
        return getStringPref("pref_instance_id", "");
    }

    public static String getCustomId(Context context) {
        return getStringPref("custom_id", "");
    }
}
