/*
 * Replaces a vendor command's generic response with a VendorCommonResponse decoded from the same
 * raw bytes through data2Response. The command is cast to VendorCmdWithResponse, so a command of
 * another class throws ClassCastException.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;

/**
 *
 * 通信协议扩展 ：用于把厂商自定义OPCode命令的回复转换为厂商回复
 */

public class VendorCommandPacketConverter {

    public static CommandBase convert2ExtendCommand( CommandBase command,BasePacket basePacket){
        VendorCmdWithResponse vendorCommand = (VendorCmdWithResponse)command;
        CommonResponse commonResponse=vendorCommand.getResponse();
        // With no response set, the command comes back unchanged. Otherwise the response is
        // swapped on the same object, which is also the return value.
        if(commonResponse!=null) {
            byte[] data = commonResponse.getRawData();
            VendorCommonResponse vendorCommonResponse=new VendorCommonResponse();
            vendorCommonResponse.data2Response(data);
            vendorCommand.setResponse(vendorCommonResponse);
        }
        return  vendorCommand;
    }

}
