/*
 * Maps a ZiMi opcode to a newly built command object for one device. createZiMiNZBT01Cmd switches
 * on opCode and reads the vendor and product IDs from deviceInfo. It casts baseParam to the
 * parameter class the chosen command expects and returns the new command. It returns null when the
 * opcode has no case, or when a command that needs a parameter gets none. Only opcodes 1 and 2
 * fall back to default parameters, and a few commands take no parameter at all, so callers must
 * check the result for null before sending.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmCreateAlarmCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmCreateRemindCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmDeleteAlarmsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmDeleteRemindsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetAlarmsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetNextAlarmIdCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetNextRemindIdCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmGetRemindsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmOpCountdownCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmReadCountdownCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetCountdownCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetLightEffectCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetLightIndicatorsCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetNightModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetScreenBrightnessCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetTimeFormatCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSetVolumeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmStartRingPreviewCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmStopRingPreviewCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSwitchKeypressCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiAlarmSyncTimeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiTwsFindPhoneCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiTwsSetAncTurboCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiTwsSetEqModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiTwsSetGameModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiTwsSetKeyFunctionCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZiMiTwsSetVolumeAutoControlCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZimiAlarmSetChargingModeCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZimiAlarmUpdateAlarmCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.command.ZimiAlarmUpdateRemindCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmCreateAlarmParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmCreateRemindParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmDeleteAlarmsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmDeleteRemindsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetAlarmsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmGetRemindsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmOpCountdownParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetCountdownParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetLightEffectParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetLightIndicatorsParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetNightModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetScreenBrightnessParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetTimeFormatParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSetVolumeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmStartRingPreviewParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSwitchKeypressParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmSyncTimeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateAlarmParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiAlarmUpdateRemindParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiTwsFindPhoneParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiTwsSetAncTurboParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiTwsSetEqModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiTwsSetGameModeParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiTwsSetKeyFunctionParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZiMiTwsSetVolumeAutoControlParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param.ZimiAlarmSetChargingModeParam;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * ZiMi协议的命令工厂类
 */

public class ZiMiRcspCmds {
    /**
     * Log tag for the warning on a defaulted parameter and the error on an unsupported opcode.
     */
    private static final String TAG = "ZiMiRcspCmds";

    /**
     * Whenever a case reaches a constructor, deviceInfo must be non-null. A non-null baseParam
     * must be an instance of the class that opCode's case casts to, or the cast throws
     * ClassCastException. Opcodes 1 to 20, 23, 24, 64 to 66 and 81 to 86 are handled; all others
     * return null.
     */
    public static CommandBase createZiMiNZBT01Cmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam baseParam){
        // This stays null unless a case builds a command, which is how both unsupported opcodes
        // and missing parameters reach the caller.
        CommandBase commandBase = null;

        switch (opCode){
            case 1:
                // Opcode 1 never returns null: with no parameter, it is built with a default
                // ZiMiAlarmGetDeviceInfoParam whose argument is -1.
                if(baseParam==null){
                   // The vendor and product IDs are read from deviceInfo on each call, so the
                   // command carries the values held at creation time.
                   commandBase = new ZiMiAlarmGetDeviceInfoCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),new ZiMiAlarmGetDeviceInfoParam(-1));
                }else{
                    commandBase = new ZiMiAlarmGetDeviceInfoCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmGetDeviceInfoParam)baseParam);
                }
                break;
            case 2:
                // Opcode 2 also tolerates a missing parameter: it substitutes
                // ZiMiAlarmGetAlarmsParam(0, 0) and logs a warning. The other parameter-taking
                // opcodes build nothing in that case.
                if(baseParam==null){
                    XLog.w(TAG,"GetReminds  without baseParam.Use default 0");
                    commandBase = new ZiMiAlarmGetAlarmsCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),new ZiMiAlarmGetAlarmsParam(0,0));
                }else{
                    commandBase = new ZiMiAlarmGetAlarmsCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmGetAlarmsParam)baseParam);
                }
                break;
            // Opcodes 3, 8, 12 and 24 take no parameter, so any baseParam passed for them is
            // ignored.
            case 3:
                commandBase = new ZiMiAlarmGetNextAlarmIdCmd(deviceInfo.getVendorID(),deviceInfo.getProductID());
                break;
            case 4:
                // From here on, each parameter-taking opcode builds nothing when baseParam is null
                // and logs nothing either. A null return is then the only sign of the missing
                // parameter.
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmCreateAlarmCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmCreateAlarmParam)baseParam);
                }
                break;
            case 5:
                if(baseParam!=null){
                    commandBase = new ZimiAlarmUpdateAlarmCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmUpdateAlarmParam)baseParam);
                }
                break;
            case 6:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmDeleteAlarmsCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmDeleteAlarmsParam)baseParam);
                }
                break;
            case 7:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmGetRemindsCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmGetRemindsParam)baseParam);
                }
                break;
            case 8:
                commandBase = new ZiMiAlarmGetNextRemindIdCmd(deviceInfo.getVendorID(),deviceInfo.getProductID());
                break;
            case 9:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmCreateRemindCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmCreateRemindParam)baseParam);
                }
                break;
            case 10:
                if(baseParam!=null){
                    commandBase = new ZimiAlarmUpdateRemindCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmUpdateRemindParam)baseParam);
                }
                break;
            case 11:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmDeleteRemindsCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmDeleteRemindsParam)baseParam);
                }
                break;
            case 12:
                // This countdown read needs no parameter, unlike opcodes 13 and 14.
                commandBase = new ZiMiAlarmReadCountdownCmd(deviceInfo.getVendorID(),deviceInfo.getProductID());
                break;
            case 13:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmOpCountdownCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmOpCountdownParam)baseParam);
                }
                break;
            case 14:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSetCountdownCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSetCountdownParam)baseParam);
                }
                break;
            case 15:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSetTimeFormatCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSetTimeFormatParam)baseParam);
                }
                break;
            case 16:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSetLightIndicatorsCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSetLightIndicatorsParam)baseParam);
                }
                break;
            case 17:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSetVolumeCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSetVolumeParam)baseParam);
                }
                break;
            case 18:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSetScreenBrightnessCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSetScreenBrightnessParam)baseParam);
                }
                break;
            case 19:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSetNightModeCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSetNightModeParam)baseParam);
                }
                break;
            case 20:
                if(baseParam!=null){
                    // The caller supplies the time values in ZiMiAlarmSyncTimeParam; nothing here
                    // reads a clock.
                    commandBase = new ZiMiAlarmSyncTimeCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSyncTimeParam)baseParam);
                }
                break;
            // Opcodes 21 and 22 have no case, so they fall to default and return null.
            case 23:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmStartRingPreviewCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmStartRingPreviewParam)baseParam);
                }
                break;
            case 24:
                // Stopping the preview needs no parameter, while starting it at opcode 23 does.
                commandBase = new ZiMiAlarmStopRingPreviewCmd(deviceInfo.getVendorID(),deviceInfo.getProductID());
                break;
            // Opcodes 64 to 66 follow the same null-check pattern, but 66 passes its arguments in
            // a different order.
            case 64:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSetLightEffectCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSetLightEffectParam)baseParam);
                }
                break;
            case 65:
                if(baseParam!=null){
                    commandBase = new ZiMiAlarmSwitchKeypressCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(ZiMiAlarmSwitchKeypressParam)baseParam);
                }
                break;
            case 66:
                if(baseParam!=null){
                    // For 66 and each opcode from 81 to 86, the parameter comes first and the
                    // vendor and product IDs follow, the reverse of the earlier constructors. Keep
                    // that order when adding cases of this kind.
                    commandBase = new ZimiAlarmSetChargingModeCmd((ZimiAlarmSetChargingModeParam)baseParam,deviceInfo.getVendorID(),deviceInfo.getProductID());
                }
                break;
            // Opcodes 81 through 86 form a separate block; 67 to 80 have no case and return null.
            case 81:
                if(baseParam!=null){
                    commandBase = new ZiMiTwsSetKeyFunctionCmd((ZiMiTwsSetKeyFunctionParam)baseParam,deviceInfo.getVendorID(),deviceInfo.getProductID());
                }
                break;
            case 82:
                if(baseParam!=null){
                    commandBase = new ZiMiTwsSetVolumeAutoControlCmd((ZiMiTwsSetVolumeAutoControlParam)baseParam,deviceInfo.getVendorID(),deviceInfo.getProductID());
                }
                break;
            case 83:
                if(baseParam!=null){
                    commandBase = new ZiMiTwsSetEqModeCmd((ZiMiTwsSetEqModeParam)baseParam,deviceInfo.getVendorID(),deviceInfo.getProductID());
                }
                break;
            case 84:
                if(baseParam!=null){
                    commandBase = new ZiMiTwsSetGameModeCmd((ZiMiTwsSetGameModeParam)baseParam,deviceInfo.getVendorID(),deviceInfo.getProductID());
                }
                break;
            case 85:
                if(baseParam!=null){
                    commandBase = new ZiMiTwsSetAncTurboCmd((ZiMiTwsSetAncTurboParam)baseParam,deviceInfo.getVendorID(),deviceInfo.getProductID());
                }
                break;
            case 86:
                if(baseParam!=null){
                    // This is the last handled opcode; anything above 86 goes to default.
                    commandBase = new ZiMiTwsFindPhoneCmd((ZiMiTwsFindPhoneParam)baseParam,deviceInfo.getVendorID(),deviceInfo.getProductID());
                }
                break;
            default:
                // The opcode is logged in hex, so 21 logs as 15 and -1 as ffffffff. Opcode 100
                // logs as 64, which reads like the handled decimal opcode 64. deviceInfo is not
                // read on this path, so an unsupported opcode returns null even when deviceInfo is
                // null.
                XLog.e(TAG,"Current not Support create this  Command:"+Integer.toHexString(opCode));
                break;
        }
        // A new command object is returned on each successful call. Null covers both the
        // unsupported-opcode and missing-parameter cases, and the return value alone cannot tell
        // them apart.
        return commandBase;
    }
}
