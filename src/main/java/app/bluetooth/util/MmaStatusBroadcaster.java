/*
 * Runnable that broadcastStatus starts on a fresh thread for each status change. It sends a second
 * broadcast with the LE action, carrying the same status, type and device as the direct one.
 * Receivers must hold the Bluetooth connect permission. Nothing is sent when the manager has no
 * service, and exceptions are printed so the thread ends quietly.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

class MmaStatusBroadcaster implements Runnable {
    final BluetoothConnectManager owner;
    final int mmaStatus;
    final int mmaType;
    final BluetoothDevice device;

    MmaStatusBroadcaster(BluetoothConnectManager owner, int mmaStatus, int mmaType, BluetoothDevice device) {
        this.owner = owner;
        this.mmaStatus = mmaStatus;
        this.mmaType = mmaType;
        this.device = device;
    }

    @Override
    public void run() {
        try {
            Log.d(BluetoothConnectManager.getTag(this.owner), "broadcat mma status for LEA");
            if (BluetoothConnectManager.getMmaService(this.owner) != null) {
                Log.d(BluetoothConnectManager.getTag(this.owner), "broadcast mma status");
                Intent intent = new Intent("com.xiaomi.bluetooth.ACTION.MMA_STATUS_CHANGED.LE");
                intent.putExtra("mma_status", this.mmaStatus);
                intent.putExtra("mma_type", this.mmaType);
                intent.putExtra("android.bluetooth.device.extra.DEVICE", this.device);
                BluetoothConnectManager.getMmaService(this.owner).sendBroadcast(intent, "android.permission.BLUETOOTH_CONNECT");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
