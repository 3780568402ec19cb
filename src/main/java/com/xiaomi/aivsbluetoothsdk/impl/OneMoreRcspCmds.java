/*
 * Factory for OneMore vendor commands that maps an integer command type to a command object. Each
 * command is built from the device's vendor and product IDs and either the given param or a
 * default one. Only types 1 and 2 are handled.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command.OneMoreConfigAutoPlayCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.command.OneMoreGetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreConfigAutoPlayParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.param.OneMoreGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class OneMoreRcspCmds {

    private static final String TAG = "OneMoreRcspCmds";

    /**
     * Creates a OneMore command of the given type; a missing param gets a default one.
     * Returns null for unsupported types.
     */
    public static CommandBase createAir2sCmd(BluetoothDeviceInfo deviceInfo, int commandType, BaseParam param) {
        CommandBase rcspCommand = null;
        // deviceInfo is dereferenced only in the two supported cases, so a null deviceInfo fails
        // for types 1 and 2 but not for an unknown type.
        switch (commandType) {
            case 1:
                if (param == null) {
                    rcspCommand = new OneMoreGetDeviceInfoCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), new OneMoreGetDeviceInfoParam(-1));
                } else {
                    // A non-null param must be a OneMoreGetDeviceInfoParam, otherwise the cast
                    // throws ClassCastException; the same holds for OneMoreConfigAutoPlayParam in
                    // case 2.
                    rcspCommand = new OneMoreGetDeviceInfoCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (OneMoreGetDeviceInfoParam) param);
                }
                break;
            case 2:
                if (param == null) {
                    OneMoreConfigAutoPlayParam paramTemp = new OneMoreConfigAutoPlayParam(1);
                    rcspCommand = new OneMoreConfigAutoPlayCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), paramTemp);
                } else {
                    rcspCommand = new OneMoreConfigAutoPlayCmd(deviceInfo.getVendorID(), deviceInfo.getProductID(), (OneMoreConfigAutoPlayParam) param);
                }
                break;
            default:
                // The type is logged in hex, so type 16 shows as "10".
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(commandType));
                break;
        }
        return rcspCommand;
    }
}
