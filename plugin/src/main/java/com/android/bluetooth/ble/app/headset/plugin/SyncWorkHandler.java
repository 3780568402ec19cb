/*
 * Runs fetch-online-version work on the looper it is given: a message whose what is 0x77 carries
 * an OnlineDeviceInfo, and its device, together with arg1, is handed to the plugin's
 * getOnlineVersionInfoRunnable.
 */
package com.android.bluetooth.ble.app.headset.plugin;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class SyncWorkHandler extends Handler {
    /**
     * An instance field, not static, so senders need the handler object to read it.
     */
    public final int MSG_FETCH_ONLINE_VERSION_CMD = 0x77;
    static final String TAG = "SyncWorkHanler_Plugin";
    /**
     * Held weakly so queued messages do not keep the plugin alive; once it is collected, messages
     * are dropped.
     */
    private WeakReference<BluetoothHeadsetServicePlugin> mBluetoothHeadsetService;

    public SyncWorkHandler(Looper looper, BluetoothHeadsetServicePlugin service) {
        super(looper);
        mBluetoothHeadsetService = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any exception, including a ClassCastException from an obj of the wrong type, is logged
        // and kept from leaving handleMessage.
        try {
            int what = msg.what;
            BluetoothDevice device = null;
            if (what == MSG_FETCH_ONLINE_VERSION_CMD) {
                OnlineDeviceInfo info = (OnlineDeviceInfo) msg.obj;
                device = info.mDevice;
            }
            Log.d(TAG, "receiver " + what);
            if (what == MSG_FETCH_ONLINE_VERSION_CMD && mBluetoothHeadsetService!= null
                    && mBluetoothHeadsetService.get() != null) {
                mBluetoothHeadsetService.get().getOnlineVersionInfoRunnable((OnlineDeviceInfo) msg.obj, msg.arg1, device);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handler message  " + e);
        }
    }

    public static class OnlineDeviceInfo {
        public String mPid;
        public String mVersion;
        public String mVid;
        public String mToken;
        public BluetoothDevice mDevice;

        /**
         * Takes vid before pid, the reverse of the field order.
         */
        public OnlineDeviceInfo(String vid, String pid, String version, String token,
                BluetoothDevice device) {
            mPid = pid;
            mVid = vid;
            mVersion = version;
            mToken = token;
            mDevice = device;
        }
    }
}
