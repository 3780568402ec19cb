/*
 * Stand-in for Qigsaw's split info service. The split info ships in assets/qigsaw/split_info.json:
 * {"splitInfoVersion": "...", "splits": [{"splitName", "version", "size", "entryClass"}]};
 * Qigsaw.updateSplits can point it at a newer file.
 */
package com.iqiyi.android.qigsaw.core.splitrequest.splitinfo;

import android.content.Context;

import com.iqiyi.android.qigsaw.core.common.SplitLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SplitInfoManagerService {
    static final String ASSET = "qigsaw/split_info.json";
    private static volatile Manager sManager;

    public static SplitInfoManager getInstance() {
        return sManager;
    }

    public static synchronized void install(Context context) {
        if (sManager == null) {
            Manager manager = new Manager();
            try (InputStream in = context.getAssets().open(ASSET)) {
                manager.load(read(in));
            } catch (Exception e) {
                SplitLog.w("SplitInfoManager", "no split info: %s", e);
            }
            sManager = manager;
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    static class Manager implements SplitInfoManager {
        private String version;
        private final Map<String, SplitInfo> splits = new HashMap<>();

        synchronized void load(String json) throws org.json.JSONException {
            JSONObject root = new JSONObject(json);
            Map<String, SplitInfo> loaded = new HashMap<>();
            JSONArray array = root.getJSONArray("splits");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                loaded.put(o.getString("splitName"), new SplitInfo(o.getString("splitName"),
                        o.optString("version"), o.optLong("size"), o.optString("entryClass")));
            }
            version = root.getString("splitInfoVersion");
            splits.clear();
            splits.putAll(loaded);
        }

        @Override
        public synchronized String getCurrentSplitInfoVersion() {
            return version;
        }

        @Override
        public synchronized SplitInfo getSplitInfo(Context context, String splitName) {
            return splits.get(splitName);
        }

        @Override
        public boolean updateSplitInfo(String newVersion, String path) {
            try (InputStream in = new FileInputStream(path)) {
                load(read(in));
                synchronized (this) {
                    version = newVersion;
                }
                return true;
            } catch (Exception e) {
                SplitLog.w("SplitInfoManager", "cannot update split info from %s: %s", path, e);
                return false;
            }
        }
    }
}
