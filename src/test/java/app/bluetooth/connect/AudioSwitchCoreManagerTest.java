/*
 * Tests AudioSwitchCoreManager as created inside MiuiFastConnectService. setUp sets a system
 * property, two bonded headsets, A2DP and headset profile proxies, the synced account rows, a
 * device-info file and a release row. It then starts the service through HeadsetAuth.bluetoothOn
 * and reads the core out by reflection. The tests feed the core scan results shaped like the
 * headsets' advertisements and start media or a call. Its decisions show in the A2DP connects the
 * proxy records, the headset proxy's connected list, the audioSwitching flag and the dump log.
 * Work runs on three loopers, so each step is followed by idle(), and tearDown destroys the
 * service.
 */
package app.bluetooth.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.bluetooth.IBluetoothHeadset;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.bluetooth.ble.app.MiuiFastConnectService;
import com.android.bluetooth.ble.app.MiuiFastConnectV2;
import com.android.bluetooth.ble.app.headset.miuibluetoothprovider.MiuiBluetoothContentProvider;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Through the base app's audio switch core as MiuiFastConnectService joins it: the user's headsets
 * advertise nearby, the phone starts media or a call with no headset on, and the core hands the audio to
 * the headset it picks; the switch UI's connect button connects a headset the core left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSwitchCoreManagerTest {
    /**
     * Authority under which MiuiBluetoothContentProvider is set up; both synced rows and the
     * release row are inserted through it.
     */
    private static final String AUTHORITY = "com.android.bluetooth.ble.app.headsetdata.provider";
    /** A headset model whose cloud entry allows audio switch (major id 020101, minor id 0005). */
    private static final String DEVICE_ID = "0201010005";
    /**
     * Two bonded headset addresses. Whether one counts as busy or free comes only from the audio
     * byte each test advertises for it.
     */
    private static final String BUSY = "A4:C1:38:00:00:01";
    private static final String FREE = "A4:C1:38:00:00:02";
    /**
     * Hex account keys from which the advertisement derives the scrambled key and the audio mask.
     * The scanner address uses each key's fourth character, '1' here and 'F' for FREE_KEY, so the
     * two get C0:00:00:00:00:01 and C0:00:00:00:00:0F.
     */
    private static final String BUSY_KEY = "04112233445566778899AABBCCDDEEFF";
    private static final String FREE_KEY = "04FFEEDDCCBBAA998877665544332211";

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /** The A2DP connect requests that reach the Bluetooth stack. */
    private final List<String> connects = new ArrayList<>();
    /**
     * Kept because the call tests read this proxy's connected list; the A2DP proxy is only handed
     * to the adapter.
     */
    private BluetoothHeadset headset;
    private MiuiFastConnectService service;
    /**
     * Read from the service's mAudioSwitchManager field once startup has run; it is null during
     * the first idle, which idle() allows for.
     */
    private AudioSwitchCoreManager core;

    @Before
    public void setUp() throws Exception {
        // A phone on a HyperOS version with audio switch.
        ShadowSystemProperties.override("ro.mi.os.version.code", "1");
        // The adapter is enabled and both headsets are bonded before any proxy or service is set
        // up.
        shadowOf(adapter).setEnabled(true);
        for (String mac : new String[] {BUSY, FREE}) {
            shadowOf(adapter.getRemoteDevice(mac)).setBondState(BluetoothDevice.BOND_BONDED);
        }
        // A2DP proxy whose stack appends each connect to connects; the media test asserts on that
        // list rather than on the proxy.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, profile(BluetoothA2dp.class, IBluetoothA2dp.class));
        headset = profile(BluetoothHeadset.class, IBluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

        // The account's headsets as the cloud synced them, and the cloud's word that the model supports audio switch.
        Robolectric.setupContentProvider(MiuiBluetoothContentProvider.class, AUTHORITY);
        synced(BUSY, "Buds busy", BUSY_KEY);
        synced(FREE, "Buds free", FREE_KEY);
        // The feature manager holds its own context, and the device-info file is written under
        // that context's files directory.
        Context featureContext = ReflectionHelpers.getField(MultiFeatureManager.getInstance(context), "mContext");
        File list = new File(featureContext.getFilesDir(), "fc_resources/device_info_v2.json");
        list.getParentFile().mkdirs();
        // A single entry for all products marks DEVICE_ID as allowing audio switch.
        Files.write(list.toPath(), ("[{\"products\":\"[ALL]\",\"deviceId\":\"" + DEVICE_ID + "\",\"audio_switch\":true}]").getBytes());
        // Clearing this static makes DeviceSupportImpl read the file again instead of keeping a
        // value from an earlier test in the same process.
        ReflectionHelpers.setStaticField(com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl.class, "sDeviceInfoV2", null);
        ContentValues release = new ContentValues();
        // The gray-release row pairs the current split info version with DEVICE_ID.
        release.put("pluginversion", SplitInfoManagerService.getInstance().getCurrentSplitInfoVersion());
        release.put("deviceid", DEVICE_ID);
        context.getContentResolver().insert(Uri.parse("content://" + AUTHORITY + "/bt_grayreleaseplugininfo"), release);

        // ProfileConnectManager binds the profile proxies once a process: unbind the last test's, as at process start.
        ReflectionHelpers.setStaticField(ProfileConnectManager.class, "profileListener", null);
        // Bluetooth on: FastConnectServiceStarter starts the fast connect service; its init creates the core.
        service = (MiuiFastConnectService) HeadsetAuth.bluetoothOn(context, MiuiFastConnectService.class)[0];
        // This idle lets the service's init run, so that mAudioSwitchManager is set before it is
        // read.
        idle();
        core = ReflectionHelpers.getField(service, "mAudioSwitchManager");
        // This second idle also runs work the new core posted to its own handler, which idle()
        // reaches only once core is non-null.
        idle();
    }

    @After
    public void tearDown() {
        // Each test starts its own service, so the one from this test is destroyed here.
        service.onDestroy();
    }

    /** Media starts with no headset on; of the two headsets nearby the free one gets the audio. */
    @Test
    public void mediaMovesToTheFreeHeadsetOfTheAccount() {
        // Byte 20: bit 0 worn, bits 1-2 the headset's own audio (1 media on another phone, 0 none).
        core.onScanResult(advertisement(BUSY_KEY, 0x03));
        // 0x01 is worn with no audio of its own, while BUSY's 0x03 is worn with bits 1-2 equal to
        // 1, media on another phone.
        core.onScanResult(advertisement(FREE_KEY, 0x01));

        // Media starts: the playback manager reports it (event 1, the player's pid) through the core's callback.
        core.callback.onAudioSwitchTriggerEvent(1, 4321);
        // The trigger is handled on the loopers, so idle before checking. Exactly one A2DP
        // connect, to FREE, shows that BUSY was passed over.
        idle();
        assertEquals(List.of(FREE), connects);
        // audioSwitching stays true until the profile reports the connection.
        assertTrue(core.audioSwitching);

        // The A2DP connected broadcast for FREE is what ends the switch.
        context.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(FREE))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        idle();
        assertFalse(core.audioSwitching);
        StringWriter log = new StringWriter();
        core.dumpLog(new PrintWriter(log));
        // The dump must hold a start entry for the media event and an end entry; the whole log is
        // the failure message.
        assertTrue(log.toString(), log.toString().contains("start  due to EVENT_MEDIA_PLAY") && log.toString().contains("end"));
    }

    /**
     * A call starts while the only headset nearby is in a call of its own: the core does not take it, and
     * the switch UI's connect button (its broadcast with the headset's address) connects it for the call.
     */
    @Test
    public void headsetBusyInACallIsConnectedOnlyByTheSwitchButton() {
        // 0x05 is worn with bits 1-2 equal to 2, which this test uses as the headset being in a
        // call of its own.
        core.onScanResult(advertisement(BUSY_KEY, 0x05));
        // An off-hook phone state is the call start the core reacts to.
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        // The core made no headset connection for the call.
        assertTrue(headset.getConnectedDevices().isEmpty());

        // The switch UI's broadcast, limited to this package, carries the address to connect.
        context.sendBroadcast(new Intent("com.xiaomi.bluetooth.headset.autoswitch.connect")
                .setPackage(context.getPackageName()).putExtra("EXTRA_ADDRESS", BUSY));
        idle();
        assertEquals(List.of(adapter.getRemoteDevice(BUSY)), headset.getConnectedDevices());
    }

    /** The user's audio switch setting changes while the phone lacks the feature, then once it has it: it works again. */
    @Test
    public void switchWorksAgainOnceItsSupportComesBack() {
        // The setting goes off while the version code is 0, then the version code returns to 1 and
        // the setting goes back on. Each change is idled so the core sees it before the next one.
        ShadowSystemProperties.override("ro.mi.os.version.code", "0");
        android.provider.Settings.Global.putInt(context.getContentResolver(), "mi_headset_audio_switch", 0);
        idle();
        ShadowSystemProperties.override("ro.mi.os.version.code", "1");
        android.provider.Settings.Global.putInt(context.getContentResolver(), "mi_headset_audio_switch", 1);
        idle();

        // After the support returns, the same busy-call flow as in the test above must work.
        core.onScanResult(advertisement(BUSY_KEY, 0x05));
        context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        context.sendBroadcast(new Intent("com.xiaomi.bluetooth.headset.autoswitch.connect")
                .setPackage(context.getPackageName()).putExtra("EXTRA_ADDRESS", BUSY));
        idle();
        assertEquals(List.of(adapter.getRemoteDevice(BUSY)), headset.getConnectedDevices());
    }

    /**
     * One synced account row per headset: devId links it to the DEVICE_ID cloud entry, and syncId
     * is built from the MAC, so each row gets its own.
     */
    private void synced(String mac, String name, String accountKey) {
        ContentValues row = new ContentValues();
        row.put("mac", mac);
        row.put("name", name);
        row.put("accountKey", accountKey);
        row.put("syncId", "sync-" + mac);
        row.put("devId", DEVICE_ID);
        row.put("devType", "headset");
        context.getContentResolver().insert(Uri.parse("content://" + AUTHORITY + "/synceddata"), row);
    }

    /**
     * The headset's fast connect advertisement (service 0xFD2D): model id, the audio switch flag, its
     * scrambled account key as the phone's fast connect computes it, and the audio byte masked with the key.
     */
    private ScanResult advertisement(String accountKey, int audio) {
        // 21 bytes of service data; index 20 is the last and holds the masked audio flags.
        byte[] data = new byte[21];
        data[0] = 0x01;
        data[1] = 0x01;
        data[2] = 0x05;
        data[5] = 0x01;
        // Starting at byte 6, the key as hashAccountKey scrambles it, which the core matches
        // against the synced keys.
        byte[] scrambled = AudioSwitchConst.hexToBytes(MiuiFastConnectV2.getInstance().hashAccountKey(accountKey));
        System.arraycopy(scrambled, 0, data, 6, scrambled.length);
        data[12] = 80;
        data[13] = 90;
        // Only the low six bits of the key's first SHA-256 byte mask the audio value, so XOR with
        // the same mask gives it back. For example, audio 0x01 with a mask of 0x2A is sent as
        // 0x2B.
        data[20] = (byte) (audio ^ (sha256(accountKey)[0] & 63));
        // Wraps the data as a single AD structure. The length byte is 24, counting the data, the
        // type and the two UUID bytes. Type 0x16 is 16-bit UUID service data, and the UUID 0xFD2D
        // follows little-endian.
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        record[1] = 0x16;
        record[2] = 0x2D;
        record[3] = (byte) 0xFD;
        System.arraycopy(data, 0, record, 4, data.length);
        BluetoothDevice ble = adapter.getRemoteDevice("C0:00:00:00:00:0" + accountKey.charAt(3));
        // RSSI -50 and the current nanotime as the timestamp.
        return new ScanResult(ble, ScanRecord.parseFromBytes(record), -50, System.nanoTime());
    }

    private static byte[] sha256(String hex) {
        try {
            // Hashes the key's bytes, not its hex text, as the scrambled key is also built from
            // hexToBytes.
            return MessageDigest.getInstance("SHA-256").digest(AudioSwitchConst.hexToBytes(hex));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A profile proxy bound to a stand-in of the Bluetooth stack that allows every profile and records A2DP
     * connects (Robolectric's headset proxy keeps its connected devices itself).
     */
    private <P, S extends IInterface> P profile(Class<P> proxyClass, Class<S> stackClass) {
        Binder binder = new Binder();
        // The dynamic proxy answers the stack interface as follows. The connection policy is
        // always allowed, and connect is recorded and reported successful. asBinder hands back the
        // shared binder, and any other method returns false, 0 or null by its return type.
        S stack = stackClass.cast(Proxy.newProxyInstance(stackClass.getClassLoader(), new Class<?>[] {stackClass}, (self, method, args) -> {
            switch (method.getName()) {
                case "getConnectionPolicy":
                    return BluetoothProfile.CONNECTION_POLICY_ALLOWED;
                case "connect":
                    connects.add(((BluetoothDevice) args[0]).getAddress());
                    return true;
                case "asBinder":
                    return binder;
                default:
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
            }
        }));
        // Attaching the interface lets queryLocalInterface on this binder return the proxy itself,
        // so the profile proxy calls it in-process.
        binder.attachInterface(stack, stackClass.getName());
        // The proxy class is built by reflection with the context and adapter, then bound to this
        // binder through onServiceConnected as if the stack had connected.
        P proxy = ReflectionHelpers.callConstructor(proxyClass,
                ClassParameter.from(Context.class, context), ClassParameter.from(BluetoothAdapter.class, adapter));
        ReflectionHelpers.callInstanceMethod(proxy, "onServiceConnected", ClassParameter.from(android.os.IBinder.class, binder));
        return proxy;
    }

    /** Runs what is due on the main thread, the service's thread and the core's thread. */
    private void idle() {
        // Three rounds, because work run on one looper can post to another, and one pass would
        // leave those follow-up messages unrun.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf((Looper) ReflectionHelpers.getField(service, "mLooper")).idle();
            // The core's handler exists only once the core has been read, so the first calls
            // during setUp skip it.
            AudioSwitchHandler2 handler = core == null ? null : AudioSwitchCoreManager.getHandler(core);
            if (handler != null) {
                shadowOf(handler.getLooper()).idle();
            }
        }
    }
}
