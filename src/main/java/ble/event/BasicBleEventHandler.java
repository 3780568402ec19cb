/*
 * Receives device events through the binder callback and acts on them. Some event codes are
 * handled at once. The rest go to the package named in the device's per-event setting, either as a
 * targeted broadcast or, when that package is this one, as a local action such as the camera or a
 * full-screen alert.
 */
package ble.event;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.EasyTetherManager;
import com.android.bluetooth.ble.app.AbsBleDevice;
import com.android.bluetooth.ble.app.BleDevice;
import com.android.bluetooth.ble.app.BleSettingsStore;
import com.android.bluetooth.ble.app.MiKeyAlertFullScreenActivity;

import java.util.Arrays;

import miui.bluetooth.ble.IBleEventCallback;
import miui.bluetooth.ble.MiBleDeviceManager;

public class BasicBleEventHandler extends IBleEventCallback.Stub {

    private BleDevice device;
    protected Context context;
    private final String packageName;

    public BasicBleEventHandler(Context context, BleDevice device) {
        this.context = context;
        this.device = device;
        packageName = context.getPackageName();
    }

    /**
     * Returns false without sending when no package is set for the event. The broadcast is limited
     * to that package and carries the device address, the event code and the raw data.
     */
    public final boolean sendEventBroadcast(int event, byte[] data) {
        String key = MiBleDeviceManager.getSettingKeyForEvent(event);
        String key2 = ((AbsBleDevice) this.device).getSetting(key);
        boolean sent = false;

        if (!TextUtils.isEmpty(key2)) {
            Intent intent = new Intent("miui.bluetooth.BLE_EVENT");
            intent.setPackage(key2);
            intent.putExtra("miui.bluetooth.extras.DEVICE", ((AbsBleDevice) this.device).getAddress());
            intent.putExtra("miui.bluetooth.extras.EVENT", event);
            intent.putExtra("miui.bluetooth.extras.EVENT_DATA", data);
            this.context.sendBroadcast(intent);
            sent = true;
        }

        return sent;
    }

    @Override
    public boolean onEvent(String deviceId, int event, byte[] data) throws RemoteException {
        Log.d("BasicBleEventHandler", "onEvent() called with: device = [" + deviceId + "], event = [" + event + "], data = " + Arrays.toString(data));
        // Event 1 while the camera is in the foreground, and event 7 (end the current call), are
        // handled before any setting lookup, so they act even when no package is configured.
        if (event == 1 && EasyTetherManager.isCameraInForeground(this.context)) {
            EasyTetherManager.startWorker(27);
            return true;
        }
        if (event == 7) {
            ((TelecomManager) this.context.getSystemService("telecom")).endCall();
            return true;
        }
        String key = BleSettingsStore.eventKey(event);
        String setting = ((AbsBleDevice) this.device).getSetting(key);
        if (TextUtils.isEmpty(setting)) {
            return false;
        }
        // Another package owns this event, so it is forwarded there. Below this point, this
        // package handles codes 1, 2 and 3 and returns false for any other.
        if (!this.packageName.equals(setting)) {
            return sendEventBroadcast(event, data);
        }
        if (event != 1) {
            if (event != 2) {
                if (event != 3) {
                    return false;
                }
                Intent intent = new Intent(this.context, MiKeyAlertFullScreenActivity.class);
                // NEW_TASK is required to start an activity from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                return true;
            }
            if (EasyTetherManager.isCameraInForeground(this.context)) {
                EasyTetherManager.startWorker(4);
            } else {
                EasyTetherManager.launchCameraWithFacing(this.context, 1);
            }
            return true;
        }
        EasyTetherManager.startWorker(27);
        return true;
    }
}
