/*
 * Runnable that reads one JSON file from the app's files directory and passes the parsed object,
 * together with the cloud's temp list, to the cloud's parser. It does nothing when the context is
 * gone or the file is missing. Any read or JSON error is logged rather than thrown out of run().
 */
package com.android.bluetooth.ble.app.headset;

import android.content.Context;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the plugin controller JSON that the cloud resource download left in
 * files/fc_resources/00000101 (00000100 when Constants.isEnabled is off) and hands it to the parser.
 */
class BluetoothCloudLoader implements Runnable {
    static final String FILE_NAME = "fc_bluetooth_plugin_cloud.json";

    final BluetoothPluginCloud cloud;

    BluetoothCloudLoader(BluetoothPluginCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void run() {
        Context context = BluetoothPluginCloud.getContext(cloud);
        // Without a context there is no files directory to look in, so the load is skipped
        // silently.
        if (context == null) {
            return;
        }
        // The folder is chosen by the flag each time run() is called, so flipping the flag changes
        // which file the next load reads.
        String folder = Constants.isEnabled ? "00000101" : "00000100";
        File file = new File(context.getFilesDir(), "fc_resources" + File.separator + folder + File.separator + FILE_NAME);
        if (!file.exists()) {
            Log.w(BluetoothPluginCloud.getTag(), "no plugin cloud file " + file);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, which is cast to int.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked for, so reading loops until the
            // buffer is full.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // An early end of stream stops the loop, and only the bytes actually read are
                // decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
            BluetoothPluginCloud.forwardParseCloudData(cloud, BluetoothPluginCloud.getTempList(cloud), json);
        } catch (Exception e) {
            Log.e(BluetoothPluginCloud.getTag(), "load plugin cloud file: " + e);
        }
    }
}
