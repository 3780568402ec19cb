/*
 * Gives fixed answers to the engine's communication-way callbacks: no device to activate or
 * disconnect, and every version pair and bond request accepted. The way itself comes from the
 * owner's stored preference.
 */
package bluetooth.mma;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ICustomizeCommWay;

class CommWayProvider implements ICustomizeCommWay {
    final MiuiMmaManager owner;

    CommWayProvider(MiuiMmaManager owner) {
        this.owner = owner;
    }

    @Override
    public BluetoothDevice getDeviceToActive() {
        return null;
    }

    @Override
    public boolean judgeDeviceMatchAppVersion(int i, int i2) {
        return true;
    }

    @Override
    public int getCustomizeCommWay(int i, int i2) {
        // Both arguments are ignored.
        return this.owner.getCommWayPriority();
    }

    @Override
    public BluetoothDevice getDeviceToDisconnect(BluetoothDevice bluetoothDevice) {
        return null;
    }

    @Override
    public boolean createBondWithoutDialog(String str, int i) {
        return true;
    }
}
