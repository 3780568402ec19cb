/*
 * Implements the SDK's CommandCallback for AT commands sent to a device, writing one log line
 * under the MmaCommandTools tag for whichever of the two methods the SDK invokes.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;

/**
 * Both outcomes of an AT command are only logged. The response body is never read.
 */
class AtCommandCallback implements CommandCallback {
    final MmaCommandTools2 tools;

    AtCommandCallback(MmaCommandTools2 tools) {
        this.tools = tools;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase commandBase) {
        // String concatenation prints null arguments as "null" rather than throwing, so this line
        // is safe on any input.
        Log.d("MmaCommandTools", "on command response  " + commandBase + " deviceExt " + deviceExt);
    }

    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError baseError) {
        // This logs at error level, unlike the debug-level success line, and leaves out the
        // device.
        Log.e("MmaCommandTools", "sendAtCmdToDevice " + baseError);
    }
}
