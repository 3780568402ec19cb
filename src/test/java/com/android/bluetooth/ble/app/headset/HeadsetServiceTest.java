package com.android.bluetooth.ble.app.headset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.UserHandle;
import android.provider.Settings;

import app.bigdata.BigDataParser;

import com.android.bluetooth.ble.app.IMiuiHeadsetCallback;
import com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin;
import com.android.bluetooth.ble.app.PluginServiceProxy;
import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;
import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;
import com.xiaomi.bluetooth.mma.MiuiMMAService;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The headset service as MmaServiceStarter starts it, reached by its binder and by the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadsetServiceTest.ShadowUserNotificationManager.class)
public class HeadsetServiceTest {
    /** The app posts for all users (a system app's call); on this one-user phone that is the plain post. */
    @Implements(NotificationManager.class)
    public static class ShadowUserNotificationManager extends ShadowNotificationManager {
        @Implementation
        protected void notifyAsUser(String tag, int id, Notification notification, UserHandle user) {
            notify(tag, id, notification);
        }

        @Implementation
        protected void cancelAsUser(String tag, int id, UserHandle user) {
            cancel(tag, id);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /** The SDK's engine and link managers live as long as the process: each test's headset is its own. */
    private static int headsets;
    private final BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:11:2" + headsets++);
    /** A second headset, for the LE audio test, so that the statics it leaves behave the same in any test order. */
    private final BluetoothDevice leHeadset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:33:44");
    private BluetoothHeadsetService service;
    /** The headset's MMA link, once open. */
    private BluetoothGatt gatt;

    @Before
    public void startService() {
        // Each test starts from a headset the phone has not cached yet, written through to the file.
        android.app.QueuedWork.waitToFinish();
        context.getSharedPreferences("DeviceIdCached", Context.MODE_MULTI_PROCESS).edit().clear().commit();
        // The phone's LE audio unicast client, read once from the system property.
        ShadowSystemProperties.override("bluetooth.profile.bap.unicast.client.enabled", "true");
        ReflectionHelpers.setStaticField(LeAudioManager.class, "unicastClientMode", Integer.MAX_VALUE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A new process: no MMA service has run in it yet.
        ReflectionHelpers.setStaticField(MiuiMMAService.class, "instance", null);
        MiuiMMAService.setHeadsetService(null);
        // Bluetooth on: the app starts the helper service, the headset service, then the MMA service.
        service = (BluetoothHeadsetService) HeadsetAuth.bluetoothOn(context, BluetoothPluginHelperService.class,
                BluetoothHeadsetService.class, MiuiMMAService.class)[1];
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The app's preferences are multi-process ones, reread when their file changes: let the
        // queued writes reach the file before the next step reads them.
        android.app.QueuedWork.waitToFinish();
    }

    /**
     * The cloud's plug-in release covers this phone's plug-in version for two headsets. The
     * one the feature's device list ships with anti-lost on, with the user's switch on, reports it
     * is out of ear and box, which starts the timer; the link drops while the timer runs and the
     * anti-lost notification shows; it goes when the headset is back and in ear or box. The one the
     * list does not hold (known from the cloud's id list) has anti-lost off: the same shows nothing.
     */
    @Test
    public void headsetLostOutOfEarShowsTheAntiLostNotification() throws Exception {
        // The phone's firmware build date, against which the cloud data's build time is checked.
        ShadowSystemProperties.override("ro.build.date.utc", "1700000000");
        String version = SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion();
        Settings.Global.putString(context.getContentResolver(), "cloud_data_btpluginfeature", "[{\"majorVersion\":1,"
                + "\"buildTime\":\"2020-01-01 00:00:00\",\"data\":[{\"key\":\"all\",\"features\":\"01011001:01010901\","
                + "\"pluginversion\":\"" + version + "\"}]}]");
        Settings.Global.putString(context.getContentResolver(), "cloud_data_notify", "btpluginfeature");
        Settings.Global.putString(context.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable", "01010901");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);

        headsetLostAndBack(headset, "01011001", () -> {
            // Posted for all users under its tag, with the first anti-lost id the service hands out.
            Notification lost = shadowOf(notifications).getNotification("miHeadsetAntiLost", 10018);
            assertEquals(context.getString(2131820966), String.valueOf(lost.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
        assertNull(shadowOf(notifications).getNotification("miHeadsetAntiLost", 10018));

        headsetLostAndBack(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:22:33"), "01010901",
                () -> assertTrue(shadowOf(notifications).getAllNotifications().isEmpty()));
    }

    /**
     * The headset connects and reports its id; the user's anti-lost switch on, it reports no bud in
     * ear or box (type 10) and the link drops, when lost runs; it reconnects with a bud in ear and
     * one in the box.
     */
    private void headsetLostAndBack(BluetoothDevice device, String id, Runnable lost) {
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        hfp(device, 2);
        headsetSays(device, "0E00" + "072001" + id + "00" + "0401010000");
        ((HeadsetBinder) service.onBind(new Intent())).setCommonCommand(100, "1", device);
        headsetSays(device, "0400" + "020A00");
        hfp(device, 0);
        lost.run();
        hfp(device, 2);
        headsetSays(device, "0400" + "020A03");
    }

    private void hfp(int state) {
        hfp(headset, state);
    }

    private void hfp(BluetoothDevice device, int state) {
        context.sendBroadcast(new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra("android.bluetooth.profile.extra.STATE", state));
        idle();
    }

    /** The headset's +XIAOMI AT event: "FF", the settings marker, the counted entries, "FF". */
    private void headsetSays(String body) {
        headsetSays(headset, body);
    }

    private void headsetSays(BluetoothDevice device, String body) {
        headsetAt(device, "FF01020101" + body + "FF");
    }

    /** The headset's +XIAOMI AT event, as it sends it. */
    private void headsetAt(BluetoothDevice device, String command) {
        context.sendBroadcast(new Intent("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")
                .addCategory("android.bluetooth.headset.intent.category.companyid.911")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD", "+XIAOMI")
                .putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS",
                        new Object[] {command}));
        idle();
    }

    /** The settings screen sets the key function and the anti-lost switch and reads them back. */
    @Test
    public void settingsSetAndReadThroughTheBinder() throws Exception {
        HeadsetBinder binder = (HeadsetBinder) service.onBind(new Intent());

        assertEquals("", binder.setCommonCommand(105, "0203", headset));
        assertEquals("0203", binder.setCommonCommand(106, null, headset));
        binder.setCommonCommand(100, "1", headset);
        assertEquals("1", binder.setCommonCommand(101, null, headset));
        // A headset that never reported its TWS state reads as not connected.
        assertEquals("0", binder.setCommonCommand(112, null, headset));
    }

    /**
     * The settings app, another process, calls the service through the plugin interface's
     * proxy: it registers its callback, sets and reads the key function, and sets it on the
     * headset: the headset takes it, the phone asks for its run info, and the answer reaches the
     * callback in the headset's record, beside the battery it reported before; the list of phones
     * the headset is linked to is heard as the headset gives it, each time; the settings app hears
     * the headset's state when the link drops; an address the service does not know gets no
     * support info.
     */
    @Test
    public void settingsAppInAnotherProcessCallsTheBinderAndHearsBack() throws Exception {
        Settings.Global.putString(context.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable", "01010901");
        IMiuiHeadsetServicePlugin settings = settingsInAnotherProcess();
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        settings.register(callbackHeardIn(heard));

        assertEquals("", settings.setCommonCommand(105, "0203", headset));
        assertEquals("0203", settings.setCommonCommand(106, null, headset));
        Consumer<byte[]> headsetSends = openMmaLink();
        assertEquals("01010901,", settings.checkSupport(headset).substring(0, 9));
        // The headset reports its battery (opcode 0x0E, item type 0): the record's first fields.
        headsetSends.accept(new byte[] {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC1, 0x0E, 0, 6, 9, 4, 0, 80, (byte) 0xE4, 50, (byte) 0xEF});
        assertHeard(heard, headset.getAddress() + "=80,228,50,");
        // It sets the key function on the headset: the set-config command (0xF2) goes out; once the
        // headset takes it, the phone asks for its run info (0x09), whose auto-play item (type 10,
        // 0: on) the settings app hears in its headset's record.
        byte[] set = phoneSends(0xF2, () -> settings.setFunKey(2, 3, headset));
        // The key item: its length, type 2 (the key function), value 3.
        String sent = app.bluetooth.util.MmaCommandTools2.bytesToHex(set);
        assertTrue(sent, sent.endsWith("03000203EF"));
        byte[] query = phoneSends(0x09, () -> headsetSends.accept(answer(set)));
        headsetSends.accept(answer(query, 2, 10, 0));
        assertHeard(heard, headset.getAddress() + "=80,228,50,+,,,,,true,");
        // The headset reports the two phones it is linked to, then only another one.
        headsetAt(headset, "FF010201030D0B" + "AABBCC000001" + "AABBCC000002" + "FF");
        headsetAt(headset, "FF01020103000B" + "AABBCC000003" + "FF");
        assertEquals(java.util.Arrays.asList("MULTI_ADDRESS" + headset.getAddress() + "=AA:BB:CC:00:00:01,AA:BB:CC:00:00:02",
                "MULTI_ADDRESS" + headset.getAddress() + "=AA:BB:CC:00:00:03,"),
                heard.stream().filter(h -> h.startsWith("MULTI_ADDRESS")).collect(java.util.stream.Collectors.toList()));
        // The link drops: the settings app hears the headset's state on its callback.
        hfp(0);
        assertTrue(heard.toString(), heard.stream().anyMatch(h -> h.startsWith("DEVICE_STATE" + headset.getAddress() + "=")));
        assertEquals("", settings.checkSupport(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:99:99")));
    }

    /** The settings app in another process unregisters its callback: the service calls it no more. */
    @Test
    public void settingsAppThatUnregistersHearsNoMore() throws Exception {
        IMiuiHeadsetServicePlugin settings = settingsInAnotherProcess();
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        IMiuiHeadsetCallback callback = callbackHeardIn(heard);
        settings.register(callback);
        hfp(0);
        assertHeard(heard, "DEVICE_STATE" + headset.getAddress() + "=");
        settings.unregister(callback, null);
        heard.clear();
        hfp(0);
        assertTrue(heard.toString(), heard.isEmpty());
    }

    /** What another process holds: the binder without its local interface, so every call is parcelled. */
    private IMiuiHeadsetServicePlugin settingsInAnotherProcess() {
        IBinder local = service.onBind(new Intent());
        IBinder remote = (IBinder) java.lang.reflect.Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[] {IBinder.class},
                (proxy, method, args) -> "queryLocalInterface".equals(method.getName()) ? null : method.invoke(local, args));
        return PluginServiceProxy.asInterface(remote);
    }

    /** A settings app's callback in another process: what the service sends through its binder lands in heard. */
    private static IMiuiHeadsetCallback callbackHeardIn(List<String> heard) {
        Binder callbackBinder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(IMiuiHeadsetCallback.DESCRIPTOR);
                heard.add(data.readString() + "=" + data.readString());
                return true;
            }
        };
        return new IMiuiHeadsetCallback() {
            @Override
            public void refreshStatus(String event, String data) {
                throw new AssertionError("the service calls back through the binder");
            }

            @Override
            public IBinder asBinder() {
                return callbackBinder;
            }
        };
    }

    /** The headset's answer (status 0) to the phone's command, with these data bytes. */
    private static byte[] answer(byte[] command, int... data) {
        byte[] out = new byte[data.length + 10];
        out[0] = (byte) 0xFE;
        out[1] = (byte) 0xDC;
        out[2] = (byte) 0xBA;
        out[4] = command[4];
        out[6] = (byte) (data.length + 2);
        out[8] = command[7];
        for (int i = 0; i < data.length; i++) {
            out[9 + i] = (byte) data[i];
        }
        out[out.length - 1] = (byte) 0xEF;
        return out;
    }

    /** A call the settings app makes. */
    private interface Call {
        void run() throws Exception;
    }

    /** The next command with this opcode that the phone writes to the headset after the call. */
    private byte[] phoneSends(int opCode, Call call) throws Exception {
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        call.run();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
            if (frame != before && frame != null && frame.length > 7 && (frame[4] & 0xFF) == opCode) {
                return frame;
            }
            Thread.sleep(10);
            idle();
        }
        throw new AssertionError("the phone sent no command " + opCode);
    }

    /** The callback hears an event that starts so, within 3 s. */
    private static void assertHeard(List<String> heard, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (heard.stream().noneMatch(h -> h.startsWith(event)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(heard.toString(), heard.stream().anyMatch(h -> h.startsWith(event)));
    }

    /**
     * A headset with its id known connects: the headset service's status fetch opens its MMA link
     * (after its 2 s wait for A2DP) over the MMA service the app started, and the headset passes the
     * auth. Returns what the headset sends on the link.
     */
    private Consumer<byte[]> openMmaLink() throws InterruptedException {
        shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(headset).setConnected(true);
        hfp(2);
        headsetSays("0E00" + "0720010101090100" + "0401010000");
        long end = System.currentTimeMillis() + 6000;
        while ((shadowOf(headset).getBluetoothGatts().isEmpty()
                || shadowOf(shadowOf(headset).getBluetoothGatts().get(0)).getGattCallback() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        gatt = shadowOf(headset).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic notify = HeadsetAuth.offerMmaService(gatt);
        Consumer<byte[]> headsetSends = frame -> {
            notify.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        };
        shadowOf(gatt).notifyConnection(headset.getAddress());
        idle();
        HeadsetAuth.pass(gatt, headsetSends);
        return headsetSends;
    }

    /**
     * On Bluetooth on the app starts the headset service before the MMA service; once the
     * MMA service is up, the headset's status fetch opens its MMA link, the headset passes the
     * auth, and with the detail switch on the battery it reports shows in the detail notification.
     */
    @Test
    public void headsetLinkOpensOnceTheMmaServiceIsUpAndItsBatteryShows() throws Exception {
        Settings.Global.putString(context.getContentResolver(), "mi_tws_deviceid_list_hs_feature_enable", "01010901");
        Consumer<byte[]> headsetSends = openMmaLink();
        HeadsetBinder binder = (HeadsetBinder) service.onBind(new Intent());
        binder.setCommonCommand(114, "true", headset);

        // The headset reports its battery (opcode 0x0E, item type 0): left 80, case charging, right 50.
        headsetSends.accept(new byte[] {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC1, 0x0E, 0, 6, 9, 4, 0, 80, (byte) 0xE4, 50, (byte) 0xEF});
        List<Notification> shown = null;
        long end = System.currentTimeMillis() + 3000;
        while ((shown == null || shown.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
            shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        }
        assertEquals(1, shown.size());
        String text = String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("80") && text.contains("100") && text.contains("50"));
        assertEquals("80,228,50", binder.setCommonCommand(124, null, headset));
    }

    /** An LE audio connection moves the headset's MMA channel to BLE, its loss moves it back. */
    @Test
    public void leAudioStateBroadcastSwitchesTheMmaChannel() {
        leAudio(2);
        assertTrue(LeAudioStateManager.isMmaConnectedOverBle(leHeadset));
        assertTrue(service.mLeAudioDeviceManager.isMmaOverBle(leHeadset));

        leAudio(0);
        assertFalse(LeAudioStateManager.isMmaConnectedOverBle(leHeadset));
    }

    private void leAudio(int state) {
        context.sendBroadcast(new Intent("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, leHeadset)
                .putExtra("android.bluetooth.profile.extra.STATE", state));
        idle();
    }

    /** The ear-canal scan's big data: one bud ends while the other still sends, and waits for it. */
    @Test
    public void bigDataIsMergedOnlyOnceBothBudsHaveEnded() {
        assertNull(BigDataParser.parse(bigData(1, 2, 0, 1, 2)));
        assertNull(BigDataParser.parse(bigData(2, 2, 1, 3)));
        assertNull(BigDataParser.parse(bigData(1, 3, 0)));
        assertNull(BigDataParser.parse(bigData(2, 2, 2, 4)));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, BigDataParser.parse(bigData(2, 3, 0)));
    }

    /** A big-data frame: bud (1 left, 2 right), sub-command (2 transfer, 3 end), sequence, payload. */
    private static byte[] bigData(int bud, int cmd, int sn, int... payload) {
        byte[] frame = new byte[12 + payload.length];
        frame[6] = (byte) bud;
        frame[7] = (byte) cmd;
        frame[9] = (byte) sn;
        frame[11] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[12 + i] = (byte) payload[i];
        }
        return frame;
    }
}
