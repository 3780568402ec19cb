/*
 * Binder interface for sending Eid records to a remote service and switching its scanning on or
 * off.
 */
package bluetooth.finder;

import android.hardware.bluetooth.finder.Eid;
import android.os.IInterface;
import android.os.RemoteException;

public interface BluetoothFinder extends IInterface {
    void reportEids(Eid[] eids) throws RemoteException;

    void setScanEnabled(boolean enabled) throws RemoteException;
}
