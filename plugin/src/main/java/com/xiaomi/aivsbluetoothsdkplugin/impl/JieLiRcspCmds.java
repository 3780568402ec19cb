/*
 * Builds command objects from an opcode. 0x09 gives a GetDeviceRunInfoCmd, using a parameter built
 * with -1 when none is given. 0x0B gives a NotifyClassicBluetoothWakeUpCmd and ignores param. Any
 * other opcode is logged and gives null, so callers must check the result.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceRunInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceRunInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.NotifyClassicBluetoothWakeUpCmd;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class JieLiRcspCmds {
    private static final String TAG = "JieLiRcspCmds";
    public static CommandBase createJLS18Cmd(int OpCode, BaseParam param) {
        CommandWithParamAndResponse cmd = null;
        switch (OpCode) {
            case 0x09:
                if (param == null) {
                    cmd = new GetDeviceRunInfoCmd((new GetDeviceRunInfoParam(-1)));
                } else {
                    // A param that is not a GetDeviceRunInfoParam throws ClassCastException here;
                    // it is not caught.
                    cmd = new GetDeviceRunInfoCmd((GetDeviceRunInfoParam)param);
                }
                break;
            case 0x0B:
                cmd = new NotifyClassicBluetoothWakeUpCmd();
                break;
            default:
                XLog.e(TAG,"Current not Support create this  Command:" + Integer.toHexString(OpCode));
                break;

        }
        return cmd;
    }

}
