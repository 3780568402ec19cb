/*
 * Loads the preloaded feature's device list from its bundled asset once and caches it in a static
 * field; getDeviceIdLists parses the cached text into each entry's deviceId, in list order.
 */
package com.xiaomi.bluetooth.plugin.pf;

import android.content.Context;
import android.util.Log;

import com.xiaomi.bluetooth.qigsaw.IPFDeviceSupport;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The preloaded feature's device list, which the base app loads by name; it ships with the feature
 * in assets/preload/device_info.json ([{"deviceId", "products"}]).
 */
public class pFDeviceSupportImpl implements IPFDeviceSupport {
    static final String ASSET = "preload/device_info.json";
    /**
     * Null until the first load; then the asset text, or "[]" if reading failed.
     */
    private static volatile String sDeviceInfo;

    public pFDeviceSupportImpl() {
    }

    @Override
    public String[] getDeviceIdLists(Context context) {
        try {
            JSONArray array = new JSONArray(getDeviceInfo(context));
            String[] ids = new String[array.length()];
            for (int i = 0; i < ids.length; i++) {
                // A missing deviceId yields "", and any parse failure, including a non-object
                // element, makes the whole result an empty array.
                ids[i] = array.getJSONObject(i).optString("deviceId");
            }
            return ids;
        } catch (Exception e) {
            return new String[0];
        }
    }

    @Override
    public String getDeviceInfo(Context context) {
        if (sDeviceInfo == null) {
            loadDeviceInfoJson(context);
        }
        return sDeviceInfo;
    }

    @Override
    public void loadDeviceInfoJson(Context context) {
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded only after the whole asset is read, so a UTF-8 character split
            // across two reads stays whole.
            sDeviceInfo = out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("pFDeviceSupportImpl", "loadDeviceInfoJson: " + e);
            sDeviceInfo = "[]";
        }
    }
}
