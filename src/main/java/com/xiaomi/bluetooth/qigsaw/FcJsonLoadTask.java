/*
 * Background job that reloads device info JSON, clears leftover plugin packages from the app's
 * plugin_res folder, waits one second, then tells every registered listener that module "fc" is
 * installed. When the manager has no device support object, nothing is loaded or notified and the
 * case is only logged.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.util.Log;

import com.iqiyi.android.qigsaw.core.common.FileUtil;

import java.io.File;

/**
 * load预装插件指定的json
 */
class FcJsonLoadTask implements Runnable {

    final MultiFeatureManager manager;

    FcJsonLoadTask(MultiFeatureManager manager){
        this.manager = manager;
    }

    @Override
    public void run() {
        if (MultiFeatureManager.getDeviceSupport(manager) != null) {
            Log.e("MultiFeatureManager", "loadFCJson run: loadDeviceInfoJson");
            MultiFeatureManager.getDeviceSupport(manager).loadDeviceInfoJson(MultiFeatureManager.getContext(manager));
            manager.loadDeviceInfoJsonV2();
            // Cleanup errors are swallowed, including one from a null listFiles result, so the
            // listeners are still notified.
            try{
                //清除 plugin_res 目录下残留的插件包
                String path = MultiFeatureManager.getContext(manager).getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "plugin_res";
                File file = new File(path);
                if(file.exists() && file.listFiles().length > 0){
                    FileUtil.deleteDir(file);
                }
            } catch (Exception ignored) {
            }
            // Fixed one-second pause before notifying; an interrupt is only printed and the
            // notifications still go out.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //加载完后通知已注册的监听 fc 模块已安装
            if(MultiFeatureManager.getOnModuleInstalledList(manager) != null && !MultiFeatureManager.getOnModuleInstalledList(manager).isEmpty()){
                Log.d("MultiFeatureManager", "loadFCJson run: onModuleInstalled");
                for(MultiFeatureManager.OnModuleInstalled callback: MultiFeatureManager.getOnModuleInstalledList(manager)){
                    callback.onModuleInstalled("fc");
                }
            }
        } else {
            Log.e("MultiFeatureManager", "loadFCJson mDeviceSupport is null!");
        }
    }
}
