/*
 * Property 4 reads and writes encrypted values through UnlockProfileHelper after a permission
 * check, and is enabled only when the bind characteristic exists. While clients are subscribed,
 * TimeSyncTask pushes the peripheral's RSSI to them every 300 ms.
 */
package unlock;

import android.os.ParcelUuid;
import android.util.Log;

import com.android.bluetooth.ble.GattPeripheral;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

public class PayProperty extends BleProperty {
    /**
     * A single poll instance per property, which re-posts itself while callbacks remain.
     */
    private Runnable pollTask = new TimeSyncTask(this);

    public PayProperty(GattPeripheral peripheral) {
        super(peripheral);
        this.propertyId = 4;
    }

    @Override
    public synchronized byte[] transform(byte[] parameter) {
        Log.d("PayProperty", "getProperty()");
        checkPermission();
        // The same index 2 is passed here and in write.
        return UnlockProfileHelper.readEncrypted(peripheral, 2, parameter);
    }

    @Override
    public boolean isEnabled() {
        return peripheral.getCharacteristic(GenericUuids.serviceUuid, GenericUuids.bindUuid) != null;
    }

    @Override
    protected void onAddCallback(ParcelUuid cookie, IBluetoothMiBlePropertyCallback callback, boolean isFirst) {
        super.onAddCallback(cookie, callback, isFirst);
        if (isFirst) {
            // Removing any pending post first leaves a single poll queued even if this path runs
            // again.
            peripheral.removeCallback(pollTask);
            peripheral.postDelayed(pollTask, 300L);
        }
    }

    @Override
    protected void onRemoveCallback(ParcelUuid cookie, boolean isLast) {
        super.onRemoveCallback(cookie, isLast);
        if (isLast) {
            // Stops the poll once no client remains; TimeSyncTask would also stop on its next run.
            peripheral.removeCallback(this.pollTask);
        }
    }

    @Override
    public boolean write(byte[] data) {
        Log.d("PayProperty", "setProperty()");
        if (data == null) {
            return false;
        } else {
            checkPermission();
            return UnlockProfileHelper.writeKey(peripheral, 2, data);
        }
    }
}
