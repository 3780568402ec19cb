/*
 * Reads raw BLE advertising plus scan-response bytes into a BleScanMessage. parseBleScanMsg walks
 * the outer AD structures (a length byte that counts the type byte, then the type, then the data);
 * a local-name structure sets the name, and a manufacturer-specific structure is tried as one of
 * three layouts: a V1 vendor field checked against a fixed prefix and then read as inner TLVs by
 * parseVendorData, or a 26-byte MIUI v2 or v3 field whose details continue in the next structure,
 * the scan response. The message is filled field by field, so a false result can still leave some
 * fields set.
 */
package com.xiaomi.aivsbluetoothsdkplugin.utils;

import com.xiaomi.aivsbluetoothsdkplugin.db.BleScanMessage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ParseScanData {
    private static String TAG = "ParseScanData";
    /**
     * Nine bytes that must open a V1 vendor field before its remainder is read as TLVs.
     */
    private static final byte[] V1_XIAOAI_ADV_FILTER_IDENTIFY = {(byte) 0x08, (byte) 0x00, (byte) 0x58, (byte) 0x4d, (byte) 0x53, (byte) 0x4d, (byte) 0x41, (byte) 0x52, (byte) 0x54};
    /**
     * Value of vendorData[2] that marks the MIUI v2 layout.
     */
    private static final byte[] V2_MIUI_FILTER_IDENTIFY = {0x4D};
    private static final int V1_XIAOAI_ADV_VENDOR_LENGTH = 21;
    /**
     * Required length byte of the scan-response structure: 11 for v2, 13 for v3.
     */
    private static final int V2_XIAOAI_RESPONSE_VENDOR_LENGTH = 11;
    private static final int V3_XIAOAI_RESPONSE_VENDOR_LENGTH = 13;
    /**
     * Outer AD length, type byte included, that selects the 26-byte MIUI layouts instead of the V1
     * path.
     */
    private static final int V2_V3_MIUI_ADV_VENDOR_LENGTH = 27;
    private static final int V1_XIAOAI_ADV_FILTER_FIELD_LENGTH = 9;
    /**
     * Either value in vendorData[2], with vendorData[3] equal to 1, marks the v3 layout.
     */
    private static final int V3_MIUI_ADV_TYPE_LENGTH = 23;
    private static final int V3_MIUI_ADV_TYPE_LENGTH_TLV8 = 22;
    /**
     * Color sits in bits 3 to 6 of the response status byte; the top bit means bonded with this
     * phone.
     */
    private static final int DEVICE_COLOR_MASK = 0x78;
    private static final int DEVICE_BONDED_WITH_PHONE_MASK = 0x80;
    private static final int HOST_VIRTUAL_ADDRESS_LENGTH = 4;
    private static final int DEVICE_VIRTUAL_ADDRESS_LENGTH = 4;

    /**
     * Walks inner TLVs whose length byte counts the type byte: {0x05, 0x03, 0x27, 0x10, 0x00,
     * 0x01} sets vendor ID 0x2710 and product ID 0x0001. Returns true once fewer than three bytes
     * remain or a stop length is met, and false on a wrongly sized entry of type 0, 1 or 2, or on
     * an unknown entry that overruns the buffer.
     */
    private static boolean parseVendorData(ByteBuffer buffer, BleScanMessage msg) {
        if (null == buffer) {
            return false;
        }
        while (buffer.remaining() > 2) {
            int remain = buffer.remaining();
            // With the cap, any length of 31 or more ends the walk. A length must stay below
            // remain because remain still counts the length byte: with 6 bytes left, a length of
            // up to 5 fits.
            if (remain > 31) {
                remain = 31;
            }
            byte length = buffer.get();
            if (0 == length || length >= remain) break;
            byte type = buffer.get();
            length -= 1;

            switch (type) {
                case 0x00:
                    if (7 != length) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_CONTENT length.");
                        return false;
                    }
                    // Seven bytes of content are read only to move past them; nothing is stored.
                    byte[] tmp = new byte[length];
                    buffer.get(tmp, 0, length);
                    break;
                case 0x01:
                    if (1 != length) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_PAIRED length.");
                        return false;
                    }
                    msg.setPairedFlag(buffer.get());
                    break;
                case 0x02:
                    if (HOST_VIRTUAL_ADDRESS_LENGTH != length) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS length.");
                        return false;
                    }
                    byte[] tmp1 = new byte[length];
                    buffer.get(tmp1, 0, length);
                    msg.setPhoneVirtualAddress(tmp1);
                    break;
                case 0x03:
                    if (4 != length) {
                        XLog.w(TAG, "Invalid SCAN_TYPE_FLAG_VID_AND_PID length.");
                    } else {
                        // Both IDs are two bytes, high byte first.
                        msg.setVendorID(CHexConver.bytesToInt(buffer.get(), buffer.get()));
                        msg.setProductID(CHexConver.bytesToInt(buffer.get(), buffer.get()));
                    }
                    break;
                default:
                    // length is now the data size, so zero means an entry with a type but no data.
                    if (length <= 0) {
                        XLog.w(TAG, "Invalid adv format type " + Integer.toHexString(type));
                        return false;
                    } else {
                        int oldPosition = buffer.position();
                        int newPosition = oldPosition + length;
                        XLog.w(TAG, "old position : " + oldPosition + " ,length : " + length + " ,buffer limit : " + buffer.limit());
                        // Skips unknown entries whole, and fails rather than jump past the
                        // buffer's limit.
                        if (newPosition <= buffer.limit()) {
                            ((Buffer) buffer).position(newPosition);
                        } else {
                            XLog.w(TAG, "Invalid length, type " + Integer.toHexString(type));
                            return false;
                        }
                    }
            }
        }
        return true;
    }

    /**
     * Takes the first nine bytes and, only when they equal the V1 prefix, parses the rest as TLVs
     * in a fresh buffer; fewer than nine bytes or a different prefix gives false.
     */
    private static boolean parseV1ScanMsg(ByteBuffer buffer, BleScanMessage msg) {
        if (buffer.remaining() < V1_XIAOAI_ADV_FILTER_FIELD_LENGTH) {
            return false;
        }
        byte[] systemParams = new byte[V1_XIAOAI_ADV_FILTER_FIELD_LENGTH];
        buffer.get(systemParams, 0, V1_XIAOAI_ADV_FILTER_FIELD_LENGTH);
        if (Arrays.equals(V1_XIAOAI_ADV_FILTER_IDENTIFY, systemParams)) {
            byte[] vendorData = new byte[buffer.remaining()];
            buffer.get(vendorData, 0, buffer.remaining());
            return parseVendorData(ByteBuffer.wrap(vendorData), msg);
        } else {
            return false;
        }
    }

    /**
     * Returns false for null or empty input or a null message. The result follows the last
     * manufacturer-specific structure handled, so a later one can overwrite an earlier true, and
     * some paths return false at once.
     */
    public static boolean parseBleScanMsg(byte[] scanData, BleScanMessage msg) {
        if (null == scanData || scanData.length <= 0 || null == msg) {
            return false;
        }
        boolean result = false;
        // The little-endian order never takes effect: every multi-byte value is built byte by
        // byte, big-endian, through CHexConver.
        ByteBuffer buffer = ByteBuffer.wrap(scanData).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            // The length byte is signed, so values above 127 read as negative and stop the walk,
            // as does a length larger than what is left.
            if (length <= 0 || length > buffer.remaining()) break;
            byte type = buffer.get();
            switch (type) {
                // shortened and complete local name
                case 0x08:
                case 0x09:
                    // The length counts the type byte, so the name is one byte shorter; it is
                    // decoded with the platform's default charset.
                    length -= 1;
                    byte[] name = new byte[length];
                    buffer.get(name, 0, length);
                    msg.setDeviceName(new String(name));
                    break;
                // manufacturer specific data
                case (byte) 0xFF:
                    // The 26 data bytes start with two ID bytes; vendorData[2..25] is first
                    // offered to the V1 parser.
                    if (V2_V3_MIUI_ADV_VENDOR_LENGTH == length) {
                        byte[] vendorData = new byte[length - 1];
                        buffer.get(vendorData, 0, length - 1);
                        // The first two data bytes, high byte first; vendor 911 ends the whole
                        // parse with false.
                        int vendor = CHexConver.bytesToInt(vendorData[0], vendorData[1]);
                        if (911 == vendor) {
                            return false;
                        }
                        result = parseV1ScanMsg(ByteBuffer.wrap(vendorData, 2, length - 3), msg);
                        if (false == result && buffer.remaining() >= 2) {
                            // This byte is the length of the next AD structure, the scan response,
                            // read before its data.
                            byte responseLength = buffer.get();

                            // MIUI v2 package
                            if ((V2_MIUI_FILTER_IDENTIFY[0] == vendorData[2])
                                    && (V2_XIAOAI_RESPONSE_VENDOR_LENGTH == responseLength)) {
                                // A checksum: the low byte of the signed sum of vendorData[5..12]
                                // must equal vendorData[4]. For bytes 0x01, 0x86 and six zeros the
                                // sum is 1 + (-122) = -121, whose low byte 0x87 must sit at [4].
                                int dataLength = vendorData[5] + vendorData[6] + vendorData[7]
                                        + vendorData[8] + vendorData[9] + vendorData[10]
                                        + vendorData[11] + vendorData[12];
                                boolean matchLength = ((vendorData[4] & 0xFF) == (dataLength & 0xFF));
                                if (!matchLength) {
                                    result = false;
                                    // break leaves only the switch: the walk goes on from the
                                    // current position with result false, unless a later structure
                                    // sets it.
                                    break;
                                }
                                // vendorData[6] carries three flags: 0x80 sets TwsMaster2Slave,
                                // 0x02 TwsBoxStatus and 0x04 EdrConnected.
                                msg.setTwsMaster2Slave(((vendorData[6] & 0x80) > 0) ? 1 : 0);
                                msg.setTwsBoxStatus(((vendorData[6] & 0x02) > 0) ? 1 : 0);
                                msg.setEdrConnected((vendorData[6] & 0x04) > 0);

                                byte[] bytes = new byte[6];
                                // Bit 0 of vendorData[5] picks the six-byte address block,
                                // [13..18] or [20..25]; either way its bytes are reordered, so
                                // block bytes A B C D E F come out as B A C F E D.
                                if (0 == (vendorData[5] & 0x01)) {
                                    bytes[0] = vendorData[14];
                                    bytes[1] = vendorData[13];
                                    bytes[2] = vendorData[15];
                                    bytes[3] = vendorData[18];
                                    bytes[4] = vendorData[17];
                                    bytes[5] = vendorData[16];
                                } else {
                                    bytes[0] = vendorData[21];
                                    bytes[1] = vendorData[20];
                                    bytes[2] = vendorData[22];
                                    bytes[3] = vendorData[25];
                                    bytes[4] = vendorData[24];
                                    bytes[5] = vendorData[23];
                                }

                                msg.setDeviceEdrAddress(bytes);
                                // vendorData[19], between the two address blocks, is the count,
                                // read unsigned.
                                msg.setCount(CHexConver.byteToInt(vendorData[19]));

                                // Fails rather than read past the end of the input.
                                if (responseLength > buffer.remaining()) {
                                    result = false;
                                    break;
                                }
                                byte[] responseData = new byte[responseLength];
                                buffer.get(responseData, 0, responseLength);
                                // responseData[0] is the response's own type byte and must be
                                // 0xFF, and responseData[3] must be 1; the IDs then come from
                                // [1..2] and [4..5], the phone virtual address from [6..9] and the
                                // bonded bit from [10].
                                if (((byte) 0xFF == responseData[0])
                                        && (1 == responseData[3])) {
                                    msg.setVersionNum(1);
                                    msg.setVendorID(CHexConver.bytesToInt(responseData[1],
                                            responseData[2]));
                                    msg.setProductID(CHexConver.bytesToInt(responseData[4],
                                            responseData[5]));
                                    byte[] tmp = new byte[HOST_VIRTUAL_ADDRESS_LENGTH];
                                    System.arraycopy(responseData, 6, tmp, 0,
                                            HOST_VIRTUAL_ADDRESS_LENGTH);
                                    msg.setPhoneVirtualAddress(tmp);
                                    if ((responseData[10] & DEVICE_BONDED_WITH_PHONE_MASK) > 0) {
                                        msg.setPairedFlag(1);
                                    } else {
                                        msg.setPairedFlag(0);
                                    }
                                    result = true;
                                } else {
                                    result = false;
                                }
                            }

                            // V3 Package
                            else if (((V3_MIUI_ADV_TYPE_LENGTH == vendorData[2])
                                    || (V3_MIUI_ADV_TYPE_LENGTH_TLV8 == vendorData[2]))
                                    && (1 == (vendorData[3]))
                                    && (V3_XIAOAI_RESPONSE_VENDOR_LENGTH == responseLength)) {
                                // Flags, address and count are read exactly as in the v2 branch,
                                // but without its checksum.
                                msg.setTwsMaster2Slave(((vendorData[6] & 0x80) > 0) ? 1 : 0);
                                msg.setTwsBoxStatus(((vendorData[6] & 0x2) > 0) ? 1 : 0);
                                msg.setEdrConnected((vendorData[6] & 0x04) > 0);

                                byte[] bytes = new byte[6];
                                if (0 == (vendorData[5] & 0x01)) {
                                    bytes[0] = vendorData[14];
                                    bytes[1] = vendorData[13];
                                    bytes[2] = vendorData[15];
                                    bytes[3] = vendorData[18];
                                    bytes[4] = vendorData[17];
                                    bytes[5] = vendorData[16];
                                } else {
                                    bytes[0] = vendorData[21];
                                    bytes[1] = vendorData[20];
                                    bytes[2] = vendorData[22];
                                    bytes[3] = vendorData[25];
                                    bytes[4] = vendorData[24];
                                    bytes[5] = vendorData[23];
                                }

                                msg.setDeviceEdrAddress(bytes);
                                msg.setCount(CHexConver.byteToInt(vendorData[19]));

                                if (responseLength > buffer.remaining()) {
                                    result = false;
                                    break;
                                }
                                byte[] responseData = new byte[responseLength];
                                buffer.get(responseData, 0, responseLength);

                                // Requires a 0xFF type byte, at least 8 in responseData[3] and 3
                                // in responseData[4]; responseData[5] is then the version.
                                if (((byte) 0xFF != responseData[0])
                                        || (responseData[3] < 8)
                                        || ((byte) 0x3 != responseData[4])) {
                                    result = false;
                                    break;
                                }
                                msg.setVersionNum(responseData[5]);
                                msg.setVendorID(CHexConver.bytesToInt(responseData[1], responseData[2]));
                                msg.setProductID(CHexConver.bytesToInt(responseData[6], responseData[7]));
                                // For a status byte of 0xA8: (0xA8 & 0x78) >> 3 = 5 as the color,
                                // and its 0x80 bit makes the paired flag 1.
                                msg.setColor((responseData[12] & DEVICE_COLOR_MASK) >> 3);

                                // Version 1 stores [8..11] as the phone virtual address and
                                // version 2 as the device virtual address; any other version
                                // returns false at once.
                                if (1 == msg.getVersionNum()) {
                                    byte[] tmp = new byte[HOST_VIRTUAL_ADDRESS_LENGTH];
                                    System.arraycopy(responseData, 8, tmp, 0, HOST_VIRTUAL_ADDRESS_LENGTH);
                                    msg.setPhoneVirtualAddress(tmp);
                                    if ((responseData[12] & DEVICE_BONDED_WITH_PHONE_MASK) > 0) {
                                        msg.setPairedFlag(1);
                                    } else {
                                        msg.setPairedFlag(0);
                                    }
                                } else if (2 == msg.getVersionNum()) {
                                    byte[] tmp = new byte[DEVICE_VIRTUAL_ADDRESS_LENGTH];
                                    System.arraycopy(responseData, 8, tmp, 0, DEVICE_VIRTUAL_ADDRESS_LENGTH);
                                    msg.seteDeviceVirtualAddress(tmp);
                                    if ((responseData[12] & DEVICE_BONDED_WITH_PHONE_MASK) > 0) {
                                        msg.setPairedFlag(1);
                                    } else {
                                        msg.setPairedFlag(0);
                                    }
                                } else {
                                    XLog.e(TAG, "Invalid version:" + msg.getVersionNum());
                                    return  false;
                                }
                                result = true;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else {
                        // A shorter manufacturer structure must start with the ID 36611, high byte
                        // first; any other ID ends the parse with false.
                        if (buffer.remaining() < 2) {
                            return false;
                        }
                        int vendorID = CHexConver.bytesToInt(buffer.get(), buffer.get());
                        if (36611 != vendorID) {
                            return false;
                        }
                        // length counted the type byte and two ID bytes, leaving length - 3 data
                        // bytes, and the earlier length check guarantees they are all present. A
                        // length of 21 gives 18 bytes: the 9-byte prefix and 9 bytes of TLVs.
                        int v1Length = Math.max(0, length - 3);
                        // The V1 parser reads from a separate view of scanData, so the outer
                        // buffer is advanced by hand past those bytes afterwards.
                        result = parseV1ScanMsg(ByteBuffer.wrap(scanData, buffer.position(), v1Length), msg);
                        ((Buffer) buffer).position(buffer.position() + v1Length);
                    }
                    break;
                default:
                    // Any other structure is skipped whole; the earlier length check keeps the new
                    // position within the limit, and a length of 1 skips nothing.
                    length -= 1;
                    if (0 < length) {
                        int newPosition = buffer.position() + length;
                        ((Buffer) buffer).position(newPosition);
                    } else {
                        XLog.w(TAG, "Invalid adv format");
                    }
                    continue;
            }
        }
        return result;
    }

}
