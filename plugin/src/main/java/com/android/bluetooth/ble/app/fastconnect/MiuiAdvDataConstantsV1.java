/*
 * Holds the byte offsets, bit masks and id values for reading Bluetooth LE advertisement payloads,
 * plus static helpers that turn a payload into a device id string. Byte 0 of a payload selects one
 * of two layouts, 0x16 or 0x4d. getMajorId and getMinorId read the id bytes for that layout, and
 * getDeviceId formats the pair as hex, with a minor-id width set by isSingleMacDevice. Every read
 * goes through byteAt, so a null or short array yields zero bytes rather than an exception. The
 * HS_ offsets are read by MiuiAdvDataInfo and the NEW_HS_ offsets by MiuiAdvDataInfoV2.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.os.ParcelUuid;

import java.util.Locale;

public class MiuiAdvDataConstantsV1 {

    static final int TYPE_XIAO_MI_ADVERTER = 0x11;
    static final int PROTOCOL_FAST_CONNECT_V1 = 0x01;
    static final int PROTOCOL_FAST_CONNECT_V2 = 0x02;
    /**
     * RSSI values here are in dBm, so a less negative threshold demands a stronger, nearer signal.
     */
    static final int RSSI_THRESDHOLD_DEFAULT = -50;

    /**
     * Manufacturer ids are 16-bit values; the trailing comments give their decimal form.
     */
    static final int MANU_ID_XIAO_MI = 0x38f;   // 911
    static final int MANU_ID_DA_JIANG = 0x8ae;  // 2218
    static final int MANU_ID_DA_JIANG_OLD = 0xe5c0;
    static final int MANU_ID_UNKNOWN = 0xffff;

    static final byte[] ID_CODE_AIR_PODS = { 0x07, 0x0f, 0x00, 0x02, 0x20 };
    static final byte[] ID_CODE_XIAO_MI = {0x4d /* 'M' */};
    static final byte[] ID_CODE_MIOT = {0x16};


    /**
     * Compared with byte 0 of the payload as a signed byte; both values are below 0x80, so the
     * byte and int forms agree.
     */
    static final byte CHARACTERISTIC_ID_MIUI = (byte) 0x4d; // 'M'
    static final byte CHARACTERISTIC_ID_MIOT = (byte) 0x16;
    /**
     * Both service UUIDs are 16-bit ids written out on the standard Bluetooth base UUID.
     */
    static final ParcelUuid UUID_SERVICE_MI_SERVICE =
            ParcelUuid.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    static final ParcelUuid UUID_SERVICE_MI_CONNECT_SERVICE =
            ParcelUuid.fromString("0000fdaa-0000-1000-8000-00805f9b34fb");

    static final int INDEX_MINOR_ID = 0;
    static final int INDEX_RSSI = 1;

    // header version + characteristic id
    static final int HS_DATA_HEADER_LENGTH = 3;
    // right box mac address
    static final int HS_RIGHT_MAC_ADDRESS_POS = 11;

    /**
     * The host MAC tail fills bytes 8 to 10, ending just before the right MAC at 11 to 16;
     * MiuiAdvDataInfo stores it there in reverse byte order.
     */
    static final int HS_HOST_MAC_ADDRESS_POS = 8;

    /**
     * The left MAC starts right after the adv counter at 17.
     */
    static final int HS_LEFT_MAC_ADDRESS_POS = 18;
    // adv num
    static final int HS_ADV_NUM_POS = 17;

    /**
     * In the 0x4d layout the major id is low byte 1 then high byte 2; in the 0x16 layout the order
     * is reversed. For single-MAC devices the minor id is low byte 5 and high byte 7.
     */
    static final int HS_CHARACTERISTIC_ID_POS = 0;
    static final int HS_MAJOR_ID_HIGH_MIUI_POS = 2;
    static final int HS_MAJOR_ID_LOW_MIUI_POS = 1;
    static final int HS_LENGTH_MIOT_POS = 0;
    static final int HS_MAJOR_ID_HIGHT_MIOT_POS = 1;
    static final int HS_MAJOR_ID_LOW_MIOT_POS = 2;
    static final int HS_MINOR_ID_HIGHT_POS = 7;
    static final int HS_MINOR_ID_LOW_POS = 5;

    static final int HS_BATTERY_HS_L_POS = 5;
    static final int HS_BATTERY_HS_R_POS = 6;
    static final int HS_BATTERY_BOX_POS = 7;
    /**
     * Battery byte: bit 7 is the charging flag and bits 0 to 6 the level, so 0x85 reads as
     * charging at 5.
     */
    static final int BATTERY_CHARGE_MASK = 0x80;
    static final int BATTERY_VALUE_MASK = 0x7f;

    /**
     * Byte 3 holds the side bit and the left/right flags, and byte 4 the link and case flags, as
     * MiuiAdvDataInfo reads them.
     */
    static final int HS_CLASSIC_STATE_POS = 4;
    static final int HS_USER_DATA_OFFSET = 4;
    static final int HS_LOCATION_STATE_POS = 3;
    static final int HS_LOCATION_POS_MASK = 0x01;
    static final int HS_SINGLE_MAC_MASK = 0x08;
    static final int HS_COLOUR_MASK = 0x02;

    /**
     * The first three and the TWS masks, plus HS_LEFT_BOX_MASK, test byte 4. The L/R connectable
     * and discoverable masks test byte 3, so equal values such as 0x40 do not clash.
     */
    static final int HS_BONDED_WITH_ONE_PHONE_MASK = 0x08;
    static final int HS_CONNECTED_WITH_ONE_PHONE_MASK = 0x04;
    static final int HS_BOX_OPEN_MASK = 0x02;
    static final int HS_TWS_CONNTECTING_MASK = 0x80;
    static final int HS_TWS_CONNTECTED_MASK = 0x40;
    static final int HS_L_CONNECTABLE_MASK = 0x40;
    static final int HS_R_CONNECTABLE_MASK = 0x80;
    static final int HS_L_DISCOVERYABLE_MASK = 0x10;
    static final int HS_R_DISCOVERYABLE_MASK = 0x20;
    static final int HS_ENCRYPTION_MASK = 0x10;
    static final int HS_LEFT_BOX_MASK = 0x20;
    /**
     * Compared with byte 3 after masking it with HS_LOCATION_POS_MASK; a missing byte reads 0 and
     * so counts as right.
     */
    static final int HS_RIGHT_LOCATION = 0x00;
    static final int HS_LEFT_LOCATION = 0x01;
    static final int HS_ADV_DATA_LEN_MIN = 6;  // adv data min
    static final int HS_ADV_DATA_LEN_MAX = 27;  // adv data max
    static final int HS_ADV_DATA_LEN_WITH_FLAG = 24;  // adv data length with flags
    static final int HS_ADV_LEA_INDEX = 4;
    static final int HS_ADV_VERSION_INDEX = 1;
    static final int HS_ADV_LEA_MASK = 0x01;

    // positions in the newer advertisement layout
    static final int NEW_HS_CHARACTERISTIC_ID_POS = 0;
    /**
     * The newer layout packs every status flag into byte 7, with the minor id in bytes 3 and 4,
     * the host MAC tail in 9 to 11 and the right MAC in 12 to 17.
     */
    static final int NEW_HS_MAJOR_ID_LOW_MIUI_POS = 1;
    static final int NEW_HS_MAJOR_ID_HIGH_MIUI_POS = 2;
    static final int NEW_HS_MINOR_LOW_ID_POS = 3;
    static final int NEW_HS_MINOR_ID_HIGHT_POS = 4;
    static final int NEW_HS_ADV_NUM_POS = 5;
    static final int NEW_HS_BATTERY_HS_R_POS = 6;
    static final int NEW_HS_LOCATION_STATE_POS = 7;
    static final int NEW_HS_CLASSIC_STATE_POS = 8;
    static final int NEW_HS_HOST_MAC_ADDRESS_POS = 9;
    static final int NEW_HS_RIGHT_MAC_ADDRESS_POS = 12;
    static final int NEW_HS_LEFT_MAC_ADDRESS_POS = 18;

    static final int MIUI_MAJOR_ID_DEFAULT = 0x00;
    static final int MIUI_MAJOR_ID_MAX = 0xff;
    static final int MINOR_ID_DEFAULT = 0x00;

    /**
     * Several minor ids share a value; getDeviceId keeps them apart by prefixing the major id.
     */
    static final int MIUI_MINOR_ID_GLOBAL = 0;
    static final int MIUI_MINOR_ID_INDIA = 1;
    // feiyu
    static final int MIUI_MINOR_ID_FEI_YU = 1;
    // zhiyun
    static final int MIUI_MINOR_ID_ZHI_YUN = 2;
    // zhiyun smooth x
    static final int MIUI_MINOR_ID_ZHI_YUN_SMOOTH_X = 5;
    // da jiang
    static final int MIUI_MINOR_ID_DA_JIANG = 3;
    static final int MIUI_MINOR_ID_LITE_GLOBAL = 3;
    // black shark
    static final int MIUI_MINOR_ID_BLACK_SHARK = 1;
    static final int MIUI_MINOR_ID_BLACK_SHARK_RIGHT = 4;
    // feiyu vlog
    static final int MIUI_MINOR_ID_FEI_YU_VLOG = 4;

    // mibt1
    static final String MIUI_DEVICE_ID_VERSION_INFO = "00000000";
    /**
     * These four, with the two MIOT single-MAC ids, are the values isSingleMacDevice accepts.
     */
    static final int MIUI_MAJOR_ID_SINGLE_MAC_BLE = 0x21;
    static final int MIUI_MAJOR_ID_SINGLE_MAC_BR_EDR = 0x20;
    static final int MIUI_MAJOR_ID_1_BLE_NEW = 0x24;
    static final int MIUI_MAJOR_ID_2_BLE_NEW = 0x25;
    static final int MIUI_MAJOR_ID_1_BR_EDR_NEW = 0x22;
    static final int MIUI_MAJOR_ID_2_BR_EDR_NEW = 0x23;

    // air2
    static final int MIUI_MAJOR_ID_AIR2_1 = 0x15;
    static final int MIUI_MAJOR_ID_AIR2_2 = 0x16;
    // mibt1
    static final int MIOT_MAJOR_ID_DEFAULT = 0x10000;
    /**
     * MIOT major ids carry the 0x10000 flag that getMajorId sets for 0x16 payloads; 0x10121 is
     * high byte 0x01 and low byte 0x21 plus that flag.
     */
    static final int MIOT_MAJOR_ID_SINGLE_MAC_BLE = 0x10121;
    static final int MIOT_MAJOR_ID_SINGLE_MAC_BR_EDR = 0x10120;
    // air2
    static final int MIOT_MAJOR_ID_AIR2_2 = 0x10101;
    static final int MIOT_MAJOR_ID_AIR_DOTS = 0x10102;
    static final int MIOT_MAJOR_ID_AIR2_SE_GLOBAL = 0x10103;
    // air2
    static final int MIOT_MINOR_ID_CHINA = 0x00;
    static final int MIOT_MINOR_ID_GLOBAL = 0x01;
    static final int MIOT_MINOR_ID_AIR2_PRO = 0x02;
    static final int MIOT_MINOR_ID_CHINA_SE = 0x00;
    static final int MIOT_MINOR_ID_GLOBAL_AIR2_SE = 0x00;
    static final int MIOT_MINOR_ID_GLOBAL_AIR2_PRO = 0x02;
    static final int MIOT_MINOR_ID_CHINA_2S = 0x01;
    static final int MIOT_MINOR_ID_INDIA_AIR2_SE = 0x01;
    static final int MIOT_MINOR_ID_GLOBAL_2S = 0x03;
    static final int MIOT_MINOR_ID_INDIA_AIR2_PRO = 0x03;

    // mibt2 bt speaker
    static final int MIOT_MINOR_ID_BT_SPEAKER2 = 0x08;
    static final int MIOT_MINOR_ID_WBS = 0x04;
    static final int MIOT_MINOR_ID_B508 = 0x02;
    static final int MIOT_MINOR_ID_NZBT = 0x01;

    static final int MIUI_MAJOR_ID_GPS = 0x01;
    static final int MIUI_MAJOR_ID_T10 = 0x11;

    /**
     * The weakest of the thresholds; the others are all stronger.
     */
    static final int RSSI_THRESDHOLD_MIN = -75;
    static final int RSSI_THRESDHOLD_AIR2 = -46;
    static final int RSSI_THRESDHOLD_AIR_DOTS = -48;
    static final int RSSI_THRESDHOLD_STABILIZER = -60;
    static final byte[] ID_CODE_HUA_WEI = {0x01,0x01,0x01};
    static final ParcelUuid UUID_SERVICE_HUA_WEI =
            ParcelUuid.fromString("0000fdee-0000-1000-8000-00805f9b34fb");

    static final int FASTCONNECT_VERSION = 1;
    /**
     * Holds only static members, so it is never instantiated.
     */
    private MiuiAdvDataConstantsV1(){}

    /**
     * Returns 0 for a null array or an out-of-range position, so callers cannot tell a missing
     * byte from a real zero.
     */
    private static byte byteAt(byte[] data, int pos) {
        return (null != data && pos >= 0 && pos < data.length) ? data[pos] : 0;
    }

    static boolean checkCharacteristicId(byte[] data) {

        if (byteAt(data, HS_CHARACTERISTIC_ID_POS) == CHARACTERISTIC_ID_MIOT
                || byteAt(data, HS_CHARACTERISTIC_ID_POS) == CHARACTERISTIC_ID_MIUI) {
            return true;
        }
        return false;
    }

    /**
     * Example: a 0x16 payload with bytes 1 and 2 equal to 0x01 and 0x21 gives 0x10000, then
     * 0x0100, then 0x21, for 0x10121.
     */
    static int getMajorId(byte[] data) {
        int majorId = 0;

        if (byteAt(data, HS_CHARACTERISTIC_ID_POS) == CHARACTERISTIC_ID_MIOT) {
            majorId |= MIOT_MAJOR_ID_DEFAULT;
        }

        majorId |= getMajorIdHigh(data);
        majorId |= getMajorIdLow(data);

        return majorId;
    }

    static int getMajorIdLow(byte[] data) {
        // The 0xff start value is overwritten in both branches.
        int majorId = 0xff;
        if (byteAt(data, HS_CHARACTERISTIC_ID_POS) == CHARACTERISTIC_ID_MIOT) {
            majorId = byteAt(data, HS_MAJOR_ID_LOW_MIOT_POS) & 0xff;
        } else {
            majorId = byteAt(data, HS_MAJOR_ID_LOW_MIUI_POS) & 0xff;
        }
        return majorId;
    }

    static int getMajorIdHigh(byte[] data) {
        int majorIdHigh = 0;
        if (byteAt(data, HS_CHARACTERISTIC_ID_POS) == CHARACTERISTIC_ID_MIOT) {
            majorIdHigh = byteAt(data, HS_MAJOR_ID_HIGHT_MIOT_POS) & 0xff;
        } else {
            int nums = 0;
            // the high byte is stored offset by the sum of the bytes up to the right mac address
            int len = null == data ? 0
                    : (HS_RIGHT_MAC_ADDRESS_POS > data.length ? data.length : HS_RIGHT_MAC_ADDRESS_POS);
            // Sums bytes 3 through 10 and stops early at the array end; adding signed bytes is
            // harmless because only the low byte of the sum is used.
            for(int i = HS_DATA_HEADER_LENGTH; i < len; i++) {
                nums += data[i];
            }
            // The & 0xff reduces (byte 2 − sum) modulo 256, so overflow in the sum does not
            // matter. Example: byte 2 = 0x37 with bytes 3 to 10 summing to 0x37 gives high byte 0,
            // and a low byte of 0x21 then yields major id 0x21.
            majorIdHigh = (((0x100 + byteAt(data, HS_MAJOR_ID_HIGH_MIUI_POS) - (nums & 0xff))) & 0xff);
        }

        int majorId = majorIdHigh << 8;
        return majorId;
    }

    /**
     * High and low parts each recompute the major id to choose between a 16-bit minor id and a
     * 3-bit one.
     */
    static int getMinorId(byte[] data) {
        int minorId = 0 ;
        minorId |= getMinorIdHigh(data);
        minorId |= getMinorIdLow(data);
        return minorId;
    }

    static int getMinorIdLow(byte[] data) {
        int minorId = 0;
        int majorId = getMajorId(data);
        if (isSingleMacDevice(majorId)) {
            minorId = byteAt(data, HS_MINOR_ID_LOW_POS) & 0xff;
        } else {
            // Non-single-MAC minor ids are bits 1 to 3 of byte 3, range 0 to 7; 0x0B gives 0x0A >>
            // 1 = 5.
            int minorLow = (byteAt(data, HS_LOCATION_STATE_POS) & 0x0E);
            minorLow >>= 1;
            minorId = minorLow;
        }
        return minorId;
    }

    static int getMinorIdHigh(byte[] data) {
        int minorId = 0;
        int majorId = getMajorId(data);
        if (isSingleMacDevice(majorId)) {
            minorId = byteAt(data, HS_MINOR_ID_HIGHT_POS) & 0xff;
            minorId <<= 8;
        }
        return minorId;
    }

    /**
     * Example: major 0x10121 with minor 0x0203 gives "010121" + "0203"; major 0x15 with minor 5
     * gives "000015" + "05".
     */
    static String getDeviceId(int majorId, int minorId) {
        String deviceId;
        String majorIdStr = String.format(Locale.US, "%06X", majorId);
        String minorIdStr;
        if (isSingleMacDevice(majorId)) {
            minorIdStr = String.format(Locale.US, "%04X", minorId);
        } else {
            minorIdStr = String.format(Locale.US, "%02X", minorId);
        }

        deviceId = majorIdStr + minorIdStr;
        return deviceId;
    }

    static boolean isSingleMacDevice(int majorId) {
        switch (majorId) {
            case MIOT_MAJOR_ID_SINGLE_MAC_BLE:
            case MIOT_MAJOR_ID_SINGLE_MAC_BR_EDR:
            case MIUI_MAJOR_ID_SINGLE_MAC_BLE:
            case MIUI_MAJOR_ID_SINGLE_MAC_BR_EDR:
            case MIUI_MAJOR_ID_1_BLE_NEW:
            case MIUI_MAJOR_ID_2_BLE_NEW:
            case MIUI_MAJOR_ID_1_BR_EDR_NEW:
            case MIUI_MAJOR_ID_2_BR_EDR_NEW:
                return true;
            default:
                return false;
        }
    }

}
