/*
 * Manages one serial-port-profile (RFCOMM) link to a bonded Bluetooth device for a given service
 * UUID. connect() applies several gates, then starts ConnectionThread, which tries the socket up
 * to three times. On success it starts ReceiveSppDataThread, which forwards each chunk it reads
 * through onPCServiceData. When reading ends or connecting fails, close(true) reports the
 * disconnect and may schedule an automatic reconnect on the instance's handler thread. State
 * changes are reported to mPeripheralCallback. Data and connection results go to the IPC callback
 * mCallback when it is set, or otherwise to mPeripheralCallback as error codes carrying BaseData.
 */
package com.xiaomi.bluetooth.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class MiuiSppPeripheral {
    private final static String TAG = "MiuiSppPeripheral";
    private String mUuid;
    private BluetoothDevice mDevice;
    private BluetoothSocket mBluetoothSocket;
    private InputStream mInputstream;
    private OutputStream mOutputstream;
    private ConnectionThread mConnectionThread;
    /**
     * 0 = disconnected, 1 = connecting, 2 = connected, matching the BluetoothProfile constants.
     * Writes happen under mConnectionStateLock; volatile lets the unlocked reads see the latest
     * value.
     */
    private volatile int mConnectionState = 0;
    /**
     * Counts automatic reconnects since the last successful connection; reset to 0 when the state
     * reaches 2 and capped at 2.
     */
    private volatile int mReConnectCount = 0;
    private final Object mConnectionStateLock = new Object();
    /**
     * Counts user-initiated connects within the current one-hour window that starts at
     * mFirstConnectTime.
     */
    private int mConnectTimes;
    private long mFirstConnectTime;
    /**
     * Stamped when the state reaches 2 and passed along with every state report.
     */
    private volatile long mLastConnectTime;
    private Context mContext;
    private long mEnableStartTime;
    private long mStartTime;
    private long mEndTime;
    private boolean mEnableTarcking;
    private boolean mIsFromFound;
    private boolean mTarcking;
    private HandlerThread mThread;
    private Handler mHandler;
    IPCServiceEventCallback mCallback;
    IPeripheralConnectionCallback mPeripheralCallback;
    public MiuiSppPeripheral(Context context, BluetoothDevice device, String uuid, IPCServiceEventCallback cb) {
        mContext = context;
        mDevice = device;
        mUuid = uuid;
        mCallback = cb;

        // Used only for delayed reconnect posts; clear() removes anything that is still pending.
        mThread = new HandlerThread("MiuiSppPeripheralHandler");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MiuiSppPeripheral) {
            MiuiSppPeripheral obj = (MiuiSppPeripheral) o;
            return mDevice.equals(obj.getDevice());
        }
        return  false;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void setConnectionState(int state) {
        synchronized (mConnectionStateLock) {
            mConnectionState = state;
        }
    }

    public BluetoothDevice getDevice(){
        return  mDevice;
    }

    public long getLastConnectTime() {
        return mLastConnectTime;
    }

    public boolean isFromFound() {
        return mIsFromFound;
    }

    public void setIsFromFound(boolean isFromFound) {
        this.mIsFromFound = isFromFound;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public boolean isTarcking() {
        return mTarcking;
    }

    public void setIsTarcking(boolean isTarcking) {
        this.mTarcking = isTarcking;
    }

    public long getEnableStartTime() {
        return mEnableStartTime;
    }

    public void setEnableStartTime(long enableStartTime) {
        this.mEnableStartTime = enableStartTime;
    }

    public boolean isEnableTarcking() {
        return mEnableTarcking;
    }

    public void setIsEnableTarcking(boolean isEnableTarcking) {
        this.mEnableTarcking = isEnableTarcking;
    }

    /**
     * Calls close(false) so that no state callback fires and no reconnect is scheduled. It then
     * drops both callbacks and any pending reconnect.
     */
    public void clear() {
        close(false);

        mBluetoothSocket = null;
        mPeripheralCallback = null;
        mCallback = null;
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void setCallback(IPCServiceEventCallback cb) {
        this.mCallback = cb;
    }


    public void registerPeripheralConnectionListener(IPeripheralConnectionCallback cb) {
        this.mPeripheralCallback = cb;
    }

    /**
     * Returns true only when a ConnectionThread was started, which means an attempt is under way,
     * not that the link is up. The result arrives later through the callbacks. isReConnect skips
     * the rate limit, so automatic reconnects are not counted.
     */
    public boolean connect(boolean isReConnect) {
        try {
            // A global setting of 1 blocks connecting; if the setting is absent it reads as 0.
            if (Settings.Global.getInt(mContext.getContentResolver(), "bluetooth_restricte_state", 0) ==1){
                Log.d(TAG, "connect: don't connect because of restricte_state!");
                return  false;
            }

            if (mDevice.getBondState() != BluetoothDevice.BOND_BONDED){
                Log.d(TAG, "connect: don't connect because of not BONDED!");
                return  false;
            }

            if (!isReConnect && !checkConnectTimes()){
                if (mPeripheralCallback != null) {
                    mPeripheralCallback.onErrorCode(mDevice, 3,
                            1000, Constants.code2Msg(3, 1000), null);//server blocked connect
                }
                Log.e(TAG, "connect: unRegist by SERVER, connect too frequently!");
                return  false;
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()){
                Log.e(TAG, "connect: bluetooth is not enabled! ");
                return false;
            }

            // The check and the thread start both happen under the lock, so of two concurrent
            // callers only one can pass.
            synchronized (mConnectionStateLock) {
                if (mConnectionState != 0 || mConnectionThread != null){
                    Log.d(TAG, "connect: connecting or connected, skip!");
                    return false;
                }

                Log.d(TAG, "connect: connecting!");
                mConnectionThread = new ConnectionThread();
                mConnectionThread.start();
                // Setting state 2 in ConnectionThread.connect needs this same lock, so it waits
                // for this block to finish and 1 can never overwrite 2.
                mConnectionState = 1;
                // Passes false because a connecting report must never trigger the reconnect
                // branch.
                onConnectionStateChange(false);
            }
            return  true;

        } catch (Exception e){
            Log.e(TAG, "connected spp failed!");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Allows 20 counted connects per hour, measured from the first one in the window. For example,
     * if the first call is at t0, calls 2 to 20 before t0+3,600,000 ms are allowed and the 21st
     * returns false without being counted. The first call after the hour resets the count to 1.
     */
    private boolean checkConnectTimes(){
        Log.v(TAG, "checkConnectTimes: curConnectTimes = " + mConnectTimes);
        long curTime = System.currentTimeMillis();
        if (mConnectTimes == 0){
            mConnectTimes = 1;
            mFirstConnectTime = curTime;
            return  true;
        }else{
            long timeDiff = curTime - mFirstConnectTime;
            if (timeDiff < 1000*60*60){
                if (mConnectTimes < 20){
                    mConnectTimes++;
                    return true;
                }
                return  false;
            }else {
                mConnectTimes = 1;
                mFirstConnectTime = curTime;
                return  true;
            }
        }
    }

    /**
     * Closes the wrapper streams, then the socket's own streams, then the socket. An exception is
     * logged and skips the remaining steps. Whatever happens, the state is then set to 0 under the
     * lock.
     */
    public synchronized void close(boolean isCallState) {

        if (mBluetoothSocket == null) {
            Log.e(TAG, "close() mBluetoothSocket already is null!");
        } else {
            try {

                if (mInputstream != null) {
                    mInputstream.close();
                    mInputstream = null;
                }

                if (mOutputstream != null) {
                    mOutputstream.close();
                    mOutputstream = null;
                }

                if (mBluetoothSocket.getInputStream() != null) {
                    mBluetoothSocket.getInputStream().close();
                }

                if (mBluetoothSocket.getOutputStream() != null) {
                    mBluetoothSocket.getOutputStream().close();
                }
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (Exception e) {
                Log.e(TAG, "close() Exception:" + e.toString());
            }
        }
        synchronized (mConnectionStateLock) {
            mConnectionState = 0;
            // Only true callers (connection failure or end of reading) report the disconnect,
            // which is also what can trigger a reconnect.
            if(isCallState) {
                onConnectionStateChange(isCallState);
            }
        }
    }

    /**
     * The write blocks on the caller's thread. A missing socket is reported to mPeripheralCallback
     * as code (1, 4). A failed write is reported to the IPC callback as (1, 2) and returns false.
     */
    public boolean sendData(byte[] data) {
        if (mBluetoothSocket == null) {
            if (mPeripheralCallback != null) {
                mPeripheralCallback.onErrorCode(mDevice, 1,
                        4, Constants.code2Msg(1, 4), null);
            }
            Log.e(TAG, "sendData() mBluetoothSocket is null!");
            return false;
        } else {
            try {
                if (mOutputstream != null) {
                    mOutputstream.write(data);
                }

                Log.d(TAG, "sendData() success!");
                return true;
            } catch (Exception exception) {
                Log.e(TAG, "sendData() Exception:" + exception.toString());
                if (mCallback == null) {
                    return false;
                }
                try {
                    mCallback.onError(1, 2, Constants.code2Msg(1, 2));
                } catch (RemoteException remoteException) {
                    Log.e(TAG, "sendData RemoteException: " + remoteException.toString());
                }
                return false;
            }
        }
    }

    /**
     * On reaching state 2, this resets the reconnect count and stamps the time. With no IPC
     * callback, the connection is also reported as error code (2, 1). On a disconnect with
     * isCallState true, it posts connect(true) after 2000 ms while fewer than two reconnects have
     * been made. For example, a dropped link bumps the count from 0 to 1 and retries. If that
     * retry fails, close(true) bumps it to 2 and retries once more. After that, no further
     * reconnect happens until a successful connection resets the count.
     */
    public void onConnectionStateChange(boolean isCallState) {
        if (mConnectionState == 2) {
            mReConnectCount = 0;
            mLastConnectTime = System.currentTimeMillis();
            if (mCallback == null) {
                BaseData data = new BaseData(mDevice, 0, mConnectionState,
                        null, null, null, null, 0,
                        0, null, mLastConnectTime);
                mPeripheralCallback.onErrorCode(mDevice, 2,
                        1, Constants.code2Msg(2, 1),
                        data);
            }
        }
        if (mPeripheralCallback != null) {
            mPeripheralCallback.onConnectionState(mDevice, 0, mConnectionState, mCallback, mLastConnectTime);
            if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED && mReConnectCount < 2 && isCallState){
                mReConnectCount++;
                if (mHandler != null){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect(isCallState);
                        }
                    }, 2000);

                    Log.d(TAG, "reConnect Count = " + mReConnectCount);
                }
            }
        }
    }

    /**
     * Called on the receive thread. Without an IPC callback, the bytes travel inside BaseData
     * under error code (2, 13).
     */
    public void onPCServiceData(byte[] data) {
        if (mCallback == null) {
            BaseData baseData = new BaseData(mDevice, 0, 0, null, null,
                    null, null, 0, 0, data,
                    mLastConnectTime);
            mPeripheralCallback.onErrorCode(mDevice, 2,
                    13, Constants.code2Msg(2, 13),
                    baseData);
        } else {
            try {
                mCallback.onPCServiceData(mDevice, data);
            } catch (RemoteException e) {
                Log.e(TAG, "onPCServiceData remote error!");
            }
        }
    }

    /**
     * Marks the link disconnected and reports it without closing the socket or scheduling a
     * reconnect.
     */
    public void onBluetoothOff() {
        Log.d(TAG, "onBluetoothOff()");
        synchronized (mConnectionStateLock) {
            mConnectionState = 0;
            if (mPeripheralCallback != null) {
                mPeripheralCallback.onConnectionState(mDevice, 0, mConnectionState, mCallback, mLastConnectTime);
            }
        }
    }

    private class ConnectionThread extends Thread {
        /**
         * Returns 0 on success or 4 if creating or connecting the socket throws. The socket and
         * its streams are stored in the fields, where sendData and the receive thread read them.
         */
        private int connect() {
            int code = 0;
            try {
                mBluetoothSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString(mUuid));
                mBluetoothSocket.connect();
                mInputstream = mBluetoothSocket.getInputStream();
                mOutputstream = mBluetoothSocket.getOutputStream();
            } catch (Exception exception){
                code = 4;
                Log.e(TAG, "spp connect failed!");
                return code;
            }
            try {
                synchronized (mConnectionStateLock){
                    // Sets state 2 and reports it while holding the lock, so the connecting report
                    // made in connect() cannot arrive after this one.
                    mConnectionState = BluetoothProfile.STATE_CONNECTED;
                    onConnectionStateChange(false);
                    return  code;
                }
            }catch (Exception e){
                Log.e(TAG, "spp connect failed!");
                return  code;
            }
        }

        @Override
        public synchronized void run() {
            int code = connect();
            if (code != 0) {
                Log.d(TAG, "spp retry1 connect.");
                try {
                    Thread.sleep(100);
                }catch (Exception exception) {
                    Log.e(TAG, "sleep error!");
                }
                code = connect();
            }
            if (code != 0) {
                Log.d(TAG, "spp retry2 connect.");
                try {
                    Thread.sleep(100);
                }catch (Exception exception) {
                    Log.e(TAG, "sleep error!");
                }
                code = connect();
            }
            if (code != 0){
                Log.e(TAG, "spp connect failed!");
                mConnectionThread = null;
                close(true);
                return;
            }
            // Cleared on success too, so later connect calls are blocked only by the state field.
            mConnectionThread = null;
            Log.d(TAG, "spp connect success!");
            new ReceiveSppDataThread().start();
        }
    }

    /**
     * Reads into a reused 4096-byte buffer and copies exactly num bytes out before forwarding. A
     * read of zero or less sleeps 30 ms and loops. The loop exits on an exception, or once close()
     * has nulled mInputstream; it then calls close(true) to report the disconnect.
     */
    private class ReceiveSppDataThread extends Thread {
        private ReceiveSppDataThread() {
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            int num = 0;
            do {
                try {
                    if ((num = mInputstream.read(buffer)) > 0) {
                        byte[] datas = new byte[num];
                        System.arraycopy(buffer, 0, datas, 0, num);
                        onPCServiceData(datas);
                    }else {
                        Thread.sleep(30);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ReceiveSppDataThread have an exception : " + e.toString());
                    e.printStackTrace();
                    break;
                }
            } while (mInputstream != null);

            close(true);
            Log.d(TAG, "ReceiveSppDataThread exit");
        }
    }

    /**
     * serviceType is always 0 in state reports from this class. onErrorCode carries a
     * (serviceType, errorCode) pair, which Constants.code2Msg turns into the message text.
     */
    public interface IPeripheralConnectionCallback {
        void onConnectionState(BluetoothDevice device, int serviceType, int newState,
                               IPCServiceEventCallback cb, long lastConnectTime);

        void onErrorCode(BluetoothDevice device, int serviceType, int errorCode, String errorMsg,
                         BaseData baseData);
    }

}
