/*
 * Static helpers that exchange fixed 20-byte packets with the peripheral: a 4-byte app id followed
 * by 16 data bytes, written to a characteristic of GenericUuids.serviceUuid. readEncrypted writes
 * to pairUuid and then reads the reply from bindUuid. writeKey writes to deviceInfoUuid.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.GattPeripheral;

import java.util.Arrays;

public class UnlockProfileHelper {
    public static byte[] readEncrypted(GattPeripheral gattPeripheral, int appId, byte[] data) {
        byte[] packet = buildFixedPacket(appId, data);
        if (!gattPeripheral.writeCharacteristicByUuid(GenericUuids.serviceUuid, GenericUuids.pairUuid, packet)) {
            return null;
        }
        byte[] response = gattPeripheral.readCharacteristicByUuid(GenericUuids.serviceUuid, GenericUuids.bindUuid);
        // A missing reply, or one of exactly 4 bytes, is treated as an error.
        if (response == null || response.length == 4) {
            Log.w("UnlockProfileHelper", "read encrypt error");
            return null;
        }
        int responseAppId = BleUtils.readIntLE(response, 0);
        Log.d("UnlockProfileHelper", "read encrypt: " + BleUtils.bytesToString(response));
        // Replies shorter than 20 bytes are returned whole without the app id check. Longer
        // replies must start with the same app id, which is stripped: a 20-byte reply yields 16
        // bytes.
        if (response.length < 20) {
            return response;
        }
        if (responseAppId == appId) return Arrays.copyOfRange(response, 4, response.length);
        Log.w("UnlockProfileHelper", "read encrypt appId not macthed");
        return null;
    }

    private static byte[] buildFixedPacket(int appId, byte[] data) {
        byte[] appIdBytes = BleUtils.intToBytes(appId);
        byte[] packet = new byte[20];
        System.arraycopy(appIdBytes, 0, packet, 0, 4);
        // Data past 16 bytes is dropped and shorter data is zero padded: 10 bytes of data fill
        // packet bytes 4 to 13 and leave 14 to 19 zero.
        int length = data.length;
        for (int index = 0; index < 16; index++) {
            if (index < length) {
                packet[index + 4] = data[index];
            } else {
                packet[index + 4] = 0;
            }
        }
        Log.d("UnlockProfileHelper", "fixed data length: " + packet.length);
        return packet;
    }

    public static boolean writeKey(GattPeripheral gattPeripheral, int appId, byte[] key) {
        // An app id of 0 is rejected along with null arguments.
        if (gattPeripheral == null || appId == 0 || key == null) {
            Log.e("UnlockProfileHelper", "setKey paramters error");
            return false;
        }
        return gattPeripheral.writeCharacteristicByUuid(GenericUuids.serviceUuid, GenericUuids.deviceInfoUuid, buildFixedPacket(appId, key));
    }
}
