/*
 * Turns a raw IBinder into a BluetoothFinder: null stays null, an object living in this process is
 * returned directly, and anything else is wrapped in a proxy.
 */
package bluetooth.finder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class BluetoothFinderStub extends Binder implements BluetoothFinder {
    public static BluetoothFinder asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("android.hardware.bluetooth.finder.IBluetoothFinder");
        return (queryLocalInterface == null || !(queryLocalInterface instanceof BluetoothFinder)) ? new BluetoothFinderProxy(iBinder) : (BluetoothFinder) queryLocalInterface;
    }

}
