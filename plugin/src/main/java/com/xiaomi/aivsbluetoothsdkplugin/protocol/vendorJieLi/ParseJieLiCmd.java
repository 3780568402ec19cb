/*
 * Rewrites a generic vendor command-with-response into a vendor-specific form chosen by the custom
 * op code of its parameter. On the AI2000 path, op 1 replaces the raw response with a device-info
 * response decoded from length-type-value entries. Op 2 replaces it with a base response holding
 * only the product ID, vendor ID and custom op code. On the Anbei path, op 1 builds a new
 * press-key command from the sixth parameter byte. On both paths, any other op is logged and the
 * command is returned unchanged.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.command.JieliAnbeiPressKeyCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.param.JieliAnbeiPressKeyParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.response.AI2000GetDeviceInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.Arrays;

public class ParseJieLiCmd {
    private static String TAG = "ParseJieLiCmd";

    /**
     * protocolTypeAI2000
     */
    public static CommandBase convert2AI2000Command(CommandBase cmd, BasePacket basePacket) {
        // The cast requires every command passed here to be a VendorCmdWithResponse; any other
        // CommandBase throws ClassCastException.
        VendorCmdWithResponse res = (VendorCmdWithResponse) cmd;
        VendorCommonParam params = res.getParam();
        VendorCommonResponse response = res.getResponse();
        switch (params.getCustomOp()) {
            case 1:
                // Both converters return null when the response is missing or too short, so the
                // command's response is then overwritten with null rather than kept.
                res.setResponse(covertToDeviceInfoResponse(response));
                break;
            case 2:
                res.setResponse(covertToVendorCommonResponse(response));
                break;
            default:
                XLog.e(TAG, "-parseVendorCmdResponse-  Invalid vendor command");
                break;
        }
        return res;
    }

    /**
     * Reads the five-byte header that both converters share: bytes 0-1 give the product ID, bytes
     * 2-3 the vendor ID, and byte 4 the custom op code. Callers must make sure the array holds at
     * least five bytes.
     */
    private static void setBaseResponse(VendorCommonResponse res, byte[] rawData) {
        res.setProductID(CHexConver.bytesToInt(rawData[0], rawData[1]));
        res.setVendorID(CHexConver.bytesToInt(rawData[2], rawData[3]));
        res.setCustomOpCode(CHexConver.byteToInt(rawData[4]));
    }

    private static VendorCommonResponse covertToVendorCommonResponse(CommonResponse commonResponse) {
        if (commonResponse != null) {
            byte[] rawdata = commonResponse.getRawData();
            int vendorCommonRespLen = 5;
            // A reply of exactly five bytes is accepted, because this response carries only the
            // header.
            if (rawdata != null && rawdata.length >= vendorCommonRespLen) {
                VendorCommonResponse response = new VendorCommonResponse();
                setBaseResponse(response, rawdata);
                return response;

            }
        }
        return null;
    }

    private static AI2000GetDeviceInfoResponse covertToDeviceInfoResponse(CommonResponse commonResponse) {
        if (commonResponse != null) {
            byte[] rawdata = commonResponse.getRawData();
            int vendorCommonRespLen = 5;
            // Here the reply must be strictly longer than five bytes, so a header-only reply
            // yields null instead of an empty device-info response.
            if (rawdata != null && rawdata.length > vendorCommonRespLen) {
                // The bytes after the header replace the full packet as the response's raw data.
                // They are parsed as entries of one length byte, one type byte and len-1 value
                // bytes.
                int infoDataLen = rawdata.length - vendorCommonRespLen;
                byte[] infoData = new byte[infoDataLen];
                System.arraycopy(rawdata, vendorCommonRespLen, infoData, 0, infoDataLen);
                AI2000GetDeviceInfoResponse response = new AI2000GetDeviceInfoResponse();
                setBaseResponse(response, rawdata);
                response.setRawData(infoData);
                int i = 0;
                // Each entry needs at least its length and type bytes; a single trailing byte is
                // ignored.
                while (i + 2 <= infoDataLen) {
                    int j = 0;
                    int len = CHexConver.byteToInt(infoData[i + j++]);
                    int type = CHexConver.byteToInt(infoData[i + j++]);
                    // The length byte counts the type byte too, so subtracting one gives the value
                    // size. A length byte of 0 or 1 ends parsing, and no later entries are read.
                    len -= 1;
                    if (len <= 0) {
                        break;
                    }
                    byte[] value = new byte[len];
                    // An entry whose value would run past the end of the data stops the loop.
                    // Entries parsed before it stay in the response.
                    if (len > 0 && len + i + j <= infoDataLen) {
                        System.arraycopy(infoData, i + j, value, 0, len);
                        j += len;
                        XLog.d(TAG, "-covertToDeviceInfoResponse-  type : " + type + ",value :"
                                + CHexConver.byte2HexStr(value, value.length));
                        // Only type 0 is handled, setting the FM frequency. Other types are logged
                        // and skipped, because i still advances past them.
                        switch (type) {
                            case 0:
                                // If the FM value is not exactly two bytes, the frequency is set
                                // to -1.
                                if (value.length == 2) {
                                    response.setFMFreq(CHexConver.bytesToInt(value[0], value[1]));
                                    break;
                                } else {
                                    response.setFMFreq(-1);
                                    XLog.e(TAG, "-covertToDeviceInfoResponse-  Invalid fm format");
                                }
                                break;
                        }
                        // Example: infoData {0x03, 0x00, A, B} gives len 3-1=2 and type 0; the
                        // value is A, B taken from index 2, j becomes 4, and i becomes 4. Since
                        // 4+2 > 4, the loop ends.
                        i += j;
                    } else {
                        break;
                    }
                }
                return response;
            }
        }
        return null;
    }

    /**
     * JieLi 的AnBeiKey命令处理
     */
    public static CommandBase convert2JieliAnbeiCommand(CommandBase cmd, BasePacket basePacket) {
        VendorCmdWithResponse res = (VendorCmdWithResponse) cmd;
        VendorCommonParam params = res.getParam();
        switch (params.getCustomOp()) {
            case 1:
                byte[] data = params.getParamData();
                // The event type is read from index 5, so at least six bytes are required. Null or
                // shorter data returns the original command unchanged.
                if (data == null || data.length < 6) {
                    XLog.e(TAG, "convert2JieliAnbeiCommand: invalid data:" + Arrays.toString(data));
                    return res;
                }
                // A Java byte is signed, so raw values 0x80-0xFF become negative event types.
                int eventType = data[5];
                JieliAnbeiPressKeyParam p = new JieliAnbeiPressKeyParam(eventType);
                // The replacement takes the vendor and product IDs of the original command and
                // keeps its op code sequence number, so it is numbered like the command it
                // replaces.
                JieliAnbeiPressKeyCmd cr = new JieliAnbeiPressKeyCmd(p, res.getVendorID(), res.getProductID());
                cr.setOpCodeSn(cmd.getOpCodeSn());
                return cr;
            default:
                XLog.e(TAG, "convert2JieliAnbeiCommand: invalid custom op code: cmd:" + cmd + ", param:" + params);
                break;
        }
        return res;
    }
}
