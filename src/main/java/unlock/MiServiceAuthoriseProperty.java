/*
 * Runs a challenge exchange with the peripheral and returns a fresh 12-byte token when it
 * succeeds. getValue writes a start marker, listens for token notifications, sends an encrypted
 * random token, blocks on the ResponseWaiter for the device's reply, decodes that reply with two
 * BLECipher layers and compares it with the original, then writes a confirmation.
 * AuthoriseCallback feeds notifications into the one waiter that every call on the instance
 * shares.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.BleUtils;
import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.GattUuids;
import com.android.bluetooth.ble.NotificationListener;
import com.android.bluetooth.ble.app.ScannedDeviceCache;
import com.xiaomi.smarthome.bluetooth.BLECipher;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import miui.bluetooth.ble.MiServiceData;

public class MiServiceAuthoriseProperty extends BleProperty {
    private static final UUID serviceUuid = MiServiceUuids.serviceUuid;
    private static final UUID tokenUuid = GattUuids.uuidFromShort("0001");
    private static final UUID confirmUuid = GattUuids.uuidFromShort("0010");
    /**
     * Fixed 4-byte little-endian values: startData opens the exchange on the confirm
     * characteristic, and confirmData is mixed into the final confirmation.
     */
    private static final byte[] startData = BleUtils.intToBytesLE(-561657200);
    private static final byte[] confirmData = BleUtils.intToBytesLE(-95114350);
    private final ResponseWaiter waiter;
    private NotificationListener notifyCallback = new AuthoriseCallback(this);

    public MiServiceAuthoriseProperty(GattPeripheral peripheral) {
        super(peripheral);
        this.propertyId = 1026;
        this.waiter = new ResponseWaiter();
    }

    static ResponseWaiter getWaiter(MiServiceAuthoriseProperty instance) {
        return instance.waiter;
    }

    // The token notification is unregistered on every exit path.
    @Override
    public byte[] getValue() {
        // The product id from the scan cache feeds key derivation, so a device absent from the
        // cache fails at once.
        MiServiceData data = ScannedDeviceCache.getServiceData(peripheral.getAddress());
        if (data == null) {
            Log.w("MiServiceAuthoriseProperty", "mi service data is null");
            peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
            return null;
        }
        int productId = data.getProductID();
        if (!peripheral.writeCharacteristicByUuid(serviceUuid, confirmUuid, startData)) {
            Log.w("MiServiceAuthoriseProperty", "write start data failed");
            peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
            return null;
        }

        // Must be in place before the token write, because the device's reply arrives as a
        // notification.
        if (!peripheral.registerNotificationByUuid(serviceUuid, tokenUuid, notifyCallback)) {
            Log.w("MiServiceAuthoriseProperty", "register notification failed");
            peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
            return null;
        }

        // Random 12-byte challenge; it is sent encrypted and is also the success return value.
        byte[] token = new byte[12];
        new SecureRandom().nextBytes(token);

        byte[] encryptKey = BLECipher.e(peripheral.getAddress(), productId);
        byte[] encryptedToken = BLECipher.a(encryptKey, token);

        // Reset before writing so a stale value is cleared and the next onData is accepted.
        waiter.reset();
        if (peripheral.writeCharacteristicByUuid(serviceUuid, tokenUuid, encryptedToken)) {
            // Blocks for up to 30 s; on timeout the data stays null and the method fails.
            waiter.awaitData(30000);
            if (waiter.getData() == null) {
                Log.w("MiServiceAuthoriseProperty", "get t2 failed");
                peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
                return null;
            }

            byte[] t2rand = BLECipher.f(peripheral.getAddress(), productId);
            // The reply is decoded with the derived key, then with the second derived value, and
            // must reproduce the original token byte for byte.
            byte[] t3 = BLECipher.a(t2rand, BLECipher.a(encryptKey, waiter.getData()));
            if (!Arrays.equals(token, t3)) {
                Log.w("MiServiceAuthoriseProperty", "token not match");
                peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
                return null;
            }

            // The confirmation is the token combined with confirmData; the token is returned only
            // after this write succeeds.
            byte[] confirmToken = BLECipher.a(token, confirmData);
            if (peripheral.writeCharacteristicByUuid(serviceUuid, tokenUuid, confirmToken)) {
                peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
                return token;
            } else {
                Log.w("MiServiceAuthoriseProperty", "write confirm data failed");
                peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
                return null;
            }
        } else {
            Log.w("MiServiceAuthoriseProperty", "write t1 failed");
            peripheral.unregisterNotificationByUuid(serviceUuid, tokenUuid, notifyCallback);
            return null;
        }
    }
}
