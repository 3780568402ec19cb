/*
 * Replaces the generic response of a vendor command with a VendorCommonResponse parsed from the
 * same raw bytes, then returns the same command object.
 */
package com.xiaomi.aivsbluetoothsdk.protocol;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;

public class VendorCommandPacketConverter {

    public static CommandBase convert2ExtendCommand(CommandBase command, BasePacket packet){
        // The cast throws ClassCastException unless the command is a VendorCmdWithResponse.
        VendorCmdWithResponse cmd = (VendorCmdWithResponse) command;
        BaseResponse response = cmd.getResponse();
        // Without a response the command is returned unchanged.
        if (response != null) {
            byte[] rawData = response.getRawData();

            VendorCommonResponse vendorResponse = new VendorCommonResponse();
            vendorResponse.data2Response(rawData);
            cmd.setResponse(vendorResponse);
        }
        return command;
    }
}
