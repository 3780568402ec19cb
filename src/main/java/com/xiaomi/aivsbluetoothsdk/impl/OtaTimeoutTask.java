/*
 * Runs when the OTA reconnect times out. It reports an error to the given callback, marks the
 * update failed, reports connection status 0 for the reconnect device to BluetoothBase, and then
 * clears the manager's timeout reference.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class OtaTimeoutTask implements Runnable {

    final OtaReConnectManager manager;
    private CommandCallback callback;
    OtaTimeoutTask(OtaReConnectManager manager, CommandCallback commandCallback) {
        this.manager = manager;
        this.callback = commandCallback;
    }

    @Override
    public void run() {
        XLog.w(OtaReConnectManager.getTag(), "OTAReConnectTimeout  is start.");
        // With no callback, only the manager-side steps run. With no reconnect device, the error
        // is reported with a null device ext.
        if (callback!=null){
            if (OtaReConnectManager.getReconnectDeviceInfo(this.manager)!=null){
                callback.onErrCode(OtaReConnectManager.getReconnectDeviceInfo(this.manager).getDeviceExt(), new BaseError(4,16385,"OTA update failed"));
            }else {
                callback.onErrCode(null, new BaseError(4,16385,"OTA update failed"));
            }
        }
        this.manager.failedToUpdate();
        // The reconnect device is looked up again after failedToUpdate, so the connection report
        // is skipped if it is null by then.
        if (OtaReConnectManager.getReconnectDeviceInfo(this.manager)!=null){
            OtaReConnectManager.getEngineImpl(manager).getBluetoothBase().onConnection(OtaReConnectManager.getReconnectDeviceInfo(manager).getDeviceExt(), 0);
        }
        OtaReConnectManager.setOtaReConnectTimeout(this.manager,null);
    }
}
