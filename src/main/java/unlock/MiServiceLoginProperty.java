/*
 * Performs a login handshake and reports whether it succeeded. write takes a key as data, sends a
 * start marker, waits for a tick notification, derives an ack from the key and the decoded tick,
 * sends it, and checks the decoded second reply against a fixed expected value. LoginCallback
 * routes notifications into the single ResponseWaiter, which is reset before each wait.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.GattUuids;
import com.android.bluetooth.ble.NotificationListener;
import com.xiaomi.smarthome.bluetooth.BLECipher;

import java.util.Arrays;
import java.util.UUID;

public class MiServiceLoginProperty extends BleProperty {
    private static final UUID serviceUuid = MiServiceUuids.serviceUuid;
    private static final UUID tickUuid = GattUuids.uuidFromShort("0001");
    private static final UUID ackUuid = GattUuids.uuidFromShort("0010");
    /**
     * Fixed 4-byte little-endian values: startData opens the exchange, tickKey is applied to the
     * ack, and expectedResult is what the final reply must decode to.
     */
    private static final byte[] startData = BleUtils.intToBytesLE(-851198976);
    private static final byte[] tickKey = BleUtils.intToBytesLE(-1816155127);
    private static final byte[] expectedResult = BleUtils.intToBytesLE(916084937);
    private final ResponseWaiter waiter;
    private NotificationListener notifyCallback = new LoginCallback(this);

    public MiServiceLoginProperty(GattPeripheral peripheral) {
        super(peripheral);
        this.propertyId = 1025;
        this.waiter = new ResponseWaiter();
    }

    static ResponseWaiter getWaiter(MiServiceLoginProperty instance) {
        return instance.waiter;
    }

    private static byte[] xorBytes(byte[] a, byte[] b) {
        byte[] xored = Arrays.copyOf(a, a.length);
        // Only the first min(a.length, b.length, 4) bytes are XORed and the rest of a is copied
        // unchanged; for example, a 6-byte a with a 4-byte b gives 4 XORed bytes followed by a[4]
        // and a[5].
        for (int i = 0, length = Math.min(a.length, Math.min(b.length, 4)); i < length; ++i) {
            xored[i] = (byte)(a[i] ^ b[i]);
        }
        return xored;
    }

    // The tick notification is unregistered on every exit path.
    @Override
    public boolean write(byte[] data) {
        // Registered before the start write so the tick reply arrives through LoginCallback.
        if (!peripheral.registerNotificationByUuid(serviceUuid, tickUuid, notifyCallback)) {
            Log.w("MiServiceLoginProperty", "registerNotification failed");
            peripheral.unregisterNotificationByUuid(serviceUuid, tickUuid, notifyCallback);
            return false;
        }

        waiter.reset();
        if (peripheral.writeCharacteristicByUuid(serviceUuid, ackUuid, startData)) {
            // Each wait lasts up to 30 s; a timeout leaves the data null.
            waiter.awaitData(30000);
            if (waiter.getData() == null) {
                Log.w("MiServiceLoginProperty", "get tick failed");
                peripheral.unregisterNotificationByUuid(serviceUuid, tickUuid, notifyCallback);
                return false;
            }

            // The caller's data is the key passed to BLECipher.a for both replies; here the result
            // is the tick.
            byte[] tick = BLECipher.a(data, waiter.getData());
            Log.d("MiServiceLoginProperty", "tick received");

            byte[] ack = xorBytes(data, tick);
            byte[] ackTick = BLECipher.a(ack, tickKey);
            // Cleared again so the first reply is not taken for the second.
            waiter.reset();
            if (peripheral.writeCharacteristicByUuid(serviceUuid, tickUuid, ackTick)) {
                waiter.awaitData(30000);
                if (waiter.getData() == null) {
                    Log.w("MiServiceLoginProperty", "get ack tick failed");
                    peripheral.unregisterNotificationByUuid(serviceUuid, tickUuid, notifyCallback);
                    return false;
                }
                byte[] finalTick = BLECipher.a(ack, waiter.getData());
                // Any difference in length or bytes from expectedResult yields false.
                boolean result = Arrays.equals(finalTick, expectedResult);

                Log.d("MiServiceLoginProperty", "login: " + result);
                peripheral.unregisterNotificationByUuid(serviceUuid, tickUuid, notifyCallback);
                return result;
            } else {
                Log.w("MiServiceLoginProperty", "write ack tick failed");
                peripheral.unregisterNotificationByUuid(serviceUuid, tickUuid, notifyCallback);
                return false;
            }
        } else {
            Log.w("MiServiceLoginProperty", "write start data failed");
            peripheral.unregisterNotificationByUuid(serviceUuid, tickUuid, notifyCallback);
            return false;
        }
    }
}
