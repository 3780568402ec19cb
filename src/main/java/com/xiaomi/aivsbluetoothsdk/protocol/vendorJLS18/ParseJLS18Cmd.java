/*
 * Builds the host-info attribute bytes from a bit mask and turns vendor command responses into
 * typed response objects. convertHostInfo checks each of the 32 mask bits, asks createAttrData for
 * the bytes of each set bit, and joins them with expandBufSize. parseJLS18CmdResponse reads the
 * custom op code from the command's parameter and picks a parser. Op 7 gives a
 * CustomCommonResponse holding the first response byte, and op 2 gives a DevicePrivateDataResponse
 * parsed from length-type-value entries. No state is shared apart from the log tag.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.GetHostInfoParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command.JLS18CmdWithResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.DevicePrivateDataResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

public class ParseJLS18Cmd {

    private static String TAG = ParseJLS18Cmd.class.getSimpleName();

    /**
     * Get host info
     */
    public static byte[] convertHostInfo(GetHostInfoParam param){
        // A null param gives null. The result is also null when no set bit produces attribute
        // data, so callers must handle an empty mask as null rather than as an empty array.
        if (param == null){
            return null;
        }
        byte[] result = null;
        int mask = param.getMask();

        // For example, mask 0x1 sets only bit 0, so the result is {2, 0, fastModeFlag}. Any other
        // set bit adds nothing because createAttrData returns null for it.
        for (int bitPos = 0; bitPos <32; bitPos++){
            if (CHexConver.getBitByPosition(mask, bitPos) == 1){
                byte[] attrData = createAttrData(bitPos, param);
                if (attrData != null){
                    result = expandBufSize(result, attrData);
                }
            }
        }

        return result;
    }


    /**
     * Parse response
     */
    public static CustomCommonResponse parseJLS18CmdResponse(CommandBase command) {
        // The command must be a JLS18CmdWithResponse and its param a CustomCommonParam, or these
        // casts throw ClassCastException.
        CommandWithParamAndResponse cmd = (JLS18CmdWithResponse) command;
        CustomCommonParam cmdParam = (CustomCommonParam) cmd.getParam();
        CommonResponse cmdResponse = cmd.getResponse();

        // The parser is chosen by the op code sent in the request's parameter, not by anything in
        // the response bytes.
        int opCode = cmdParam.getCustomOp();
        switch (opCode) {
            // notify classic bluetooth wake up
            case 7:
                return covertToCustomCommonResponse(cmdResponse);

            // device private data
            case 2:
                return covertToPrivateDataResponse(cmd.getResponse());

            default:{
                // Any other op, such as 6 from NotifyDeviceEnterUpdateModeCmd, is logged in hex
                // and yields null.
                XLog.w(TAG, "Parse command:" + Integer.toHexString(opCode) + " not support or use common response");
                return null;
            }
        }

    }

    /*******************************************private methods **********************************************************/

    /**
     * create attr data for the given attr type, only the fast mode flag (0) is supported
     */
    private static byte[] createAttrData(int attrError, GetHostInfoParam getHostInfoParam) {
        byte[] result = null;
        if (getHostInfoParam == null) {
            XLog.e(TAG, "-createAttrData- param error.");
            return null;
        }

        // Only attribute type 0 is encoded. The leading 2 is the number of bytes that follow it:
        // the type byte and the flag byte.
        if (attrError == 0) {
            result = new byte[]{CHexConver.intToByte(2), CHexConver.intToByte(attrError),
                    CHexConver.intToByte(getHostInfoParam.getFastModeFlag())};
        }

        return result;
    }

    /**
     * expand buffer Length
     */
    private static byte[] expandBufSize(byte[] src, byte[] appendBuf) {
        // A null or empty src is not reused; a new array is always made when appendBuf is
        // non-null, so the result never aliases appendBuf.
        if (appendBuf == null) {
            return src;
        } else if (src == null) {
            src = new byte[appendBuf.length];
            System.arraycopy(appendBuf, 0, src, 0, appendBuf.length);
        } else {
            int srcLen = src.length;
            byte[] temp = new byte[srcLen + appendBuf.length];
            System.arraycopy(src, 0, temp, 0, srcLen);
            System.arraycopy(appendBuf, 0, temp, srcLen, appendBuf.length);
            src = temp;
        }

        return src;
    }


    /**
     * covert byte data to DevicePrivateDataResponse.
     */
    private static DevicePrivateDataResponse covertToPrivateDataResponse(CommonResponse commonResponse) {
        DevicePrivateDataResponse privateDataResponse = null;
        if (commonResponse == null){
            return privateDataResponse;
        }
        byte[] responseBody = commonResponse.getRawData();
        // A body of two bytes or fewer yields null, not an empty response.
        if (responseBody == null || responseBody.length <= 2){
            return privateDataResponse;
        }
        // The first body byte is dropped, and the remaining bytes form the entry list that is also
        // stored as the raw data.
        byte[] data = new byte[responseBody.length-1];
        System.arraycopy(responseBody, 1, data, 0, data.length);

        int positions = 0;
        privateDataResponse = new DevicePrivateDataResponse();
        privateDataResponse.setRawData(data);

        // entries are [length][type][value...], length counts type and value
        while (positions + 2 <= data.length) {
            int dataLen = CHexConver.byteToInt(data[positions]);
            if (dataLen <= 0) {
                return privateDataResponse;
            }

            int statusType = CHexConver.byteToInt(data[positions + 1]);
            // The length byte counts the type byte too, so the value is one byte shorter than
            // dataLen.
            byte[] value = new byte[dataLen - 1];

            if (value.length <= 0 || value.length + positions + 2 > data.length) {
                break;
            }
            System.arraycopy(data, positions + 2, value, 0, value.length);
            positions += value.length + 2;

            XLog.d(TAG, "-covertToPrivateDataResponse-  type : " + statusType + ",value :"
                    + CHexConver.byte2HexStr(value, value.length));
            switch (statusType) {
                // edr address
                case 0:
                    if (value.length > 0){
                        // Addresses must be exactly six bytes. Any other size clears the field to
                        // null instead of keeping an earlier value.
                        if (value.length == 6){
                            privateDataResponse.setEdrAddr(CHexConver.hexDataCovetToAddress(value));
                        }else{
                            privateDataResponse.setEdrAddr(null);
                            XLog.e(TAG, "-covertToPrivateDataResponse-  Invalid edr address");
                        }
                    }
                    break;
                // ble address
                case 1:
                    if (value.length > 0){
                        if (value.length == 6){
                            privateDataResponse.setBleAddr(CHexConver.hexDataCovetToAddress(value));
                        }else{
                            privateDataResponse.setBleAddr(null);
                            XLog.e(TAG, "-covertToPrivateDataResponse-  Invalid ble address");
                        }
                    }

                    break;
                // edr status
                case 3:
                    // Status and power mode are single-byte values; entries of other sizes are
                    // silently ignored.
                    if (value.length == 1) {
                        privateDataResponse.setEdrStatus(CHexConver.byteToInt(value[0]));
                    }
                    break;
                // power mode
                case 4:
                    if (value.length == 1) {
                        privateDataResponse.setPowerMode(CHexConver.byteToInt(value[0]));
                    }
                    break;
                // protocol mtu
                case 2:
                    // This case only logs and falls through, so this parser never sets the
                    // protocol MTU.
                    XLog.d(TAG, "ATTR_PROTOCOL_MTU is Deprecated. ");
                default:
                    break;

            }

        }

        return privateDataResponse;
    }


    /**
     * Reads only the first body byte as the custom op code echoed by the device. A null or empty
     * body gives null.
     */
    private static CustomCommonResponse covertToCustomCommonResponse(CommonResponse commonResponse) {
        if (commonResponse == null){
            return null;
        }

        byte[] bodyData = commonResponse.getRawData();

        if (bodyData == null || bodyData.length < 1) {
            return null;
        }

        CustomCommonResponse customCommonResponse = new CustomCommonResponse();
        customCommonResponse.setCustomOpCode(CHexConver.byteToInt(bodyData[0]));

        return customCommonResponse;
    }

}
