/*
 * Turns keyboard and Bluetooth broadcasts into calls on the owning KeyboardOobService. Attach and
 * user-confirmation intents are passed straight through. Bond and HID connection events are
 * forwarded only when they concern the device whose address the service is currently processing.
 * Any exception thrown while handling an intent is logged and swallowed, so one malformed
 * broadcast cannot crash the receiver.
 */
package app.ble.oob;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.bluetooth.ble.BleUtils;

class KeyboardOobReceiver extends BroadcastReceiver {
    /**
     * Service whose fields and methods every branch reads or calls; the service creates two
     * receivers that share it, one per registration.
     */
    final KeyboardOobService service;

    KeyboardOobReceiver(KeyboardOobService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("MiuiKeyboardOobService", "KeyboardOobServiceReceiver action " + action);
        try {
            if ("com.xiaomi.bluetooth.action.KEYBOARD_ATTACH".equals(action)) {
                String address = intent.getStringExtra("com.xiaomi.bluetooth.keyboard.extra.ADDRESS");
                // A missing attach-state extra reads as false, so the service treats the intent as
                // a detach and queues a separation message rather than an attach.
                boolean attach = intent.getBooleanExtra("com.xiaomi.bluetooth.keyboard.extra.ATTACH_STATE", false);
                service.onDeviceAttached(address, attach);
            } else if ("com.xiaomi.bluetooth.action.keyboard.USER_CONFIRMATION_RESULT".equals(action)) {
                // A missing confirmation extra reads as false, which the service handles as a
                // rejection and ends any attempt in progress.
                service.handleUserConfirmation(intent.getBooleanExtra("com.xiaomi.bluetooth.keyboard.extra.CONFIRMATION_RESULT", false), (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE"));
            } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                // The previous state is passed second and the new state third.
                int previousBondState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", BluetoothDevice.BOND_NONE);
                int newState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                Log.d("MiuiKeyboardOobService", "bond state from " + BleUtils.bondStateToString(previousBondState) + " -----> " + BleUtils.bondStateToString(newState) + " device:" + bluetoothDevice + " mProcessingAddress:" + service.processingAddress);
                // While nothing is being processed, processingAddress is null and equals returns
                // false, so every bond event is dropped; only events for the one tracked keyboard
                // reach the service.
                if (bluetoothDevice == null || !bluetoothDevice.getAddress().equals(service.processingAddress)) {
                    return;
                }
                service.onBondStateChanged(bluetoothDevice, previousBondState, newState);
            } else if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                // A missing extra reads as disconnected.
                int previousState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", BluetoothProfile.STATE_DISCONNECTED);
                int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_DISCONNECTED);
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                Log.d("MiuiKeyboardOobService", "Hid connection state from " + BleUtils.profileStateToString(previousState) + " -----> " + BleUtils.profileStateToString(state) + " device:" + device + " mProcessingAddress:" + service.processingAddress);
                // Uses the same filter as the bond branch: HID events for other devices, or any
                // event while nothing is processing, return early.
                if (device == null || !device.getAddress().equals(service.processingAddress)) {
                    return;
                }
                service.onHidConnectionStateChanged(device, previousState, state);
            }
        } catch (Exception e) {
            Log.e("MiuiKeyboardOobService", "onReceive() error: ", e);
        }
    }
}
