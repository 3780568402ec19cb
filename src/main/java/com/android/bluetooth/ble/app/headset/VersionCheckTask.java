/*
 * Stores the fetched version JSON against the device's classic counterpart. In upgrade mode 1 it
 * compares the current firmware version with the online one and asks the work handler to notify
 * about a new version when the online code is higher. Two listed model codes skip the check when
 * MMA runs over BLE for them. Both versions are compared as hexadecimal integers.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;

import org.json.JSONObject;

/**
 * 版本检查任务
 * 处理固件版本检查和升级通知
 */
class VersionCheckTask implements Runnable {
    final BluetoothHeadsetService service;
    final BluetoothDevice device;
    final String json;
    final int upgradeMode;
    final ConfigCommand firmwareInfo;
    
    VersionCheckTask(BluetoothHeadsetService service, BluetoothDevice device, 
                     String json, int upgradeMode, ConfigCommand firmwareInfo) {
        this.service = service;
        this.device = device;
        this.json = json;
        this.upgradeMode = upgradeMode;
        this.firmwareInfo = firmwareInfo;
    }
    
    @Override
    public void run() {
        String onlineVersion;
        String url;
        String versionDescription;
        BluetoothDeviceExt bluetoothDeviceExt =
                BluetoothHeadsetService.getWorkHandler(service).getDeviceExt(device);
        // The JSON is saved before any mode check, so it is kept even when no comparison follows.
        BluetoothHeadsetService.getWorkHandler(service).saveVersionJson(json,
                service.getEdrDeviceByLeDevice(device));
        // Any other mode only saves the JSON.
        if (upgradeMode == 1) {
            // In mode 1 an empty JSON is treated as already being on the latest version.
            if (TextUtils.isEmpty(json)) {
                Log.e("BluetoothHeadsetService",
                        "The silent upgrade is in progress, but the current version is the latest version");
                return;
            }
            String modelCode = BluetoothHeadsetService.getWorkHandler(service).getDeviceId(
                    service.getEdrDeviceByLeDevice(device).getAddress());
            if ("01011001".equals(modelCode) || "01011007".equals(modelCode)) {
                BluetoothDevice enabledHeadset = service.getEdrDeviceByLeDevice(device);
                if (service.checkMmaConnectedOverBle(enabledHeadset)) {
                    Log.d("BluetoothHeadsetService", "L76 device LC3 enabled, disable auto upgrade");
                    return;
                }
            }
            // Dots are removed and the digits read as hex, so "1.2.10" becomes 0x1210 = 4624. This
            // parse sits outside the try below, so an exception from it leaves run.
            int currentVersionCode = Integer.parseInt(
                    firmwareInfo.currentVersion.replace(".", ""), 16);
            try {
                JSONObject jsonObject = new JSONObject(json);
                onlineVersion = jsonObject.optString("versionDisplayName");
                String onlineVersionCode = jsonObject.optString("version");
                String onlineUrl = jsonObject.optString("url");
                url = onlineUrl;
                String onlineDescription = jsonObject.optString("versionDisplayDescription");
                // The online "version" field is read as hex too, so "1211" (4625) counts as newer
                // than 4624. A missing field gives an empty string, which throws and is logged
                // below.
                int lastOnlineVersionCode = Integer.parseInt(onlineVersionCode, 16);
                // Carries the display name and the parsed online code into notifyNewVersion.
                JSONObject versionJson = new JSONObject();
                versionJson.put("OnlineVersion", onlineVersion);
                versionJson.put("OnlineVersionCode", lastOnlineVersionCode);
                versionDescription = onlineDescription;
                Log.d("BluetoothHeadsetService",
                        "mCurrentVersionCode: "
                                + currentVersionCode
                                + " mLastOnlineVersionCode: "
                                + lastOnlineVersionCode
                                + " versionJson: "
                                + versionJson);
                // Equal or lower online codes produce no notification.
                if (currentVersionCode < lastOnlineVersionCode) {
                    BluetoothHeadsetService.getWorkHandler(service).notifyNewVersion(
                            bluetoothDeviceExt,
                            url,
                            versionDescription,
                            versionJson.toString());
                }
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService",
                        "get online info failed" + e);
            }
        }
    }
}
