/*
 * Task that reads the split-info JSON stored under files/fc_resources and, if its splitVersion
 * differs from the version Qigsaw is using now, copies it to files/qigsaw_<version>.json and asks
 * Qigsaw to update splits from that copy. A missing or unwritable source file, or an equal
 * version, ends the run with a warning; any exception is logged and swallowed.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.iqiyi.android.qigsaw.core.Qigsaw;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

// 新的 split-info 文件更新任务
class SplitInfoUpdateTask implements Runnable {
    final MultiFeatureManager manager;

    SplitInfoUpdateTask(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            String jsonPath = MultiFeatureManager.getContext(manager).getDataDir().getAbsolutePath() + "/files/fc_resources/00000100/fc_qigsaw_info.json";
            // 开启时改读 101 版本目录下的 json
            if(Constants.isEnabled){
                jsonPath = MultiFeatureManager.getContext(manager).getDataDir().getAbsolutePath() + "/files/fc_resources/00000101/fc_qigsaw_info.json";
            }
            File jsonFile = new File(jsonPath);
            if(jsonFile.exists() && jsonFile.canWrite()){
                String splitJsonString = MultiFeatureManager.readInputStreamContent(new FileInputStream(jsonFile));
                String currentSplitVersion = new JSONObject(splitJsonString).optString("splitVersion");
                // Example: source version 2 with current version 2 stops here; source 3 writes
                // files/qigsaw_3.json and updates.
                if (currentSplitVersion.equals(SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion())) {
                    Log.w("MultiFeatureManager", "New split-info version is equals to current version! "+currentSplitVersion);
                    return;
                }
                //开始写入文件流
                String splitPath = MultiFeatureManager.getContext(manager).getDataDir().getAbsolutePath() + "/files/qigsaw_" + currentSplitVersion + ".json";
                File splitFile = new File(splitPath);
                // createNewFile leaves an existing file in place and FileOutputStream then
                // truncates it, so a repeat run for the same version overwrites the copy.
                splitFile.createNewFile();
                OutputStream os = new FileOutputStream(splitFile);
                os.write(splitJsonString.getBytes());
                os.close();
                Log.d("MultiFeatureManager", "run: updateSplits: "+ currentSplitVersion + " " +splitPath);
                // Qigsaw gets the version together with the path of the copy just written, so the
                // write and close must come first.
                Qigsaw.updateSplits(MultiFeatureManager.getContext(manager), currentSplitVersion, splitPath);
            } else {
                Log.w("MultiFeatureManager", "New split-info file is null!");
            }
        } catch (Exception e) {
            Log.e("MultiFeatureManager", "updateSplit: "+ "e: " + e.toString());
        }
    }
}
