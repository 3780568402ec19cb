/*
 * Callback a sender attaches to a packet, to receive the matching response bytes or an error for
 * that device.
 */
package bluetooth.mma;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;

public interface DataCallback {

    void onDataReceived(BluetoothDeviceExt device, byte[] data);

    void onErrCode(BluetoothDeviceExt device, BaseError error);
}
