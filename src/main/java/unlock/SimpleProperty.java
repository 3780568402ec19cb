/*
 * Maps one property id onto a single GATT characteristic: reads, writes and notifications go
 * straight to the peripheral, each gated by a bit of permissionFlags. The subscription is made
 * when the first client callback is added and released when the last is removed, with
 * PropertyNotifier relaying values to every client.
 */
package unlock;

import android.os.ParcelUuid;
import android.util.Log;

import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.GattUuids;
import com.android.bluetooth.ble.NotificationListener;

import java.util.UUID;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

public class SimpleProperty extends BleProperty {
    // Bit 0: get allowed, bit 1: set allowed, bit 2: notify allowed.
    private final int permissionFlags;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    /**
     * One listener per instance, so register and unregister refer to the same object.
     */
    private NotificationListener notifier = new PropertyNotifier(this);

    public SimpleProperty(GattPeripheral peripheral, int propertyId, UUID serviceUuid, UUID characteristicUuid,
                          int permissionFlags) {
        super(peripheral);
        this.propertyId = propertyId;
        this.permissionFlags = permissionFlags;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public boolean addCallback(ParcelUuid cookie, IBluetoothMiBlePropertyCallback callback) {
        // Subscription needs bit 2: flags 5 (binary 101) pass, while 3 (binary 011) fail.
        if ((permissionFlags & 4) == 0) {
            Log.w("SimpleProperty", "Can't add callback for property: " + getPropertyId());
            return false;
        }
        return super.addCallback(cookie, callback);
    }

    @Override
    public byte[] getValue() {
        // Bit 0 is required; with flags 2 this returns null without touching the peripheral.
        if ((permissionFlags & 1) == 0) {
            Log.w("SimpleProperty", "Can't get property: " + getPropertyId());
            return null;
        }
        return peripheral.readCharacteristicByUuid(serviceUuid, characteristicUuid);
    }

    @Override
    public boolean isEnabled() {
        return peripheral.getCharacteristic(serviceUuid, characteristicUuid) != null;
    }

    @Override
    protected void onAddCallback(ParcelUuid cookie, IBluetoothMiBlePropertyCallback callback, boolean isFirst) {
        // Only the first client triggers a GATT subscription.
        if (isFirst) {
            peripheral.registerNotificationByUuid(serviceUuid, characteristicUuid, notifier);
        }
    }

    @Override
    protected void onRemoveCallback(ParcelUuid cookie, boolean isLast) {
        if (isLast) {
            peripheral.unregisterNotificationByUuid(serviceUuid, characteristicUuid, notifier);
        }
    }

    @Override
    public boolean write(byte[] data) {
        if ((permissionFlags & 2) == 0) {
            Log.w("SimpleProperty", "Can't set property: " + getPropertyId());
            return false;
        }

        // Property 8 on the alert-notification service is written asynchronously and reports true
        // at once, without waiting for the write result.
        if (propertyId == 8 && serviceUuid == GattUuids.alertNotificationService) {
            peripheral.writeCharacteristicAsync(serviceUuid, characteristicUuid, data);
            return true;
        }

        // Any other write blocks on the synchronous write and returns its result.
        return peripheral.writeCharacteristicByUuid(serviceUuid, characteristicUuid, data);
    }
}
