/*
 * Reads the feature's device list JSON once per process and caches it in static fields: the first
 * list from the bundled asset, the V2 list from a downloaded file under the app's files directory.
 * The get methods load lazily on first use, while the load methods reread and overwrite the cache,
 * so calling one directly picks up a newly written file. deviceIds turns either text into each
 * entry's deviceId, and read drains a stream into a UTF-8 string.
 */
package com.xiaomi.bluetooth.plugin.fc;

import android.content.Context;
import android.util.Log;

import com.xiaomi.bluetooth.qigsaw.IDeviceSupport;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The fc feature's device list, which the base app loads by name. The list ships with the feature
 * (assets/fc/device_info.json: [{"deviceId", "products", "change_codec"}], the last the headset's
 * anti-lost); a newer list downloaded into files/fc_resources/device_info_v2.json takes precedence
 * as the V2 list.
 */
public class DeviceSupportImpl implements IDeviceSupport {
    private static final String TAG = "DeviceSupportImpl";
    static final String ASSET = "fc/device_info.json";
    static final String V2_FILE = "fc_resources/device_info_v2.json";
    /**
     * Null means not loaded yet; after a load it holds the asset text, or "[]" when the asset
     * could not be read.
     */
    private static volatile String sDeviceInfo;
    /**
     * Null means not loaded; after a load it is the file text, or the empty string when the file
     * is absent or unreadable.
     */
    private static volatile String sDeviceInfoV2;

    public DeviceSupportImpl() {
    }

    @Override
    public String[] getDeviceIdLists(Context context) {
        return deviceIds(getDeviceInfo(context));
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
            sDeviceInfo = read(in);
        } catch (IOException e) {
            Log.e(TAG, "loadDeviceInfoJson: " + e);
            // An unreadable asset caches an empty JSON array, so getDeviceIdLists returns an empty
            // array instead of retrying on each call.
            sDeviceInfo = "[]";
        }
    }

    public String getDeviceInfoV2(Context context) {
        if (sDeviceInfoV2 == null) {
            loadDeviceInfoJsonV2(context);
        }
        return sDeviceInfoV2;
    }

    public void loadDeviceInfoJsonV2(Context context) {
        File file = new File(context.getFilesDir(), V2_FILE);
        if (!file.exists()) {
            // A missing file caches an empty string, which deviceIds fails to parse and turns into
            // an empty array; the file is not looked for again until loadDeviceInfoJsonV2 is
            // called directly.
            sDeviceInfoV2 = "";
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            sDeviceInfoV2 = read(in);
        } catch (IOException e) {
            Log.e(TAG, "loadDeviceInfoJsonV2: " + e);
            sDeviceInfoV2 = "";
        }
    }

    public String[] getDeviceIdListsV2(Context context) {
        return deviceIds(getDeviceInfoV2(context));
    }

    static String[] deviceIds(String json) {
        try {
            JSONArray array = new JSONArray(json);
            String[] ids = new String[array.length()];
            for (int i = 0; i < ids.length; i++) {
                // An entry without deviceId keeps its slot as ""; an element that is not an object
                // throws and empties the whole result.
                ids[i] = array.getJSONObject(i).optString("deviceId");
            }
            return ids;
        } catch (Exception e) {
            return new String[0];
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoding only after all bytes are collected keeps a UTF-8 character that straddles two
        // reads intact.
        return out.toString("UTF-8");
    }
}
