/*
 * Binds one device and request type to a command callback, so each response or error from the
 * engine reaches the owning register manager with that context attached.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMACommandCallback;

class DeviceCallbackAdapter implements MiuiMMACommandCallback {
    final MmaRegisterManager owner;
    final BluetoothDevice device;
    final int requestType;

    DeviceCallbackAdapter(MmaRegisterManager owner, BluetoothDevice device, int requestType) {
        this.owner = owner;
        this.device = device;
        this.requestType = requestType;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, byte[] bArr) {
        // The raw reply bytes pass through unchanged, tagged with the captured device and request
        // type.
        this.owner.dispatchServiceData(bluetoothDeviceExt, this.device, bArr, this.requestType);
    }

    @Override
    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        this.owner.dispatchError(bluetoothDeviceExt, this.device, baseError, this.requestType);
    }
}
