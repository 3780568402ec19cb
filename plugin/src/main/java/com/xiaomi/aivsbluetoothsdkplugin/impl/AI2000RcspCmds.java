/*
 * Builds an outgoing vendor command for a device from an operation type, using the device's vendor
 * and product IDs plus either the caller's parameter or a default one. Type 2 gives a set-FM
 * command and type 1 a get-device-info command. Any other type is logged in hex and returns null,
 * so callers must handle a null result.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.command.AI2000GetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.command.AI2000SetFMCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param.AI2000GetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param.AI2000SetFMParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class AI2000RcspCmds {
    private static final String TAG = "AI2000RcspCmds";

    /**
     * A non-null mBaseParam must be the parameter class that matches opType, because it is cast
     * without a check and a mismatch throws ClassCastException.
     */
    public static CommandBase createAI2000Cmd(BluetoothDeviceInfo device , int opType,BaseParam mBaseParam) {
            CommandBase cmd = null;
            switch (opType) {
                // 设置FM
                case 2:
                    if (mBaseParam == null) {
                        mBaseParam = new AI2000SetFMParam(0);
                    }
                    cmd = new AI2000SetFMCmd(device.getVendorID(), device.getProductID(), (AI2000SetFMParam) mBaseParam);
                    break;
                // 获取设备信息
                case 1:
                    if (mBaseParam == null) {
                        mBaseParam = new AI2000GetDeviceInfoParam(-1);
                    }
                    cmd = new AI2000GetDeviceInfoCmd(device.getVendorID(), device.getProductID(), (AI2000GetDeviceInfoParam) mBaseParam);
                    break;

                default:
                    // The type is logged in hex, so for example opType 26 appears as 1a.
                    XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(opType));
                    break;
            }


        return cmd;
    }
}
