/*
 * Decides whether a headset cloud feature is on by combining four global settings, two debug
 * log-tag flags and a per-device product list. isCloudDataEnabled is the entry point. It calls
 * isDeviceIdListEnabled for the two list settings and isPluginEnabledDevice as an override that
 * still applies when the plugin test flag is set.
 */
package storage;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceUtils2;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudSwitchUtils {

    public static boolean isCloudDataEnabled(Context context) {
        if (context == null) {
            Log.d("MiuiHeadsetCloudUtils", "context is null! ");
            return false;
        }
        // Verbose logging on this tag returns true before any setting is read.
        if (Log.isLoggable("MiuiFCServiceTest", Log.VERBOSE)) {
            Log.d("MiuiHeadsetCloudUtils", "open cloud debug model! ");
            return true;
        }
        try {
            String cloudData = Settings.Global.getString(context.getContentResolver(), "mi_tws_hs_feature_enable");
            String cloudData2 = Settings.Global.getString(context.getContentResolver(), "mi_tws01_hs_feature_enable");
            String deviceIdData = Settings.Global.getString(context.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable");
            String deviceIdData2 = Settings.Global.getString(context.getContentResolver(), "mi_tws01_deviceid_list_hs_feature_enable");
            // The plugin test flag blocks only the four settings checks; isPluginEnabledDevice can
            // still return true. A settings read that throws falls through to false.
            if ((!isPluginTestEnabled() && ("true".equals(cloudData) || "true".equals(cloudData2) || isDeviceIdListEnabled(deviceIdData) || isDeviceIdListEnabled(deviceIdData2))) || isPluginEnabledDevice(context)) {
                Log.d("MiuiHeadsetCloudUtils", cloudData + cloudData2 + " cloud data switch is enable!");
                return true;
            }
        } catch (Exception e) {
            Log.e("MiuiHeadsetCloudUtils", "headsetCloudData get faied " + e);
        }
        Log.d("MiuiHeadsetCloudUtils", "cloud data switch is disable! ");
        return false;
    }

    /**
     * The result depends only on whether the comma split of a non-empty string yields an element:
     * "a,b" gives true, while "," splits to an empty array and gives false. Entries are not
     * compared with anything.
     */
    public static boolean isDeviceIdListEnabled(String deviceIdList) {
        Log.d("MiuiHeadsetCloudUtils", "deviceId list: " + deviceIdList);
        Vector vector = new Vector();
        if (!TextUtils.isEmpty(deviceIdList) && vector.addAll(Arrays.asList(deviceIdList.split("\\,"))) && vector.size() > 0) {
            Log.d("MiuiHeadsetCloudUtils", " deviceId list switch is enable!");
            return true;
        }
        Log.d("MiuiHeadsetCloudUtils", " deviceId list switch is disable!");
        return false;
    }

    private static boolean isPluginTestEnabled() {
        return Log.isLoggable("MiuiBluetoothPluginTest", Log.VERBOSE);
    }

    /**
     * Returns true at the first JSON object whose "products" string contains "[ALL]" or the
     * current product device as a substring. A missing field reads as empty, and any parse or
     * lookup error gives false.
     */
    public static boolean isPluginEnabledDevice(Context context) {
        try {
            JSONArray devices = new JSONArray(MultiFeatureManager.getInstance(context).getDeviceInfo());
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                String products = device.optString("products");
                if (products.contains("[ALL]") || products.contains(DeviceUtils2.getProductDevice())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("MiuiHeadsetCloudUtils", "isPluginEnabledDevice: e=" + e.toString());
        }
        return false;
    }
}
