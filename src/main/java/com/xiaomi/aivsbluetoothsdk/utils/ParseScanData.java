/*
 * Parses raw BLE advertising and scan-response bytes into a BleScanMessage, filling name, vendor
 * and product IDs, virtual addresses, paired flag, TWS state, classic address and colour.
 * parseBleScanMsg walks length-type records. A 0xFF record either starts with the service-data
 * identifier and goes through parseV1ScanMsg, or is the 27-length vendor record whose bytes, with
 * the following scan-response record, decode as V2 or V3. parseV1ScanMsg checks a nine-byte
 * identifier and hands the rest to parseVendorData, which walks a nested length-type list. scanMsg
 * is filled in place, even when false is returned.
 */
package com.xiaomi.aivsbluetoothsdk.utils;

import com.xiaomi.aivsbluetoothsdk.db.BleScanMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ParseScanData {
    private static String TAG = "ParseScanData";
    private static final int V1_XIAOAI_ADV_FILTER_FIELD_LENGTH = 9;
    /**
     * Compared whole, byte for byte, against the first nine bytes of the V1 payload in
     * parseV1ScanMsg.
     */
    private static final byte[] V1_XIAOAI_ADV_FILTER_IDENTIFY = {
        (byte) 0x08, (byte) 0x00, (byte) 0x58, (byte) 0x4D, (byte) 0x53, (byte) 0x4D,
        (byte) 0x41, (byte) 0x52, (byte) 0x54
    };

    private static final byte[] V2_MIUI_FILTER_IDENTIFY = {
            (byte)0x4d
    };
    /**
     * The top bit of the flag byte; for example 0x85 & 0x80 is nonzero, so the paired flag becomes
     * 1.
     */
    private static final int DEVICE_BONDED_WITH_PHONE_MASK = 0x80;
    private static final int V1_XIAOAI_ADV_VENDOR_LENGTH = 21;
    private static final int V2_XIAOAI_RESPONSE_VENDOR_LENGTH = 11;
    private static final int V3_XIAOAI_RESPONSE_VENDOR_LENGTH = 13;

    private static final int DEVICE_VIRTUAL_ADDRESS_LENGTH = 4;
    private static final int HOST_VIRTUAL_ADDRESS_LENGTH = 4;

    private static final  int V3_MIUI_ADV_TYPE_LENGTH = 23;
    private static final  int V3_MIUI_ADV_TYPE_LENGTH_TLV8 = 22;
    /**
     * The length byte of a 0xFF record, which counts the type byte, that picks the V2/V3 path: 26
     * vendor bytes follow.
     */
    private static final  int V2_V3_MIUI_ADV_VENDOR_LENGTH = 27;

    /**
     * Bits 3 to 6 of the flag byte, giving a colour from 0 to 15 once shifted.
     */
    private static final int DEVICE_COLOR_MASK = 0x78;

    // advertising record types
    private static final byte SCAN_TYPE_FLAG_FILTER_COMMON = 0x08;
    private static final byte SCAN_TYPE_FLAG_FILTER_COMPLETE = 0x09;
    private static final byte SCAN_TYPE_FLAG_SERVER_DATA = (byte) 0xFF;
    private static final int SERVICE_DATA_UUID = 36611;

    // vendor data record types
    private static final byte SCAN_TYPE_FLAG_CONTENT = 0x00;
    private static final byte SCAN_TYPE_FLAG_PAIRED = 0x01;
    private static final byte SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS = 0x02;
    private static final byte SCAN_TYPE_FLAG_VID_AND_PID = 0x03;

    /**
     * Returns true only when some branch decoded device data; a name record alone still leaves the
     * result false.
     */
    public static boolean parseBleScanMsg(byte[] rawScanData, BleScanMessage scanMsg) {
        if ((rawScanData != null) && (rawScanData.length > 0) && (scanMsg != null)) {
            ByteBuffer buffer = ByteBuffer.wrap(rawScanData).order(ByteOrder.LITTLE_ENDIAN);
            boolean isSuccess = false;
            // A record needs at least a length, a type and one payload byte, so two or fewer
            // trailing bytes are ignored.
            while (buffer.remaining() > 2) {
                int length = buffer.get();
                // The length byte counts the type byte plus payload. Zero padding, and values of
                // 0x80 and up (negative as Java bytes), end parsing, as does a length running past
                // the data.
                if (length <= 0 || length > buffer.remaining()) {
                    break;
                }

                byte type = buffer.get();
                switch (type) {
                    case SCAN_TYPE_FLAG_FILTER_COMMON:
                    case SCAN_TYPE_FLAG_FILTER_COMPLETE:
                        // Name bytes are the payload after the type, so a length of 10 yields a
                        // nine-byte name.
                        byte[] deviceNameArr = new byte[(byte) (length - 1)];
                        buffer.get(deviceNameArr, 0, (deviceNameArr.length));
                        String deviceName = new String(deviceNameArr);
                        scanMsg.setDeviceName(deviceName);
                        break;
                    case SCAN_TYPE_FLAG_SERVER_DATA:
                        if (V2_V3_MIUI_ADV_VENDOR_LENGTH != length) {
                            if (buffer.remaining() < 2) {
                                break;
                            }
                            // CHexConver.bytesToInt combines the two bytes after the type into the
                            // identifier; any other identifier rejects the whole packet.
                            int filterIdentifier = CHexConver.bytesToInt(buffer.get(), buffer.get());
                            if (SERVICE_DATA_UUID == filterIdentifier) {
                                // length covers the type byte and the two identifier bytes, so
                                // length 12 leaves 9 payload bytes; the max guards short records.
                                int v1DataLength = Math.max(0, length - 3);
                                // The wrap is bounded to this record, so parseV1ScanMsg cannot
                                // read past it, and the outer buffer is then moved past the same
                                // span whatever the result.
                                isSuccess = parseV1ScanMsg(ByteBuffer.wrap(rawScanData, buffer.position(), v1DataLength), scanMsg);
                                buffer.position(buffer.position() + v1DataLength);
                            } else {
                                return false;
                            }
                        } else {

                            byte[] vendorData = new byte[length - 1];
                            buffer.get(vendorData, 0, vendorData.length);

                            // The first two vendor bytes, combined by CHexConver, give a type; 911
                            // rejects the packet before any other decoding.
                            int deviceType = CHexConver.bytesToInt(vendorData[0],vendorData[1]);
                            if( 911 == deviceType) {
                                return false;
                            }
                            // The first two bytes are skipped, so the V1 identifier is looked for
                            // from vendorData[2].
                            isSuccess = parseV1ScanMsg(ByteBuffer.wrap(vendorData, 2, vendorData.length - 2), scanMsg);

                            // When V1 decoding failed, the next record is taken as the scan
                            // response and must decide V2 or V3.
                            if(isSuccess || buffer.remaining() < 2) {
                                break;
                            }

                            // This length byte is consumed here, so commonVendorInfo below starts
                            // at that record's type byte.
                            length = buffer.get();
                            if (length > buffer.remaining()) {
                                break;
                            }
                            // V2 needs 0x4d at vendorData[2] and a response length of 11; V3 needs
                            // 23 or 22 there, a 1 at vendorData[3], and length 13.
                            if ((V2_MIUI_FILTER_IDENTIFY[0] == vendorData[2] && V2_XIAOAI_RESPONSE_VENDOR_LENGTH == length) ||
                                    ((23 == vendorData[2] || 22 == vendorData[2]) && 1 == vendorData[3] && V3_XIAOAI_RESPONSE_VENDOR_LENGTH == length)) {

                                // only V2 packets carry a checksum (byte 4 = sum of bytes 5..12)
                                int checkSum = 0;
                                if(V2_MIUI_FILTER_IDENTIFY[0] == vendorData[2]) {
                                    // Summing signed bytes then masking to eight bits matches the
                                    // unsigned sum modulo 256: bytes summing to 300 give 44, which
                                    // must equal vendorData[4] read as unsigned.
                                    checkSum = vendorData[5]+vendorData[6]+vendorData[7]+vendorData[8]+vendorData[9]+vendorData[10]+vendorData[11]+vendorData[12];
                                    checkSum =  checkSum & 0x00FF;
                                }

                                // V3 skips the checksum and always passes; a failing V2 checksum
                                // leaves isSuccess false.
                                if(V2_MIUI_FILTER_IDENTIFY[0] != vendorData[2] || (vendorData[4] & 0xFF) == checkSum) {

                                    // Flag byte vendorData[6]: bit 7 sets master-to-slave, bit 1
                                    // box status, bit 2 EDR connected.
                                    scanMsg.setTwsMaster2Slave((vendorData[6] & 0x80) > 0 ? 1 : 0);
                                    scanMsg.setTwsBoxStatus((vendorData[6] & 0x02) > 0 ? 1 : 0);
                                    scanMsg.setEdrConnected((vendorData[6] & 0x04) > 0);
                                    byte[] edrAddress = new byte[6];
                                    // Bit 0 of vendorData[5] picks which six-byte group, 13 to 18
                                    // or 20 to 25, holds the address; either way the bytes are
                                    // reordered as second, first, third, sixth, fifth, fourth.
                                    if ((vendorData[5] & 0x01) == 0) {
                                        edrAddress[0] = vendorData[14];
                                        edrAddress[1] = vendorData[13];
                                        edrAddress[2] = vendorData[15];
                                        edrAddress[3] = vendorData[18];
                                        edrAddress[4] = vendorData[17];
                                        edrAddress[5] = vendorData[16];
                                    } else {
                                        edrAddress[0] = vendorData[21];
                                        edrAddress[1] = vendorData[20];
                                        edrAddress[2] = vendorData[22];
                                        edrAddress[3] = vendorData[25];
                                        edrAddress[4] = vendorData[24];
                                        edrAddress[5] = vendorData[23];
                                    }
                                    scanMsg.setDeviceEdrAddress(edrAddress);
                                    // vendorData[19] lies outside both address groups, so the
                                    // count is read from the same place for both choices.
                                    scanMsg.setCount(CHexConver.byteToInt(vendorData[19]));
                                    // The length was checked against the remaining bytes above, so
                                    // this read always fits.
                                    byte[] commonVendorInfo = new byte[length];
                                    buffer.get(commonVendorInfo, 0, commonVendorInfo.length);

                                    if (V2_MIUI_FILTER_IDENTIFY[0] == vendorData[2]) {
                                        // Index 0 is the response record's type, where -1 is 0xFF;
                                        // index 3 must be 1 for V2, and version is then fixed at
                                        // 1.
                                        if ((-1 == commonVendorInfo[0]) && (1 == commonVendorInfo[3])) {
                                            scanMsg.setVersionNum(1);
                                            scanMsg.setVendorID(CHexConver.bytesToInt(commonVendorInfo[1], commonVendorInfo[2]));
                                            scanMsg.setProductID(CHexConver.bytesToInt(commonVendorInfo[4], commonVendorInfo[5]));

                                            byte[] phoneVirtualAddress = new byte[HOST_VIRTUAL_ADDRESS_LENGTH];
                                            System.arraycopy(commonVendorInfo, 6, phoneVirtualAddress, 0, HOST_VIRTUAL_ADDRESS_LENGTH);
                                            scanMsg.setPhoneVirtualAddress(phoneVirtualAddress);
                                            scanMsg.setPairedFlag((commonVendorInfo[10] & DEVICE_BONDED_WITH_PHONE_MASK) > 0 ? 1 : 0);
                                            isSuccess = true;
                                        }
                                    } else if((-1 == commonVendorInfo[0]) && (8 <= commonVendorInfo[3]) && (3 == commonVendorInfo[4])) {

                                        // V3 reads its version from byte 5; byte 3 must be at
                                        // least 8 and byte 4 must be 3.
                                        scanMsg.setVersionNum(commonVendorInfo[5]);
                                        scanMsg.setVendorID(CHexConver.bytesToInt(commonVendorInfo[1], commonVendorInfo[2]));
                                        scanMsg.setProductID(CHexConver.bytesToInt(commonVendorInfo[6], commonVendorInfo[7]));

                                        // For example 0x28 & 0x78 is 0x28, and shifting right by 3
                                        // gives colour 5.
                                        scanMsg.setColor((commonVendorInfo[12] & DEVICE_COLOR_MASK) >> 3);
                                        // Version 1 stores the four bytes at 8 as the phone
                                        // address, version 2 stores them as the device address,
                                        // and any other version rejects the packet.
                                        if(scanMsg.getVersionNum() == 1) {
                                            byte[] phoneVirtualAddress = new byte[DEVICE_VIRTUAL_ADDRESS_LENGTH];
                                            System.arraycopy(commonVendorInfo, 8, phoneVirtualAddress, 0, DEVICE_VIRTUAL_ADDRESS_LENGTH);
                                            scanMsg.setPhoneVirtualAddress(phoneVirtualAddress);
                                            scanMsg.setPairedFlag((commonVendorInfo[12] & DEVICE_BONDED_WITH_PHONE_MASK) > 0 ? 1 : 0);
                                        } else if(scanMsg.getVersionNum() == 2){
                                            byte[] edeviceVirtualAddress = new byte[DEVICE_VIRTUAL_ADDRESS_LENGTH];
                                            System.arraycopy(commonVendorInfo, 8, edeviceVirtualAddress, 0, DEVICE_VIRTUAL_ADDRESS_LENGTH);

                                            scanMsg.seteDeviceVirtualAddress(edeviceVirtualAddress);
                                            scanMsg.setPairedFlag((commonVendorInfo[12] & DEVICE_BONDED_WITH_PHONE_MASK) > 0 ? 1 : 0);
                                        } else {
                                            XLog.e(TAG, "Invalid version:" + scanMsg.getVersionNum());
                                            return false;
                                        }
                                        isSuccess = true;
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        // Skips the payload of an unknown record; a length of 1 means no payload,
                        // so only a warning is logged and parsing goes on.
                        length = (byte) (length - 1);
                        if (length > 0) {
                            buffer.position(buffer.position()+length);
                        } else {
                            XLog.w(TAG, "Invalid adv format");
                        }
                        break;
                }

            }
            // Only the last 0xFF record parsed decides this value, since each one assigns it
            // again.
            return isSuccess;
        }
        return false;
    }

    /**
     * Fails without reading further when fewer than nine bytes remain; after a match, all
     * remaining bytes go to parseVendorData as a fresh buffer.
     */
    private static boolean parseV1ScanMsg(ByteBuffer advData, BleScanMessage scanMsg) {
        byte[] filterIdentifier = new byte[V1_XIAOAI_ADV_FILTER_FIELD_LENGTH];
        if (advData.remaining() < filterIdentifier.length) {
            return false;
        }
        advData.get(filterIdentifier, 0, filterIdentifier.length);
        if (Arrays.equals(V1_XIAOAI_ADV_FILTER_IDENTIFY, filterIdentifier)) {
            byte[] advContent = new byte[advData.remaining()];
            advData.get(advContent, 0, advData.remaining());

            return parseVendorData(ByteBuffer.wrap(advContent), scanMsg);
        }
        return false;
    }

    /**
     * Reaching the end of the list, or stopping on a bad length, still returns true; only a wrong
     * length for content, address or paired records, or a bad unknown record, returns false.
     */
    private static boolean parseVendorData(ByteBuffer advContent, BleScanMessage scanMsg) {
        int length;
        byte type;
        byte[] content;

        if (null == advContent) {
            return false;
        }

        while (advContent.remaining() > 2) {
            int lenReserve = advContent.remaining();
            // The length must be below both the remaining bytes and 31: with 10 bytes left, a
            // length of 9 fits exactly, while 10 stops the loop.
            int remaining = lenReserve > 31 ? 31 : lenReserve;
            length = advContent.get();
            if (length == 0 || length >= remaining) {
                break;
            }

            type = advContent.get();
            // From here length counts only the payload after the type byte.
            length = (byte) (length - 1);
            switch (type) {
                case SCAN_TYPE_FLAG_CONTENT:
                    // A seven-byte content record is read and dropped, only to move past it.
                    if (length == 7) {
                        content = new byte[length];
                        advContent.get(content, 0, content.length);

                    } else {
                        XLog.w(TAG, "Invalid " + "SCAN_TYPE_FLAG_CONTENT length.");
                        return false;
                    }
                    break;
                case SCAN_TYPE_FLAG_VID_AND_PID:
                    // A wrong VID/PID length only logs and does not fail the parse, unlike the
                    // other known types.
                    if (length == 4) {
                        byte vendorLsb = advContent.get();
                        byte vendorMsb = advContent.get();

                        scanMsg.setVendorID(CHexConver.bytesToInt(vendorLsb, vendorMsb));

                        byte productLsb = advContent.get();
                        byte productMsb = advContent.get();

                        scanMsg.setProductID(CHexConver.bytesToInt(productLsb, productMsb));

                    } else {
                        XLog.w(TAG, "Invalid " + "SCAN_TYPE_FLAG_VID_AND_PID length.");
                    }
                    break;
                case SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS:
                    if (length == HOST_VIRTUAL_ADDRESS_LENGTH) {
                        content = new byte[length];
                        advContent.get(content, 0, content.length);
                        scanMsg.setPhoneVirtualAddress(content);
                    } else {
                        XLog.w(TAG, "Invalid " + "SCAN_TYPE_FLAG_PHONE_VIRTUAL_ADDRESS length.");
                        return false;
                    }
                    break;
                case SCAN_TYPE_FLAG_PAIRED:
                    if (length == 1) {
                        byte pairedDevice = advContent.get();
                        // The raw byte is stored as the paired flag, with no masking.
                        scanMsg.setPairedFlag(pairedDevice);
                    } else {
                        XLog.w(TAG, "Invalid " + "SCAN_TYPE_FLAG_PAIRED length.");
                        return false;
                    }
                    break;
                default:
                    // An unknown type with an empty payload fails the whole parse rather than
                    // being skipped.
                    if (length > 0) {

                        int startPosition = advContent.position();
                        int endPosition = startPosition+length;
                        XLog.w(TAG,"old position : " + startPosition +" ,length : " + length + " ,buffer limit : " + advContent.limit());
                        // A skip past the limit is refused with false rather than moving the
                        // position beyond the data.
                        if(endPosition <= advContent.limit()) {
                            advContent.position(endPosition);
                        } else {
                            XLog.w(TAG, "Invalid length, type " + Integer.toHexString(type));
                            return false;

                        }
                    }
                    else {
                        XLog.w(TAG, "Invalid adv format type " + Integer.toHexString(type));
                        return false;
                    }
                    break;
            }
        }
        return true;
    }
}
