/*
 * Receives the SDK's answer to a get-device-config command and spreads it across the app's
 * handlers. Each entry's raw bytes pass through MmaCommandTools2.bytesToHex. The entry's type then
 * picks a method on whatever MmaCommandTools2.getCallback returns for the owning tools. Named
 * features go to dedicated response methods, and the remaining types go to commonCommad with a
 * slot number. The object keeps no state of its own beyond that tools reference.
 */
package app.bluetooth.util;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data.CommonConfig;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceConfigResponse;

/**
 * Hands each entry of a device-config response to its handler, with the value converted to a hex
 * string.
 */
class DeviceConfigCallback implements CommandCallback {
    /**
     * The owning tools instance, passed to MmaCommandTools2.getCallback to find the receiver for
     * every parsed entry.
     */
    final MmaCommandTools2 tools;

    DeviceConfigCallback(MmaCommandTools2 tools) {
        this.tools = tools;
    }

    @Override
    public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase cmd) {
        // If the device or command is null, the response is dropped silently and nothing is
        // logged.
        if (cmd != null && deviceExt != null) {
            // The catch below also covers a null config list, a null getCallback result and a
            // throwing handler. Each one ends the whole response with a single error log.
            try {
                // Any other command type throws here, so nothing is applied and the error is only
                // logged.
                GetDeviceConfigResponse deviceConfigRsp = ((GetDeviceConfigCmd)cmd).getResponse();
                // A command with no response ends quietly, without the error log.
                if (deviceConfigRsp != null) {
                    // An exception in one handler stops the loop, and later entries are skipped.
                    for (CommonConfig config : deviceConfigRsp.getConfigs()) {
                        // The receiver is fetched again for each entry, so every call goes to
                        // whatever getCallback returns at that moment.
                        String configValue = MmaCommandTools2.bytesToHex(config.getValue());
                        // Types 1 to 4, 10, 11, 15 and 36 each reach their own response method
                        // with only the hex value and the device. Every other type goes through
                        // commonCommad.
                        switch (config.getType()) {
                            case 1:
                                MmaCommandTools2.getCallback(this.tools).responseAudioMode(configValue, deviceExt);
                                break;
                            case 2:
                                MmaCommandTools2.getCallback(this.tools).responseKeyMode(configValue, deviceExt);
                                break;
                            case 3:
                                MmaCommandTools2.getCallback(this.tools).responseAutoAskMode(configValue, deviceExt);
                                break;
                            case 4:
                                MmaCommandTools2.getCallback(this.tools).responseMultiConnectMode(configValue, deviceExt);
                                break;
                            case 10:
                                MmaCommandTools2.getCallback(this.tools).responseANCListMode(configValue, deviceExt);
                                break;
                            case 11:
                                MmaCommandTools2.getCallback(this.tools).responseAncLevelMode(configValue, deviceExt);
                                break;
                            case 13:
                                // Types 13, 37, 30, 35, 39 and 63 to 66 are renumbered 1 to 9 for
                                // commonCommad. Types 41, 59 and 72 pass their own number, as
                                // default does.
                                MmaCommandTools2.getCallback(this.tools).commonCommad(1, configValue, deviceExt);
                                break;
                            case 15:
                                MmaCommandTools2.getCallback(this.tools).responseAncWindNoiseLevel(configValue, deviceExt);
                                break;
                            case 30:
                                // For example, a type-30 entry reaches commonCommad as slot 3, not
                                // 30, so the receiver must use the renumbered value.
                                MmaCommandTools2.getCallback(this.tools).commonCommad(3, configValue, deviceExt);
                                break;
                            case 35:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(4, configValue, deviceExt);
                                break;
                            case 36:
                                MmaCommandTools2.getCallback(this.tools).responseVirtualSurroundSound(configValue, deviceExt);
                                break;
                            case 37:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(2, configValue, deviceExt);
                                break;
                            case 39:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(5, configValue, deviceExt);
                                break;
                            case 41:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(41, configValue, deviceExt);
                                break;
                            case 59:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(59, configValue, deviceExt);
                                break;
                            case 63:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(6, configValue, deviceExt);
                                break;
                            case 64:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(7, configValue, deviceExt);
                                break;
                            case 65:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(8, configValue, deviceExt);
                                break;
                            case 66:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(9, configValue, deviceExt);
                                break;
                            case 72:
                                MmaCommandTools2.getCallback(this.tools).commonCommad(72, configValue, deviceExt);
                                break;
                            // Unlisted types pass their raw number. Raw types 5 to 9 would share
                            // commonCommad's first argument with 39 and 63 to 66.
                            default:
                                // For example, an entry of type 12 reaches commonCommad as 12,
                                // together with its hex value.
                                MmaCommandTools2.getCallback(this.tools).commonCommad(config.getType(), configValue, deviceExt);
                        }
                    }
                }
            } catch (Exception e) {
                // Only the exception text is logged. No handler learns that the response broke
                // off, and entries handled earlier stay applied.
                Log.e("MmaCommandTools", "error onCommandResponse : " + e);
            }

        }
    }

    /**
     * No handler is called on this path, so receivers get no sign that the config query failed.
     */
    @Override
    public void onErrCode(BluetoothDeviceExt deviceExt, BaseError err) {
        // Failure is only logged and nothing is retried.
        Log.d("MmaCommandTools", "getDeviceConfig failed " + err);
    }
}
