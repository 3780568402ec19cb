/*
 * Receives the reply to MmaCommandTools2.queryDeviceRunInfo and passes the run-info response to
 * the MmaCallback of the tools instance it was built with. A reply is forwarded only when the
 * device, command, response and its raw data are all non-null; otherwise it is dropped without a
 * log, and errors are only logged.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;

class RunInfoCallback implements CommandCallback {

    final MmaCommandTools2 commandTools;

    RunInfoCallback(MmaCommandTools2 mmaCommandTools2) {
        this.commandTools = mmaCommandTools2;
    }

    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        if (bluetoothDeviceExt != null && commandBase != null) {
            // The cast assumes the command is the GetDeviceRunInfoCmd that queryDeviceRunInfo
            // creates; any other command class throws ClassCastException.
            GetDeviceRunInfoResponse getDeviceRunInfoResponse = ((GetDeviceRunInfoCmd) commandBase).getResponse();
            if (getDeviceRunInfoResponse != null && getDeviceRunInfoResponse.getRawData() != null) {
                Log.d("MmaCommandTools", "tryToGetRunInfo response : " + getDeviceRunInfoResponse.toString());
                MmaCommandTools2.getCallback(this.commandTools).onRunInfo(getDeviceRunInfoResponse, bluetoothDeviceExt);
            }
        }
    }

    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        Log.e("MmaCommandTools", "tryToGetRunInfo " + baseError);
    }
}
