/*
 * Numeric tracking codes for a successful connection and for failure causes. Each failure code ORs
 * a module prefix in the high byte with a reason in the low byte: 0x01xx for BLE, 0x02xx for EDR,
 * 0x03xx for RCSP and 0x04xx for other causes. So code >> 8 gives the module and code & 0xFF the
 * reason. TRACK_CONNECT_OK is 0, whose high byte matches none of the four modules.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

public class TrackEvent {

    /**
     * Zero has an empty high byte, so it cannot be confused with any prefixed failure code.
     */
    public static final int TRACK_CONNECT_OK = 0;
    //BOND STAGE_FAIL REASON || GATT STAGE_FAIL Reason
    private static final int TRACK_UNBOND_REASON_AUTH_FAILED = 0x01;
    /**
     * These private bare reasons 0x01 to 0x0C are the same low bytes that the BLE and EDR codes
     * below carry after their prefix.
     */
    private static final int TRACK_UNBOND_REASON_AUTH_REJECTED = 0x02;
    private static final int TRACK_UNBOND_REASON_AUTH_CANCELED = 0x03;
    private static final int TRACK_UNBOND_REASON_REMOTE_DEVICE_DOWN = 0x04;
    private static final int TRACK_UNBOND_REASON_DISCOVERY_IN_PROGRESS = 0x05;
    private static final int TRACK_UNBOND_REASON_AUTH_TIMEOUT = 0x06;
    private static final int TRACK_UNBOND_REASON_REPEATED_ATTEMPTS = 0x07;
    private static final int TRACK_UNBOND_REASON_REMOTE_AUTH_CANCELED = 0x08;
    private static final int TRACK_UNBOND_REASON_REMOVED = 0x09;
    //BLE STAGE_FAIL
    private static final int TRACK_BOND_TIMEOUT = 0x0A;
    private static final int TRACK_GATT_CONNECT_FAILED = 0x0B;
    private static final int TRACK_GATT_CONNECT_NULLEXCEPTION = 0x0C;
    //BLE_PREFIX
    public static final int TRACK_BLE_MODULE_MASK           = 0x0100;
    //BLE_UNBOND_REASON
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_FAILED = (TRACK_BLE_MODULE_MASK | 0x01);
    /**
     * Example: 0x0100 | 0x02 = 0x0102 = 258. OR works like addition here, because the prefix and
     * reason bits never overlap.
     */
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_REJECTED = (TRACK_BLE_MODULE_MASK | 0x02);
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_CANCELED = (TRACK_BLE_MODULE_MASK | 0x03);
    public static final int TRACK_BLE_UNBOND_REASON_REMOTE_DEVICE_DOWN = (TRACK_BLE_MODULE_MASK | 0x04);
    public static final int TRACK_BLE_UNBOND_REASON_DISCOVERY_IN_PROGRESS = (TRACK_BLE_MODULE_MASK | 0x05);
    public static final int TRACK_BLE_UNBOND_REASON_AUTH_TIMEOUT = (TRACK_BLE_MODULE_MASK | 0x06);
    public static final int TRACK_BLE_UNBOND_REASON_REPEATED_ATTEMPTS = (TRACK_BLE_MODULE_MASK | 0x07);
    public static final int TRACK_BLE_UNBOND_REASON_REMOTE_AUTH_CANCELED = (TRACK_BLE_MODULE_MASK | 0x08);
    public static final int TRACK_BLE_UNBOND_REASON_REMOVED              = (TRACK_BLE_MODULE_MASK | 0x09);
    //BLE_STAGE_FAIL
    public static final int TRACK_BLE_BOND_TIMEOUT = (TRACK_BLE_MODULE_MASK | 0x0A);
    /**
     * 0x0100 | 0x0B = 0x010B = 267; the stage failures take low bytes 0x0A to 0x0C, after the nine
     * unbond reasons.
     */
    public static final int TRACK_BLE_GATT_CONNECT_FAILED = (TRACK_BLE_MODULE_MASK | 0x0B);
    public static final int TRACK_BLE_GATT_CONNECT_EXCEPTION = (TRACK_BLE_MODULE_MASK | 0x0C);

    //RCSP_PREFIX
    private static final int TRACK_RCSP_MODULE_MASK         = 0x0300;
    //RCSP_STAGE_FAIL
    public static final int TRACK_RCSP_BLE_AUTH_FAILED     = (TRACK_RCSP_MODULE_MASK | 0x01);
    /**
     * The RCSP and OTHER prefixes are private, unlike the BLE and EDR ones, so code outside this
     * class cannot refer to those two prefixes by name.
     */
    public static final int TRACK_RCSP_SPP_AUTH_FAILED     = (TRACK_RCSP_MODULE_MASK | 0x02);
    public static final int TRACK_RCSP_COMMAND_HANDLE_FAILED = (TRACK_RCSP_MODULE_MASK | 0x03);
    public static final int TRACK_RCSP_CONNECT_TIMEOUT     = (TRACK_RCSP_MODULE_MASK | 0x04);
    /**
     * 0x0300 | 0x05 = 0x0305 = 773.
     */
    public static final int TRACK_RCSP_VERSION_UNSPORRT     = (TRACK_RCSP_MODULE_MASK | 0x05);
    public static final int TRACK_RCSP_PARAMETER              = (TRACK_RCSP_MODULE_MASK | 0x06);

    //EDR PREFIX
    public static final int TRACK_EDR_MODULE_MASK          = 0x0200;
    //EDR UNBOND REASON
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_FAILED = (TRACK_EDR_MODULE_MASK | 0x01);
    /**
     * EDR reasons reuse the BLE low bytes 0x01 to 0x09, so only the high byte tells them apart:
     * 0x0202 for EDR against 0x0102 for BLE.
     */
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_REJECTED = (TRACK_EDR_MODULE_MASK | 0x02);
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_CANCELED = (TRACK_EDR_MODULE_MASK | 0x03);
    public static final int TRACK_EDR_UNBOND_REASON_REMOTE_DEVICE_DOWN = (TRACK_EDR_MODULE_MASK | 0x04);
    public static final int TRACK_EDR_UNBOND_REASON_DISCOVERY_IN_PROGRESS = (TRACK_EDR_MODULE_MASK | 0x05);
    public static final int TRACK_EDR_UNBOND_REASON_AUTH_TIMEOUT = (TRACK_EDR_MODULE_MASK | 0x06);
    public static final int TRACK_EDR_UNBOND_REASON_REPEATED_ATTEMPTS = (TRACK_EDR_MODULE_MASK | 0x07);
    public static final int TRACK_EDR_UNBOND_REASON_REMOTE_AUTH_CANCELED = (TRACK_EDR_MODULE_MASK | 0x08);
    public static final int TRACK_EDR_UNBOND_REASON_REMOVED              = (TRACK_EDR_MODULE_MASK | 0x09);
    //EDR STAGE FAIL
    public static final int TRACK_EDR_BOND_TIMEOUT         = (TRACK_EDR_MODULE_MASK | 0x0A);
    /**
     * The EDR stage failures take 0x0A, 0x0B and 0x0D, so 0x020C maps to no name in this class.
     */
    public static final int TRACK_EDR_SPP_CONNECT_FAILED   = (TRACK_EDR_MODULE_MASK | 0x0B);
    /**
     * 0x0200 | 0x0D = 0x020D = 525.
     */
    public static final int TRACK_EDR_A2DP_CONNECT_FAILED   = (TRACK_EDR_MODULE_MASK | 0x0D);

    //OTHER PREFIX
    private static final int TRACK_OTHER_MODULE_MASK        = 0x0400;
    //OTHER
    public static final int TRACK_OTHER_MIUI_CONNECT_FAILED= (TRACK_OTHER_MODULE_MASK | 0x01);
    /**
     * OTHER codes run 0x0401 to 0x0409, each made by ORing 0x0400 with 1 to 9.
     */
    public static final int TRACK_OTHER_BLE_SCAN_FAILED    = (TRACK_OTHER_MODULE_MASK | 0x02);
    public static final int TRACK_OTHER_UPLAYER_DISCONNECT = (TRACK_OTHER_MODULE_MASK | 0x03);
    public static final int TRACK_OTHER_SYSTEM_DISCONNECT  = (TRACK_OTHER_MODULE_MASK | 0x04);
    public static final int TRACK_OTHER_DEVICE_DISCONNECT  = (TRACK_OTHER_MODULE_MASK | 0x05);
    public static final int TRACK_OTHER_DISTANCE_DISCONNECT= (TRACK_OTHER_MODULE_MASK | 0x06);
    public static final int TRACK_OTHER_OTA_DISCONNECT     = (TRACK_OTHER_MODULE_MASK | 0x07);
    public static final int TRACK_OTHER_SYSTEM_BUSY        = (TRACK_OTHER_MODULE_MASK | 0x08);
    public static final int TRACK_OTHER_TRY_SYNC_FAILED    = (TRACK_OTHER_MODULE_MASK | 0x09);
    /**
     * Written as a literal instead of with the mask, but still in the 0x04xx range; its low byte
     * 0xFF is above every other OTHER reason.
     */
    public static final int TRACK_OTHER_UNKOWN_REASON      = 0x04FF;
    
}
