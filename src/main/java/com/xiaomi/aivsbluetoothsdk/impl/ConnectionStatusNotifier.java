/*
 * Runnable that applies one channel-state change for a device to shared state and then forwards it
 * to the listeners of BluetoothBase. For states 2 and 4 it fills in a missing EDR name and
 * registers the device's virtual address. It then stores the state in the device's
 * BluetoothDeviceInfo, resetting the auth stage on 0 or 5, and stops a pending connect timeout
 * that belongs to the same device. Repeated notifications are dropped before listeners see them.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;

/**
 * The notifier for notify channel connection status.
 */
class ConnectionStatusNotifier implements Runnable {
    final BluetoothBase bluetoothBase;
    final int channelState;
    final BluetoothDeviceExt deviceExt;

    ConnectionStatusNotifier(BluetoothBase bluetoothBase, int channelState, BluetoothDeviceExt deviceExt) {
        this.bluetoothBase = bluetoothBase;
        this.channelState = channelState;
        this.deviceExt = deviceExt;
    }

    @Override
    public void run() {
        if (channelState == 4 || channelState == 2) {
            if (deviceExt != null && TextUtils.isEmpty(deviceExt.getEdrName()) && deviceExt.getEdrDevice() != null) {
                deviceExt.setEdrName(deviceExt.getEdrDevice().getName());
            }
        }

        if (channelState == 4 || channelState == 2) {
            if (deviceExt != null && deviceExt.getBleAddress() != null && deviceExt.getDeviceVirtualAddress() != null) {
                bluetoothBase.setDeviceVirtualAddress(deviceExt.getBleAddress(), deviceExt.getDeviceVirtualAddress());
            }
        }

        boolean ignore = false;
        boolean notifyDeviceExtDisconnected = false;
        BluetoothDeviceInfo bluetoothDeviceInfo = BluetoothBase.getEngineImpl(bluetoothBase).getConnectDeviceManager().getBluetoothDeviceInfo(deviceExt);
        if (bluetoothDeviceInfo != null) {
            // Both flags compare against the stored state before it is overwritten below: a 4
            // arriving while 2 is stored, or a 0 arriving while 0 is stored, is not passed to
            // listeners.
            ignore = channelState == 4 && bluetoothDeviceInfo.getChannelStatus() == 2;
            notifyDeviceExtDisconnected = channelState == 0 && bluetoothDeviceInfo.getChannelStatus() == 0;
            bluetoothDeviceInfo.setChannelStatus(channelState);
            if (channelState == 5 || channelState == 0) {
                bluetoothDeviceInfo.setAuthStage(0);
            }
        } else {
            XLog.e("BluetoothBase", "onConnection Find device :" + deviceExt + " failed.");
        }

        //stop connect timeout runnable.
        if (BluetoothBase.getConnectTimeoutTask(bluetoothBase) != null && deviceExt != null && channelState != 1) {
            if (bluetoothBase.deviceEqual(deviceExt.getEdrDevice(), BluetoothBase.getConnectTimeoutTask(bluetoothBase).getDeviceExt().getEdrDevice())
                    || bluetoothBase.deviceEqual(deviceExt.getBleDevice(), BluetoothBase.getConnectTimeoutTask(bluetoothBase).getDeviceExt().getBleDevice())) {
                BluetoothBase.callStopConnectTimeoutTask(bluetoothBase);
            }
        }

        if (ignore) {
            XLog.d("BluetoothBase", "onConnection: already connected, not handle callback.");
            return;
        }
        if (notifyDeviceExtDisconnected) {
            XLog.d("BluetoothBase", "onConnection: already disconnected, not handle callback.");
            return;
        }

        if (BluetoothBase.getEventListenerSet(bluetoothBase) != null) {
            // Iterating a copy lets listeners change the set during their callbacks.
            for (IBluetoothEventListener listener : new ArrayList<>(BluetoothBase.getEventListenerSet(bluetoothBase))) {
                listener.onConnection(deviceExt, channelState);
            }
        }
    }
}
