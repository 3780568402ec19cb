/*
 * Thread that opens an L2CAP channel to a device on a given PSM, then also starts a GATT
 * connection and hands the socket to the manager. The constructor creates the socket, and run()
 * does the blocking connect and reports either onConnectionLost or onConnected. cancel() may be
 * called from another thread to abort the attempt.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

class ConnectL2capThread extends Thread {
    final FastConnectByLeManager service;
    private final BluetoothDevice device;
    private String mode;
    private final BluetoothSocket socket;

    public ConnectL2capThread(FastConnectByLeManager manager, BluetoothDevice bluetoothDevice, boolean secure, int i) {
        super();
        this.service = manager;
        this.device = bluetoothDevice;
        this.mode = secure ? "Secure" : "Insecure";
        Log.d("FastConnectByLeSocket", "Socket psm: " + i);
        BluetoothSocket socket = null;
        try {
            // secure selects createL2capChannel, otherwise the insecure variant; on IOException
            // the socket stays null, and run() then reports a lost connection without trying to
            // connect.
            socket = secure ? bluetoothDevice.createL2capChannel(i) : bluetoothDevice.createInsecureL2capChannel(i);
        } catch (IOException e) {
            Log.e("FastConnectByLeSocket", "Socket Type: " + this.mode + "create() failed", e);
        }
        this.socket = socket;
    }

    public void cancel() {
        Log.e("FastConnectByLeSocket", " socket cancel()");
        try {
            // Closing the socket makes a blocking connect() in run() throw, which sends run() into
            // its close-and-report-lost path.
            if (this.socket != null) this.socket.close();
        } catch (IOException e) {
            Log.e("FastConnectByLeSocket", "close() of connect " + this.mode + " socket failed", e);
        }
    }

    @Override
    public void run() {
        Log.i("FastConnectByLeSocket", "BEGIN mConnectThread SocketType:" + this.mode);
        setName("ConnectThread" + this.mode);
        if (this.socket == null) {
            FastConnectByLeManager.onConnectionLost(this.service);
            return;
        }
        try {
            this.socket.connect();
            Log.d("FastConnectByLeSocket", "mmSocket.connect");
        } catch (IOException e) {
            try {
                Log.e("FastConnectByLeSocket", " socket close()");
                this.socket.close();
            } catch (IOException e2) {
                Log.e("FastConnectByLeSocket", "unable to close() " + this.mode + " socket during connection failure", e2);
            }
            FastConnectByLeManager.onConnectionLost(this.service);
            return;
        }
        FastConnectByLeManager manager = this.service;
        // Transport 2 is BluetoothDevice.TRANSPORT_LE with autoConnect false; the new
        // BluetoothGatt is stored in the manager before the thread reference is cleared and
        // onConnected runs.
        FastConnectByLeManager.setGatt(manager, this.device.connectGatt(FastConnectByLeManager.getContext(manager), false, FastConnectByLeManager.getGattCallback(this.service), 2));
        synchronized (this.service) {
            FastConnectByLeManager.setConnectThread(this.service, null);
        }
        this.service.onConnected(this.socket, this.device, this.mode);
    }
}
