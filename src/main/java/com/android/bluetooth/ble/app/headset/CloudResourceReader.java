/*
 * Loads one JSON file from the app's files folder and returns it parsed, or null on any problem,
 * so callers only have to test for null.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Reads the plugin cloud config that the FDS resources bring: fc_common.json in the common
 * resource folder (00000100) under the app's fc_resources.
 */
final class CloudResourceReader {
    private CloudResourceReader() {
    }

    static JSONObject readCommonConfig(Context context) {
        // With no context there is no files folder to look in.
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), "fc_resources" + File.separator + "00000100" + File.separator + "fc_common.json");
        // isFile is false both for a missing path and for a directory at that path.
        if (!file.isFile()) {
            Log.w("BluetoothPluginCloud", "no plugin cloud file " + file);
            return null;
        }
        try {
            // The whole file is read into memory and decoded as UTF-8 before it is parsed.
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Read errors and parse errors both end here, logged and turned into null.
            Log.e("BluetoothPluginCloud", "bad plugin cloud file " + e);
            return null;
        }
    }
}
