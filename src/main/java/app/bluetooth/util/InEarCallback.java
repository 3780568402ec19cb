/*
 * Handles the SDK's reply to an in-ear setting command. It keeps the owning MmaCommandTools2 only
 * so the error path can call queryDeviceRunInfo.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

class InEarCallback implements CommandCallback {
    final MmaCommandTools2 tools;

    InEarCallback(MmaCommandTools2 tools) {
        this.tools = tools;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        // If either argument is null, success passes without any log line.
        if (deviceExt != null && cmd != null) {
            Log.d("MmaCommandTools", "set inear succeed");
        }
    }

    /**
     * On failure, run info is re-queried so local state matches the device. Success only logs.
     */
    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError err) {
        Log.e("MmaCommandTools", "tryToSetInEarStatue " + err);
        // With no device there is nothing to query, so the refresh is skipped and only the log
        // remains.
        if (deviceExt != null) {
            this.tools.queryDeviceRunInfo(deviceExt);
        }
    }
}
