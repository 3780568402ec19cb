/*
 * Thread that opens an RFCOMM socket to a device's EDR side and, on success, hands the socket and
 * its streams to the device info and starts the receive thread. Constructing it already marks the
 * device as the connecting device in BluetoothSpp and sets SPP status 1. run() tries up to three
 * times with the same UUID, checking between attempts whether the EDR device has disconnected. It
 * reports SPP status 0, 5 or 2 through BluetoothBase and clears BluetoothSpp's connection-thread
 * reference on every exit path that has a device.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothSocket;

import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

class SppConnectThread extends Thread {
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private BluetoothDeviceInfo deviceInfo;
    final BluetoothSpp spp;

    SppConnectThread(BluetoothSpp spp, BluetoothDeviceInfo bluetoothDeviceInfo) {
        super("ConnectionThread-" + bluetoothDeviceInfo.getName());
        this.spp = spp;
        deviceInfo = bluetoothDeviceInfo;
        BluetoothSpp.setConnectingDevice(spp, bluetoothDeviceInfo);
        bluetoothDeviceInfo.setSppStatus(1);
    }


    /**
     * Returns 0 once the socket is connected and both streams are obtained, or 5 on any exception;
     * connect() blocks until it succeeds or fails.
     */
    private int connectRfcommSocket(UUID uuid) {
        try {
            XLog.d("BluetoothSpp", "===>createRfcommSocket uuid:" + uuid);
            socket = deviceInfo.getEdrDevice().createRfcommSocketToServiceRecord(uuid);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("BluetoothSpp", "spp connect occurred exception : " + e.getMessage(), e);
            return 5;
        }
    }

    @Override
    public synchronized void run() {
        XLog.d("BluetoothSpp", "spp connect start. mDevice : " + deviceInfo);
        if (deviceInfo != null) {
            int failOpenSocketReason;
            failOpenSocketReason = connectRfcommSocket(BluetoothConstant.UUID_SPP_MIUI);
            if (failOpenSocketReason != 0) {
                XLog.d("BluetoothSpp", "spp retry1 connect.");
                // Before the second attempt, a disconnected EDR device ends the thread with SPP
                // status 0 instead of retrying.
                if (BluetoothSpp.isEdrDeviceDisconnectedFor(spp, deviceInfo)) {
                    XLog.d("BluetoothSpp", "device not connect, not create socked");
                    BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 0);
                    BluetoothSpp.setConnectionThread(spp, null);
                    return;
                }
                failOpenSocketReason = connectRfcommSocket(BluetoothConstant.UUID_SPP_MIUI);
            }

            if (failOpenSocketReason != 0) {
                XLog.w("BluetoothSpp", "spp retry2 connect.");
                if (BluetoothSpp.isEdrDeviceDisconnectedFor(spp, deviceInfo)) {
                    XLog.d("BluetoothSpp", "device not connect, not create socked");
                    BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 0);
                    BluetoothSpp.setConnectionThread(spp, null);
                }
                failOpenSocketReason = connectRfcommSocket(BluetoothConstant.UUID_SPP_MIUI);
            }

            // Auth with command is set true only when a socket was opened.
            deviceInfo.setAuthWithCommand(failOpenSocketReason == 0);
            if (failOpenSocketReason != 0) {
                XLog.e("BluetoothSpp", "spp connect failed.");
                // After three failed attempts, failure reason 523 and SPP status 5 are recorded
                // and the device's SPP link is torn down.
                deviceInfo.setFailedReason(523);
                BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 5);
                spp.disconnectSppDevice(deviceInfo);
                BluetoothSpp.setConnectionThread(spp, null);
                return;
            }
            // On success the socket and streams are stored on the device info before status 2 is
            // set and reported, and the receive thread starts last, once they are in place.
            BluetoothSpp.setConnectionThread(spp, null);
            XLog.i("BluetoothSpp", "spp connect ok.");
            deviceInfo.setBluetoothSocket(socket);
            deviceInfo.setBluetoothInputStream(inputStream);
            deviceInfo.setBluetoothOutputStream(outputStream);
            deviceInfo.setSppStatus(2);
            BluetoothSpp.getEngineImpl(spp).getBluetoothBase().onSppStatus(deviceInfo.getDeviceExt(), 2);
            BluetoothSpp.startReceiveSppDataThreadFor(spp, deviceInfo);
        }
        XLog.d("BluetoothSpp", "ConnectionThread exit");
    }

}
