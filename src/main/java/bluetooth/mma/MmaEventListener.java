/*
 * Callback contract that legacy, in-process registrations use to receive data, errors and status
 * changes.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;

public interface MmaEventListener {
    void onData(BluetoothDevice device, byte[] data);

    void onError(int code, int subCode, String message);

    void onStatusChanged(BluetoothDevice device, int state);
}
