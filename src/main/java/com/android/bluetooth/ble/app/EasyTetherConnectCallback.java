/*
 * Handles the result of a connect attempt for EasyTetherCoreManager, reading the manager's pending
 * connect info for the target device. On failure it may show a status-bar toast, pushes refresh
 * messages while callbacks are registered, records a failed connect event and resets the pending
 * info. On success it drops the SSID from the shown entries, sets the Wi-Fi status to connecting,
 * schedules message 122 for 10 seconds later and takes a wake lock.
 */
package com.android.bluetooth.ble.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class EasyTetherConnectCallback extends ConnectCallback {

    final EasyTetherCoreManager manager;

    EasyTetherConnectCallback(EasyTetherCoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(int reason) {
        Log.e("EasyTetherCoreManager", "connect fail, reason " + reason);
        boolean isSaved = false;
        // The toast appears only when the connect was started through the dialog method; isSaved
        // here is whether the pending device is a car device.
        if (this.manager.getConnectMethod() == EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG) {
            isSaved = this.manager.mFrameworkManager.isCarDevice(EasyTetherCoreManager.getPendingConnectInfo(this.manager).deviceId);
            EasyTetherCoreManager.showStatusBarToastStatic(manager,
                    EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_statusbar_connect_fail_title),
                    EasyTetherCoreManager.getInvalidRssi(), isSaved);
        }

        // Listener updates go out only when at least one callback is registered: message 115
        // carries the pending SSID and message 114 carries the shown-entries map.
        if (this.manager.mCallbackMap != null && this.manager.mCallbackMap.size() > 0) {
            Handler handler = this.manager.mHandler;
            Message message = handler.obtainMessage(115, 0, 0, EasyTetherCoreManager.getPendingConnectInfo(this.manager).ssid);
            handler.sendMessage(message);
            handler = this.manager.mHandler;
            message = handler.obtainMessage(114, 0, 0, EasyTetherCoreManager.getShowedEntries(this.manager));
            handler.sendMessage(message);
        }

        // Recomputed on every failure, because the dialog branch above may not have run.
        isSaved = this.manager.mFrameworkManager.isCarDevice(EasyTetherCoreManager.getPendingConnectInfo(this.manager).deviceId);
        String deviceType;
        if (EasyTetherUtils.isTablet()) {
            deviceType = EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_device_type_pad);
        } else {
            deviceType = EasyTetherCoreManager.getContext(this.manager).getString(R.string.easy_tether_device_type_phone);
        }

        // The reason is offset by 100 in the tracked event, so reason 3 is recorded as 103.
        EasyTetherUtils.trackConnectEvent(EasyTetherCoreManager.getContext(this.manager), this.manager.mFrameworkManager.getConnectSource(), "failed", reason + 100, this.manager.mFrameworkManager.getConnectElapsed(), isSaved, deviceType);
        // Reset comes last because every step above still reads the pending connect info.
        this.manager.resetConnectInfo();
    }

    @Override
    public void onSuccess() {
        Log.d("EasyTetherCoreManager", "connect success");
        // The containsKey check turns a missing SSID into a no-op.
        if (EasyTetherCoreManager.getShowedEntries(this.manager).containsKey(EasyTetherCoreManager.getPendingConnectInfo(this.manager).ssid)) {
            EasyTetherCoreManager.getShowedEntries(this.manager).remove(EasyTetherCoreManager.getPendingConnectInfo(this.manager).ssid);
        }

        EasyTetherCoreManager.setWifiStatus(this.manager, EasyTetherUtils$WIFI_STATUS.CONNECTING);
        // Removing any queued 122 first leaves only one pending message, and the 10000 ms wait
        // restarts for the latest SSID.
        this.manager.mHandler.removeMessages(122);
        Handler handler = this.manager.mHandler;
        Message message = handler.obtainMessage(122, 0, 0, EasyTetherCoreManager.getPendingConnectInfo(this.manager).ssid);
        this.manager.mHandler.sendMessageDelayed(message, 10000L);
        EasyTetherCoreManager.acquireWakeLockStatic(manager);
    }
}
