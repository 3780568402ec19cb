/*
 * Placeholder property that is always disabled and refuses callbacks. Adding and removing both
 * return false without touching the map, and the base read and write defaults still apply.
 */
package unlock;

import android.os.ParcelUuid;

import com.android.bluetooth.ble.GattPeripheral;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

public class UnsupportedProperty extends BleProperty {

    public UnsupportedProperty(GattPeripheral peripheral){
        super(peripheral);
    }

    @Override
    public boolean addCallback(ParcelUuid clientId, IBluetoothMiBlePropertyCallback callback){
        return false;
    }

    @Override
    public final boolean isEnabled(){
        return false;
    }

    @Override
    public boolean removeCallback(ParcelUuid clientId){
        return false;
    }
}
