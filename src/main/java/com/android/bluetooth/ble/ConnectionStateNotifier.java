/*
 * Runnable that delivers one connection-state value from a GattPeripheral to two sets of
 * listeners: the remote callbacks in the peripheral's client map, each called with its own map
 * key, and the locally registered ConnectionStateListener observers. The peripheral is held
 * weakly, so a run after it has been collected does nothing. When the state is READY,
 * notifications are restored on the peripheral before any listener is told.
 */
package com.android.bluetooth.ble;

import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

import miui.bluetooth.ble.IBluetoothMiBleCallback;

class ConnectionStateNotifier implements Runnable {
    /**
     * Weak so a queued notifier does not keep the peripheral alive.
     */
    private WeakReference peripheralRef;
    private int state;

    public ConnectionStateNotifier(GattPeripheral peripheral, int state) {
        this.peripheralRef = new WeakReference(peripheral);
        this.state = state;
    }

    @Override
    public void run() {
        GattPeripheral peripheral = (GattPeripheral) this.peripheralRef.get();
        Log.d("GattPeripheral", "notifyConnectionState run: " + this.state);
        // 外设对象已被回收时无需通知
        if (peripheral == null) {
            return;
        }
        if (this.state == GattPeripheral.STATE.READY.getValue()) {
            peripheral.restoreNotifications();
        }
        // Each collection is iterated while holding that same object's lock.
        synchronized (GattPeripheral.getClientMap(peripheral)) {
            for (Map.Entry<ParcelUuid, IBluetoothMiBleCallback> entry : GattPeripheral.getClientMap(peripheral).entrySet()) {
                try {
                    // A RemoteException from one client is printed and the loop goes on to the
                    // remaining clients.
                    entry.getValue().onConnectionState(entry.getKey(), this.state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (GattPeripheral.getObservers(peripheral)) {
            // 遍历观察者列表
            for (WeakReference observerRef : GattPeripheral.getObservers(peripheral)) {
                // 获取当前连接状态监听器
                ConnectionStateListener listener = (ConnectionStateListener) observerRef.get();
                // 如果监听器不为空，则通知它连接状态已发生变化
                if (listener != null) {
                    listener.onConnectionStateChanged(GattPeripheral.getDevice(peripheral), this.state);
                }
            }
        }
    }
}
