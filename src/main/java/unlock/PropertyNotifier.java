/*
 * Fans each notification from a SimpleProperty's characteristic out to every registered client
 * callback, tagging it with that client's cookie and the property id.
 */
package unlock;

import android.os.ParcelUuid;
import android.os.RemoteException;

import com.android.bluetooth.ble.NotificationListener;

import java.util.Map;

import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

class PropertyNotifier implements NotificationListener {
    final SimpleProperty owner;

    PropertyNotifier(SimpleProperty owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(byte[] value) {
        for (Map.Entry<ParcelUuid, IBluetoothMiBlePropertyCallback> entry : owner.callbacks.entrySet()) {
            try {
                entry.getValue().notifyProperty(entry.getKey(), owner.getPropertyId(), value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
