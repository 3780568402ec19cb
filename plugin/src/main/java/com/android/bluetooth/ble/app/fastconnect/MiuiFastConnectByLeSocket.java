/*
 * Keeps one process-wide L2CAP connection to a Bluetooth device and passes what it receives to a
 * Handler supplied by the caller. init() must run before connect(), because the worker threads use
 * the stored Context and Handler. connect() starts a ConnectThread, which opens the L2CAP socket
 * and then an LE GATT client. It hands the socket to connected(), which starts a ConnectedThread
 * that turns incoming reads into Handler messages, while write() sends through the same thread.
 * setState(), connect(), connected(), disconnect(), connectionFailed() and the hand-over block in
 * ConnectThread all hold the instance monitor, which coordinates mState, the two thread references
 * and mGatt.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MiuiFastConnectByLeSocket {
    private static final String TAG = "FastConnectByLeSocket";

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * getInstance() sets this through double-checked locking; volatile makes the fully built
     * object visible to threads that skip the lock.
     */
    private volatile static MiuiFastConnectByLeSocket instance = null;

    //leSoket mode instance
    private Context mContext;
    private BluetoothGatt mGatt;
    /**
     * One callback object is shared by every GATT client this class opens, and it closes whichever
     * client reports a disconnect.
     */
    private final GattClientCallback mGattClientCB = new GattClientCallback();
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;
    private Handler mHandler;

    /**
     * Only a disconnect changes anything: the reporting GATT client is closed so its resources are
     * released. Connected and other states are only logged.
     */
    class GattClientCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "Client ConnState, status=" + status + ", newState=" + newState);
            String mDeviceAddress = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connection State is Connected");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "Connection State is Disconnected");
                try {
                    gatt.close();
                } catch (Exception e) {
                    Log.e(TAG, "gatt close exception:" + e);
                }
            } else {
                Log.e(TAG, "Unknown connection state");
            }
        }
    }

    private MiuiFastConnectByLeSocket() {
    }

    public static MiuiFastConnectByLeSocket getInstance() {
        if (instance == null) {
            synchronized(MiuiFastConnectByLeSocket.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {
                    instance = new MiuiFastConnectByLeSocket();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before connect(). ConnectThread passes mContext to connectGatt(), and
     * ConnectedThread posts to mHandler, so a null Handler makes the reader thread throw at its
     * first send.
     */
    public void init(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mState = STATE_NONE;
    }

    private synchronized void setState(int mode) {
        Log.d(TAG, "setState() " + mState + " -> " + mode);
        mState = mode;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * secure chooses createL2capChannel over createInsecureL2capChannel, and protocol is used as
     * the L2CAP PSM. A pending attempt and any live connection are cancelled first, so only the
     * new attempt stays referenced, and the state is STATE_CONNECTING when this returns.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure, int protocol) {
        Log.d(TAG, "connect to: " + device);

        if (mState == STATE_CONNECTING) {
            if (mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectThread = new ConnectThread(device, secure, protocol);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * ConnectThread.run() calls this inside the instance monitor after clearing mConnectThread, so
     * the socket being handed over is not closed here. Any older ConnectedThread is closed and
     * replaced. socketType is only logged.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device, final String socketType) {
        Log.d(TAG, "connected, Socket Type:" + socketType);

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread(socket, socketType);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    public synchronized void disconnect() {
        Log.d(TAG, "stop");

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mGatt != null) {
            mGatt.disconnect();
        }

        setState(STATE_NONE);
    }

    /**
     * Data is dropped silently unless the state is STATE_CONNECTED. The thread reference is copied
     * under the lock, but the write runs outside it, so a blocking stream write does not keep
     * connect(), disconnect() or the reader's failure path from taking the monitor.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private synchronized void connectionFailed(Thread thread) {
        // A thread that was cancelled or replaced leaves the newer attempt's state alone.
        if (thread != mConnectThread && thread != mConnectedThread) return;
        // Only the state changes here; the failed thread's reference stays until the next
        // connect(), connected() or disconnect() cancels or replaces it.
        setState(STATE_NONE);
        Log.d(TAG, "connectionFailed");
    }

    private class ConnectThread extends Thread {
        private String mSocketType;
        private final BluetoothDevice mmDevice;
        /**
         * Null when channel creation threw; run() then reports failure without trying to connect.
         */
        private final BluetoothSocket mmSocket;

        public ConnectThread(BluetoothDevice device, boolean secure, int protocol) {
            BluetoothSocket tmp = null;
            mmDevice = device;
            String socketType;
            if (secure) {
               socketType = "Secure";
            } else {
               socketType = "Insecure";
            }
            mSocketType = socketType;
            Log.d(TAG, "Socket psm: " + protocol);
            try {
                if (secure) {
                    tmp = device.createL2capChannel(protocol);
                } else {
                    tmp = device.createInsecureL2capChannel(protocol);
                }
            } catch (IOException e) {
                Log.e(TAG, "Socket Type: " + mSocketType + "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType);
            setName("ConnectThread" + mSocketType);
            if (mmSocket == null) {
                connectionFailed(this);
                return;
            }

            try {
                // If the connect fails, the socket is closed and the state returns to STATE_NONE
                // unless a newer attempt replaced this one, and no GATT link is opened.
                mmSocket.connect();
                Log.d(TAG, "mmSocket.connect");
            } catch (IOException e) {
                try {
                    Log.e(TAG, " socket close()");
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
                }
                connectionFailed(this);
                return;
            }
            // Opened only after the socket is up, with autoConnect false and the LE transport; the
            // shared callback closes it when it later disconnects.
            BluetoothGatt gatt = mmDevice.connectGatt(mContext, false, mGattClientCB,BluetoothDevice.TRANSPORT_LE);
            // The thread clears its own reference first. Otherwise connected() would cancel this
            // thread and close the socket it is handing over. A thread that was cancelled or
            // replaced meanwhile closes its GATT client and hands nothing over; a current one
            // closes the GATT client it replaces.
            synchronized (MiuiFastConnectByLeSocket.this) {
                if (mConnectThread != this) {
                    if (gatt != null) gatt.close();
                    return;
                }
                if (mGatt != null) mGatt.close();
                mGatt = gatt;
                mConnectThread = null;
                // connected() re-enters the monitor already held here, which Java allows, so the
                // hand-over and the change to STATE_CONNECTED happen as one step.
                connected(mmSocket, mmDevice, mSocketType);
            }
        }

        /**
         * Closing the socket makes a blocked connect() in run() throw, which ends the thread
         * through the failure path; connectionFailed() then ignores it once its reference has been
         * replaced or cleared.
         */
        public void cancel() {
            Log.e(TAG, " socket cancel()");
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        /**
         * If either stream cannot be obtained, its field stays null; run() reads through a fresh
         * getInputStream() call rather than through mmInStream.
         */
        public ConnectedThread(BluetoothSocket socket, String socketType) {
            Log.d(TAG, "create ConnectedThread: " + socketType);
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }
        
        public void run() {
            Log.d(TAG, "BEGIN mConnectedThread");
            // Posts message code 104 once, before the first blocking read.
            mHandler.sendEmptyMessage(104);
            // Every read goes into this one reused buffer, so a single read returns at most 1024
            // bytes.
            byte[] buffer = new byte[1024];
            int bytes;
            while (true) {
                try {
                    InputStream stream = mmSocket.getInputStream();
                    bytes = stream.read(buffer);
                    // Reads of 2 bytes or fewer are dropped. The message carries the byte count in
                    // arg1 and a copy of the buffer, so the next read cannot overwrite it.
                    if(bytes > 2){
                        // For a 5-byte read, arg1 is 5 and obj is a 1024-byte copy in which only
                        // the first 5 bytes are new, so receivers must use arg1 as the length.
                        Message msg = mHandler.obtainMessage(118,bytes,0,buffer.clone());
                        mHandler.sendMessage(msg);
                        Log.d(TAG, "read data --> " + BytePrintAsString(Arrays.copyOfRange(buffer,0,bytes)));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Socket disconnected!");
                    // A closed socket, whether closed by cancel() or by the remote side, ends up
                    // here; the loop exits, and the state resets only if this is still the current
                    // reader.
                    connectionFailed(this);
                    return;
                }
            }
        }

        public void write(byte[] buffer) {
            try {
                // Write errors are logged and swallowed, so callers of write() get no failure
                // signal.
                mmOutStream.write(buffer);
                Log.d(TAG, "write data --> " + BytePrintAsString(buffer));
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Formats each byte as two lowercase hex digits separated by spaces, inside brackets. b & 0xff
     * maps a negative byte into 0 to 255, so {0x0a, (byte) 0xff} gives "[0a ff]", and the
     * substring step removes the trailing space.
     */
    static String BytePrintAsString(byte[] buf) {
        String dump="[";
        for(byte b:buf) {
            String hex=Integer.toHexString(b & 0xff);
            if(hex.length() == 1){
                hex="0"+hex;
            }
            dump = dump + hex + " ";
        }
        dump = dump.substring(0, dump.length() - 1);
        dump = dump + "]";
        return  dump;
    }

}
