package app.ble.oob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.UserHandle;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothHidHost;
import android.content.AttributionSource;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.UEventObserver;

import com.android.bluetooth.ble.app.MiuiBleAppReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stylus: Bluetooth coming on starts the OOB helper; the pen's MAC, which the charger
 * reads from the docked pen, makes the helper connect the bonded pen over HID and GATT; the stylus
 * settings app learns the pen's ids and version over the helper's messenger and hands it a firmware
 * file, whose OTA frames run to completion. A damaged frame from the pen is rejected and answered by
 * nothing. The user is notified of the finished update, and of a second one that the pen drops.
 * A pen with the SUOTA service takes its image block by block, each block's length answered before
 * its data goes out, the short last block too; its success stands past the update's time limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleOobHelperServiceTest.UserNotifications.class)
public class BleOobHelperServiceTest {
    /** The system's notification service: a notification posted for a user is kept like any other. */
    @Implements(NotificationManager.class)
    public static class UserNotifications extends ShadowNotificationManager {
        @Implementation
        protected void notifyAsUser(String tag, int id, Notification notification, UserHandle user) {
            notify(tag, id, notification);
        }
    }

    private static final String PEN = "AA:BB:CC:DD:EE:10";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's HID host stack: allowing the pen's HID connection connects it and says so. */
    private class HidStack extends IBluetoothHidHost.Default {
        volatile int state = BluetoothProfile.STATE_DISCONNECTED;

        @Override
        public int getConnectionState(BluetoothDevice device, AttributionSource source) {
            return PEN.equals(device.getAddress()) ? state : BluetoothProfile.STATE_DISCONNECTED;
        }

        @Override
        public boolean setConnectionPolicy(BluetoothDevice device, int policy, AttributionSource source) {
            if (policy == BluetoothProfile.CONNECTION_POLICY_ALLOWED) {
                state = BluetoothProfile.STATE_CONNECTED;
                app.sendBroadcast(new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothProfile.EXTRA_STATE, state));
            }
            return true;
        }
    }

    @Test
    public void dockedPenConnectsAndItsFirmwareUpdateCompletes() throws Exception {
        HidStack hid = new HidStack();
        BleOobHelperService service = dockPen(hid);
        BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEN);

        // The pen's GATT side: device information, and the OTA service.
        BluetoothGatt gatt = shadowOf(pen).getBluetoothGatts().get(0);
        // Vendor 34, product 20099, version 1.
        BluetoothGattService info = deviceInformation("1.0.7", new byte[]{1, 34, 0, (byte) 0x83, 0x4E, 1, 0});
        BluetoothGattService ota = new BluetoothGattService(MippOtaManager.OTA_SERVICE_UUID, 0);
        ota.addCharacteristic(new BluetoothGattCharacteristic(MippOtaManager.WRITE_CHARACTERISTIC_UUID, 0x08, 0x10));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(MippOtaManager.NOTIFY_CHARACTERISTIC_UUID, 0x10, 0x01);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, 0x11));
        ota.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(info);
        shadowOf(gatt).addDiscoverableService(ota);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(PEN);
        idle();

        // The stylus settings app asks for the pen's firmware information, twice: the first ask
        // makes the helper read the ids and the version.
        List<Message> replies = new ArrayList<>();
        Messenger settings = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                replies.add(copy);
            }
        });
        IBinder binder = service.onBind(new Intent());
        Messenger helper = new Messenger(binder);
        ask(helper, settings, 300, null);
        assertTrue(until(() -> service.mPid != 0 && "1.0.7".equals(service.firmwareVersion)));
        ask(helper, settings, 300, null);
        assertTrue(until(() -> !replies.isEmpty()));
        Bundle fw = replies.get(0).getData();
        assertEquals(301, replies.get(0).what);
        assertEquals("34", fw.getString("vid"));
        assertEquals("20099", fw.getString("pid"));
        assertEquals("1.0.7", fw.getString("version"));

        // The app hands over the firmware (40 bytes: two 16-byte packets, an 8-byte one and the
        // closing padding packet at the pen's 16-byte packet size).
        File dir = Files.createTempDirectory("pen_fw").toFile();
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i + 1);
        }
        Files.write(new File(dir, "pen.bin").toPath(), image);
        Bundle file = new Bundle();
        file.putString("filepath", dir.getPath() + "/");
        byte[] query = written(gatt, () -> ask(helper, settings, 200, file));
        assertEquals("A50B010000B1", hex(query));
        // The pen is ready for flash area 1 and takes 16-byte packets: the helper starts the update
        // with the image length and the packet count.
        byte[] startFrame = written(gatt, () -> penSays(gatt, notify, 1, 1, 0, 7, 1, 0));
        assertEquals("A50B020006000000280004E4", hex(startFrame));

        // A reply whose checksum is damaged is dropped: nothing more goes to the pen.
        byte[] damaged = frame(2, 0);
        damaged[damaged.length - 1]++;
        penSays(gatt, notify, damaged);
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(Arrays.equals(startFrame, shadowOf(gatt).getLatestWrittenBytes()));

        // The flash is free: the packets go out one by one as the pen asks for them.
        byte[] packet = written(gatt, () -> penSays(gatt, notify, 2, 0));
        for (int need = 2; need <= 4; need++) {
            assertEquals(need - 1, packet[6]);
            if (need < 4) {
                assertTrue(Arrays.equals(Arrays.copyOfRange(image, (need - 2) * 16, Math.min(40, (need - 1) * 16)),
                        Arrays.copyOfRange(packet, 9, 9 + Math.min(16, 40 - (need - 2) * 16))));
            }
            int asked = need;
            packet = written(gatt, () -> penSays(gatt, notify, 4, 0, asked, 0));
        }
        // The pen asks again for the last packet it has: the update ends.
        assertEquals(4, packet[6]);
        byte[] end = written(gatt, () -> penSays(gatt, notify, 4, 0, 4, 0));
        assertEquals("A50B030000B3", hex(end));
        assertTrue(until(() -> replies.get(replies.size() - 1).what == 202));
        assertTrue(!service.otaRunning);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("Stylus firmware updated", shadowOf(notifications).getNotification("STYLUS_OTA_NOTIFY", 1000)
                .extras.getString(Notification.EXTRA_TITLE));

        // A second update that the pen drops midway fails, and the user is told so.
        written(gatt, () -> ask(helper, settings, 200, file));
        written(gatt, () -> penSays(gatt, notify, 1, 1, 0, 7, 1, 0));
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(until(() -> "Stylus firmware update failed".equals(shadowOf(notifications)
                .getNotification("STYLUS_OTA_NOTIFY", 1000).extras.getString(Notification.EXTRA_TITLE))));
        assertEquals("Attach the stylus to the tablet and try again.", shadowOf(notifications)
                .getNotification("STYLUS_OTA_NOTIFY", 1000).extras.getString(Notification.EXTRA_TEXT));
    }

    /** The pen's radio: as on a real link, a characteristic write waits for its answer, and one sent meanwhile is refused. */
    @Implements(BluetoothGatt.class)
    public static class OneWriteAtATime extends ShadowBluetoothGatt {
        @RealObject
        BluetoothGatt realGatt;
        final List<UUID> uuids = new ArrayList<>();
        final List<byte[]> values = new ArrayList<>();
        private boolean writing;

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (writing) {
                return false;
            }
            writing = true;
            uuids.add(characteristic.getUuid());
            values.add(characteristic.getValue().clone());
            new Handler(Looper.getMainLooper()).post(() -> {
                writing = false;
                getGattCallback().onCharacteristicWrite(realGatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        /** The values written to the characteristic, in order. */
        List<byte[]> written(UUID uuid) {
            List<byte[]> out = new ArrayList<>();
            for (int i = 0; i < uuids.size(); i++) {
                if (uuids.get(i).equals(uuid)) {
                    out.add(values.get(i));
                }
            }
            return out;
        }

        byte[] patchData() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] chunk : written(DfuUpdater.SPOTA_PATCH_DATA_UUID)) {
                out.write(chunk, 0, chunk.length);
            }
            return out.toByteArray();
        }
    }

    @Test
    @Config(shadows = OneWriteAtATime.class)
    public void suotaPenTakesItsImageBlockByBlockTheShortLastOneToo() throws Exception {
        HidStack hid = new HidStack();
        BleOobHelperService service = dockPen(hid);
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEN)).getBluetoothGatts().get(0);
        OneWriteAtATime radio = (OneWriteAtATime) shadowOf(gatt);

        // The pen's GATT side: device information of product 19840, and the SUOTA service.
        BluetoothGattService info = deviceInformation("2.0.1", new byte[]{1, 34, 0, (byte) 0x80, 0x4D, 1, 0});
        BluetoothGattService suota = new BluetoothGattService(DfuUpdater.SPOTA_SERVICE_UUID, 0);
        for (UUID uuid : new UUID[]{DfuUpdater.SPOTA_MEM_CTRL_UUID, DfuUpdater.SPOTA_GPIO_MAP_UUID,
                DfuUpdater.SPOTA_PATCH_LEN_UUID, DfuUpdater.SPOTA_PATCH_DATA_UUID}) {
            suota.addCharacteristic(new BluetoothGattCharacteristic(uuid, 0x0E, 0x11));
        }
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(DfuUpdater.SPOTA_SERV_STATUS_UUID, 0x12, 0x01);
        status.addDescriptor(new BluetoothGattDescriptor(CCCD, 0x11));
        suota.addCharacteristic(status);
        shadowOf(gatt).addDiscoverableService(info);
        shadowOf(gatt).addDiscoverableService(suota);
        shadowOf(gatt).allowCharacteristicNotification(status);
        shadowOf(gatt).notifyConnection(PEN);
        idle();

        // The stylus settings app learns the pen's ids, then hands over a 300-byte image: a
        // 240-byte block and a short 60-byte one.
        List<Message> replies = new ArrayList<>();
        Messenger settings = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        Messenger helper = new Messenger(service.onBind(new Intent()));
        ask(helper, settings, 300, null);
        assertTrue(until(() -> service.mPid == 19840));
        File dir = Files.createTempDirectory("suota_fw").toFile();
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7 + 1);
        }
        Files.write(new File(dir, "pen.img").toPath(), image);
        Bundle file = new Bundle();
        file.putString("filepath", dir.getPath() + "/");
        ask(helper, settings, 200, file);

        // The memory is set and the pen says its SPI flash is ready; each block's length goes
        // first, its chunks follow, and the pen confirms the block.
        assertTrue(until(() -> radio.uuids.contains(DfuUpdater.SPOTA_MEM_CTRL_UUID)));
        penStatus(gatt, status, 0x10);
        assertTrue(until(() -> radio.patchData().length == 240));
        penStatus(gatt, status, 0x02);
        assertTrue(until(() -> radio.patchData().length == 300));
        penStatus(gatt, status, 0x02);
        assertTrue(until(() -> !replies.isEmpty() && replies.get(replies.size() - 1).what == 202));
        assertTrue(Arrays.equals(image, radio.patchData()));
        List<byte[]> lengths = radio.written(DfuUpdater.SPOTA_PATCH_LEN_UUID);
        assertEquals(2, lengths.size());
        assertEquals("F000", hex(lengths.get(0)));
        assertEquals("3C00", hex(lengths.get(1)));
        assertEquals(DfuUpdater.SPOTA_MEM_CTRL_UUID, radio.uuids.get(radio.uuids.size() - 1));
        assertEquals("000000FE", hex(radio.values.get(radio.values.size() - 1)));

        // The update is done: its 180 s limit is off, and no failure follows the success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        Thread.sleep(200);
        idle();
        assertEquals(202, replies.get(replies.size() - 1).what);
    }

    /** The pen's device information service: its firmware revision and PnP ids. */
    private static BluetoothGattService deviceInformation(String version, byte[] pnpIds) {
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), 0);
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(
                UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0x01);
        revision.setValue(version);
        BluetoothGattCharacteristic pnp = new BluetoothGattCharacteristic(
                UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0x01);
        pnp.setValue(pnpIds);
        info.addCharacteristic(revision);
        info.addCharacteristic(pnp);
        return info;
    }

    private static void penStatus(BluetoothGatt gatt, BluetoothGattCharacteristic status, int value) {
        status.setValue(new byte[]{(byte) value});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, status);
    }

    /** Bluetooth comes on and the pen is docked: the helper connects the bonded pen over HID and GATT. */
    private BleOobHelperService dockPen(HidStack hid) throws Exception {
        // A tablet whose pens pair without the MIPP init exchange.
        ShadowSystemProperties.override("ro.product.device", "pipa");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothHidHost hidHost = ReflectionHelpers.callConstructor(BluetoothHidHost.class,
                ReflectionHelpers.ClassParameter.from(Context.class, app),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, adapter));
        ReflectionHelpers.setField(hidHost, "mService", hid);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_HOST, hidHost);
        BluetoothDevice pen = adapter.getRemoteDevice(PEN);
        shadowOf(pen).setBondState(BluetoothDevice.BOND_BONDED);

        // Bluetooth on: the app's start receiver starts the helper.
        new MiuiBleAppReceiver().onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Intent start = null;
        for (int i = 0; i < 300 && start == null; i++) {
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(10);
            } else if (BleOobHelperService.class.getName().equals(next.getComponent().getClassName())) {
                start = next;
            }
        }
        assertNotNull(start);
        BleOobHelperService service = Robolectric.buildService(BleOobHelperService.class, start).create().startCommand(0, 1).get();

        // The charger reports the docked pen, then its MAC.
        UEventObserver charger = ReflectionHelpers.getField(service, "mPenObserver");
        charger.onUEvent(new UEventObserver.UEvent("POWER_SUPPLY_REVERSE_PEN_CHG_STATE=4\0"));
        charger.onUEvent(new UEventObserver.UEvent("POWER_SUPPLY_PEN_MAC=aabbccddee10\0"));
        assertTrue(until(() -> !shadowOf(pen).getBluetoothGatts().isEmpty()));
        assertEquals(BluetoothProfile.STATE_CONNECTED, hid.state);
        return service;
    }

    /** A frame of the pen's OTA channel with the given option and data. */
    private static byte[] frame(int option, int... data) {
        byte[] out = new byte[data.length + 6];
        out[0] = (byte) 0xA5;
        out[1] = 0x0B;
        out[2] = (byte) option;
        out[4] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            out[5 + i] = (byte) data[i];
        }
        for (int i = 0; i < out.length - 1; i++) {
            out[out.length - 1] += out[i];
        }
        return out;
    }

    private static void penSays(BluetoothGatt gatt, BluetoothGattCharacteristic notify, int option, int... data) {
        penSays(gatt, notify, frame(option, data));
    }

    private static void penSays(BluetoothGatt gatt, BluetoothGattCharacteristic notify, byte[] frame) {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    /** The next OTA frame the helper writes to the pen after the action. */
    private static byte[] written(BluetoothGatt gatt, Action action) throws Exception {
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        action.run();
        assertTrue(until(() -> {
            byte[] now = shadowOf(gatt).getLatestWrittenBytes();
            return now != before && now != null && now.length > 0 && now[0] == (byte) 0xA5;
        }));
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private interface Action {
        void run() throws Exception;
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    private static void ask(Messenger helper, Messenger replyTo, int what, Bundle data) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyTo;
        if (data != null) {
            msg.setData(data);
        }
        helper.send(msg);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, its clock 20 ms on each turn, until the condition holds, for up to 5 s. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
