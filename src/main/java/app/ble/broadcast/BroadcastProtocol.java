/*
 * Builds and parses the byte packets of a BLE broadcast exchange. The two builders emit a fixed
 * six-byte header followed by tag-length-value entries, the same shape that parseTlvs walks back
 * into ParsedField objects. parseProtocol reads a separate framed header carrying a key sample. It
 * finds the stored key whose MD5 slice matches that sample, then decrypts with RSA or white-box
 * AES depending on which key list matched. All methods are static and keep no state; they share
 * only the list and array converters and bytesToHex.
 */
package app.ble.broadcast;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.BluetoothUtil;
import com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BroadcastProtocol {
    private static final String TAG = "e0.n";

    public static String getTag() {
        return TAG;
    }

    /**
     * Only type 1 yields data; any other type leaves the list empty, and toByteArray turns that
     * into null. The marketing name is cut to 15 characters, which UTF-8 encodes to at most 45
     * bytes, so one length byte holds it. Example: name "Phone" gives 6 header bytes, the entry
     * 1,0,5, five name bytes and the 4-byte trailer, 18 bytes in all.
     */
    public static byte[] buildModelNamePacket(int type) {
        try {
            List<Byte> send = new ArrayList<>();
            List<Byte> temp = new ArrayList<>();
            if (type > 0) {
                switch (type) {
                    case 1:
                        String model = SystemProperties.get("ro.product.marketname");
                        byte[] names = null;
                        if (!TextUtils.isEmpty(model)) {
                            if (model.length() > 15) {
                                model = model.substring(0, 15);
                            }
                            names = model.getBytes(StandardCharsets.UTF_8);
                        }
                        temp.clear();
                        temp.addAll(new ArrayList(Arrays.asList((byte) -1, (byte) -2, (byte) 17, (byte) 16, (byte) 0, (byte) 0)));
                        send.addAll(temp);
                        // With no marketing name the name entry is skipped, and the packet is just
                        // the header plus the trailer, 10 bytes.
                        if (names != null && names.length != 0) {
                            temp.clear();
                            temp.addAll(new ArrayList(Arrays.asList((byte) 1, (byte) 0, (byte) names.length)));
                            send.addAll(temp);
                            temp.clear();
                            temp.addAll(new ArrayList(Arrays.asList(toByteList(names))));
                            send.addAll(temp);
                        }
                        temp.clear();
                        temp.addAll(new ArrayList(Arrays.asList((byte) 2, (byte) 0, (byte) 1, (byte) 1)));
                        send.addAll(temp);
                        Log.d(TAG, "send broadcast " + toByteArray(send));
                        break;
                }
            }
            byte[] data = toByteArray(send);
            return data;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Same layout as buildModelNamePacket, but only for type 2, using the caller's name
     * untruncated, entry tag bytes 3,0 and a trailer ending in 3 instead of 1; a null or empty
     * name drops the name entry.
     */
    public static byte[] buildCustomNamePacket(int type, String model) {
        try {
            List<Byte> send = new ArrayList<>();
            List<Byte> temp = new ArrayList<>();
            if (type > 0) {
                switch (type) {
                    case 2:
                        byte[] names = null;
                        if (!TextUtils.isEmpty(model)) {
                            names = model.getBytes(StandardCharsets.UTF_8);
                        }
                        temp.clear();
                        temp.addAll(new ArrayList(Arrays.asList((byte) -1, (byte) -2, (byte) 17, (byte) 16, (byte) 0, (byte) 0)));
                        send.addAll(temp);
                        if (names != null && names.length != 0) {
                            temp.clear();
                            temp.addAll(new ArrayList(Arrays.asList((byte) 3, (byte) 0, (byte) names.length)));
                            send.addAll(temp);
                            temp.clear();
                            temp.addAll(new ArrayList(Arrays.asList(toByteList(names))));
                            send.addAll(temp);
                        }
                        temp.clear();
                        temp.addAll(new ArrayList(Arrays.asList((byte) 2, (byte) 0, (byte) 1, (byte) 3)));
                        send.addAll(temp);
                        Log.d(TAG, "send broadcast " + toByteArray(send));
                        break;
                }
            }
            byte[] data = toByteArray(send);
            return data;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Renders each byte as two lowercase hex digits; Formatter treats a negative Byte as unsigned,
     * so {0x0a, -1} becomes "0aff".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", Byte.valueOf(b)));
        }
        return sb.toString();
    }

    /**
     * Returns null when the service is missing, when the data is six bytes or fewer, or when bytes
     * 2 to 5 differ from the expected header; bytes 0 and 1 are not checked. A valid header with
     * no readable entries yields an empty list.
     */
    public static LinkedList parseTlvs(MiuiBleAdvertiseService service, byte[] data) {
        if (service == null) {
            Log.d(TAG, "parseEncdata: service is null.");
            return null;
        } else if (data != null && data.length > 5 && data[2] == 17 && data[3] == 16 && data[4] == 0 && data[5] == 0) {
            LinkedList<ParsedField> encrypted = new LinkedList<>();
            // entries after the 6-byte header: 2-byte tag, 1-byte length, value
            int index = 6;
            // The two loops differ. This one builds the tag from unsigned bytes and stops at a
            // zero tag or when fewer than four bytes remain. On a bad length it ends by moving the
            // index past the data.
            if (MiuiBleAdvertiseService.bleSensorEnable == 1) {
                while (index < data.length) {
                    if (data.length - index < 4 || (data[index] == 0 && data[index + 1] == 0)) {
                        break;
                    }
                    // The tag is little-endian. Example: from index 6, bytes 01 00 02 aa bb give
                    // tag 1, length 2 and value aabb, and the index moves to 11.
                    int tag = (data[index] & 0xff) | ((data[index + 1] & 0xff) << 8);
                    // The length byte is signed, so values from 0x80 up read as negative and fail
                    // the range check below, as does any length that would run past the array.
                    int length = data[index + 2];
                    if (length >= 0 && length <= data.length - index - 3) {
                        byte[] encryptedValue = new byte[length];
                        System.arraycopy(data, index + 3, encryptedValue, 0, length);
                        encrypted.add(new ParsedField(tag, length, encryptedValue));
                        String s = "tag " + tag + " length " + length + " dd" + new BigInteger(1, encryptedValue).toString(16);
                        Log.d(TAG, s);
                        index += 3;
                        index += length;
                    } else {
                        String s2 = "l " + length;
                        Log.d(TAG, s2);
                        index = data.length;
                    }
                }
            } else {
                // Here three remaining bytes are enough, a zero tag is read as an ordinary entry,
                // and the tag bytes are combined as signed values.
                while (index < data.length) {
                    if (data.length - index < 3) {
                        break;
                    }
                    int tag2 = data[index] | (data[index + 1] << 8);
                    byte length2 = data[index + 2];
                    // A negative or overlong length ends the walk; entries already read are still
                    // returned.
                    if (length2 < 0 || length2 > data.length - index - 3) {
                        Log.d(TAG, "l " + ((int) length2));
                        break;
                    }
                    byte[] encryptedValue2 = new byte[length2];
                    System.arraycopy(data, index + 3, encryptedValue2, 0, length2);
                    encrypted.add(new ParsedField(tag2, length2, encryptedValue2));
                    String s3 = "tag " + tag2 + " length " + ((int) length2) + " dd" + new BigInteger(1, encryptedValue2).toString(16);
                    Log.d(TAG, s3);
                    index += 3;
                    index += length2;
                }
            }
            return encrypted;
        } else {
            return null;
        }
    }

    /**
     * Needs more than 34 bytes. Bytes 0 to 3 hold type, version, subtype and the offset of the
     * encrypted block. Bytes 4-5, 6-7, 13-14 and 15-16 are big-endian 16-bit fields, and bytes 8
     * to 12 are the key sample. Returns the state whenever a stored key's digest matches the
     * sample, even if decryption yielded nothing.
     */
    public static DeviceState parseProtocol(byte[] payloadAll, Context context) {
        byte[] decrypted;
        DeviceState d = new DeviceState();
        if (payloadAll == null || payloadAll.length <= 34) {
            return null;
        }
        String str = TAG;
        Log.d(str, " rec data = " + new BigInteger(1, payloadAll).toString(16));
        d.mType = payloadAll[0];
        d.mVersion = payloadAll[1];
        d.mSubType = payloadAll[2];
        d.dataLength = payloadAll[3];
        // The high byte is not masked, so it is sign-extended: a high byte of 0x80 or more makes
        // the field negative, which the checks below reject for randomOffset and encLength.
        d.seq = (payloadAll[4] << 8) | (payloadAll[5] & 0xff);
        d.extra = (payloadAll[6] << 8) | (payloadAll[7] & 0xff);
        d.keySample = new byte[]{payloadAll[8], payloadAll[9], payloadAll[10], payloadAll[11], payloadAll[12]};
        d.randomOffset = (payloadAll[13] << 8) | (payloadAll[14] & 0xff);
        d.encLength = (payloadAll[15] << 8) | (payloadAll[16] & 0xff);
        // dataLength is where the encrypted block starts, so start plus length must stay inside
        // the payload. Example: dataLength 17 and encLength 18 in a 35-byte payload copy bytes 17
        // to 34.
        if (d.encLength < 0 || d.dataLength < 0 || d.dataLength + d.encLength > payloadAll.length) {
            Log.d(str, "error " + d.dataLength + " " + d.encLength + " " + payloadAll.length);
            return null;
        }
        // the key sample is a 5-byte slice of a 16-byte MD5 digest
        if (d.randomOffset < 0 || d.randomOffset + d.keySample.length > 16) {
            Log.d(str, "error offset " + d.randomOffset);
            return null;
        }
        d.encrypted = new byte[d.encLength];
        String s = "version " + d.mVersion + " d.mType " + ((int) d.mType) + " d.mSubType " + ((int) d.mSubType) + " d.mHeadLength " + ((int) d.dataLength) + " d.mKeyPosition " + d.randomOffset + " d.key ****  d.mEncLength " + d.encLength + " 15 " + ((int) payloadAll[15]) + " 16 " + ((int) payloadAll[16]) + " d.mEncData " + new BigInteger(1, d.encrypted).toString(16);
        Log.d(str, s);
        byte[] encryptData = d.encrypted;
        int i = d.encLength;
        System.arraycopy(payloadAll, d.dataLength, encryptData, 0, i);
        // A payload longer than dataLength plus encLength is only logged; the trailing bytes are
        // ignored and parsing continues.
        if (d.dataLength + d.encLength != payloadAll.length) {
            Log.d(str, "error " + d.dataLength + " " + d.encLength + " " + payloadAll.length);
        }
        String str2 = "";
        // Specific keys are tried first and decrypt with RSA; common keys are tried only when no
        // specific key matched, and they decrypt with white-box AES.
        List<String> commonKeys = CommonKeyStore.getCommonKeys(context, "other_common");
        List<String> commonKeys2 = CommonKeyStore.getCommonKeys(context, "other_specific");
        String keyRemote = bytesToHex(d.keySample);
        // the key is identified by a 5-byte slice of its MD5 at the advertised offset
        if (commonKeys2 != null && commonKeys2.size() > 0) {
            for (String item : commonKeys2) {
                Log.d(str, "parseProtocl, commonKey = ****");
                if (!TextUtils.isEmpty(item)) {
                    String kk = bytesToHex(RsaUtils.md5Bytes(item));
                    // Each byte is two hex characters, so the window starts at randomOffset*2 and
                    // spans 10 characters. The largest allowed offset, 11, takes characters 22 to
                    // 31 of a 32-digit digest.
                    String sub = kk.substring(d.randomOffset * 2, (d.randomOffset * 2) + 10);
                    String s2 = "specific md5 " + kk + " kk " + keyRemote + " target " + sub;
                    Log.d(str, s2);
                    if (keyRemote.equalsIgnoreCase(sub)) {
                        d.encData = RsaUtils.decryptByPrivateKey(d.encrypted, item);
                        str2 = item;
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(str2) && commonKeys != null && commonKeys.size() > 0) {
            Log.d(TAG, "broadcastinfo");
            for (String item2 : commonKeys) {
                Log.d(str, "parseProtocl, commonKey = ****");
                if (!TextUtils.isEmpty(item2)) {
                    String sub2 = RsaUtils.md5Hex(item2);
                    String cursorKeyHex = sub2.substring(d.randomOffset * 2, (d.randomOffset * 2) + 10);
                    String s3 = "broadcast md5 " + sub2 + " kk " + keyRemote + " target " + cursorKeyHex;
                    Log.d(str, s3);
                    if (keyRemote.equalsIgnoreCase(cursorKeyHex)) {
                        try {
                            // The AES key is the first 16 bytes of the hex-decoded common key
                            // string. A decryption exception is only printed, but the key still
                            // counts as matched, so the state is returned with encData left as it
                            // was.
                            decrypted = BluetoothUtil.copyBytes(CommonKeyStore.hexToBytes(item2), 0, 16);
                            d.encData = WhiteBoxAes.decryptAes(decrypted, d.encrypted);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        str2 = item2;
                        break;
                    }
                }
            }
        }
        decrypted = d.encData;
        if (decrypted != null && decrypted.length > 0) {
            String s4 = "all " + new BigInteger(1, d.encData).toString(16);
            Log.d(TAG, s4);
        } else {
            Log.d(TAG, "context data get failed");
        }
        // Success rests only on a key match, held in str2, not on encData being non-empty; the log
        // above is the only trace of a failed decryption.
        if (!TextUtils.isEmpty(str2)) {
            return d;
        }
        return null;
    }

    /**
     * Null or empty lists give null, not an empty array; the builders rely on this so that an
     * unsupported type returns null.
     */
    public static byte[] toByteArray(List<Byte> bytes) {
        if (bytes == null || bytes.size() <= 0) {
            return null;
        }
        byte[] res = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            res[i] = bytes.get(i).byteValue();
        }
        return res;
    }

    /**
     * Boxes each byte so the array can be added to a List<Byte>; a null argument throws
     * NullPointerException.
     */
    public static Byte[] toByteList(byte[] bytes) {
        Byte[] newBytes = new Byte[bytes.length];
        int i = 0;
        for (byte b : bytes) {
            newBytes[i] = Byte.valueOf(b);
            i++;
        }
        return newBytes;
    }
}
