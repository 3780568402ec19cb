package wearable;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a wearable (band or key) that unlocks the phone; the device itself is not part of
 * this app. It offers the generic unlock service (0xFEE1) over GATT. Writing 16 bytes to the
 * unbind characteristic (0xFEDD) gives the band that key; a 20-byte challenge written there is
 * answered in the reset characteristic (0xFEDE) with the AES encryption, under the band's key, of
 * the challenge's first 16 bytes, both taken in reversed byte order and the result reversed again.
 */
public class UnlockBand {
    public static final UUID SERVICE = uuid("fee1");
    public static final UUID UNBIND = uuid("fedd");
    public static final UUID RESET = uuid("fede");

    private volatile byte[] key;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic reset;
    private volatile int challenges;

    public UnlockBand(byte[] key) {
        this.key = key.clone();
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        reset = new BluetoothGattCharacteristic(RESET, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic unbind = new BluetoothGattCharacteristic(UNBIND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            // The platform's setValue only stores the value locally. Overriding it here makes a
            // local setValue act as a write reaching the band, which answers at once on the
            // caller's thread.
            @Override
            public boolean setValue(byte[] value) {
                boolean set = super.setValue(value);
                answer(value);
                return set;
            }
        };
        service.addCharacteristic(unbind);
        service.addCharacteristic(reset);
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    public BluetoothGattService getService() {
        return service;
    }

    public int getChallenges() {
        return challenges;
    }

    public byte[] getKey() {
        return key.clone();
    }

    private void answer(byte[] challenge) {
        if (challenge == null || challenge.length < 16) {
            return;
        }
        if (challenge.length == 16) {
            key = challenge.clone();
            return;
        }
        challenges++;
        byte[] reversedKey = new byte[16];
        byte[] reversedChallenge = new byte[16];
        for (int i = 0; i < 16; i++) {
            reversedKey[i] = key[15 - i];
            reversedChallenge[i] = challenge[15 - i];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(reversedKey, "AES"));
            byte[] encrypted = cipher.doFinal(reversedChallenge);
            byte[] response = new byte[16];
            for (int i = 0; i < 16; i++) {
                response[i] = encrypted[15 - i];
            }
            reset.setValue(response);
        } catch (Exception e) {
            reset.setValue(new byte[0]);
        }
    }
}
