/*
 * Engine listener registered by BluetoothConnectManager. Its only non-empty callback is
 * onDeviceCommand, which passes device status reports and raw config data to the manager's event
 * sink and decides whether to answer the command through the engine. Every other callback ignores
 * its event.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.NotifyDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.ReportDeviceStatusCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.NotifyDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

class BluetoothEventAdapter implements IBluetoothEventListener {
    final BluetoothConnectManager owner;

    BluetoothEventAdapter(BluetoothConnectManager owner) {
        this.owner = owner;
    }

    @Override
    public void onA2dpStatus(BluetoothDeviceExt deviceExt, int status) {}

    @Override
    public void onActiveDeviceChanged(BluetoothDevice device) {}

    @Override
    public void onAdapterStatus(boolean enabled, boolean changed) {}

    @Override
    public void onBleStatus(BluetoothDeviceExt deviceExt, int status) {}

    @Override
    public void onBondStatus(BluetoothDeviceExt deviceExt, int status) {}

    @Override
    public void onConnection(BluetoothDeviceExt deviceExt, int status) {}

    /**
     * needResponse starts from the command type: types 2 and 3 ask for a response. Opcode 14
     * passes its status param to the sink. Opcode 244 passes its raw param bytes and clears
     * needResponse when bytes 1 and 2 combine to 33. isNoResponseCmd can then block the response.
     * For example, a type 2, opcode 244 command whose bytes give 33 gets no response; with 52 and
     * response flag 0 it is blocked by isNoResponseCmd; otherwise it is answered.
     */
    @Override
    public void onDeviceCommand(BluetoothDeviceExt deviceExt, CommandBase command) {
        try {
            int type = command.getType();
            // Stays 0 unless isNoResponseCmd returns false. In that case it takes needResponse.
            int sendResponse = 0;
            int needResponse;
            if (type == 2 || type == 3) {
                needResponse = 1;
            } else {
                needResponse = 0;
            }
            int opCode = command.getOpCode();
            if (opCode == 14) {
                // With a null deviceExt nothing is forwarded, but the response decision below
                // still runs.
                if (deviceExt != null) {
                    ReportDeviceStatusParam reportDeviceStatusParam = ((ReportDeviceStatusCmd) command).getParam();
                    if (reportDeviceStatusParam != null &&
                            BluetoothConnectManager.getEventSink(this.owner) != null) {
                        BluetoothConnectManager.getEventSink(this.owner).onDeviceStatusReport(reportDeviceStatusParam, deviceExt);
                    }
                }
            } else if (opCode == 244 && deviceExt != null) {
                NotifyDeviceConfigParam notifyDeviceConfigParam = ((NotifyDeviceConfigCmd) command).getParam();
                // The raw bytes go to the sink before the 33 check. When the sink or param is
                // null, the check is skipped, so the type-based needResponse stands.
                if (notifyDeviceConfigParam != null && BluetoothConnectManager.getEventSink(this.owner) != null) {
                    byte[] paramData = notifyDeviceConfigParam.getParamData();
                    Log.d(BluetoothConnectManager.getTag(this.owner), "-notifyDeviceConfig- paramData : [" + CHexConver.byte2HexStr(paramData, paramData.length) + "]");
                    BluetoothConnectManager.getEventSink(this.owner).onRawData(paramData, deviceExt);
                    if (CHexConver.bytesToInt(paramData[1], paramData[2]) == 33) {
                        needResponse = 0;
                    }
                }
            }
            if (this.owner.isNoResponseCmd(command)) {
                Log.d(BluetoothConnectManager.getTag(this.owner), "no need response cmd");
            } else {
                sendResponse = needResponse;
            }
            // A response is sent only when the engine is still set. After release clears it,
            // commands are never answered.
            if (BluetoothConnectManager.getEngine(this.owner) != null &&
                    sendResponse != 0)
                BluetoothConnectManager.getEngine(this.owner).sendCmdResponse(deviceExt, command);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDeviceData(BluetoothDeviceExt deviceExt, byte[] data) {}

    @Override
    public void onDeviceVoiceData(BluetoothDeviceExt deviceExt, byte[] data) {}

    @Override
    public void onDiscovery(BluetoothDeviceExt deviceExt) {}

    @Override
    public void onDiscoveryStatus(boolean discovering, boolean changed) {}

    @Override
    public void onError(BluetoothDeviceExt deviceExt, BaseError error) {}

    @Override
    public void onHfpStatus(BluetoothDeviceExt deviceExt, int status) {}

    @Override
    public void onPowerMode(BluetoothDeviceExt deviceExt, int mode) {}

    @Override
    public void onSppStatus(BluetoothDeviceExt deviceExt, int status) {}

    @Override
    public void onSystemA2dpStatus(BluetoothDevice device, int status) {}

    @Override
    public void onSystemHfpStatus(BluetoothDevice device, int status) {}
}
