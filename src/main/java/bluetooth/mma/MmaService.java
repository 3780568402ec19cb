/*
 * Binder interface that clients call to register for a device, activate or deactivate a role, send
 * data or requests, and query properties. MmaServiceStub decodes incoming transactions into these
 * methods.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

public interface MmaService extends IInterface {
    boolean activate(BluetoothDevice device, int serviceRoleType) throws RemoteException;

    /**
     * disconnect travels as an int over binder, and any non-zero value means true.
     */
    boolean deactivate(BluetoothDevice device, int serviceRoleType, boolean disconnect) throws RemoteException;

    boolean sendData(BluetoothDevice device, byte[] data, int roleType) throws RemoteException;

    void sendRequest(BluetoothDevice device, String method, String arguments, MmaCallback callback) throws RemoteException;

    String queryProperty(BluetoothDevice device, String name) throws RemoteException;

    void registerService(BluetoothDevice device, int vid, int pid, int serviceRoleType, MmaServiceEventCallback callback) throws RemoteException;
}
