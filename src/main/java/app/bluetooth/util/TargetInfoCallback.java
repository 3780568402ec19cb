/*
 * Receives the reply to MmaCommandTools2.queryTargetInfo and hands the target-info response to the
 * owning tools' MmaCallback. Nothing is forwarded unless the command, device, response and raw
 * data are all present; an error is logged and not retried.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetTargetInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;

class TargetInfoCallback implements CommandCallback {

    final MmaCommandTools2 commandTools;

    TargetInfoCallback(MmaCommandTools2 mmaCommandTools2) {
        this.commandTools = mmaCommandTools2;
    }

    public void onCommandResponse(BluetoothDeviceExt bluetoothDeviceExt, CommandBase commandBase) {
        if (!(commandBase == null || bluetoothDeviceExt == null)) {
            // The cast relies on the command being the GetTargetInfoCmd that queryTargetInfo
            // creates; another command class would throw ClassCastException.
            GetTargetInfoResponse getTargetInfoResponse = ((GetTargetInfoCmd) commandBase).getResponse();
            if (getTargetInfoResponse != null && getTargetInfoResponse.getRawData() != null) {
                Log.d("MmaCommandTools", "-tryToGetTargetInfo- response : " + getTargetInfoResponse.toString());
                MmaCommandTools2.getCallback(this.commandTools).onTargetInfo(getTargetInfoResponse, bluetoothDeviceExt);
            }
        }
    }

    public void onErrCode(BluetoothDeviceExt bluetoothDeviceExt, BaseError baseError) {
        Log.e("MmaCommandTools", "tryToGetTargetInfo " + baseError);
    }
}
