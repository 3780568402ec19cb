/*
 * Converts replies to vendor-specific JLS18 commands into typed responses and builds the host-info
 * payload sent to the device. parseJLS18CmdResponse picks a converter by the custom op in the
 * command's parameter: op 0x02 decodes device private data as length-type-value records, op 0x07
 * reads just the custom op code, and other ops yield null. convertHostInfo walks the 32 bits of
 * the requested mask, asks createAttrData for a record per set bit and joins them with
 * expandBufSize in ascending bit order. All methods are static and keep no state besides the log
 * tag.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetHostInfoParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command.JLS18CmdWithResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.CustomCommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.DevicePrivateDataResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

public class ParseJLS18Cmd {
    private static String TAG = "ParseJLS18Cmd";

    /**
     * Casts commandBase to JLS18CmdWithResponse and its param to CustomCommonParam, so any other
     * command type throws ClassCastException; a null result means an unsupported op or an
     * unparseable reply.
     */
    public static CustomCommonResponse parseJLS18CmdResponse(CommandBase commandBase) {
        CustomCommonResponse response = null;
        JLS18CmdWithResponse command = (JLS18CmdWithResponse) commandBase;
        CustomCommonParam customParam = (CustomCommonParam) command.getParam();
        CommonResponse commandResponse = command.getResponse();
        int customOp = customParam.getCustomOp();
        switch (customOp) {
            case 0x02:
                response = covertToPrivateDataResponse(command.getResponse());
                break;
            case 0x07:
                response = covertToCustomCommonResponse(commandResponse);
                break;
            default:
                XLog.w(TAG, "Parse command:" + Integer.toHexString(customOp) + " not support or use common response");
                break;
        }
        return response;
    }

    /**
     * Returns null when there is no response or its raw data is empty; otherwise the first byte
     * becomes the custom op code and any further bytes are ignored.
     */
    private static CustomCommonResponse covertToCustomCommonResponse(CommonResponse commandResponse) {
        CustomCommonResponse response = null;
        if (null != commandResponse) {
            byte[] data = commandResponse.getRawData();
            if (data != null && data.length >= 1) {
                int index = 0;
                response = new CustomCommonResponse();
                int customOpCode = CHexConver.byteToInt(data[index]);
                response.setCustomOpCode(customOpCode);
            }
        }
        return response;
    }

    /**
     * Returns null unless the raw data has at least 3 bytes. Each record is a length byte, a type
     * byte and length-1 value bytes, so the length counts the type byte too.
     */
    private static DevicePrivateDataResponse covertToPrivateDataResponse(CommonResponse commandResponse) {
        DevicePrivateDataResponse response = null;
        if (null != commandResponse) {
            byte[] data = commandResponse.getRawData();
            if (data != null && data.length > 2) {   //至少包含1个属性调用
                int newLength = data.length - 1;    //去掉第一个固定字节，然后解析
                byte[] contentData = new byte[newLength];
                System.arraycopy(data, 1, contentData, 0, newLength);
                response = new DevicePrivateDataResponse();
                response.setRawData(contentData);
                int index = 0;
                // Parsing stops at the first record whose length is 0, whose value would be empty
                // (length 1) or whose value would run past the end; fields parsed before that stay
                // set. Example: content 07 00 plus six address bytes gives type 0x00 with a 6-byte
                // value, and index moves from 0 to 8.
                while ((index + 2) <= newLength) {   //检查长度不要越界
                    int length = CHexConver.byteToInt(contentData[index]);
                    if (length <= 0) {
                        break;
                    }
                    int type = CHexConver.byteToInt(contentData[index + 1]);
                    byte[] valueBytes = new byte[length - 1];
                    if ((index + 2 + valueBytes.length) <= newLength && valueBytes.length > 0) { //再次检查，防止越界
                        System.arraycopy(contentData, index + 2, valueBytes, 0, valueBytes.length);
                        index += (2 + valueBytes.length);
                    } else {
                        break;
                    }
                    XLog.d(TAG, "-covertToPrivateDataResponse-  type : " + type + ",value :" + CHexConver.byte2HexStr(valueBytes, valueBytes.length));
                    // Unknown types are skipped; their bytes were already consumed above, so
                    // parsing goes on with the next record.
                    switch (type) {
                        case 0x00:
                            if (valueBytes.length > 0) {
                                // An address must be exactly 6 bytes; any other length sets the
                                // address to null and logs an error instead of ending the parse.
                                if (valueBytes.length == 6) {
                                    response.setEdrAddr(CHexConver.hexDataCovetToAddress(valueBytes));
                                } else {
                                    response.setEdrAddr(null);
                                    XLog.e(TAG, "-covertToPrivateDataResponse-  Invalid edr address");
                                }
                            }
                            break;
                        case 0x01:
                            if (valueBytes.length > 0) {
                                if (valueBytes.length == 6) {
                                    response.setBleAddr(CHexConver.hexDataCovetToAddress(valueBytes));
                                } else {
                                    response.setBleAddr(null);
                                    XLog.e(TAG, "-covertToPrivateDataResponse-  Invalid ble address");
                                }
                            }
                            break;
                        // The MTU record is consumed but not stored.
                        case 0x02:
                            XLog.d(TAG, "ATTR_PROTOCOL_MTU is Deprecated. ");
                            break;
                        // Status and power mode are taken only from a 1-byte value; other lengths
                        // leave the field untouched.
                        case 0x03:
                            if (valueBytes.length == 1) {
                                response.setEdrStatus(CHexConver.byteToInt(valueBytes[0]));
                            }
                            break;
                        case 0x04:
                            if (valueBytes.length == 1) {
                                response.setPowerMode(CHexConver.byteToInt(valueBytes[0]));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return response;
    }

    /**
     * Returns null for a null param, and also when no set mask bit yields a record. Example: mask
     * 0x1 gives 02 00 followed by the fast mode flag; mask 0x3 gives the same, since bit 1 yields
     * no record.
     */
    public static byte[] convertHostInfo(GetHostInfoParam param) {

        if (null == param) {
            return null;
        }
        int mask = param.getMask();
        byte[] totalData = null;
        for (int i = 0; i < 32; i++) {
            int isMaskBitSet = CHexConver.getBitByPosition(mask, i);
            if (isMaskBitSet == 1) {
                byte[] tempData = createAttrData(i, param);
                if (tempData != null) {
                    totalData = expandBufSize(totalData, tempData);
                }
            }
        }
        return totalData;
    }

    /**
     * Returns a new array of oldBuff followed by addBuff; a null oldBuff counts as empty and a
     * null addBuff returns oldBuff unchanged. A 3-byte and a 2-byte buffer give 5 bytes with the
     * new ones at offset 3.
     */
    private static byte[] expandBufSize(byte[] oldBuff, byte[] addBuff) {
        if (addBuff != null) {
            int posNewData = 0;
            if (oldBuff == null) {
                oldBuff = new byte[addBuff.length];
                posNewData = 0;
            } else {
                posNewData = oldBuff.length;
                byte[] tempData = oldBuff;
                oldBuff = new byte[oldBuff.length + addBuff.length];
                System.arraycopy(tempData, 0, oldBuff, 0, tempData.length);
            }
            System.arraycopy(addBuff, 0, oldBuff, posNewData, addBuff.length);
        }
        return oldBuff;
    }

    private static byte[] createAttrData(int maskBit, GetHostInfoParam param) {
        byte[] cmdValue = null;
        if (param == null) {
            XLog.e(TAG, "-createAttrData- param error.");
            return null;
        }

        // Only mask bit 0 is encoded; its length 2 covers the index and flag bytes, matching the
        // length rule the private-data parser reads. Every other bit returns null and is left out
        // of the payload.
        switch (maskBit) {
            case 0:
                // length byte, attribute index, fast mode flag
                cmdValue = new byte[]{
                        CHexConver.intToByte(2),
                        CHexConver.intToByte(maskBit),
                        CHexConver.intToByte(param.getFastModeFlag())
                };
                break;
            default:
                break;
        }
        return cmdValue;
    }
}
