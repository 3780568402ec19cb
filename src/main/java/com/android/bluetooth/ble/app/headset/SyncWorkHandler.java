/*
 * Forwards message 119 from its looper to the service's handleOtaCheckResult, passing the
 * ConfigCommand from obj, arg1 and that command's device; any other code is only logged. The
 * service is held weakly, and the call is skipped once it has been collected.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class SyncWorkHandler extends Handler {
    private WeakReference<BluetoothHeadsetService> serviceRef;
    public final int syncWhat;

    public SyncWorkHandler(Looper looper, BluetoothHeadsetService service) {
        super(looper);
        this.syncWhat = 119;
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            int what = msg.what;
            BluetoothDevice device = null;
            if (what == 119) {
                // For code 119, obj must be a ConfigCommand; any other object throws
                // ClassCastException, which the catch below logs.
                device = ((ConfigCommand) msg.obj).device;
            }
            Log.d("SyncWorkHanler", "receiver " + what);
            if (what == 119 && this.serviceRef != null && this.serviceRef.get() != null) {
                ((BluetoothHeadsetService) this.serviceRef.get()).handleOtaCheckResult((ConfigCommand) msg.obj, msg.arg1, device);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SyncWorkHanler", "handler message  " + e);
        }
    }
}
