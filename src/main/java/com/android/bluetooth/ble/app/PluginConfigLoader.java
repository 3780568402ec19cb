/*
 * Reads fc_phonerssithreshold.json under the CloudControlManager's resource root, parses it as one
 * JSON object and passes that object to CloudControlManager.updateRssiThresholdFor. All the work
 * happens in run, and any exception is logged, not rethrown.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

class PluginConfigLoader implements Runnable {
    final CloudControlManager manager;

    PluginConfigLoader(CloudControlManager cloudControlManager) {
        this.manager = cloudControlManager;
    }

    @Override
    public void run() {
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            String string = CloudControlManager.resourceRootOf(this.manager) + "/00000100/fc_phonerssithreshold.json";
            // Constants.isEnabled switches the lookup from the 00000100 directory to 00000101; the
            // file name is the same in both.
            if (Constants.isEnabled) {
                string = CloudControlManager.resourceRootOf(this.manager) + "/00000101/fc_phonerssithreshold.json";
            }
            File file = new File(string);
            // The file is read only when it both exists and is writable; otherwise just a warning
            // is logged and the manager is not called.
            if (file.exists() && file.canWrite()) {
                fileInputStream = new FileInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                StringBuilder sb2 = new StringBuilder();
                while (true) {
                    String str = bufferedReader.readLine();
                    if (str == null) {
                        break;
                    } else {
                        // Lines are appended without their line breaks, so the JSON text is parsed
                        // as one joined string.
                        sb2.append(str);
                    }
                }
                // Malformed JSON throws a JSONException, which the catch below logs in the same
                // way as a read error.
                JSONObject jSONObject = new JSONObject(sb2.toString());
                CloudControlManager.updateRssiThresholdFor(this.manager, jSONObject);
            } else {
                Log.w("MiuiCloudControl", "New plugin cloud file is null!");
            }
        } catch (Exception e) {
            Log.e("MiuiCloudControl", "updateSplit: e: " + e.toString());
        } finally {
            // Close errors are ignored; a failed stream close leaves the reader unclosed.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable th) {
            }
        }
    }
}
