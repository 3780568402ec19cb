/*
 * Reassembles a payload sent in chunks from two sub-devices, left (1) and right (2), and returns
 * the left bytes followed by the right bytes once both sides report the end of transmission. Each
 * call handles one packet, and every call except that final one returns null. All progress lives
 * in static fields shared by every caller: per-side chunk lists, per-side assembled arrays and
 * done flags. Chunks are joined in arrival order, not by sequence number. A sequence number of 0
 * clears everything, and an abort command discards partial data.
 */
package app.bigdata;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class BigDataParser {
    /**
     * Payload chunks for sub-device 1 in arrival order, cleared by reset.
     */
    private static LinkedList leftChunks = new LinkedList();
    private static LinkedList rightChunks = new LinkedList();
    /**
     * Concatenation of the left chunks so far; it is rebuilt after each chunk and at end of
     * transmission, and nulled after a merge, an abort or an sn 0 packet.
     */
    private static byte[] leftData;
    /**
     * Last merged result; it survives aborts and is cleared only by the next sn 0 packet.
     */
    private static byte[] mergedData;
    private static byte[] rightData;
    /**
     * Last command byte seen, stored even when the packet is later rejected, and read only for
     * logging.
     */
    private static int subCmd = 0;
    /**
     * Sequence number of the latest data packet; a value of 0 triggers a full reset.
     */
    private static int curSn = 0;
    /**
     * Set when sub-device 1 sends the end command; the merge needs both this flag and rightDone.
     */
    private static boolean leftDone = false;
    private static boolean rightDone = false;

    // Packet layout: byte 6 = sub-device (1 left, 2 right), byte 7 = sub-command,
    // byte 8 = termination reason, byte 9 = sequence number, bytes 10-11 = payload length.
    public static byte[] parse(byte[] packet) {
        String message;
        try {
            // A packet too short for the offsets read below throws an index error, which the catch
            // turns into null.
            if (packet == null || packet.length <= 0) {
                return null;
            }
            int cmd = packet[7] & 255;
            subCmd = cmd;
            // Command 1 only logs and clears nothing, so leftovers from an unfinished transfer
            // remain until an sn 0 packet or an abort.
            if (cmd == 1) {
                Log.d("BigDataUtil", "Start Request");
            } else {
                if (cmd != 2) {
                    if (cmd == 3) {
                        Log.d("BigDataUtil", "end of transmission ");
                        // Any sub-device value other than 1 or 2 marks neither side done.
                        byte b = packet[6];
                        if (b == 1) {
                            // Joins every left chunk in arrival order into one array.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            Iterator iterator = leftChunks.iterator();
                            while (iterator.hasNext()) {
                                byte[] chunk = (byte[]) iterator.next();
                                stream.write(chunk, 0, chunk.length);
                            }
                            leftData = stream.toByteArray();
                            Log.d("BigDataUtil", "left dataRes length: " + leftData.length);
                            leftDone = true;
                        } else if (b == 2) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            Iterator iterator = rightChunks.iterator();
                            while (iterator.hasNext()) {
                                byte[] chunk = (byte[]) iterator.next();
                                stream.write(chunk, 0, chunk.length);
                            }
                            rightData = stream.toByteArray();
                            Log.d("BigDataUtil", "right dataRes length: " + rightData.length);
                            rightDone = true;
                        }
                        boolean bothDone = rightDone && leftDone;
                        if (bothDone) {
                            // reset clears the flags and chunk lists but leaves leftData and
                            // rightData, which the merge below still reads.
                            reset();
                        }
                        // The merge runs only once both sides have ended and both assembled
                        // arrays exist.
                        byte[] left = leftData;
                        if (bothDone && left != null) {
                            byte[] right = rightData;
                            if (right != null) {
                                // Example: 3 left bytes and 2 right bytes give a 5-byte array,
                                // with left at indexes 0–2 and right at 3–4.
                                mergedData = new byte[left.length + right.length];
                                int leftIndex = 0;
                                int outIndex = 0;
                                while (true) {
                                    byte[] source = leftData;
                                    if (leftIndex >= source.length) {
                                        break;
                                    }
                                    mergedData[outIndex] = source[leftIndex];
                                    leftIndex++;
                                    outIndex++;
                                }
                                int rightIndex = 0;
                                while (true) {
                                    byte[] source = rightData;
                                    if (rightIndex >= source.length) {
                                        break;
                                    }
                                    mergedData[outIndex] = source[rightIndex];
                                    rightIndex++;
                                    outIndex++;
                                }
                                // The side arrays are dropped after copying, while mergedData
                                // keeps the result until the next sn 0 packet.
                                leftData = null;
                                rightData = null;
                                Log.d("BigDataUtil", "Total data lenght: " + mergedData.length);
                                return mergedData;
                            }
                            return null;
                        }
                    } else if (cmd == 5 || cmd == 4) {
                        Log.e("BigDataUtil", "Abnormal termination of transmission");
                        Log.e("BigDataUtil", "termination reason: " + (packet[8] & 255));
                        reset();
                        leftData = null;
                        rightData = null;
                    }
                    // Reached for an end command that did not complete both sides, after an abort,
                    // and for unknown commands, which change nothing but subCmd.
                    return null;
                }
                Log.d("BigDataUtil", "Transferring");
                // The sub-device byte is read unsigned here, and only 1 and 2 are stored.
                int subDevType = packet[6] & 255;
                int sn = packet[9] & 255;
                curSn = sn;
                Log.d("BigDataUtil", "curSn: " + curSn + " subDev_type: " + subDevType);
                // sn 0 begins a new transfer, so all chunks, flags and results, mergedData
                // included, are discarded before this packet's payload is added.
                if (curSn == 0) {
                    reset();
                    mergedData = null;
                    leftData = null;
                    rightData = null;
                    Log.d("BigDataUtil", "sn = 0, All data reset completed, start repackaging");
                }
                // The two length bytes are joined as hex text, byte 10 first, and parsed base 16;
                // with two hex digits per byte, 0x01 then 0x2C gives 300.
                String lengthHex = CHexConver.byteToHexString(packet[10]) + CHexConver.byteToHexString(packet[11]);
                Log.d("BigDataUtil", "parseBigData: str: " + lengthHex);
                int parseInt = Integer.parseInt(lengthHex, 16);
                // Copies the stated number of bytes from offset 12; if that length runs past the
                // packet end, copyOfRange pads the tail with zeros, and a length of 0 gives an
                // empty chunk.
                byte[] payload = Arrays.copyOfRange(packet, 12, parseInt + 12);
                String payloadHex = CHexConver.byte2HexStr(payload, payload.length);
                Log.d("BigDataUtil", "parseBigData: subCmd\uff1a" + subCmd + " |sn: " + curSn + " |length: " + parseInt + " |data: " + payloadHex);
                if (subDevType == 1) {
                    // The side array is rebuilt from every chunk on each packet, so its cost grows
                    // with the number of chunks received.
                    leftChunks.add(payload);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Iterator iterator = leftChunks.iterator();
                    while (iterator.hasNext()) {
                        byte[] chunk = (byte[]) iterator.next();
                        stream.write(chunk, 0, chunk.length);
                    }
                    leftData = stream.toByteArray();
                    message = "Transferring left dataRes: length: " + leftData.length + " data: " + CHexConver.bytesToStr(leftData);
                } else {
                    // Packets for any other sub-device are dropped, although an sn 0 reset above
                    // has already run.
                    if (subDevType != 2) {
                        return null;
                    }
                    rightChunks.add(payload);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Iterator iterator = rightChunks.iterator();
                    while (iterator.hasNext()) {
                        byte[] chunk = (byte[]) iterator.next();
                        stream.write(chunk, 0, chunk.length);
                    }
                    rightData = stream.toByteArray();
                    message = "Transferring right dataRes: length: " + rightData.length + " data: " + CHexConver.bytesToStr(rightData);
                }
                Log.d("BigDataUtil", message);
            }
            return null;
        } catch (Exception e) {
            Log.e("BigDataUtil", "parseBigData: " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears both done flags and both chunk lists but never touches the assembled arrays or
     * mergedData, so callers null those themselves where needed.
     */
    private static void reset() {
        leftDone = false;
        rightDone = false;
        LinkedList linkedList = leftChunks;
        if (linkedList != null) {
            linkedList.clear();
        }
        LinkedList linkedList2 = rightChunks;
        if (linkedList2 != null) {
            linkedList2.clear();
        }
    }
}
