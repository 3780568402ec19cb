/*
 * Drives the unlock properties of a GattPeripheral against simulated bands that connect through
 * Robolectric's GATT shadows. The connect and listen helpers, and newUuidBand for the newer
 * service, wire a band's service and RSSI into the shadow GATT before the connection comes up.
 * They also collect the state byte of every property notification. The tests then wait until the
 * property authenticates, or until the band has seen enough challenges, and check the reported
 * states. Tests written from the start cover a key written by the settings app, RSSI polling, the
 * state machine's thread ending when the last client leaves, and fan-out of characteristic
 * notifications.
 */
package unlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.android.bluetooth.ble.app.CloudControlTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Base64;

import com.android.bluetooth.ble.GattPeripheral;
import com.android.bluetooth.ble.NotificationListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.bluetooth.ble.IBluetoothMiBleCallback;
import miui.bluetooth.ble.IBluetoothMiBlePropertyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import wearable.UnlockBand;
import wearable.UnlockBandV2;

/**
 * A band registered for unlock is authenticated over GATT; with the screen
 * on, the unlock property reports "unlock" (2) while the band is near and "locked" (1) once it is
 * far; a band answering with the wrong key, or with a plain XOR, never unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockPropertyTest {
    /**
     * Used as the peripheral address and, in one test, as the address stored in the unlock
     * setting.
     */
    private static final String BAND = "88:0F:10:AA:BB:01";
    /**
     * Sixteen ASCII characters, so getBytes yields exactly 16 bytes, the size the bands' key and
     * challenge handling works with.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    /**
     * The order matters: the band's service and RSSI must be on the shadow GATT before the
     * connection change and discoverServices2, or discovery would find nothing and the first RSSI
     * read would not be the given value.
     */
    private static ShadowBluetoothGatt connect(GattPeripheral peripheral, UnlockBand band, int rssi) throws Exception {
        assertTrue(peripheral.connect(false));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(peripheral.getAddress());
        // connect has just opened the first and only GATT for this device, so index 0 is the one
        // the peripheral uses.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(band.getService());
        shadowGatt.setRssi(rssi);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        peripheral.discoverServices2();
        // Returns only after discovery has moved the peripheral to READY, so callers can read the
        // band's characteristics.
        waitFor(() -> peripheral.getState() == GattPeripheral.STATE.READY);
        return shadowGatt;
    }

    /**
     * Keeps only value[0], the state byte. The copy-on-write list lets notifications arrive on
     * other threads while waitFor and the asserts read it.
     */
    private static List<Byte> listen(BleProperty property) {
        List<Byte> states = new CopyOnWriteArrayList<>();
        property.addCallback(new ParcelUuid(UUID.randomUUID()), new IBluetoothMiBlePropertyCallback.Stub() {
            @Override
            public void notifyProperty(ParcelUuid clientId, int propertyId, byte[] value) {
                states.add(value[0]);
            }
        });
        return states;
    }

    /**
     * The settings app gives the band a key, the reset task then authenticates
     * with it; the pay property's poll task reports the band's RSSI.
     */
    @Test
    public void keyWriteRunsResetTaskAndPollReportsRssi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        GattPeripheral peripheral = new GattPeripheral(app, BAND);
        // Property id 1 yields an UnlockProperty here, and the cast depends on that.
        UnlockProperty unlock = (UnlockProperty) peripheral.getOrCreateCallback(1);
        List<Byte> states = listen(unlock);
        // A band not yet given a key holds zeros; with no key set for it, it is not authenticated.
        UnlockBand band = new UnlockBand(new byte[16]);
        connect(peripheral, band, -50);
        // Waiting for the counter makes sure at least one attempt has run before checking that it
        // did not authenticate.
        waitFor(() -> UnlockProperty.getCounter(unlock).get() >= 1);
        assertFalse(UnlockProperty.isAuthenticated(unlock));

        // Mapping uid 1001 to the settings package and making it the calling uid is what lets
        // write accept the key and return true.
        shadowOf(app.getPackageManager()).setPackagesForUid(1001, "com.android.settings");
        ShadowBinder.setCallingUid(1001);
        assertTrue(unlock.write(KEY));
        waitFor(() -> UnlockProperty.isAuthenticated(unlock));
        // The band now holds the written key byte for byte, which shows the write reached the band
        // before authentication.
        assertArrayEquals(KEY, band.getKey());
        assertTrue(UnlockProperty.isAuthenticated(unlock));
        // Authentication alone is not enough: the screen-on broadcast is what leads to a report of
        // 2.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> states.contains((byte) 2));
        assertTrue(states.contains((byte) 2));

        List<byte[]> rssi = new CopyOnWriteArrayList<>();
        // Property id 4 reports the RSSI as a four-byte int, read back with ByteBuffer's default
        // big-endian order as the -50 set in connect.
        peripheral.getOrCreateCallback(4).addCallback(new ParcelUuid(UUID.randomUUID()),
                new IBluetoothMiBlePropertyCallback.Stub() {
                    @Override
                    public void notifyProperty(ParcelUuid clientId, int propertyId, byte[] value) {
                        rssi.add(value);
                    }
                });
        waitFor(() -> !rssi.isEmpty());
        assertEquals(-50, ByteBuffer.wrap(rssi.get(0)).getInt());
    }

    /** A written key whose bytes are no valid text is kept byte for byte, so the band still authenticates with it. */
    @Test
    public void keyOfAnyBytesAuthenticatesAfterWrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        GattPeripheral peripheral = new GattPeripheral(app, BAND);
        UnlockProperty unlock = (UnlockProperty) peripheral.getOrCreateCallback(1);
        UnlockBand band = new UnlockBand(new byte[16]);
        connect(peripheral, band, -50);
        // The bytes run 0x80, 0x87, 0x8E, and so on up to 0x80 + 15 * 7 = 0xE9. Every byte has its
        // top bit set, so for example 0x80 alone is no valid UTF-8, and any trip through a String
        // would change them.
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (0x80 + i * 7);
        }
        shadowOf(app.getPackageManager()).setPackagesForUid(1001, "com.android.settings");
        ShadowBinder.setCallingUid(1001);
        assertTrue(unlock.write(key));
        waitFor(() -> UnlockProperty.isAuthenticated(unlock));
        assertArrayEquals(key, band.getKey());
        assertTrue(UnlockProperty.isAuthenticated(unlock));
    }

    @Test
    public void nearAuthenticatedBandUnlocksFarOrWrongKeyDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // The address and Base64 key in secure settings mark this band as the one registered for
        // unlock.
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_address_to_unlock", BAND);
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_key_to_unlock",
                Base64.encodeToString(KEY, Base64.NO_WRAP));

        GattPeripheral peripheral = new GattPeripheral(app, BAND);
        BleProperty property = peripheral.getOrCreateCallback(1);
        assertTrue(property instanceof UnlockProperty);
        UnlockProperty unlock = (UnlockProperty) property;
        List<Byte> states = listen(unlock);
        // Adding the callback sends one notification at once with state 0, before any band is
        // connected.
        assertEquals(List.of((byte) 0), states);

        UnlockBand band = new UnlockBand(KEY);
        ShadowBluetoothGatt gatt = connect(peripheral, band, -50);
        waitFor(() -> UnlockProperty.isAuthenticated(unlock));
        // At least one challenge reached the band before it authenticated.
        assertTrue(band.getChallenges() >= 1);
        assertTrue(UnlockProperty.isAuthenticated(unlock));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> states.contains((byte) 2));
        assertTrue(states.contains((byte) 2));

        // Lowering the RSSI from -50 to -95 makes the band far, so the latest state must become 1.
        gatt.setRssi(-95);
        waitFor(() -> states.get(states.size() - 1) == (byte) 1);
        assertEquals((byte) 1, (byte) states.get(states.size() - 1));

        // A band that answers with another key is never authenticated.
        String other = "88:0F:10:AA:BB:02";
        // The registered address moves to the new band, but the stored key stays KEY, which
        // differs from the key this band answers with.
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_address_to_unlock", other);
        GattPeripheral stranger = new GattPeripheral(app, other);
        UnlockProperty strangerUnlock = (UnlockProperty) stranger.getOrCreateCallback(1);
        UnlockBand wrongKey = new UnlockBand("fedcba9876543210".getBytes());
        connect(stranger, wrongKey, -40);
        // Waiting for a second challenge gives the property time to judge at least one answer
        // before the assert.
        waitFor(() -> wrongKey.getChallenges() >= 2);
        assertTrue(wrongKey.getChallenges() >= 1);
        assertFalse(UnlockProperty.isAuthenticated(strangerUnlock));

        // Nor is a band with the right key that answers with the plain XOR of key and challenge.
        String xorAddress = "88:0F:10:AA:BB:03";
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_address_to_unlock", xorAddress);
        GattPeripheral xorPeripheral = new GattPeripheral(app, xorAddress);
        UnlockProperty xorUnlock = (UnlockProperty) xorPeripheral.getOrCreateCallback(1);
        // This band has the right key, so only its way of answering differs from the authenticated
        // band above.
        XorBand xorBand = new XorBand(KEY);
        connect(xorPeripheral, xorBand, -40);
        waitFor(() -> xorBand.getChallenges() >= 2);
        assertFalse(UnlockProperty.isAuthenticated(xorUnlock));
    }

    /** A band that answers a challenge with the XOR of its key and the challenge instead of AES. */
    private static class XorBand extends UnlockBand {
        /**
         * A service of its own with the base band's SERVICE uuid, so connect registers this one in
         * place of the parent's.
         */
        private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        /**
         * Volatile because the GATT write runs off the test thread while waitFor reads the count.
         */
        private volatile int challenges;

        XorBand(byte[] key) {
            super(key);
            // Readable only; the peripheral reads the answer to its challenge from here.
            BluetoothGattCharacteristic reset = new BluetoothGattCharacteristic(RESET,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(new BluetoothGattCharacteristic(UNBIND,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    // Expects both key and challenge to be at least 16 bytes. For example, key
                    // byte '0' (0x30) XOR challenge byte 0x01 gives 0x31.
                    byte[] response = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        response[i] = (byte) (key[i] ^ value[i]);
                    }
                    challenges++;
                    // The answer is stored before the write completes, so a read that follows the
                    // write finds it.
                    reset.setValue(response);
                    return super.setValue(value);
                }
            });
            service.addCharacteristic(reset);
        }

        @Override
        public BluetoothGattService getService() {
            return service;
        }

        /**
         * Counts the writes to this service's UNBIND characteristic, which the waits and asserts
         * above depend on.
         */
        @Override
        public int getChallenges() {
            return challenges;
        }
    }

    /** The link is encrypted, as a bonded band's link is. */
    @Implements(BluetoothDevice.class)
    public static class EncryptedLink extends ShadowBluetoothDevice {
        @Implementation
        protected boolean isEncrypted() {
            return true;
        }
    }

    /**
     * Registers the address in both the global and the secure settings and bonds it, then connects
     * like connect does. It also links the band's notifications to the GATT callback, so the newer
     * service's exchange can run.
     */
    private static UnlockPropertyV2 newUuidBand(Application app, String address, UnlockBandV2 band, List<Byte> states)
            throws Exception {
        Settings.Global.putString(app.getContentResolver(), "com.xiaomi.bluetooth.UNLOCK_DEVICE", address + ",fdab,-60,0");
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_address_to_unlock", address);
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_key_to_unlock",
                Base64.encodeToString(KEY, Base64.NO_WRAP));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        GattPeripheral peripheral = new GattPeripheral(app, address);
        // With the address listed in the global setting, id 1 yields an UnlockPropertyV2, which
        // the cast relies on.
        UnlockPropertyV2 unlock = (UnlockPropertyV2) peripheral.getOrCreateCallback(1);
        unlock.addCallback(new ParcelUuid(UUID.randomUUID()), new IBluetoothMiBlePropertyCallback.Stub() {
            @Override
            public void notifyProperty(ParcelUuid clientId, int propertyId, byte[] value) {
                states.add(value[0]);
            }
        });
        assertTrue(peripheral.connect(false));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(band.getService());
        // Without allowing notification on the auth characteristic, the band's answers would not
        // reach the peripheral.
        shadowGatt.allowCharacteristicNotification(band.getAuth());
        shadowGatt.setRssi(-40);
        // Each value the band pushes is handed to onCharacteristicChanged as if the band had
        // notified it over GATT.
        band.setLink(changed -> shadowGatt.getGattCallback().onCharacteristicChanged(gatt, changed));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        peripheral.discoverServices2();
        waitFor(() -> peripheral.getState() == GattPeripheral.STATE.READY);
        return unlock;
    }

    /**
     * For a band of the newer unlock service: its state machine sends the band a
     * random over the encrypted link and checks the answer: the right key authenticates and
     * reports "unlock" (2); a band with another key is refused (0).
     */
    @Test
    @Config(shadows = EncryptedLink.class)
    public void stateMachineAuthenticatesRightKeyAndRefusesWrongKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);

        List<Byte> states = new CopyOnWriteArrayList<>();
        UnlockBandV2 band = new UnlockBandV2(KEY);
        UnlockPropertyV2 unlock = newUuidBand(app, "88:0F:10:AA:BB:11", band, states);
        // Authentication needs at least one random sent to the band and answered with the right
        // key.
        waitFor(() -> UnlockPropertyV2.isAuthenticated(unlock));
        assertTrue(band.getRandoms() >= 1);
        assertTrue(UnlockPropertyV2.isAuthenticated(unlock));
        waitFor(() -> states.contains((byte) 2));
        assertTrue(states.contains((byte) 2));

        List<Byte> refused = new CopyOnWriteArrayList<>();
        UnlockBandV2 stranger = new UnlockBandV2("fedcba9876543210".getBytes());
        UnlockPropertyV2 strangerUnlock = newUuidBand(app, "88:0F:10:AA:BB:12", stranger, refused);
        // refused starts with the initial 0, so a size of two or more means a later state was
        // reported as well.
        waitFor(() -> stranger.getRandoms() >= 1 && refused.size() >= 2);
        assertTrue(stranger.getRandoms() >= 1);
        assertFalse(UnlockPropertyV2.isAuthenticated(strangerUnlock));
        // Neither the initial nor any later report may be the unlock state 2.
        assertFalse(refused.contains((byte) 2));
    }

    /** When the band's last client leaves, its unlock property is cleaned up and the state machine's thread ends. */
    @Test
    public void lastClientLeavingStopsTheStateMachine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String address = "88:0F:10:AA:BB:13";
        Settings.Global.putString(app.getContentResolver(), "com.xiaomi.bluetooth.UNLOCK_DEVICE", address + ",fdab,-60,0");
        GattPeripheral peripheral = new GattPeripheral(app, address);
        ParcelUuid client = new ParcelUuid(UUID.randomUUID());
        // One registered client is needed, so that unregistering it leaves the band with no
        // clients.
        peripheral.registerClient(client, new IBluetoothMiBleCallback.Stub() {
            @Override
            public void onConnectionState(ParcelUuid clientId, int state) {
            }
        });
        UnlockPropertyV2 unlock = (UnlockPropertyV2) peripheral.getOrCreateCallback(1);
        // Holds the state machine's looper thread before the client leaves, so the test can wait
        // on it after the property is gone.
        Thread machine = UnlockPropertyV2.getStateMachine(unlock).getHandler().getLooper().getThread();
        peripheral.unregisterClient(client);
        // Waits at most five seconds; the thread must have ended by then.
        machine.join(5000);
        assertFalse(machine.isAlive());
    }

    /** Two listeners of one band characteristic both hear it; one that unregisters no longer does. */
    @Test
    public void notificationListenersOfOneCharacteristicAddUpAndLeave() {
        GattPeripheral peripheral = new GattPeripheral(RuntimeEnvironment.getApplication(), BAND);
        // A fresh band's RESET characteristic serves only as the key under which listeners are
        // registered.
        BluetoothGattCharacteristic reset = new UnlockBand(KEY).getService().getCharacteristic(UnlockBand.RESET);
        reset.setValue(new byte[]{1});
        List<String> heard = new ArrayList<>();
        NotificationListener first = value -> heard.add("first");
        peripheral.registerNotification2(reset, first);
        peripheral.registerNotification2(reset, value -> heard.add("second"));
        // Calling onCharacteristicChanged with a null GATT reaches both listeners in the order
        // they were registered.
        peripheral.onCharacteristicChanged(null, reset);
        assertEquals(List.of("first", "second"), heard);

        heard.clear();
        // Removal needs the same listener instance, which is why first was kept in a variable.
        peripheral.unregisterNotification(reset, first);
        peripheral.onCharacteristicChanged(null, reset);
        assertEquals(List.of("second"), heard);
    }
}
