/*
 * Decides whether the TWS headset feature is on for this device. A verbose log level on one debug
 * tag forces true before anything else is read. Otherwise four global settings are read: unless
 * plugin test mode is on, the feature is on when either flag setting is exactly "true" or either
 * device-id list has an item. Apart from that, a device named in the multi-feature manager's
 * device info, by product name or "[ALL]", also turns it on.
 */
package com.android.bluetooth.ble.app.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.InflectHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiuiHeadsetCloudUtils {
    private static final String NULL_STRING = "";
    static final String TAG = "MiuiHeadsetCloudUtils_Plugin";
    public static boolean checkTWSHeadsetClouddata(Context context) {
        if (context == null) {
            Log.d(TAG, "context is null! ");
            return false;
        }
        // This debug override returns before any settings are read.
        if (Log.isLoggable("MiuiFCServiceTest", Log.VERBOSE)) {
            Log.d(TAG, "open cloud debug model! ");
            return true;
        }
        try {
            String iTwsHeadsetServiceCloudData = Settings.Global.getString(
                    context.getContentResolver(), "mi_tws_hs_feature_enable");
            String iTws01HeadsetServiceCloudData = Settings.Global.getString(
                    context.getContentResolver(), "mi_tws01_hs_feature_enable");
            String iTWSdeviceIdList = Settings.Global.getString(
                    context.getContentResolver(),
                    "mi_tws_deviceid_list_hs_feature_enable");
            String iTws01deviceIdList = Settings.Global.getString(
                    context.getContentResolver(),
                    "mi_tws01_deviceid_list_hs_feature_enable");
            // As bracketed, test mode disables only the four settings and not
            // isPluginEnabledDevice. For example, with test mode on and a matching product, the
            // result is still true.
            if ( ( !isPluginTestMode()
                    && (("true".equals(iTwsHeadsetServiceCloudData))
                    || ("true".equals(iTws01HeadsetServiceCloudData))
                    || (isEnableOfDeviceIdList(iTWSdeviceIdList))
                    || (isEnableOfDeviceIdList(iTws01deviceIdList)))) || isPluginEnabledDevice(context)) {
                Log.d(TAG, iTwsHeadsetServiceCloudData + iTws01HeadsetServiceCloudData + " cloud data switch is enable!");
                return true;
            }

        } catch (Exception e) {
            Log.e(TAG, "headsetCloudData get faied " + e);
        }
        Log.d(TAG, "cloud data switch is disable! ");
        return false;
    }

    /**
     * The list's contents are never checked; only the item count matters. For example, "a,b"
     * splits into two items and gives true, while "," splits into an empty array because trailing
     * empty strings are dropped, and gives false.
     */
    public static boolean isEnableOfDeviceIdList(String iTWSdeviceIdList) {

        Log.d(TAG, "deviceId list: " + iTWSdeviceIdList);
        List<String> itemLists = new Vector<>();
        if (!TextUtils.isEmpty(iTWSdeviceIdList)) {
            List<String> items = Arrays.asList(iTWSdeviceIdList.split("\\,"));
            if (items != null && items.size() > 0) {
                Log.d(TAG, " deviceId list switch is enable!");
                return true;
            }
        }

        Log.d(TAG, " deviceId list switch is disable!");
        return false;
    }

    /**
     * Returns true at the first entry whose products string contains "[ALL]" or this product name
     * as a substring. A missing products key reads as "" through optString. Any reflection or JSON
     * failure gives false. If the property is unset, getProduct returns "" and any entry matches.
     */
    public static boolean isPluginEnabledDevice(Context context){
        try {
            Object deviceInfo = InflectHelper.getMultiFeatureManagerinstance(context);
            JSONArray jsonArray = new JSONArray(InflectHelper.doGetDeviceInfo(deviceInfo));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String supportedProducts = jsonObject.optString("products");
                if(supportedProducts.contains("[ALL]") || supportedProducts.contains(getProduct())){
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isPluginEnabledDevice: e=" + e.toString());
        }
        return false;
    }

    private static boolean isPluginTestMode() {
        return Log.isLoggable("MiuiBluetoothPluginTest", Log.VERBOSE);
    }

    /**
     * Returns "" when the property is unset.
     */
    public static String getProduct() {
        return SystemProperties.get("ro.product.device", NULL_STRING);
    }
}
