/*
 * Handles replies to the key-mapping writes from MmaCommandTools2.setFunKeyMap: a successful reply
 * with a known device triggers a run-info query so the MmaCallback sees the updated state, while
 * an error is only logged.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class FunKeyMapCallback implements CommandCallback {

    final MmaCommandTools2 commandTools;

    FunKeyMapCallback(MmaCommandTools2 mmaCommandTools2) {
        this.commandTools = mmaCommandTools2;
    }

    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        if (bluetoothDeviceExt != null && commandBase != null) {
            this.commandTools.queryDeviceRunInfo(bluetoothDeviceExt);
        }
    }

    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        // Unlike AncLevelCallback, a failure here starts no follow-up query.
        Log.e("MmaCommandTools", "tryToSetFunKeyMap " + baseError);
    }
}
