/*
 * Binder interface for reporting a named function's status string or integer result for a
 * Bluetooth device; each call can throw RemoteException.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

public interface MmaCallback extends IInterface {
     void onFunctionStatus(BluetoothDevice device,String function,String status) throws RemoteException;
     void onFunctionResult(BluetoothDevice device,String function,int result)throws RemoteException ;
}
