/*
 * Runs one reconnect attempt in the OTA flow and counts retries on the manager. While the
 * first-reconnect flag is set, each run raises the retry count. The first two runs call
 * otaFastConnectTask directly. On the run that reaches 3, the flag is cleared, the count is reset
 * to 0, and the reconnect either unpairs first or goes straight to otaFastConnectTask.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class ReconnectTask implements Runnable {
    final OtaReConnectManager manager;

    ReconnectTask(OtaReConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        XLog.e(OtaReConnectManager.getTag(), "start reconnect ..............isFirstReConnect : " + OtaReConnectManager.readFirstReConnect(manager) + ", retryCount : " + OtaReConnectManager.getRetryCount(this.manager));
        // When the first-reconnect flag is false, the task only logs.
        if (OtaReConnectManager.readFirstReConnect(manager)) {
            OtaReConnectManager.setRetryCount(this.manager,OtaReConnectManager.getRetryCount(this.manager) + 1);
            // Example: starting from 0, the third run sets the count to 3 and takes this branch.
            // Later runs skip the whole block until the flag is set again.
            if (OtaReConnectManager.getRetryCount(this.manager) >= 3) {
                OtaReConnectManager.writeFirstReConnect(this.manager, false);
                OtaReConnectManager.setRetryCount(this.manager, 0);
                /*
                    尝试bond状态走unpair再连接的无线重连流程
                 */
                if (OtaReConnectManager.getReconnectDeviceInfo(this.manager) != null && !OtaReConnectManager.getReconnectDeviceInfo(this.manager).isUseBleType()) {
                    // For a non-BLE device, unpair, then connect once more after 3000 ms.
                    OtaReConnectManager.tryToUnPairReconnect(manager);
                    // otaFastConnectTask is posted on the main handler 3000 ms after the unpair
                    // call.
                    CommonUtil.getMainHandler().postDelayed(this.manager::otaFastConnectTask, 3000);
                } else {
                    this.manager.otaFastConnectTask();
                }
            } else {
                this.manager.otaFastConnectTask();
            }
        }
    }
}
