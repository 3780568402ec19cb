/*
 * Builds the vendor command object for one numeric opcode, aimed at the given device. The single
 * static factory switches on the opcode and reads the vendor and product IDs from the device
 * record. It passes them, together with the caller's parameter cast to the type that opcode
 * expects, into the matching command constructor. Most opcodes need a parameter and quietly yield
 * null without one; a few take no parameter; opcodes 1 and 2 build a default parameter when none
 * is given. Unknown opcodes are logged and also yield null, so every caller must null-check the
 * result before sending it.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmCreateAlarmCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmCreateRemindCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmDeleteAlarmsCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmDeleteRemindsCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmGetAlarmsCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmGetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmGetNextAlarmIdCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmGetNextRemindIdCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmGetRemindsCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmOpCountdownCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmReadCountdownCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSetCountdownCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSetLightEffectCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSetLightIndicatorsCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSetNightModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSetScreenBrightnessCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSetTimeFormatCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSetVolumeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmStartRingPreviewCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmStopRingPreviewCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSwitchKeypressCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiAlarmSyncTimeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsFindPhoneCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetAncTurboCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetEqModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetGameModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetKeyFunctionCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetVolumeAutoControlCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZimiAlarmSetChargingModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZimiAlarmUpdateAlarmCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZimiAlarmUpdateRemindCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmCreateAlarmParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmCreateRemindParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmDeleteAlarmsParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmDeleteRemindsParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmGetAlarmsParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmGetRemindsParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmOpCountdownParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetCountdownParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetLightEffectParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetLightIndicatorsParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetNightModeParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetScreenBrightnessParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetTimeFormatParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSetVolumeParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmStartRingPreviewParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSwitchKeypressParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmSyncTimeParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmUpdateAlarmParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiAlarmUpdateRemindParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsFindPhoneParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetAncTurboParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetEqModeParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetGameModeParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetKeyFunctionParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetVolumeAutoControlParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZimiAlarmSetChargingModeParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

/**
 * Holds no state of its own; the only field is the log tag, so the factory can be called from any
 * thread without setup.
 */
public class ZiMiRcspCmds {
    /**
     * Shared by the warning for a defaulted opcode 2 parameter and the error for an unsupported
     * opcode, so both can be filtered under one tag.
     */
    private static final String TAG = "ZiMiRcspCmds";

    /**
     * Maps an opcode to a new command carrying the device's vendor and product IDs, or returns
     * null. Every handled case calls deviceInfo.getVendorID() and getProductID(), so a null
     * deviceInfo throws NullPointerException for any supported opcode. Only the default branch
     * avoids touching it. A parameter of the wrong subclass fails the cast with ClassCastException
     * rather than returning null. For example, passing a volume parameter with opcode 18 throws
     * that exception.
     */
    public static CommandBase createZiMiNZBT01Cmd(BluetoothDeviceInfo deviceInfo, int opCode, BaseParam baseParam) {
        // Stays null on every path that does not assign it: an unsupported opcode, or a required
        // parameter that was not supplied.
        CommandBase command = null;
        switch (opCode) {
            // Opcode 1 is one of only two cases that never returns null for a missing parameter.
            case 1: {
                if (baseParam == null) {
                    // Without a caller parameter, the command gets a fresh parameter built with
                    // -1. How that value is encoded is decided inside the parameter class.
                    command = new ZiMiAlarmGetDeviceInfoCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), new ZiMiAlarmGetDeviceInfoParam(-1));
                } else {
                    // Every cast in this switch trusts the caller to pair the opcode with the
                    // matching parameter subclass; nothing checks the type first.
                    command = new ZiMiAlarmGetDeviceInfoCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmGetDeviceInfoParam) baseParam);
                }
            }
            break;
            case 2: {
                if (baseParam == null) {
                    // Missing parameter is replaced by one built from (0, 0). This is the only
                    // defaulted path that logs, and it logs at warning level so the fallback is
                    // visible.
                    command = new ZiMiAlarmGetAlarmsCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), new ZiMiAlarmGetAlarmsParam(0, 0));
                    XLog.w(TAG, "GetReminds  without baseParam.Use default 0");
                } else {
                    command = new ZiMiAlarmGetAlarmsCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmGetAlarmsParam) baseParam);
                }
            }
            break;
            // Opcode 3 ignores baseParam entirely. A parameter passed here is discarded, not
            // rejected.
            case 3: {
                command = new ZiMiAlarmGetNextAlarmIdCmd(deviceInfo.getVendorID(), deviceInfo.getProductID());
            }
            break;
            // From here on, a case guarded by a null check returns null for a missing parameter
            // without any log line. The caller sees null with no trace of why, unlike the
            // unsupported-opcode branch.
            case 4: {
                if (baseParam != null) {
                    command = new ZiMiAlarmCreateAlarmCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmCreateAlarmParam) baseParam);
                }
            }
            break;
            case 5: {
                if (baseParam != null) {
                    command = new ZimiAlarmUpdateAlarmCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmUpdateAlarmParam) baseParam);
                }
            }
            break;
            case 6: {
                if (baseParam != null) {
                    command = new ZiMiAlarmDeleteAlarmsCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmDeleteAlarmsParam) baseParam);
                }
            }
            break;
            // Unlike opcode 2, opcode 7 has no default parameter, so a null parameter yields a
            // null command.
            case 7: {
                if (baseParam != null) {
                    command = new ZiMiAlarmGetRemindsCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmGetRemindsParam) baseParam);
                }
            }
            break;
            // Like opcodes 3, 12 and 24, this command is built from the device IDs alone, and any
            // supplied parameter is ignored.
            case 8: {
                command = new ZiMiAlarmGetNextRemindIdCmd(deviceInfo.getVendorID(), deviceInfo.getProductID());
            }
            break;
            case 9: {
                if (baseParam != null) {
                    command = new ZiMiAlarmCreateRemindCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmCreateRemindParam) baseParam);
                }
            }
            break;
            case 10: {
                if (baseParam != null) {
                    command = new ZimiAlarmUpdateRemindCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmUpdateRemindParam) baseParam);
                }
            }
            break;
            case 11: {
                if (baseParam != null) {
                    command = new ZiMiAlarmDeleteRemindsCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmDeleteRemindsParam) baseParam);
                }
            }
            break;
            // Reads with no parameter, while opcodes 13 and 14 require one. The three form the
            // countdown group.
            case 12: {
                command = new ZiMiAlarmReadCountdownCmd(deviceInfo.getVendorID(), deviceInfo.getProductID());
            }
            break;
            case 13: {
                if (baseParam != null) {
                    command = new ZiMiAlarmOpCountdownCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmOpCountdownParam) baseParam);
                }
            }
            break;
            case 14: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSetCountdownCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSetCountdownParam) baseParam);
                }
            }
            break;
            case 15: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSetTimeFormatCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSetTimeFormatParam) baseParam);
                }
            }
            break;
            case 16: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSetLightIndicatorsCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSetLightIndicatorsParam) baseParam);
                }
            }
            break;
            case 17: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSetVolumeCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSetVolumeParam) baseParam);
                }
            }
            break;
            case 18: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSetScreenBrightnessCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSetScreenBrightnessParam) baseParam);
                }
            }
            break;
            case 19: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSetNightModeCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSetNightModeParam) baseParam);
                }
            }
            break;
            case 20: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSyncTimeCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSyncTimeParam) baseParam);
                }
            }
            break;
            // Opcodes 21 and 22 have no case, so they fall through to the default branch, get
            // logged as unsupported and return null.
            case 23: {
                if (baseParam != null) {
                    command = new ZiMiAlarmStartRingPreviewCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmStartRingPreviewParam) baseParam);
                }
            }
            break;
            // Built without a parameter, so opcode 24 always yields a command when deviceInfo is
            // non-null, whatever baseParam holds.
            case 24: {
                command = new ZiMiAlarmStopRingPreviewCmd(deviceInfo.getVendorID(), deviceInfo.getProductID());
            }
            break;
            // The jump from 24 to 64 leaves opcodes 25 through 63 unhandled; each of them takes
            // the default branch.
            case 64: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSetLightEffectCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSetLightEffectParam) baseParam);
                }
            }
            break;
            case 65: {
                if (baseParam != null) {
                    command = new ZiMiAlarmSwitchKeypressCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (ZiMiAlarmSwitchKeypressParam) baseParam);
                }
            }
            break;
            case 66: {
                if (baseParam != null) {
                    // This constructor takes the parameter first and the IDs after, the reverse of
                    // the cases above. Opcodes 81 through 86 follow the same order, so a new case
                    // must copy the argument order of its own command class.
                    command = new ZimiAlarmSetChargingModeCmd((ZimiAlarmSetChargingModeParam) baseParam, deviceInfo.getVendorID(), deviceInfo.getProductID());
                }
            }
            break;

            // Opcodes 81 to 86 form the second group. Each case requires a parameter and uses the
            // parameter-first constructor order.
            case 81: {
                if (baseParam != null) {
                    command = new ZiMiTwsSetKeyFunctionCmd((ZiMiTwsSetKeyFunctionParam) baseParam, deviceInfo.getVendorID(), deviceInfo.getProductID());
                }
            }
            break;
            case 82: {
                if (baseParam != null) {
                    command = new ZiMiTwsSetVolumeAutoControlCmd((ZiMiTwsSetVolumeAutoControlParam) baseParam, deviceInfo.getVendorID(), deviceInfo.getProductID());
                }
            }
            break;
            case 83: {
                if (baseParam != null) {
                    command = new ZiMiTwsSetEqModeCmd((ZiMiTwsSetEqModeParam) baseParam, deviceInfo.getVendorID(), deviceInfo.getProductID());
                }
            }
            break;
            case 84: {
                if (baseParam != null) {
                    command = new ZiMiTwsSetGameModeCmd((ZiMiTwsSetGameModeParam) baseParam, deviceInfo.getVendorID(), deviceInfo.getProductID());
                }
            }
            break;
            case 85: {
                if (baseParam != null) {
                    command = new ZiMiTwsSetAncTurboCmd((ZiMiTwsSetAncTurboParam) baseParam, deviceInfo.getVendorID(), deviceInfo.getProductID());
                }
            }
            break;
            case 86: {
                if (baseParam != null) {
                    command = new ZiMiTwsFindPhoneCmd((ZiMiTwsFindPhoneParam) baseParam, deviceInfo.getVendorID(), deviceInfo.getProductID());
                }
            }
            break;

            // Catches every opcode not listed above, including 0 and negatives. The opcode is
            // logged in hex: 21 logs as 15, 100 as 64, and -1 as ffffffff, since
            // Integer.toHexString prints the two's-complement bits.
            default: {
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(opCode));
            }
            break;
        }
        // Null here means either an unsupported opcode or a missing required parameter. The result
        // alone cannot tell the two apart, so only the log shows which one happened.
        return command;
    }
}
