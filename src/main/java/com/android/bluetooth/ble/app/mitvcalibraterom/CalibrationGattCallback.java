/*
 * Drives the BLE connection for calibration as a chain. A successful connect requests a 512-byte
 * MTU, a successful MTU change starts service discovery, and discovery enables notifications on
 * the calibration characteristic. Discovery also sets the shown flag, which the message handler
 * treats as meaning the services are ready. Notifications reach the work handler as message 3,
 * where the algorithm consumes them. A failed or dropped connection clears the verify-ready flag,
 * shows the calibrate dialog and posts the next step after 2000 ms.
 */
package com.android.bluetooth.ble.app.mitvcalibraterom;

import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getCalibrateReady;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getGatt;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getStartPending;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getWorkHandler;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.getWorkingFlag;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokePostDelayedStep;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeSetNotificationEnabled;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.invokeShowCalibrateDialog;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setDialogShown;
import static com.android.bluetooth.ble.app.mitvcalibraterom.MiuiTVCalibrationColorController.setVerityReady;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.android.bluetooth.ble.app.mitvcalibrate.TvConstants;

import java.util.Arrays;

class CalibrationGattCallback extends BluetoothGattCallback   {
    final MiuiTVCalibrationColorController controller;
    CalibrationGattCallback(MiuiTVCalibrationColorController controller) {
        this.controller = controller;
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The value is read at once, and that array travels in the message, which is handled 2000
        // ms later.
        byte[] arr = characteristic.getValue();
        characteristic.getUuid();
        // Message 3 carries the raw notification bytes. The handler drops it if it is empty or
        // longer than 512 bytes.
        getWorkHandler(controller).sendMessageDelayed(getWorkHandler(controller).obtainMessage(3, 0, 0, arr), 2000);
        Log.d("MiuiTVCalibrationColorController", "onCharacteristicChanged value: " + Arrays.toString(arr));
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        characteristic.getUuid();
        Log.d("MiuiTVCalibrationColorController", "onCharacteristicRead value: , status: " + status);
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] arr = characteristic.getValue();
        characteristic.getUuid();
        Log.d("MiuiTVCalibrationColorController", "onCharacteristicWrite value: " + Arrays.toString(arr));
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d("MiuiTVCalibrationColorController", "onConnectionStateChange: status = " + status + ", newState= " + newState);
        // Only a successful status together with the connected state counts. Any other
        // combination, including a clean disconnect, takes the failure path.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            setVerityReady(controller, true);
            if (getGatt(controller) != null) {
                // The message handler likewise rejects notifications longer than 512 bytes.
                getGatt(controller).requestMtu(512);
            }
        } else {
            setVerityReady(controller, false);
            invokeShowCalibrateDialog(controller);
            invokePostDelayedStep(controller, 2000);
        }
    }

    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        // Services are discovered only after a successful MTU change; a failed one leaves the
        // chain stopped in this callback.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("MiuiTVCalibrationColorController", "MTU change success = " + mtu);
            if (getGatt(controller) != null) {
                getGatt(controller).discoverServices();
            }
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // If the controller holds no gatt, discovery results are ignored.
        if (getGatt(controller) == null) {
            return;
        }
        BluetoothGattService service = getGatt(controller).getService(TvConstants.TV_CALIBRATE_SERVICE_UUID);
        // Without the calibration service the shown flag stays false, so later button presses keep
        // being deferred by the message handler.
        if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(TvConstants.TV_CALIBRATE_CHARACTERISTIC_UUID);
            Log.d("MiuiTVCalibrationColorController", "characteristic: " + characteristic);
            invokeSetNotificationEnabled(controller, characteristic, true);
            setDialogShown(controller, true);
            // Replay a button press that arrived before the service was discovered
            if (getWorkingFlag(controller)) {
                // A pending confirm (message 1) takes priority over a pending cancel (message 0).
                // A deferred start sets neither flag; it is acted on only by a later confirm,
                // through the finishing check.
                if (getStartPending(controller)) {
                    getWorkHandler(controller).sendMessage(getWorkHandler(controller).obtainMessage(1));
                }
                else if (getCalibrateReady(controller)) {
                    getWorkHandler(controller).sendMessage(getWorkHandler(controller).obtainMessage(0));
                }
            }
        }
    }
}
