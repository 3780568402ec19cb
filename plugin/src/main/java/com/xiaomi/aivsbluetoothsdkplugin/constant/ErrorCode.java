/*
 * Defines the integer codes the plugin uses to report failures, and turns a pair of them into
 * readable English text. An error is described by two numbers: a coarse type from ERR_UNKNOWN to
 * ERR_OTHER and a SUB_ERR_* detail code. code2Msg looks up the detail code only inside the block
 * for its type. The SUB_ERR_* values are grouped by their leading hex digit: 0x1xxx for common,
 * 0x2xxx for status, 0x3xxx for communication, 0x4xxx for OTA and 0x5xxx for other errors, the
 * same grouping code2Msg's nested switches follow. RESULT_* and the 0xeeXX ERROR_* codes are
 * separate sets that code2Msg does not read.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

public class ErrorCode {
    /**
     * error code type: unknown
     */
    public static final int ERR_UNKNOWN = -1;
    /**
     * error code type: nothing happened.
     */
    public static final int ERR_NONE = 0;
    /**
     * error code type: common error happened.
     */
    public static final int ERR_COMMON = 1;
    /**
     * error code type: operating status error happened.
     */
    public static final int ERR_STATUS = 2;
    /**
     * error code type: RCSP communication error happened.
     */
    public static final int ERR_COMMUNICATION = 3;
    /**
     * error code type: OTA error happened.
     */
    public static final int ERR_OTA = 4;
    /**
     * error code type: other error happened.
     */
    public static final int ERR_OTHER = 5;

    /**
     * result code type: success
     */
    public static final int RESULT_OK = 0;
    /**
     * result code type: fail
     */
    public static final int RESULT_FAIL = 1;

    /**
     * default error code from SDK.
     */
    public static final int ERROR_UNKNOWN = 0xeeef;//61167
    /**
     * error code type: error args.
     */
    public static final int ERROR_ARGS = 0xee01;//60929
    /**
     * error code type: speex file not exist.
     */
    public static final int ERROR_FILE_NOT_EXIST = 0xee02;//60930
    /**
     * error code type: speex init failed.
     */
    public static final int ERROR_SPEEX_INIT = 0xee03;//60931

    /**
     * Common sub-codes count upward from 0x1001 in hex, so 0x100a is followed by 0x1010 and no
     * constant uses 0x100b to 0x100f.
     */
    public static final int SUB_ERR_PARAMETER = 0x1001;//4097
    public static final int SUB_ERR_BLE_NOT_SUPPORT = 0x1002;//4098
    public static final int SUB_ERR_BLUETOOTH_NOT_ENABLE = 0x1003;//4099
    public static final int SUB_ERR_INVAL = 0x1004;//4100
    public static final int SUB_ERR_ALREADY_DISCOVERY = 0x1005;//4101
    /**
     * The decimal notes stop here: 0x1006 is 4102 and each following code adds one up to 0x100a
     * (4106), then 0x1010 is 4112.
     */
    public static final int SUB_ERR_BLUETOOTH_UN_PAIR_FAILED = 0x1006;
    public static final int SUB_ERR_A2DP_NOT_INIT = 0x1007;
    public static final int SUB_ERR_A2DP_CONNECT_FAILED = 0x1008;
    public static final int SUB_ERR_HFP_NOT_INIT = 0x1009;
    public static final int SUB_ERR_HFP_CONNECT_FAILED = 0x100a;
    public static final int SUB_ERR_NO_SERVER = 0x1010;
    public static final int SUB_ERR_OP_FAILED = 0x1011;
    public static final int SUB_ERR_BLE_NOT_CONNECTED = 0x1012;
    public static final int SUB_ERR_CHANGE_BLE_MTU = 0x1013;
    /**
     * code2Msg has no case for this code, so under every type it yields the default "unknown
     * error".
     */
    public static final int SUB_ERR_WRONG_EDR_ADDR = 0x1014;//4116

    /**
     * Communication sub-codes, matched by code2Msg only when the type is ERR_COMMUNICATION (3).
     */
    public static final int SUB_ERR_CONNECT_TIMEOUT = 0x3001;//12289
    public static final int SUB_ERR_SEND_FAILED = 0x3002;//12290
    public static final int SUB_ERR_PAIR_TIMEOUT = 0x3003;//12291
    public static final int SUB_ERR_DATA_FORMAT = 0x3004;//12292
    public static final int SUB_ERR_PARSE_DATA = 0x3005;//12293
    public static final int SUB_ERR_SPP_WRITE_DATA_FAIL = 0x3006;//12294
    public static final int SUB_ERR_SEND_TIMEOUT = 0x3007;//12295

    /**
     * The only OTA sub-code; 0x4001 is 16385 in decimal, and code2Msg recognises it only under
     * ERR_OTA (4).
     */
    public static final int SUB_ERR_OTA_FAILED = 0x4001;

    /**
     * Sub-codes 0x5001 to 0x5004 (20481 to 20484), read by code2Msg only when the type is
     * ERR_OTHER (5).
     */
    public static final int SUB_ERR_AUTH_DEVICE = 0x5001;
    public static final int SUB_ERR_SPX_ENCODE = 0x5002;
    public static final int SUB_ERR_SPX_DECODE_FILE = 0x5003;
    public static final int SUB_ERR_SPX_DECODE_STREAM = 0x5004;

    /**
     * Status sub-codes are declared after the 0x3xxx and 0x5xxx groups, but code2Msg matches by
     * value, so declaration order has no effect.
     */
    public static final int SUB_ERR_BLE_CONNECT_FAILED = 0x2001;//8193
    public static final int SUB_ERR_SCAN_DEVICE_FAILED = 0x2002;//8194
    public static final int SUB_ERR_SCAN_DEVICE_TIMEOUT = 0x2003;//8195
    public static final int SUB_ERR_SCAN_DEVICE_EXIST = 0x2004;//8196
    public static final int SUB_ERR_SCAN_DEVICE_NOTSUPPORT = 0x2005;//8197
    public static final int SUB_ERR_NO_HISTORY_DEVICE_RECORD = 0x2006;//8198
    public static final int SUB_ERR_CLASSIC_BLUETOOTH_IS_CONNECTED = 0x2007;//8199
    public static final int SUB_ERR_BLUETOOTH_CONNECT_FAILED = 0x2008;//8200
    public static final int SUB_ERR_BLUETOOTH_TRY_CONNECT_FAILED = 0x2009;//8201

    //扫描蓝牙错误码
    public static final int SUB_ERR_SCAN_FAILED_ALREADY_STARTED = 0x2010;//8208
    /**
     * With the code above, the scan failure codes start at 0x2010 rather than 0x200a because the
     * numbering is hex, so 0x200a to 0x200f have no constant.
     */
    public static final int SUB_ERR_SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 0x2011;//8209
    public static final int SUB_ERR_SCAN_FAILED_INTERNAL_ERROR = 0x2012;//8210
    public static final int SUB_ERR_SCAN_FAILED_FEATURE_UNSUPPORTED = 0x2013;//8211
    public static final int SUB_ERR_SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES = 0x2014;//8212
    public static final int SUB_ERR_SCAN_FAILED_SCANNING_TOO_FREQUENTLY = 0x2015;//8213
    public static final int SUB_ERR_SCAN_FAILED_SCANNING_TOO_FREQUENTLY_APP = 0x2016;//8214

    /**
     * 将错误码转成错误信息
     *
     * @param errorType    错误类型
     * @param subErrorCode 子错误码
     */
    public static String code2Msg(int errorType, int subErrorCode) {
        // Default text, returned whenever no inner case assigns a message: for an unlisted type,
        // for ERR_UNKNOWN, and for a sub-code not listed under the given type.
        String msg = "unknown error";
        // Each type has its own inner switch, so a sub-code is recognised only under its own type.
        // For example, (ERR_COMMON, SUB_ERR_CONNECT_TIMEOUT) returns "unknown error", while
        // (ERR_COMMUNICATION, 0x3001) returns "connect timeout.".
        switch (errorType) {
            case ERR_NONE:
                break;
            case ERR_COMMON:
                // Example: (1, 4099) is (ERR_COMMON, 0x1003) and yields "Bluetooth not open.",
                // while (1, 0x1014) reaches default and keeps the default text.
                switch (subErrorCode) {
                    case SUB_ERR_PARAMETER:
                        msg = "Parameter error.";
                        break;
                    case SUB_ERR_BLE_NOT_SUPPORT:
                        msg = "BLE does not support.";
                        break;
                    case SUB_ERR_BLUETOOTH_NOT_ENABLE:
                        msg = "Bluetooth not open.";
                        break;
                    case SUB_ERR_ALREADY_DISCOVERY:
                        msg = "Scanning Bluetooth Device";
                        break;
                    case SUB_ERR_BLUETOOTH_UN_PAIR_FAILED:
                        msg = "Cancel Bluetooth pairing failed";
                        break;
                    case SUB_ERR_A2DP_NOT_INIT:
                        msg = "a2dp not initialization.";
                        break;
                    case SUB_ERR_A2DP_CONNECT_FAILED:
                        msg = "a2dp connect failed.";
                        break;
                    case SUB_ERR_HFP_NOT_INIT:
                        msg = "hfp not initialization.";
                        break;
                    case SUB_ERR_HFP_CONNECT_FAILED:
                        msg = "hfp connect failed.";
                        break;
                    case SUB_ERR_NO_SERVER:
                        msg = "ble no server.";
                        break;
                    case SUB_ERR_OP_FAILED:
                        msg = "operation failed.";
                        break;
                    case SUB_ERR_BLE_NOT_CONNECTED:
                        msg = "ble not connected.";
                        break;
                    case SUB_ERR_CHANGE_BLE_MTU:
                        msg = "change ble mtu failed.";
                        break;
                    case SUB_ERR_INVAL:
                        msg = "invalid";
                        break;
                    default:
                        break;
                }
                // Each outer break is needed: without it ERR_COMMON would fall through into the
                // ERR_STATUS block and on into the following types.
                break;
            case ERR_STATUS:
                // SUB_ERR_BLUETOOTH_TRY_CONNECT_FAILED (0x2009) has no case here and returns the
                // default text; (ERR_STATUS, 0x2015) gives "scan failed scanning too frequently".
                switch (subErrorCode) {
                    case SUB_ERR_BLE_CONNECT_FAILED:
                        msg = "ble connect failed.";
                        break;
                    case SUB_ERR_SCAN_DEVICE_FAILED:
                        msg = "scan device failed.";
                        break;
                    case SUB_ERR_SCAN_DEVICE_TIMEOUT:
                        msg = "scan device timeout.";
                        break;
                    case SUB_ERR_SCAN_DEVICE_EXIST:
                        msg = "scan process ongoing already";
                        break;
                    case SUB_ERR_SCAN_DEVICE_NOTSUPPORT:
                        msg = "scan not support current status";
                        break;
                    case SUB_ERR_NO_HISTORY_DEVICE_RECORD:
                        msg = "found no history device record.";
                        break;
                    case SUB_ERR_CLASSIC_BLUETOOTH_IS_CONNECTED:
                        msg = "classic bluetooth is connected.";
                        break;
                    case SUB_ERR_BLUETOOTH_CONNECT_FAILED:
                        msg = "bluetooth device connect failed.";
                        break;
                    case SUB_ERR_SCAN_FAILED_ALREADY_STARTED:
                        msg = "scan failed already started";
                        break;
                    case SUB_ERR_SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                        msg = "scan failed application registration failed";
                        break;
                    case SUB_ERR_SCAN_FAILED_FEATURE_UNSUPPORTED:
                        msg = "scan failed feature unsupported";
                        break;
                    case SUB_ERR_SCAN_FAILED_INTERNAL_ERROR:
                        msg = "scan failed internal error";
                        break;
                    case SUB_ERR_SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                        msg = "scan failed out of hardware resources";
                        break;
                    case SUB_ERR_SCAN_FAILED_SCANNING_TOO_FREQUENTLY:
                        msg = "scan failed scanning too frequently";
                        break;
                    case SUB_ERR_SCAN_FAILED_SCANNING_TOO_FREQUENTLY_APP:
                        msg = "scan failed scanning too frequently app";
                        break;
                    default:
                        break;
                }
                break;
            case ERR_COMMUNICATION:
                // Example: (3, 12295) is (ERR_COMMUNICATION, 0x3007) and yields "Error: send
                // timeout.", the only message in this method with an "Error:" prefix.
                switch (subErrorCode) {
                    case SUB_ERR_CONNECT_TIMEOUT:
                        msg = "connect timeout.";
                        break;
                    case SUB_ERR_PAIR_TIMEOUT:
                        msg = "pair timeout.";
                        break;
                    case SUB_ERR_SEND_FAILED:
                        msg = "send data failed.";
                        break;
                    case SUB_ERR_DATA_FORMAT:
                        msg = "wrong data format.";
                        break;
                    case SUB_ERR_PARSE_DATA:
                        msg = "parse data error.";
                        break;
                    case SUB_ERR_SPP_WRITE_DATA_FAIL:
                        msg = "spp write data failed.";
                        break;
                    case SUB_ERR_SEND_TIMEOUT:
                        msg = "Error: send timeout.";
                        break;
                    default:
                        break;
                }
                break;
            case ERR_OTA:
                // Only SUB_ERR_OTA_FAILED is recognised here; any other sub-code under ERR_OTA
                // keeps the default text.
                switch (subErrorCode) {
                    case SUB_ERR_OTA_FAILED:
                        msg = "OTA failed.";
                        break;
                    default:
                        break;
                }
                break;
            case ERR_OTHER:
                switch (subErrorCode) {
                    case SUB_ERR_AUTH_DEVICE:
                        msg = "auth device failed.";
                        break;
                    case SUB_ERR_SPX_ENCODE:
                        msg = "speex encode failed.";
                        break;
                    case SUB_ERR_SPX_DECODE_FILE:
                        msg = "speex decode file failed.";
                        break;
                    case SUB_ERR_SPX_DECODE_STREAM:
                        msg = "speex decode stream failed.";
                        break;
                    default:
                        break;
                }
                break;
            case ERR_UNKNOWN:
                break;
            default:
                break;

        }
        // The result is never null: msg starts as a literal and every branch assigns only other
        // literals.
        return msg;
    }

}
