/*
 * Handles the reply to a find-device command by asking the owning MmaCommandTools2 to query the
 * device's run info; errors are only logged.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class FindDeviceCallback implements CommandCallback {
    final MmaCommandTools2 tools;

    FindDeviceCallback(MmaCommandTools2 tools) {
        this.tools = tools;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        // A response that lacks the device or the command is ignored, so no run-info query follows
        // it.
        if (deviceExt != null && cmd != null) {
            this.tools.queryDeviceRunInfo(deviceExt);
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError err) {
        Log.e("MmaCommandTools", "tryToSetFindDevice " + err);
    }
}
