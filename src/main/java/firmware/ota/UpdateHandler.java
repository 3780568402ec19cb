/*
 * Carries out one update step per message on the looper it was given. Before each step it reads
 * the GATT connection and the needed characteristic afresh through FirmwareUpdater's static
 * accessors, so it always acts on the updater's current state. Any GATT step whose connection or
 * characteristic is null is skipped without telling anyone, and only 206 and 1004 report failure.
 */
package firmware.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * The steps of one device's update, run on its own thread: 100 download the package, 206 start
 * (or, when not updating, stop), 1003 enable notifications, 1004 time out, 1005 ask for a larger
 * MTU, 1006 discover services, 1007 write the control command, 1008 write the next data packet,
 * 1009 read the firmware revision, 1015 begin the transfer once notifications are on.
 */
class UpdateHandler extends Handler {
    /**
     * Passed to requestMtu in step 1005; the remote device may agree to a smaller value.
     */
    static final int MTU = 247;
    final FirmwareUpdater updater;

    UpdateHandler(FirmwareUpdater updater, Looper looper) {
        super(looper);
        this.updater = updater;
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once per message, before the switch, and may be null.
        BluetoothGatt gatt = FirmwareUpdater.getGatt(updater);
        switch (msg.what) {
            case 100:
                String url = FirmwareUpdater.getMirrorUrl(updater);
                // With no mirror URL nothing is downloaded and no failure is reported.
                if (url != null) {
                    updater.downloadFile(url);
                }
                break;
            case 206:
                // If the update is no longer running, 206 tears down the connection and state
                // instead of connecting.
                if (FirmwareUpdater.isDfuRunning(updater)) {
                    if (FirmwareUpdater.connectDevice(updater)) {
                        FirmwareUpdater.requestDownload(updater);
                    } else {
                        updater.onDfuFailed();
                    }
                } else {
                    updater.disconnect();
                    updater.resetState();
                }
                break;
            case 1003:
                // Skipped when no descriptor has been set on the updater.
                if (gatt != null && FirmwareUpdater.getDescriptor(updater) != null) {
                    gatt.writeDescriptor(FirmwareUpdater.getDescriptor(updater));
                }
                break;
            case 1004:
                Log.e("MiuiFirmwareUpdate", "DFU timed out");
                updater.onDfuFailed();
                break;
            case 1005:
                if (gatt != null) {
                    gatt.requestMtu(MTU);
                }
                break;
            case 1006:
                if (gatt != null) {
                    gatt.discoverServices();
                }
                break;
            case 1007:
            // Both codes write the control characteristic with whatever value it holds at that
            // moment.
            case 1015:
                BluetoothGattCharacteristic control = FirmwareUpdater.getControlCharacteristic(updater);
                if (gatt != null && control != null) {
                    gatt.writeCharacteristic(control);
                }
                break;
            case 1008:
                BluetoothGattCharacteristic data = FirmwareUpdater.getDataCharacteristic(updater);
                if (gatt != null && data != null) {
                    gatt.writeCharacteristic(data);
                    Bundle bundle = msg.getData();
                    // A missing "offset" key reads as 0.
                    int offset = bundle.getInt("offset");
                    byte[] buffer = bundle.getByteArray("databuffer");
                    // Sending stops once offset reaches the maximum length. For example, with a
                    // maximum of 1000, offset 1000 sends nothing more, and a null buffer also
                    // stops it.
                    if (buffer != null && offset < FirmwareUpdater.getMaxLength(updater)) {
                        updater.sendNextPacket(offset, buffer);
                    }
                }
                break;
            case 1009:
                // Reads whatever characteristic getNotifyCharacteristic returns.
                BluetoothGattCharacteristic revision = FirmwareUpdater.getNotifyCharacteristic(updater);
                if (gatt != null && revision != null) {
                    gatt.readCharacteristic(revision);
                }
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
