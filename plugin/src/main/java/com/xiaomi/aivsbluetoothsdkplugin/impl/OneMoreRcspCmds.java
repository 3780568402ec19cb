/*
 * Builds one of two vendor commands for a device from a numeric command id, addressing it with the
 * device's vendor and product IDs. Id 1 gives a get-device-info command and id 2 a
 * config-auto-play command. A null param is replaced by a default param (-1 for device info, 1 for
 * auto play). Any other id is logged in hex and null is returned.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.command.OneMoreConfigAutoPlayCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.command.OneMoreGetDeviceInfoCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param.OneMoreConfigAutoPlayParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.param.OneMoreGetDeviceInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class OneMoreRcspCmds {
    private static final String TAG = "OneMoreRcspCmds";

    /**
     * info must be non-null for ids 1 and 2, since its IDs are read. A non-null param is cast to
     * that id's param type, so a param of another class throws ClassCastException.
     */
    public static CommandBase createAir2sCmd(final BluetoothDeviceInfo info, int cmdId, BaseParam param) {
        CommandBase cmd = null;
        switch (cmdId) {
            case 1:
                if (param == null) {
                    cmd = new OneMoreGetDeviceInfoCmd(info.getVendorID(), info.getProductID(),
                            new OneMoreGetDeviceInfoParam(-1));
                } else {
                    cmd = new OneMoreGetDeviceInfoCmd(info.getVendorID(), info.getProductID(),
                            (OneMoreGetDeviceInfoParam) param);
                }
                break;
            case 2:
                if (param == null) {
                    cmd = new OneMoreConfigAutoPlayCmd(info.getVendorID(), info.getProductID(),
                            new OneMoreConfigAutoPlayParam(1));
                } else {
                    cmd = new OneMoreConfigAutoPlayCmd(info.getVendorID(), info.getProductID(),
                            (OneMoreConfigAutoPlayParam) param);
                }
                break;
            default:
                XLog.e(TAG, "Current not Support create this  Command:" + Integer.toHexString(cmdId));
                break;
        }
        return cmd;
    }
}
