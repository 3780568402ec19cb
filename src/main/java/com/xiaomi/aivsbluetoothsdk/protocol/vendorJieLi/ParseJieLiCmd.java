/*
 * Static helpers that post-process a generic vendor command according to the custom op code in its
 * parameter. On the AI2000 path the same command object is kept and only its response is swapped
 * for a typed one decoded from the raw bytes. On the Anbei path, op 1 produces a new key-press
 * command. Both response decoders use setBaseResponse, which reads the 5-byte product, vendor and
 * op-code header at the start of the raw response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.command.JieliAnbeiPressKeyCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.param.JieliAnbeiPressKeyParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJieLi.response.AI2000GetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.Arrays;

public class ParseJieLiCmd {

    private static String TAG = ParseJieLiCmd.class.getSimpleName();

    /**
     * The casts throw ClassCastException unless cmd is a VendorCmdWithResponse whose param is a
     * VendorCommonParam.
     */
    public static CommandBase convert2AI2000Command(CommandBase cmd, BasePacket originPacket) {
        //--AI2000 start
        VendorCmdWithResponse deviceCmd = (VendorCmdWithResponse) cmd;
        VendorCommonParam deviceParam = (VendorCommonParam) deviceCmd.getParam();
        VendorCommonResponse response = deviceCmd.getResponse();
        int customOp = deviceParam.getCustomOp();
        switch (customOp) {
            case 1:
                // A decoder returns null for raw data that is too short, and that null still
                // replaces the existing response.
                deviceCmd.setResponse(covertToDeviceInfoResponse(response));
                break;
            case 2:
                deviceCmd.setResponse(covertToVendorCommonResponse(response));
                break;
            default:
                // Unknown op codes leave the response untouched, and the command is returned as
                // is.
                XLog.e(TAG, "-parseVendorCmdResponse-  Invalid vendor command");
                break;
        }
        //--AI2000 end
        return deviceCmd;
    }


    public static CommandBase convert2JieliAnbeiCommand(CommandBase cmd, BasePacket originPacket) {
        //--anbei tws.
        VendorCmdWithResponse deviceCmd = (VendorCmdWithResponse) cmd;
        VendorCommonParam deviceParam = (VendorCommonParam) deviceCmd.getParam();
        switch (deviceParam.getCustomOp()) {
            case 1:
                byte[] data = deviceParam.getParamData();
                // The key byte sits at index 5, so at least six bytes are required; shorter data
                // returns the original command.
                if (data == null || data.length < 6) {
                    XLog.e(TAG, "convert2JieliAnbeiCommand: invalid data:" + Arrays.toString(data));
                    return deviceCmd;
                }
                JieliAnbeiPressKeyParam pressKeyParam = new JieliAnbeiPressKeyParam(data[5]);
                CommandBase anbeiPressKeyCmd = new JieliAnbeiPressKeyCmd(pressKeyParam, deviceCmd.getVendorID(), deviceCmd.getProductID());
                // The new command takes the incoming sequence number rather than keeping its own.
                anbeiPressKeyCmd.setOpCodeSn(cmd.getOpCodeSn());
                return anbeiPressKeyCmd;
            default:
                XLog.e(TAG, "convert2JieliAnbeiCommand: invalid custom op code: cmd:" + cmd + ", param:" + deviceParam);
                break;
        }
        //--anbei tws end.
        return deviceCmd;
    }


    private static AI2000GetDeviceInfoResponse covertToDeviceInfoResponse(CommonResponse response) {
        // More than five bytes are needed, so at least one payload byte follows the header.
        if (response == null || response.getRawData() == null || response.getRawData().length <= 5) {
            return null;
        }
        // raw data: product id (2 bytes), vendor id (2 bytes), custom op code (1 byte),
        // then entries of [length (1 byte)][type (1 byte)][value (length - 1 bytes)]
        byte[] originData = response.getRawData();
        byte[] data = new byte[originData.length - 5];
        System.arraycopy(originData, 5, data, 0, data.length);
        AI2000GetDeviceInfoResponse deviceResponse = new AI2000GetDeviceInfoResponse();
        setBaseResponse(deviceResponse, originData);
        // The stored raw data is the payload with the 5-byte header stripped.
        deviceResponse.setRawData(data);
        int index = 0;
        // Each entry needs at least a length byte and a type byte; the length byte counts the type
        // byte plus the value, so an entry spans length + 1 bytes.
        while ((index + 2) <= data.length) {
            int length = CHexConver.byteToInt(data[index]);
            if (length <= 0) {
                break;
            }
            int key = CHexConver.byteToInt(data[index + 1]);
            byte[] value = new byte[length - 1];
            // An empty value (length 1) or a value running past the end stops parsing. Example:
            // [3, 0, a, b] reads type 0 with value [a, b] and moves index from 0 to 4.
            if (value.length > 0 && (index + value.length + 2) <= data.length) {
                System.arraycopy(data, index + 2, value, 0, value.length);
                index = index + length + 1;
                XLog.d(TAG, "-covertToDeviceInfoResponse-  type : " + key + ",value :" + CHexConver.byte2HexStr(value, value.length));
                switch (key) {
                    case 0:
                        // Type 0 is the FM frequency and must be exactly two bytes; any other size
                        // records -1.
                        if (value.length == 2) {
                            int fmFreq = CHexConver.bytesToInt(value[0], value[1]);
                            deviceResponse.setFMFreq(fmFreq);
                        } else {
                            deviceResponse.setFMFreq(-1);
                            XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid fm format");
                        }
                        break;
                    // Other types are logged above and otherwise ignored.
                    default:
                        break;
                }
            } else {
                break;
            }
        }
        return deviceResponse;
    }

    private static VendorCommonResponse covertToVendorCommonResponse(CommonResponse response) {
        // Only the 5-byte header is required here, so exactly five bytes is accepted, unlike in
        // the device-info decoder.
        if (response == null || response.getRawData() == null || response.getRawData().length < 5) {
            return null;
        }
        VendorCommonResponse vendorCommonResponse = new VendorCommonResponse();
        setBaseResponse(vendorCommonResponse, response.getRawData());
        return vendorCommonResponse;
    }


    /**
     * Precondition: originData holds at least five bytes, which both callers check. Bytes 0-1 give
     * the product ID, bytes 2-3 the vendor ID, and byte 4 the custom op code.
     */
    private static void setBaseResponse(VendorCommonResponse vendorCommonResponse, byte[] originData) {
        // set pid vid customOpCode
        int productID = CHexConver.bytesToInt(originData[0], originData[1]);
        int vendorID = CHexConver.bytesToInt(originData[2], originData[3]);
        int customOpCode = CHexConver.byteToInt(originData[4]);
        vendorCommonResponse.setProductID(productID);
        vendorCommonResponse.setVendorID(vendorID);
        vendorCommonResponse.setCustomOpCode(customOpCode);
    }
}
