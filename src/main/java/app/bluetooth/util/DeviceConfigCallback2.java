/*
 * Receives replies to the config writes sent by MmaCommandTools2.setDeviceConfig and only logs
 * them; neither success nor failure reaches the MmaCallback or starts another query.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class DeviceConfigCallback2 implements CommandCallback {

    final MmaCommandTools2 commandTools;

    DeviceConfigCallback2(MmaCommandTools2 mmaCommandTools2) {
        this.commandTools = mmaCommandTools2;
    }

    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        // There is no null check here, so a null command is logged as "null".
        Log.d("MmaCommandTools", "setDeviceConfig response " + commandBase);
    }

    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        Log.d("MmaCommandTools", "setDeviceConfig failed " + baseError);
    }
}
