/*
 * All members are static, and the private constructor keeps the class from being instantiated. The
 * id readers treat null or short input as zero bytes, while getAccountKeyId returns null. Callers
 * can therefore tell a missing key id apart from one made of zeros.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.os.ParcelUuid;
import android.util.Log;

import java.util.Locale;

/**
 * Constants and decoders for the second advertisement layout, carried as service data of the
 * fast pair service. Ids are read from the assembled 24-byte record (major id at bytes 1..2, minor
 * id at 3..4, as in the NEW_HS_* positions of MiuiAdvDataConstantsV1); the major id carries the
 * protocol number 2 above those two bytes, so the first V2 family reads 0x020101. A device id is
 * six hex digits of major id and four of minor id, e.g. "0201010001". The account key id is read
 * from the raw service data (bytes 6..10; byte 11 is the RSSI threshold).
 */
public class MiuiAdvDataConstantsV2 {

    public static final ParcelUuid UUID_SERVICE_FAST_PAIR =
            ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
    public static final char[] HEX_CHAR = "0123456789ABCDEF".toCharArray();

    /**
     * This is PROTOCOL_FAST_CONNECT_V2 shifted left 16 bits. With protocol 2 it is 0x020000, which
     * becomes the top byte of every major id.
     */
    static final int PROTOCOL_MAJOR_ID = MiuiAdvDataConstantsV1.PROTOCOL_FAST_CONNECT_V2 << 16;
    static final int ACCOUNT_KEY_ID_POS = 6;
    static final int ACCOUNT_KEY_ID_LENGTH = 5;

    private MiuiAdvDataConstantsV2() {}

    private static int byteAt(byte[] data, int pos) {
        // Masking with 0xff reads 0x9A as 154 instead of -102. A null array or an index outside it
        // reads as 0.
        return (null != data && pos >= 0 && pos < data.length) ? data[pos] & 0xff : 0;
    }

    public static int getMajorId(byte[] data) {
        // Worked example: with the byte at NEW_HS_MAJOR_ID_LOW_MIUI_POS equal to 0x01 and the byte
        // at NEW_HS_MAJOR_ID_HIGH_MIUI_POS equal to 0x01, the result is 0x020000 | 0x0100 | 0x01 =
        // 0x020101.
        return PROTOCOL_MAJOR_ID | (byteAt(data, MiuiAdvDataConstantsV1.NEW_HS_MAJOR_ID_LOW_MIUI_POS) << 8)
                | byteAt(data, MiuiAdvDataConstantsV1.NEW_HS_MAJOR_ID_HIGH_MIUI_POS);
    }

    public static int getMinorId(byte[] data) {
        return (byteAt(data, MiuiAdvDataConstantsV1.NEW_HS_MINOR_ID_HIGHT_POS) << 8)
                | byteAt(data, MiuiAdvDataConstantsV1.NEW_HS_MINOR_LOW_ID_POS);
    }

    public static String getDeviceId(int majorId, int minorId) {
        // The format pads with zeros to six and four uppercase hex digits. majorId 0x020101 with
        // minorId 0x1A2B gives "0201011A2B".
        return String.format(Locale.US, "%06X%04X", majorId, minorId);
    }

    /** Hex of the account key id bytes of the service data; null when the data is too short. */
    public static String getAccountKeyId(byte[] serviceData) {
        // At least 11 bytes are needed, position 6 plus length 5. The RSSI byte at 11 does not
        // have to be present.
        if (serviceData == null || serviceData.length < ACCOUNT_KEY_ID_POS + ACCOUNT_KEY_ID_LENGTH) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = ACCOUNT_KEY_ID_POS; i < ACCOUNT_KEY_ID_POS + ACCOUNT_KEY_ID_LENGTH; i++) {
            // >>> widens the byte to an int with sign extension, so the 0x0f mask is what keeps
            // only the high nibble. The byte 0xA5 yields "A5".
            sb.append(HEX_CHAR[(serviceData[i] >>> 4) & 0x0f]).append(HEX_CHAR[serviceData[i] & 0x0f]);
        }
        return sb.toString();
    }

    static void printBytes(String prefix, byte[] data) {
        if (data == null) {
            Log.d("MiuiAdvDataConstantsV2", prefix + "null");
            return;
        }
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : data) {
            sb.append(HEX_CHAR[(b >>> 4) & 0x0f]).append(HEX_CHAR[b & 0x0f]);
        }
        Log.d("MiuiAdvDataConstantsV2", sb.toString());
    }
}
