/*
 * Property 108 forwards notifications from two characteristics on the generic service to client
 * callbacks through ForwardingCallback. The subscription is made when the first client callback is
 * added and dropped when the last one is removed.
 */
package unlock;

import android.os.ParcelUuid;

import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.NotificationListener;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

public class MiServiceSubscribeProperty  extends BleProperty {
    private NotificationListener callback = new ForwardingCallback(this);

    public MiServiceSubscribeProperty(GattPeripheral peripheral) {
        super(peripheral);
        this.propertyId = 108;
    }

    @Override
    public boolean isEnabled() {
        // Enabled when the peripheral exposes either characteristic; only one of them needs to
        // exist.
        return (peripheral.getCharacteristic(GenericUuids.miServiceUuid, GenericUuids.subscribeUuid) != null) ||
                (peripheral.getCharacteristic(GenericUuids.miServiceUuid, GenericUuids.extendedUuid) != null);
    }

    @Override
    protected void onAddCallback(ParcelUuid cookie, IBluetoothMiBlePropertyCallback callback, boolean isFirst) {
        super.onAddCallback(cookie, callback, isFirst);
        // Both characteristics share one listener, and each registration is attempted whether or
        // not the other succeeds.
        if (isFirst) {
            peripheral.registerNotificationByUuid(GenericUuids.miServiceUuid, GenericUuids.subscribeUuid, this.callback);
            peripheral.registerNotificationByUuid(GenericUuids.miServiceUuid, GenericUuids.extendedUuid, this.callback);
        }
    }

    @Override
    protected void onRemoveCallback(ParcelUuid cookie, boolean isLast) {
        super.onRemoveCallback(cookie, isLast);
        // Only the last removal unsubscribes, so notifications continue while any client remains.
        if (isLast) {
            peripheral.unregisterNotificationByUuid(GenericUuids.miServiceUuid, GenericUuids.subscribeUuid, this.callback);
            peripheral.unregisterNotificationByUuid(GenericUuids.miServiceUuid, GenericUuids.extendedUuid, this.callback);
        }
    }
}
