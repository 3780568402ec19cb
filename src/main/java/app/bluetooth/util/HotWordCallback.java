/*
 * Completion handler for a hot-word setting command. It changes no state and starts no follow-up
 * query, unlike InEarCallback, which re-reads run info when a command fails.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

/**
 * Both outcomes are only logged. On success, a null device or command logs nothing.
 */
class HotWordCallback implements CommandCallback {
    final MmaCommandTools2 tools;

    HotWordCallback(MmaCommandTools2 tools) {
        this.tools = tools;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        if (deviceExt != null && cmd != null) {
            Log.d("MmaCommandTools", "set hot word succeed");
        }
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError err) {
        // The device is left out of the log, and a null error prints as "null".
        Log.e("MmaCommandTools", "tryTo set hot word failed " + err);
    }
}
