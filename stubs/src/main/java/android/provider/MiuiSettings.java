// Stand-in for MIUI's android.provider.MiuiSettings addition to android.* (not in android-all, served nowhere).
// SettingsCloudData: the cloud's per-module configuration as the system keeps it. Here the host's cloud is a setting:
// Settings.Global "cloud_data_<module>" holds the module's records as a JSON array; writing
// Settings.Global "cloud_data_notify" tells the observers of getCloudDataNotifyUri().
package android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiuiSettings {

    public static class SettingsCloudData {
        static final String KEY_PREFIX = "cloud_data_";
        static final String KEY_NOTIFY = "cloud_data_notify";

        public static class CloudData {
            private final JSONObject mJson;

            public CloudData(JSONObject json) {
                mJson = json;
            }

            public JSONObject json() {
                return mJson;
            }

            public String getString(String key, String defValue) {
                return mJson.optString(key, defValue);
            }

            public boolean getBoolean(String key, boolean defValue) {
                return mJson.optBoolean(key, defValue);
            }

            @Override
            public String toString() {
                return mJson.toString();
            }
        }

        public static Uri getCloudDataNotifyUri() {
            return Settings.Global.getUriFor(KEY_NOTIFY);
        }

        /** The module's records; null when the module has none or they do not parse. */
        public static List<CloudData> getCloudDataList(ContentResolver resolver, String moduleName) {
            String value = Settings.Global.getString(resolver, KEY_PREFIX + moduleName);
            if (value == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(value);
                List<CloudData> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(new CloudData(array.getJSONObject(i)));
                }
                return list;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
