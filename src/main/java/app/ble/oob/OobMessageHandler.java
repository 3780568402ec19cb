/*
 * Runs the keyboard connection steps on the service's handler thread, dispatching by code: 101
 * attach, 102 detach, 103 timeout, 104 device found, 105 adapter state. It reads and writes the
 * service's shared fields directly, so each step sees state left by the receiver callbacks on the
 * same looper. Attach starts an attempt by asking the user or by connecting a bonded keyboard.
 * Detach reconnects a bonded keyboard. The adapter turning on resumes a pending connect, and
 * turning off fails an attempt in progress.
 */
package app.ble.oob;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;

final class OobMessageHandler extends Handler {
    final KeyboardOobService service;

    OobMessageHandler(KeyboardOobService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    /**
     * Only states 12 (on) and 10 (off) act. Example: the user accepts with the radio off, so
     * enable() runs; state 12 then arrives here, and doConnect uses pendingDevice with its address
     * re-set so doConnect's address check passes.
     */
    private void handleAdapterState(int state) {
        switch (state) {
            case 12:
                if (service.bluetoothAdapter == null) {
                    service.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                service.requestHidProfile();
                if (service.pendingDevice != null) {
                    service.setProcessingAddress(service.pendingDevice.getAddress());
                    service.doConnect(service.pendingDevice);
                }
                break;
            case 10:
                // A pending attempt fails before the proxy closes, so listeners receive state 3.
                if (service.hasPendingConnect()) {
                    service.onConnectFail();
                }
                service.closeHidProxy();
                break;
        }
    }

    private void handleDeviceBonded(BluetoothDevice device) {
        // A device found during discovery is connected only when userConfirmed is set; otherwise
        // the message is dropped.
        if (service.userConfirmed) {
            service.doConnect(device);
        }
    }

    private void handleDeviceAttached(String address) {
        if (service.deviceAttached) {
            return;
        }
        // The flag is set before the provisioning and adapter checks, so a repeated attach is
        // ignored even when the first one returned early; only a detach re-arms it.
        service.deviceAttached = true;
        service.lastAttachedAddress = address;
        if (!KeyboardOobService.isDeviceProvisioned(service.context)) {
            Log.w("MiuiKeyboardOobService", "isDeviceProvisioned: false");
            return;
        }
        if (service.bluetoothAdapter == null) {
            Log.w("MiuiKeyboardOobService", "mBluetoothAdapter == null");
            return;
        }
        if (service.hasPendingConnect()) {
            Log.w("MiuiKeyboardOobService", "Connection process exists");
            return;
        }
        service.setProcessingAddress(address);
        BluetoothDevice device = service.bluetoothAdapter.getRemoteDevice(address);
        int bondState = device.getBondState();
        boolean isBtEnabled = service.bluetoothAdapter.isEnabled();
        Log.d("MiuiKeyboardOobService", "handleDeviceAttached: address = [" + address + "], bondState = " + BleUtils.bondStateToString(bondState) + " isBtEnabled = " + isBtEnabled);
        // Example: radio off or bond state 10 means the user is asked and a scan starts. Bonded
        // (12) with the radio on connects directly. Bonding (11) with the radio on does neither
        // and leaves only the processing address set.
        if ((!isBtEnabled || bondState == 10)) {
            service.requestUserConfirmation(device);
            service.restartDiscovery();
        } else {
            if (bondState == 12) {
                service.pendingDevice = device;
                service.doConnect(device);
            }
        }
    }

    private void handleDeviceSeparated(String address) {
        if (!service.deviceAttached) {
            return;
        }
        service.deviceAttached = false;
        if (!KeyboardOobService.isDeviceProvisioned(service.context)) {
            Log.w("MiuiKeyboardOobService", "isDeviceProvisioned: false");
            return;
        }
        if (service.bluetoothAdapter == null) {
            Log.w("MiuiKeyboardOobService", "mBluetoothAdapter == null");
            return;
        }
        if (!service.bluetoothAdapter.isEnabled()) {
            Log.w("MiuiKeyboardOobService", "handleDeviceSeparated: bluetooth is off");
            return;
        }
        if (service.hasPendingConnect()) {
            Log.w("MiuiKeyboardOobService", "Connection process exists");
            return;
        }
        BluetoothDevice device = service.bluetoothAdapter.getRemoteDevice(address);
        int bondState = device.getBondState();
        boolean isBtHalfOff = Settings.Global.getInt(service.context.getContentResolver(), "bluetooth_restricte_state", 0) == 1;
        Log.d("MiuiKeyboardOobService", "handleDeviceSeparated: address = [" + address + "],  bondState = " + BleUtils.bondStateToString(bondState) + " isBtHalfOff = " + isBtHalfOff);
        // Only a bonded keyboard is reconnected on detach, and only when the restriction setting
        // is not 1; unlike attach, no user confirmation is requested.
        if (!isBtHalfOff && bondState == 12) {
            service.setProcessingAddress(address);
            service.pendingDevice = device;
            service.doConnect(device);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Exceptions are logged, so the handler thread keeps processing later messages.
        try {
            super.handleMessage(msg);
            Log.d("MiuiKeyboardOobService", "handleMessage msg: " + msg.what);
            switch (msg.what) {
                case 101:
                    handleDeviceAttached((String) msg.obj);
                    return;
                case 102:
                    handleDeviceSeparated((String) msg.obj);
                    return;
                case 103:
                    service.onConnectFail();
                    return;
                case 104:
                    handleDeviceBonded((BluetoothDevice) msg.obj);
                    return;
                case 105:
                    handleAdapterState(msg.arg1);
                    return;
                default:
                    Log.w("MiuiKeyboardOobService", "no match case value !!!,will break ");
                    return;
            }
        } catch (Exception e) {
            Log.e("MiuiKeyboardOobService", "handleMessage error: ", e);
        }
    }
}
