/*
 * Runs the BLE OTA service against a loopback update server and a simulated GATT device. setUp
 * enables the adapter and installs a connection interceptor that gives the device a DFU service,
 * wrapping the app's callback in Device, which records data writes and answers control writes. The
 * preferences give the service the device's version and vid/pid, which the server keys firmware
 * by. askToUpdate sends the raw binder transaction, and runUntil pumps every looper until the
 * wanted reply broadcast appears. Each test then checks the bytes the device received and the
 * reply codes.
 */
package com.android.bluetooth.ble.app.mihandle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import loopback.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * BLE OTA as another app drives it: it binds MiuiBleOTAService, asks it over the binder (code 4) to
 * update a device; the service fetches the firmware from the update server, and sends it to the
 * device in blocks over GATT as the device asks. Success and failure come back as reply broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBleOTAServiceTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";
    private static final UUID CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID DATA = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private final LoopbackServer server = new LoopbackServer();
    /**
     * Collects every byte the service wrote to the data characteristic, in arrival order.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private Application app;
    private IBinder binder;

    /**
     * The device: a DFU service whose control point answers each command with its opcode, and
     * whose packet characteristic reports the offset once a requested block has arrived.
     */
    private class Device extends BluetoothGattCallback {
        /**
         * The service's own callback. Every event is forwarded to it before the device reacts.
         */
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic control;
        final BluetoothGattCharacteristic data;
        /**
         * Set by each create command (opcode 1). A block is complete once blockGot reaches it.
         */
        int blockLength;
        int blockGot;
        /**
         * Running total of bytes received since the last select (opcode 6). It is reported back
         * after each full block.
         */
        int objectOffset;

        Device(BluetoothGattCallback app, BluetoothGattCharacteristic control, BluetoothGattCharacteristic data) {
            this.app = app;
            this.control = control;
            this.data = data;
        }

        private void answer(BluetoothGatt gatt, int... bytes) {
            byte[] value = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                value[i] = (byte) bytes[i];
            }
            // Sets the answer on the control characteristic and calls the service's
            // onCharacteristicChanged, the way a notification from a peripheral arrives.
            control.setValue(value);
            app.onCharacteristicChanged(gatt, control);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The value is cloned before forwarding, because the service may set its next value on
            // the same characteristic inside its callback.
            byte[] v = c.getValue().clone();
            app.onCharacteristicWrite(gatt, c, status);
            if (c == data) {
                received.write(v, 0, v.length);
                blockGot += v.length;
                if (blockGot == blockLength) {
                    objectOffset += blockGot;
                    blockGot = 0;
                    // The answer is 96, 3, 1, then the offset's low and high byte, then two zero
                    // bytes. For an offset of 4096 that is 0 and 16.
                    answer(gatt, 96, 3, 1, objectOffset & 0xff, (objectOffset >> 8) & 0xff, 0, 0);
                }
            } else if (v[0] == 6) {
                // Resets the offset on select, so the init packet and the image each count from
                // zero.
                objectOffset = 0;
                answer(gatt, 96, 6, 1, 0, 16, 0, 0);
            } else if (v[0] == 1) {
                // Bytes 2 and 3 of the create command as a little-endian length: 0x00 and 0x10
                // give 4096.
                blockLength = (v[2] & 0xff) | (v[3] & 0xff) << 8;
                answer(gatt, 96, 1, 1);
            } else if (v[0] == 2 || v[0] == 4) {
                // Opcodes 2 and 4 are acknowledged by echoing the opcode. Any other opcode gets no
                // answer.
                answer(gatt, 96, v[0], 1);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        // Runs when the service connects to this address. It builds the DFU service, makes it
        // discoverable and puts Device between the shadow and the service's callback.
        Shadows.shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService dfu = new BluetoothGattService(UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // 0x2902 is the standard Client Characteristic Configuration descriptor, which the
            // service writes to turn on control notifications.
            control.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
            dfu.addCharacteristic(control);
            dfu.addCharacteristic(data);
            ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
            shadow.addDiscoverableService(dfu);
            shadow.setGattCallback(new Device(shadow.getGattCallback(), control, data));
            gatt.connect();
        });
        // commit stores both values synchronously before the service is created and reads them.
        app.getSharedPreferences("deviceInfo", 0).edit().putString("MI_VERSION" + ADDRESS, "1.0")
                .putString("MI_VID_PID" + ADDRESS, "1528,377").commit();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent bind = new Intent().setComponent(new ComponentName(app, MiuiBleOTAService.class));
        // The service is created directly and its binder used in process, so transact below
        // reaches its onTransact with these parcels.
        binder = Robolectric.buildService(MiuiBleOTAService.class, bind).create().get().onBind(bind);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What a client's proxy sends for "update this device" (transaction 4, one address). */
    private boolean askToUpdate(String address) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token has to match the service's interface descriptor for the transaction to be
            // accepted.
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiBleOTAService");
            data.writeString(address);
            assertTrue(binder.transact(4, data, reply, 0));
            // Rethrows any exception the service wrote into the reply before the boolean result is
            // read.
            reply.readException();
            return reply.readBoolean();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private List<Integer> replies() {
        // The "what" extras of the reply broadcasts in send order, with -1 for a broadcast that
        // has none.
        return Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.bluetooth.ble.app.mihandle.replyMessage".equals(i.getAction()))
                .map(i -> i.getIntExtra("what", -1)).collect(Collectors.toList());
    }

    /** Lets the service's, the updater's and the download's threads run, time going on in small steps. */
    private void runUntilReplied(int what) throws Exception {
        runUntil(() -> replies().contains(what));
    }

    private void runUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 600 rounds of 10 ms, about 6 s of wall time, ending as soon as done holds.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The device's own timing (MTU, discovery) goes on once the firmware has come and is unpacked.
            if (new File(app.getFilesDir(), "fw/app.bin").exists()) {
                // Each round moves the clock 50 ms, which only starts once the unpacked image
                // exists.
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    Shadows.shadowOf(looper).idle();
                } catch (RuntimeException quitting) {
                    // a looper that quits meanwhile has nothing left to run
                }
            }
        }
    }

    /**
     * app.dat holds the init packet and app.bin the image. The device receives them in that order.
     */
    private static byte[] zip(byte[] init, byte[] image) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("app.dat"));
            out.write(init);
            out.putNextEntry(new ZipEntry("app.bin"));
            out.write(image);
        }
        return zip.toByteArray();
    }

    @Test
    public void firmwareGoesToTheDeviceInBlocksAndSuccessIsReplied() throws Exception {
        byte[] init = new byte[10];
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) {
            // A varying byte pattern, so lost or reordered bytes show up in the array comparison.
            image[i] = (byte) (i * 7);
        }
        // Version 1.1 sits above the stored 1.0, under the same key the stored vid/pid gives.
        server.putFirmware("1528-377", "1.1", "fw.zip", zip(init, image));

        assertTrue(askToUpdate(ADDRESS));
        // 202 is the success reply.
        runUntilReplied(202);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(init);
        expected.write(image);
        // The device must have received the init packet, then the image, byte for byte.
        assertArrayEquals(expected.toByteArray(), received.toByteArray());
        assertEquals(Integer.valueOf(202), replies().get(replies().size() - 1));
        // The setting is written after the success reply, so the test waits for it separately.
        runUntil(() -> !android.text.TextUtils.isEmpty(Settings.Global.getString(app.getContentResolver(), "MiuiBTOTAFW")));
        assertTrue(Settings.Global.getString(app.getContentResolver(), "MiuiBTOTAFW").startsWith(ADDRESS + "end;"));
    }

    @Test
    public void aPackageThatFailsItsChecksumIsRefused() throws Exception {
        server.putFirmware("1528-377", "1.1", "fw.zip", zip(new byte[10], new byte[50]));
        // Replaces what the server sends for fw.zip with three bytes, so the download no longer
        // matches the package putFirmware registered.
        server.putFile("/files/fw.zip", new byte[]{6, 6, 6});

        assertTrue(askToUpdate(ADDRESS));
        // 103 is the failure reply.
        runUntilReplied(103);

        assertTrue(replies().contains(103));
        // The refused package must not be left in the files directory.
        assertTrue(!new File(app.getFilesDir(), "fw.zip").exists());
        // No byte reached the device.
        assertEquals(0, received.size());
    }
}
