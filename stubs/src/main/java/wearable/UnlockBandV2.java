package wearable;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a wearable of the newer unlock service (0xFDAB); the device itself is not part of
 * this app. It offers the version (0x0001), author (0x0002), auth (0x0003) and key (0x0004)
 * characteristics. A 16-byte random written to auth is answered, a moment later as a device
 * would, by a notification of auth carrying the AES encryption, under the band's key, of the
 * random taken in reversed byte order, the result reversed again. The notification goes to the
 * link that the caller hands in (the GATT callback of the connection).
 */
public class UnlockBandV2 {
    public static final UUID SERVICE = uuid("fdab");
    public static final UUID VERSION = uuid("0001");
    public static final UUID AUTHOR = uuid("0002");
    public static final UUID AUTH = uuid("0003");
    public static final UUID KEY = uuid("0004");
    private static final UUID CLIENT_CONFIG = uuid("2902");

    private final byte[] key;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic auth;
    private volatile Consumer<BluetoothGattCharacteristic> link;
    private volatile int randoms;

    public UnlockBandV2(byte[] key) {
        this.key = key.clone();
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(VERSION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        version.setValue(new byte[] {1});
        auth = new BluetoothGattCharacteristic(AUTH, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            // As in the platform class, super.setValue only stores the value. This override turns
            // that local call into a write reaching the band, and only a 16-byte value is
            // answered, and only once a link is set.
            @Override
            public boolean setValue(byte[] value) {
                boolean set = super.setValue(value);
                if (value != null && value.length == 16 && link != null) {
                    answer(value.clone());
                }
                return set;
            }
        };
        BluetoothGattCharacteristic author = new BluetoothGattCharacteristic(AUTHOR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic keyChar = new BluetoothGattCharacteristic(KEY,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The descriptors are only offered, never checked. A real peripheral notifies only after
        // the client enables notifications in this Client Characteristic Configuration descriptor,
        // but this stub answers whenever a link is set.
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[] {auth, author}) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(version);
        service.addCharacteristic(author);
        service.addCharacteristic(auth);
        service.addCharacteristic(keyChar);
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    public BluetoothGattService getService() {
        return service;
    }

    public BluetoothGattCharacteristic getAuth() {
        return auth;
    }

    /** Where the band's notifications go: the connection's GATT callback. */
    public void setLink(Consumer<BluetoothGattCharacteristic> link) {
        this.link = link;
    }

    public int getRandoms() {
        return randoms;
    }

    private void answer(byte[] random) {
        randoms++;
        byte[] reversedKey = new byte[16];
        byte[] reversedRandom = new byte[16];
        for (int i = 0; i < 16; i++) {
            reversedKey[i] = key[15 - i];
            reversedRandom[i] = random[15 - i];
        }
        byte[] response = new byte[16];
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(reversedKey, "AES"));
            byte[] encrypted = cipher.doFinal(reversedRandom);
            for (int i = 0; i < 16; i++) {
                response[i] = encrypted[15 - i];
            }
        } catch (Exception e) {
            response = new byte[16];
        }
        byte[] notified = response;
        Thread reply = new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            // The notified value travels in a copy of auth, so the band does not read it as a new
            // random.
            BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(AUTH, auth.getProperties(), auth.getPermissions());
            new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(copy);
            copy.setValue(notified);
            // The notification goes to the handed-in consumer from a plain thread after 50 ms. A
            // real connection delivers it through the GATT callback's characteristic-changed
            // method instead.
            link.accept(copy);
        }, "band-reply");
        reply.start();
    }
}
