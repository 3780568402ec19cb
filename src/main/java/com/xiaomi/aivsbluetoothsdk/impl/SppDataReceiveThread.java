/*
 * Thread that reads from a device's SPP input stream and passes each chunk to
 * BluetoothSpp.onSppDataNotification. It stops when the socket disconnects, an exception occurs or
 * the stream is cleared, then disconnects the device and clears its receive-thread reference.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

class SppDataReceiveThread extends Thread {
    private BluetoothDeviceInfo deviceInfo;
    final BluetoothSpp spp;

    SppDataReceiveThread(BluetoothSpp spp, BluetoothDeviceInfo deviceInfo) {
        super("ReceiveSppDataThread-" + deviceInfo.getName());
        this.spp = spp;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        XLog.d("BluetoothSpp", "ReceiveSppDataThread-" + deviceInfo.getName() + " start.");
        int rev = 0;
        byte[] buff = new byte[4096];
        try {
            while (deviceInfo.getBluetoothSocket().isConnected()) {
                // Each read takes up to 4096 bytes. A positive count is copied into an exact-size
                // array, so a 10-byte read yields a 10-byte chunk. A count of 0 or -1 sleeps 30 ms
                // and loops.
                rev = deviceInfo.getBluetoothInputStream().read(buff);
                if (rev <= 0) {
                    Thread.sleep(30L);
                } else {
                    byte[] buffer = new byte[rev];
                    System.arraycopy(buff, 0, buffer, 0, rev);
                    spp.onSppDataNotification(deviceInfo, buffer);
                }
                if (deviceInfo.getBluetoothInputStream() == null) {
                    break;
                }
            }
        } catch (Exception e) {
            XLog.e("BluetoothSpp", "-ReceiveSppDataThread- have an exception : " + e.toString());
            e.printStackTrace();
        }

        spp.disconnectSppDevice(deviceInfo);
        deviceInfo.setReceiveSppDataThread(null);
        XLog.d("BluetoothSpp", "ReceiveSppDataThread exit");
    }
}
