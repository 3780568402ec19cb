/*
 * Thread that owns a connected L2CAP socket. run() signals the manager's handler that the link is
 * up, then reads incoming data in a loop and forwards each chunk to that handler until the socket
 * fails. write() sends bytes on the same socket from the caller's thread, and cancel() closes the
 * socket to end the loop.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class ConnectedL2capThread extends Thread {
    final FastConnectByLeManager service;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final BluetoothSocket socket;

    public ConnectedL2capThread(FastConnectByLeManager manager, BluetoothSocket bluetoothSocket, String str) {
        super();
        this.service = manager;
        Log.d("FastConnectByLeSocket", "create ConnectedThread: " + str);
        this.socket = bluetoothSocket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        // A failure here is only logged, and whichever stream was not obtained stays null.
        try {
            tmpIn = bluetoothSocket.getInputStream();
            tmpOut = bluetoothSocket.getOutputStream();
        } catch (IOException e) {
            Log.e("FastConnectByLeSocket", "temp sockets not created", e);
        }
        this.inputStream = tmpIn;
        this.outputStream = tmpOut;
    }

    public void cancel() {
        try {
            this.socket.close();
        } catch (IOException e) {
            Log.e("FastConnectByLeSocket", "close() of connect socket failed", e);
        }
    }

    public void write(byte[] bArr) {
        try {
            // An IOException is logged and swallowed, so callers get no signal that the write
            // failed.
            this.outputStream.write(bArr);
            Log.d("FastConnectByLeSocket", "write data --> " + FastConnectByLeManager.bytesToHex(bArr));
        } catch (IOException e) {
            Log.e("FastConnectByLeSocket", "Exception during write", e);
        }
    }

    @Override
    public void run() {
        Log.d("FastConnectByLeSocket", "BEGIN mConnectedThread");
        FastConnectByLeManager.getHandler(this.service).sendEmptyMessage(104);
        // The one buffer is reused by every read, so each forwarded message carries a clone rather
        // than the buffer itself.
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                // read blocks until data arrives; a return of -1 at end of stream is not forwarded
                // and the loop reads again, so only an IOException ends the thread.
                int bytes = this.socket.getInputStream().read(buffer);
                // Reads of 2 bytes or fewer are not forwarded. Message 118 carries the length in
                // arg1 and a copy of the 1024-byte buffer as obj, so the receiver must use only the first
                // arg1 bytes.
                if (bytes > 2) {
                    FastConnectByLeManager.getHandler(this.service).sendMessage(FastConnectByLeManager.getHandler(this.service).obtainMessage(118, bytes, 0, buffer.clone()));
                    Log.d("FastConnectByLeSocket", "read data --> " + FastConnectByLeManager.bytesToHex(Arrays.copyOfRange(buffer, 0, bytes)));
                }
            } catch (IOException e) {
                Log.e("FastConnectByLeSocket", "Socket disconnected!");
                FastConnectByLeManager.onConnectionLost(this.service);
                return;
            }
        }
    }
}
