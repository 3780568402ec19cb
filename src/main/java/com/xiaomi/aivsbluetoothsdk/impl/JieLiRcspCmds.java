/*
 * Builds JLS18 command objects from a numeric command type for the caller to send; only two types
 * are supported.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.NotifyClassicBluetoothWakeUpCmd;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class JieLiRcspCmds {
    private static final String TAG = "JieLiRcspCmds";

    /**
     * Type 9 gives a GetDeviceRunInfoCmd, using GetDeviceRunInfoParam(-1) when param is null. Type
     * 11 gives a NotifyClassicBluetoothWakeUpCmd and ignores param. Any other type is logged in
     * hex, e.g. 12 as c, and null is returned, so callers must check for it. A non-null param for
     * type 9 must be a GetDeviceRunInfoParam, or the cast throws ClassCastException.
     */
    public static CommandBase createJLS18Cmd(int cmdType, BaseParam param) {
        CommandWithParamAndResponse command = null;
        switch (cmdType) {
            case 9: {
                if (param == null) {
                    command = new GetDeviceRunInfoCmd(new GetDeviceRunInfoParam(-1));
                } else {
                    command = new GetDeviceRunInfoCmd((GetDeviceRunInfoParam) param);
                }

                break;
            }

            case 11: {

                command = new NotifyClassicBluetoothWakeUpCmd();
                break;
            }
            default:
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(cmdType));
                break;
        }
        return command;
    }

}
