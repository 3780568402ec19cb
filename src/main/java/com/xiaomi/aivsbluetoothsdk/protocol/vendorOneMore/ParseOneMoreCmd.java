/*
 * Turns the raw reply held by a vendor command into a typed response, chosen by the custom op code
 * of the command's parameter. convert2Air2sCommand reads that op and replaces the command's
 * response in place. Op 1 parses a device-info item list, op 2 keeps only the common header, and
 * any other op is logged and left untouched. Both converters read the same 5-byte header through
 * setBaseResponse, and both return null when the raw data is missing or too short.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorOneMore.response.OneMoreGetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

/**
 * 厂商的Command转为SDK的Command
 */

public class ParseOneMoreCmd {

    private static String TAG = "ParseOneMoreCmd";


    /**
     * cmd must be a VendorCmdWithResponse, or the cast throws. packet is never read. The same
     * command object is returned, and for ops 1 and 2 its response is overwritten even when the
     * converter yields null.
     */
    public static CommandBase convert2Air2sCommand(CommandBase cmd, BasePacket packet){
        VendorCmdWithResponse vendorCmdWithResponse = (VendorCmdWithResponse) cmd;
        VendorCommonParam vendorCommonParam = vendorCmdWithResponse.getParam();
        VendorCommonResponse vendorCommonResponse = vendorCmdWithResponse.getResponse();
        int customOp = vendorCommonParam.getCustomOp();
        switch (customOp){
            case 1:
                vendorCommonResponse= covertToDeviceInfoResponse(vendorCommonResponse);
                vendorCmdWithResponse.setResponse(vendorCommonResponse);
                break;
            case 2:
                vendorCommonResponse= covertToVendorCommonResponse(vendorCommonResponse);
                vendorCmdWithResponse.setResponse(vendorCommonResponse);
                break;
            default:
                XLog.e(TAG,"-parseVendorCmdResponse-  Invalid vendor command");
        }
        return vendorCmdWithResponse;
    }



    /**
     * 获取device 信息
     * @param commonResponse
     * @return
     */
    private static OneMoreGetDeviceInfoResponse covertToDeviceInfoResponse(CommonResponse commonResponse) {
        // Needs more than 5 bytes. Bytes 0 to 4 form the header, and everything after them is
        // copied into infoData, which also becomes the new response's raw data.
        if(commonResponse !=null){
            byte[] rawData = commonResponse.getRawData();
            if(rawData!=null&&rawData.length>5){
                byte[] infoData = new byte[rawData.length-5];
                System.arraycopy(rawData,5,infoData,0,infoData.length);
                OneMoreGetDeviceInfoResponse response = new OneMoreGetDeviceInfoResponse();
                setBaseResponse(response,rawData);
                response.setRawData(infoData);
                int off = 0;
                // 每项格式：长度(1字节) + 类型(1字节) + 值(长度-1字节)
                while (true){
                    // Stops when fewer than two bytes remain to hold a length and a type.
                    if(off+2>infoData.length){
                        break;
                    }
                    int len = CHexConver.byteToInt(infoData[off]);
                    // A length of 0 ends parsing, because the length must at least cover the type
                    // byte.
                    if(len<=0){
                        break;
                    }
                    int type = CHexConver.byteToInt(infoData[off+1]);
                    byte[] value = new byte[len-1];
                    // An item with an empty value (length 1), or one whose value runs past the
                    // end, stops the whole loop instead of being skipped.
                    if(value.length>0&&off+2+value.length<=infoData.length){
                        System.arraycopy(infoData,off+2,value,0,value.length);
                        // len counts the type byte plus the value, so advancing by len+1 also
                        // skips the length byte. For example, bytes 02 00 01 give len 2, type 0
                        // and value {01}, and off moves forward by 3.
                        off+=len+1;
                        XLog.d(TAG,"-covertToDeviceInfoResponse-  type : "+type+",value :"+CHexConver.byte2HexStr(value,value.length));
                        switch (type){
                            case 0:
                                // Type 0 is autoplay and must be exactly one byte long. Any other
                                // length stores -1. Other types are only logged.
                                if (value.length == 1) {
                                    response.setbAutoPlay(CHexConver.byteToInt(value[0]));
                                }else {
                                    response.setbAutoPlay(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid autoplay format");
                                }
                                break;
                        }
                    }else{
                        break;
                    }
                }

                return response;
            }
        }
        return null;
    }


    private static VendorCommonResponse covertToVendorCommonResponse(CommonResponse commonResponse) {

        // Accepts 5 or more bytes, where the device-info converter needs at least 6. Only the
        // header is parsed, and no raw data is set on the new response.
        if(commonResponse!=null){
            byte[] rawData = commonResponse.getRawData();
            if(rawData!=null&&rawData.length>=5){
                VendorCommonResponse vendorCommonResponse = new VendorCommonResponse();
                setBaseResponse(vendorCommonResponse,rawData);
                return vendorCommonResponse;
            }
        }

        return null;
    }

    /**
     * The header holds the product id in bytes 0 to 1, the vendor id in bytes 2 to 3 and the
     * custom op code in byte 4. Product comes before vendor. Callers must make sure at least 5
     * bytes are present.
     */
    private static void setBaseResponse(VendorCommonResponse response, byte[] rawData) {
        response.setProductID(CHexConver.bytesToInt(rawData[0],rawData[1]));
        response.setVendorID(CHexConver.bytesToInt(rawData[2],rawData[3]));
        response.setCustomOpCode(CHexConver.byteToInt(rawData[4]));
    }
}
