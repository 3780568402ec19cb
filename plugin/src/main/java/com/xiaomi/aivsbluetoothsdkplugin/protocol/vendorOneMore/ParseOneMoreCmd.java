/*
 * Rebuilds the response of a OneMore vendor command from the raw bytes its current response
 * already holds, picking the decoder by the custom op code in the command's param. Both decoders
 * read a shared 5-byte header of product ID, vendor ID and op code. The device-info decoder then
 * walks a length-type-value payload.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorOneMore.response.OneMoreGetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class ParseOneMoreCmd {
    private static String TAG = ParseOneMoreCmd.class.getSimpleName();

    /**
     * parse response from device
     *
     * @param cmd
     * @param response
     * @return
     */

    public static CommandBase convert2Air2sCommand(CommandBase cmd, BasePacket response) {
        // The cast assumes a vendor command. The decoded result replaces the command's response in
        // place, and the same command object is returned.
        VendorCmdWithResponse oneMoreCommand = (VendorCmdWithResponse) cmd;
        VendorCommonParam oneMoreParam = oneMoreCommand.getParam();
        VendorCommonResponse commonResponse = oneMoreCommand.getResponse();
        int customOp = oneMoreParam.getCustomOp();
        // Op 1 is what OneMoreGetDeviceInfoParam sends and op 2 what OneMoreConfigAutoPlayParam
        // sends. Any other op leaves the existing response untouched.
        switch (customOp) {
            case 1:
                oneMoreCommand.setResponse(covertToDeviceInfoResponse(commonResponse));
                break;
            case 2:
                oneMoreCommand.setResponse(covertToVendorCommonResponse(commonResponse));
                break;
            default:
                XLog.e(TAG, "-parseVendorCmdResponse-  Invalid vendor command");
                break;
        }
        return oneMoreCommand;
    }

    /**
     * Header layout: bytes 0-1 are the product ID, bytes 2-3 the vendor ID and byte 4 the custom
     * op code. Callers must check for at least 5 bytes first.
     */
    private static void setBaseResponse(VendorCommonResponse response, byte[] rawData) {
        response.setProductID(CHexConver.bytesToInt(rawData[0], rawData[1]));
        response.setVendorID(CHexConver.bytesToInt(rawData[2], rawData[3]));
        response.setCustomOpCode(CHexConver.byteToInt(rawData[4]));
    }

    private static VendorCommonResponse covertToVendorCommonResponse(CommonResponse response) {

        // A missing reply, or one shorter than the header, yields null, and the caller stores that
        // null as the command's response.
        if (response != null && response.getRawData() != null && response.getRawData().length >= 5) {
            VendorCommonResponse jlCMemorySpaceInfoResponse = new VendorCommonResponse();
            byte[] rawData = response.getRawData();
            setBaseResponse(jlCMemorySpaceInfoResponse, rawData);
            return jlCMemorySpaceInfoResponse;
        }
        return null;
    }

    private static OneMoreGetDeviceInfoResponse covertToDeviceInfoResponse(CommonResponse response) {
        // Needs at least one byte past the header, otherwise null.
        if (response != null && response.getRawData() != null && response.getRawData().length > 5) {
            byte[] fullRawData = response.getRawData();
            byte[] rawData = new byte[fullRawData.length - 5];
            System.arraycopy(fullRawData, 5, rawData, 0, rawData.length);
            OneMoreGetDeviceInfoResponse deviceInfoResponse = new OneMoreGetDeviceInfoResponse();
            setBaseResponse(deviceInfoResponse, fullRawData);
            deviceInfoResponse.setRawData(rawData);
            int type=-1, len;
            int i = 0;
            // entries are [length][type][value...], length counting the type byte
            while (i + 2 <= rawData.length) {
                len = CHexConver.byteToInt(rawData[i]);
                // A zero length byte ends parsing early, keeping whatever fields were already set.
                if (len <= 0) {
                    return deviceInfoResponse;
                }
                type = CHexConver.byteToInt(rawData[i + 1]);
                byte[] value = new byte[len - 1];
                // Parsing stops on a length of 1, which leaves no value bytes, or on an entry that
                // runs past the payload. Earlier entries are kept.
                if (value.length <= 0 || i + len + 1 > rawData.length) {
                    break;
                }
                System.arraycopy(rawData, i + 2, value, 0, len - 1);
                // Advances past the length byte plus len bytes, so entries of unknown type are
                // passed over.
                i += len + 1;
                XLog.d(TAG, "-covertToDeviceInfoResponse-  type : " + type + ",value :" + CHexConver.byte2HexStr(value, len - 1));
                switch (type) {
                    case 0:
                        // Auto-play must be exactly one value byte; otherwise -1 marks it
                        // malformed.
                        if (len == 2) {
                            deviceInfoResponse.setbAutoPlay(CHexConver.byteToInt(value[0]));
                        } else {
                            deviceInfoResponse.setbAutoPlay(-1);
                            XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid autoplay format");
                        }
                        break;
                }
            }
            return deviceInfoResponse;
        }
        return null;
    }
}
