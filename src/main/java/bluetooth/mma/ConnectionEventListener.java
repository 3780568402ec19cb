/*
 * Turns SDK connection callbacks into service-status notifications on the owning register manager,
 * and keeps the manager singleton's list of device extensions in step with connects and
 * disconnects. The listener keeps no state of its own, so each callback is handled on its own.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

/**
 * Only connection changes are acted on; every other SDK event is a no-op.
 */
class ConnectionEventListener implements IBluetoothEventListener {
    /**
     * Every notification goes to this owner, and the manager singleton is reached through the
     * owner's context; only the first context ever given to getInstance takes effect.
     */
    final MmaRegisterManager owner;

    ConnectionEventListener(MmaRegisterManager mmaRegisterManager) {
        this.owner = mmaRegisterManager;
    }

    @Override
    public void onAdapterStatus(boolean z, boolean z2) {
    }

    @Override
    public void onDeviceData(BluetoothDeviceExt bluetoothDeviceExt, byte[] bArr) {
    }

    @Override
    public void onDeviceVoiceData(BluetoothDeviceExt bluetoothDeviceExt, byte[] bArr) {
    }

    @Override
    public void onDiscovery(BluetoothDeviceExt bluetoothDeviceExt) {
    }

    @Override
    public void onDiscoveryStatus(boolean z, boolean z2) {
    }

    @Override
    public void onError(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
    }

    @Override
    public void onSystemA2dpStatus(BluetoothDevice bluetoothDevice, int i) {
    }

    @Override
    public void onSystemHfpStatus(BluetoothDevice bluetoothDevice, int i) {
    }

    @Override
    public void onActiveDeviceChanged(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt bluetoothDeviceExt, int i) {
    }

    @Override
    public void onBleStatus(BluetoothDeviceExt bluetoothDeviceExt, int i) {
    }

    @Override
    public void onBondStatus(BluetoothDeviceExt bluetoothDeviceExt, int i) {
    }

    @Override
    public void onDeviceCommand(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
    }

    @Override
    public void onHfpStatus(BluetoothDeviceExt bluetoothDeviceExt, int i) {
    }

    @Override
    public void onPowerMode(BluetoothDeviceExt bluetoothDeviceExt, int i) {
    }

    @Override
    public void onSppStatus(BluetoothDeviceExt bluetoothDeviceExt, int i) {
    }


    /**
     * bluetoothDeviceExt must not be null, because getChannelType is called on it before anything
     * else.
     */
    @Override
    public void onConnection(BluetoothDeviceExt bluetoothDeviceExt, int i) {
        // Every status is logged here, including the ones the mapping below drops.
        Log.w("MiuiMMARegisterManager", "-onConnection- status : " + i);
        // Channel type 0 reports the BLE device; any other type reports the EDR device.
        BluetoothDevice bleDevice = bluetoothDeviceExt.getChannelType() == 0 ? bluetoothDeviceExt.getBleDevice() : bluetoothDeviceExt.getEdrDevice();
        // Mapping: 0 notifies 0 and removes the extension; 1 notifies 1; 2 or 4 add the extension
        // and notify 4; 5 notifies 5. Any other status is dropped without a notification.
        if (i != 0) {
            if (i != 1) {
                if (i == 2 || i == 4) {
                    // The extension is added before status 4 is sent. On status 0 the order is
                    // reversed: notify first, then remove.
                    MiuiMmaManager.getInstance(MmaRegisterManager.getContext(this.owner)).addDeviceExt(bluetoothDeviceExt);
                    // Statuses 2 and 4 both reach the owner as 4, so the owner cannot tell them
                    // apart.
                    this.owner.notifyServiceStatus(bleDevice, 4);
                    return;
                } else if (i == 5) {
                    this.owner.notifyServiceStatus(bleDevice, 5);
                }
                // A status such as 3 ends here: nothing is sent and the extension list is left as
                // it was.
                return;
            } else {
                // Status 1 is passed through unchanged and does not touch the extension list.
                this.owner.notifyServiceStatus(bleDevice, 1);
                return;
            }
        }
        this.owner.notifyServiceStatus(bleDevice, 0);
        // Removal does nothing if the extension was never added, for example a status 0 that comes
        // without an earlier 2 or 4.
        MiuiMmaManager.getInstance(MmaRegisterManager.getContext(this.owner)).removeDeviceExt(bluetoothDeviceExt);
    }
}
