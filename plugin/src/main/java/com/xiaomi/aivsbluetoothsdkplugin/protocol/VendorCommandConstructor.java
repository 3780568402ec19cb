/*
 * Builds the vendor-specific command object for a request. createCmdByVendor picks a table by
 * vendor ID, and that table picks a command class by custom opcode, casting the given parameter to
 * the matching param class. Vendor 0x01 maps opcodes 0x51 to 0x56 to ZiMi commands, and vendor
 * 0x03 maps opcode 0x01 to a JieLi command. An unknown vendor ID, an unknown opcode or a null
 * parameter yields null.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.command.JieliAnbeiPressKeyCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param.JieliAnbeiPressKeyParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsFindPhoneCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetAncTurboCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetEqModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetGameModeCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetKeyFunctionCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.command.ZiMiTwsSetVolumeAutoControlCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsFindPhoneParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetAncTurboParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetEqModeParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetGameModeParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetKeyFunctionParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param.ZiMiTwsSetVolumeAutoControlParam;

public class VendorCommandConstructor {

    /**
     * The case blocks have no break. When baseParam is null, each one falls through to the next,
     * whose check fails the same way, until default ends the switch and null is returned. A param
     * of the wrong class for its opcode throws ClassCastException. Example: opcode 0x53 with a
     * ZiMiTwsSetEqModeParam returns a ZiMiTwsSetEqModeCmd carrying the given xmOpCode and
     * opCodeSn.
     */
    private static CommandBase createCmdByCustomOpCodeFor1(int xmOpCode, int opCodeSn, int customOpCode, BaseParam baseParam) {
        switch (customOpCode) {
            case 0x51: {
                if (baseParam != null) {
                    return new ZiMiTwsSetKeyFunctionCmd((ZiMiTwsSetKeyFunctionParam) baseParam, xmOpCode, opCodeSn);
                }
            }
            case 0x52: {
                if (baseParam != null) {
                    return new ZiMiTwsSetVolumeAutoControlCmd((ZiMiTwsSetVolumeAutoControlParam) baseParam, xmOpCode, opCodeSn);
                }
            }
            case 0x55: {
                if (baseParam != null) {
                    return new ZiMiTwsSetAncTurboCmd((ZiMiTwsSetAncTurboParam) baseParam, xmOpCode, opCodeSn);
                }
            }
            case 0x56: {
                if (baseParam != null) {
                    return new ZiMiTwsFindPhoneCmd((ZiMiTwsFindPhoneParam) baseParam, xmOpCode, opCodeSn);
                }
            }
            case 0x53: {
                if (baseParam != null) {
                    return new ZiMiTwsSetEqModeCmd((ZiMiTwsSetEqModeParam) baseParam, xmOpCode, opCodeSn);
                }
            }
            case 0x54: {
                if (baseParam != null) {
                    return new ZiMiTwsSetGameModeCmd((ZiMiTwsSetGameModeParam) baseParam, xmOpCode, opCodeSn);
                }
            }
            default:
        }
        return null;
    }

    /**
     * Same scheme for vendor 0x03, which knows only custom opcode 0x01; a null param likewise
     * falls to default and gives null.
     */
    private static CommandBase createCmdByCustomOpCodeFor3(int xmOpCode, int opCodeSn, int customOpCode, BaseParam baseParam) {
        switch (customOpCode) {
            case 0x01: {
                if (baseParam != null) {
                    return new JieliAnbeiPressKeyCmd((JieliAnbeiPressKeyParam) baseParam, xmOpCode, opCodeSn);
                }
            }
            default:
        }
        return null;
    }

    /**
     * xmOpCode and opCodeSn pass unchanged into the command that is created.
     */
    public static CommandBase createCmdByVendor(int vendorID, int xmOpCode, int opCodeSn, int customOpCode, BaseParam baseParam) {
        switch (vendorID) {
            case 0x01:
                return createCmdByCustomOpCodeFor1(xmOpCode, opCodeSn, customOpCode, baseParam);
            case 0x03:
                return createCmdByCustomOpCodeFor3(xmOpCode, opCodeSn, customOpCode, baseParam);
            default:
        }
        return null;
    }


}
