/*
 * Handles the reply to MmaCommandTools2.setAncLevel: a reply carrying both device and command is
 * only logged, while an error is logged and answered with a run-info query when the device is
 * known.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class AncLevelCallback implements CommandCallback {

    final MmaCommandTools2 commandTools;

    AncLevelCallback(MmaCommandTools2 mmaCommandTools2) {
        this.commandTools = mmaCommandTools2;
    }

    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        if (!(bluetoothDeviceExt == null || commandBase == null)) {
            Log.d("MmaCommandTools", "set anc succeed");
        }
    }

    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        Log.e("MmaCommandTools", "tryToSetAncStatue " + baseError);
        if (bluetoothDeviceExt != null) {
            // That query's reply reaches MmaCallback.onRunInfo through RunInfoCallback, so
            // listeners get the device's current state after a failed write.
            this.commandTools.queryDeviceRunInfo(bluetoothDeviceExt);
        }
    }
}
