/*
 * Binder callback through which the service pushes data, errors and status changes to a client in
 * another process.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

public interface MmaServiceEventCallback extends IInterface {
    void onData(BluetoothDevice device, byte[] data) throws RemoteException;

    void onError(int code, int subCode, String message) throws RemoteException;

    void onStatusChanged(BluetoothDevice device, int state) throws RemoteException;
}
