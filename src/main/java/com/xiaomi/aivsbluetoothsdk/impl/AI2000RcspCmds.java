/*
 * Builds a vendor command object for one device from an integer type code, stamping it with the
 * device's vendor and product IDs. Unsupported codes log the code in hex and return null, so
 * callers must check the result.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command.AI2000GetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command.AI2000SetFMCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000GetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.AI2000SetFMParam;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class AI2000RcspCmds {
    private static final String TAG = "AI2000RcspCmds";


    /**
     * Any non-null param is cast to the type's own parameter class, so passing one built for
     * another type throws ClassCastException.
     */
    public static CommandBase createAI2000Cmd(BluetoothDeviceInfo deviceInfo,int cmdType, BaseParam param) {
        CommandBase command = null;
        switch (cmdType) {
            case 1: // get device info
                if(param == null ){
                    // A null param falls back to a default built with -1.
                    param = new AI2000GetDeviceInfoParam(-1);
                }
                command = new AI2000GetDeviceInfoCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(AI2000GetDeviceInfoParam)param);
                break;
            case 2: // set FM
                if(param == null ){
                    // A null param falls back to a default built with 0.
                    param = new AI2000SetFMParam(0);
                }
                command = new AI2000SetFMCmd(deviceInfo.getVendorID(),deviceInfo.getProductID(),(AI2000SetFMParam)param);
                break;
            default:
                command = null;
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(cmdType));
                break;
        }
        return command;
    }
}
