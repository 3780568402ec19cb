package unlock;

import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.GattPeripheral;

import java.util.Arrays;

public class UnlockProfileHelper {
    public static byte[] readEncrypted(GattPeripheral gattPeripheral, int i, byte[] bArr) {
        byte[] intToBytes = buildFixedPacket(i, bArr);
        if (!gattPeripheral.writeCharacteristicByUuid(GenericUuids.serviceUuid, GenericUuids.pairUuid, intToBytes)) {
            return null;
        }
        byte[] readCharacteristicByUuid = gattPeripheral.readCharacteristicByUuid(GenericUuids.serviceUuid, GenericUuids.bindUuid);
        if (readCharacteristicByUuid == null || readCharacteristicByUuid.length == 4) {
            Log.w("UnlockProfileHelper", "read encrypt error");
            return null;
        }
        int readIntLE = BleUtils.readIntLE(readCharacteristicByUuid, 0);
        Log.d("UnlockProfileHelper", "read encrypt: " + BleUtils.bytesToString(readCharacteristicByUuid));
        if (readCharacteristicByUuid.length < 20) {
            return readCharacteristicByUuid;
        }
        if (readIntLE == i) return Arrays.copyOfRange(readCharacteristicByUuid, 4, readCharacteristicByUuid.length);
        Log.w("UnlockProfileHelper", "read encrypt appId not macthed");
        return null;
    }

    private static byte[] buildFixedPacket(int i, byte[] bArr) {
        byte[] intToBytes = BleUtils.intToBytes(i);
        byte[] bArr2 = new byte[20];
        System.arraycopy(intToBytes, 0, bArr2, 0, 4);
        int length = bArr.length;
        for (int i2 = 0; i2 < 16; i2++) {
            if (i2 < length) {
                bArr2[i2 + 4] = bArr[i2];
            } else {
                bArr2[i2 + 4] = 0;
            }
        }
        Log.d("UnlockProfileHelper", "fixed data length: " + bArr2.length);
        return bArr2;
    }

    public static boolean writeKey(GattPeripheral gattPeripheral, int i, byte[] bArr) {
        if (gattPeripheral == null || i == 0 || bArr == null) {
            Log.e("UnlockProfileHelper", "setKey paramters error");
            return false;
        }
        return gattPeripheral.writeCharacteristicByUuid(GenericUuids.serviceUuid, GenericUuids.deviceInfoUuid, buildFixedPacket(i, bArr));
    }
}
