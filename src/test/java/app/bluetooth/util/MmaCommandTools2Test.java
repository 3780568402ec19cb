/*
 * Two tests of MmaCommandTools2. The first builds a device-config command and response by hand,
 * parses a raw answer and passes it through DeviceConfigCallback, so each entry's MmaCallback
 * method is recorded with its arguments. The second starts the services and connects an LE headset
 * through BluetoothConnectManager over a shadow GATT link, answering frames by setting the notify
 * characteristic. It checks the bytes of the ANC, run-info and in-ear commands written to the
 * link, then drives HdAudioCodecManager against a shadow A2DP proxy. Callbacks are captured by
 * dynamic proxies, and asynchronous steps are awaited with until.
 */
package app.bluetooth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothCodecType;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Looper;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceConfigResponse;
import com.xiaomi.bluetooth.mma.MiuiMMAService;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device-config answer (opcode 243) that MmaCommandTools2 asks for is parsed and
 * each entry reaches its MmaCallback handler: ANC mode, ANC level, and the renumbered common
 * settings such as in-ear detection.
 */
@RunWith(RobolectricTestRunner.class)
public class MmaCommandTools2Test {

    @Test
    public void deviceConfigAnswerReachesEachHandler() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        MmaCallback callback = (MmaCallback) Proxy.newProxyInstance(MmaCallback.class.getClassLoader(),
                new Class<?>[]{MmaCallback.class}, (proxy, method, args) -> {
                    // Each call's last argument is dropped, so the recorded text holds the method
                    // name and the leading arguments only.
                    heard.add(method.getName() + " " + Arrays.toString(Arrays.copyOf(args, args.length - 1)));
                    return null;
                });
        BluetoothEngineImpl engine = MiuiMMAManager.getInstance(context).getXm_bluetoothManager();
        MmaCommandTools2 tools = new MmaCommandTools2(engine, callback, context);
        BluetoothDeviceExt headset = new BluetoothDeviceExt(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"));

        // The command the engine builds for opcode 243 once the headset is on its connected list.
        GetDeviceConfigCmd cmd = new GetDeviceConfigCmd(new GetDeviceConfigParam(new int[]{10, 11, 13, 72}));
        // Worked parse: each item's length byte counts the two type bytes and the value. So
        // 4,0,11,1,5 is type 11 with the two-byte value 0105, and 3,0,10,2 is type 10 with value
        // 02.
        GetDeviceConfigResponse answer = new GetDeviceConfigResponse();
        // Items: length, two type bytes, value. ANC mode (10), ANC level (11), type 13 (common 1),
        // type 72 (passed as is).
        answer.parseResponse(new byte[]{3, 0, 10, 0x02, 4, 0, 11, 0x01, 0x05, 3, 0, 13, 0x01, 3, 0, 72, 0x00});
        cmd.setResponse(answer);
        // Passing the command with its response to DeviceConfigCallback is what dispatches the
        // entries to tools and on to the recording callback.
        new DeviceConfigCallback(tools).onCommandResponse(headset, cmd);

        // Each handler gets its value bytes as hex text; commonCommad also gets the setting
        // number, 1 for type 13 and 72 unchanged.
        assertEquals(Arrays.asList("responseANCListMode [02]", "responseAncLevelMode [0105]",
                "commonCommad [1, 01]", "commonCommad [72, 00]"), heard);
    }

    /**
     * Commands: with a headset connected through the app's connect manager, the ANC
     * mode and in-ear commands go out framed on its link; the headset refusing the ANC mode makes the
     * tools ask for its run info, whose answer reaches onRunInfo. The HD codec switch goes to the
     * A2DP stack and is reported to its callback.
     */
    @Test
    public void ancInEarAndCodecCommandsAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Clears any headset service left by an earlier test before the services start.
        MiuiMMAService.setHeadsetService(null);
        // Bluetooth on: the app starts the plugin helper service and the MMA service.
        HeadsetAuth.bluetoothOn(app, BluetoothPluginHelperService.class, MiuiMMAService.class);
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:77");
        shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // The headset service noted that this headset's MMA runs over BLE (its LE audio link).
        app.getSharedPreferences("DeviceIdCached", 4).edit().putString("mma_over_ble" + headset.getAddress(), "true").commit();
        List<String> heard = new ArrayList<>();
        MmaCallback callback = (MmaCallback) Proxy.newProxyInstance(MmaCallback.class.getClassLoader(),
                new Class<?>[]{MmaCallback.class}, (proxy, method, args) -> {
                    // Only method names are recorded here; this test waits for onRunInfo.
                    heard.add(method.getName());
                    return null;
                });

        // As the headset service's handler joins them: the connect manager registers the headset.
        BluetoothConnectManager manager = new BluetoothConnectManager(callback);
        manager.registerDevice(headset, 0x2717, 0x501A);
        // Registering the headset opened a GATT connection, which the shadow device lists first.
        BluetoothGatt gatt = shadowOf(headset).getBluetoothGatts().get(0);
        // Returns the notify characteristic through which answer() delivers the headset's frames.
        BluetoothGattCharacteristic notify = HeadsetAuth.offerMmaService(gatt);
        // The shadow reports the link as connected, and idling lets the manager react before the
        // auth exchange.
        shadowOf(gatt).notifyConnection(headset.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        // The auth exchange, through the auth library of the helper service the app started.
        HeadsetAuth.pass(gatt, frame -> answer(gatt, notify, frame));
        BluetoothEngineImpl engine = manager.getBluetoothEngine();
        // The headset appears in the manager's connected list only once the auth exchange has
        // finished.
        assertTrue(until(() -> manager.findConnectedDevice(headset) != null));
        // The engine's own first command on the new link (0x0C, the phone's virtual address): the headset
        // answers it, and the answer comes back to the engine through the connect manager.
        assertTrue(until(() -> written(gatt, 0x0C) != null));
        byte[] own = written(gatt, 0x0C);
        // The reply has opcode 0x0C at index 4, a length of 2 covering the status byte 0 and
        // own[7] echoed from the command, and a closing EF.
        answer(gatt, notify, new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, 0, 0x0C, 0, 2, 0, own[7], (byte) 0xEF});
        // The tools are made only after that reply, so the engine has finished its own first
        // command before the commands under test.
        MmaCommandTools2 tools = new MmaCommandTools2(engine, callback, app);
        BluetoothDeviceExt ext = manager.findConnectedDevice(headset);

        // Set target info (opcode 8): ANC mode is item 4, in-ear detection item 6.
        byte[] anc = written(gatt, 8, () -> tools.setAncMode(ext, 2));
        // The first seven bytes, from the FE DC BA header through opcode 08 and the two length
        // bytes, are the same for both set-target commands. Byte 7 is left out of the comparison
        // because the reply must echo it.
        assertEquals("FEDCBAC0080004", MmaCommandTools2.bytesToHex(Arrays.copyOf(anc, 7)));
        // After byte 7: item length 2, item 4 for ANC mode, value 2 as passed to setAncMode, then
        // EF.
        assertEquals("020402EF", MmaCommandTools2.bytesToHex(Arrays.copyOfRange(anc, 8, 12)));
        // The headset refuses the mode (status 1): the tools query its run info (opcode 9) instead.
        byte[] runInfo = written(gatt, 9, () -> answer(gatt, notify, new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, 0, 8, 0, 2, 1, anc[7], (byte) 0xEF}));
        assertEquals("FEDCBAC009", MmaCommandTools2.bytesToHex(Arrays.copyOf(runInfo, 5)));
        // A length of 5 covers the status 0, the echoed runInfo[7] and three data bytes, which the
        // engine must pass on to onRunInfo.
        answer(gatt, notify, new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, 0, 9, 0, 5, 0, runInfo[7], 2, 1, 0x50, (byte) 0xEF});
        assertTrue(heard.toString(), until(() -> heard.contains("onRunInfo")));

        byte[] inEar = written(gatt, 8, () -> tools.setTargetInfoValue(ext, 1));
        assertEquals("FEDCBAC0080004", MmaCommandTools2.bytesToHex(Arrays.copyOf(inEar, 7)));
        // Same layout as the ANC command, but item 6 and value 1 as passed to setTargetInfoValue.
        assertEquals("020601EF", MmaCommandTools2.bytesToHex(Arrays.copyOfRange(inEar, 8, 12)));

        // The HD audio codec (type 13) switch goes to the A2DP stack as a 96 kHz preference.
        BluetoothA2dp a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ReflectionHelpers.ClassParameter.from(Context.class, app),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, BluetoothAdapter.getDefaultAdapter()));
        BluetoothCodecType type13 = new BluetoothCodecType(13, 0x4C10L, "codec 13");
        // 0x8 is SAMPLE_RATE_96000 and 0x2 is SAMPLE_RATE_48000, so the selectable capability
        // allows both while the current config runs at 48 kHz.
        BluetoothCodecConfig hd = new BluetoothCodecConfig.Builder().setExtendedCodecType(type13).setSampleRate(0x8 | 0x2).build();
        shadowOf(a2dp).setCodecStatus(headset, new BluetoothCodecStatus.Builder()
                .setCodecConfig(new BluetoothCodecConfig.Builder().setExtendedCodecType(type13).setSampleRate(0x2).build())
                .setCodecsSelectableCapabilities(Collections.singletonList(hd)).build());
        HdAudioCodecManager codecs = new HdAudioCodecManager();
        codecs.setA2dp(a2dp);
        List<String> codecHeard = new ArrayList<>();
        // The status string "13|1" comes back to the callback as its second and third arguments,
        // 13 and 1.
        assertTrue(codecs.updateHdAudioStatus(headset, "13|1", (CodecChangeCallback) Proxy.newProxyInstance(
                CodecChangeCallback.class.getClassLoader(), new Class<?>[]{CodecChangeCallback.class},
                (proxy, method, args) -> codecHeard.add(method.getName() + " " + args[1] + " " + args[2]))));
        BluetoothCodecConfig asked = shadowOf(a2dp).getCodecConfigPreference(headset);
        // 96 kHz, with the codec's 96 kHz parameter (this framework does not know type 13 itself).
        assertEquals(0x8, asked.getSampleRate());
        assertEquals(32770, asked.getCodecSpecific1());
        assertEquals(1000000, asked.getCodecPriority());
        assertEquals("onCodecUpdated 13 1", codecHeard.get(0));
    }

    private static void answer(BluetoothGatt gatt, BluetoothGattCharacteristic notify, byte[] frame) {
        // Sets the value and calls the captured GATT callback directly, as an incoming
        // notification would.
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    /** The latest frame written to the headset if it is a command with this opcode, else null. */
    private static byte[] written(BluetoothGatt gatt, int opCode) {
        byte[] frame = shadowOf(gatt).getLatestWrittenBytes();
        // A length over 7 guarantees that bytes 4 and 7 exist; byte 4 is the opcode, masked so it
        // compares as unsigned.
        return frame != null && frame.length > 7 && (frame[4] & 0xFF) == opCode ? frame : null;
    }

    /** The next command with this opcode written to the headset after the action. */
    private static byte[] written(BluetoothGatt gatt, int opCode, Runnable action) throws InterruptedException {
        // Compared by reference below, so the wait ends only once the shadow has recorded a
        // different array after the action.
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        action.run();
        assertTrue(until(() -> shadowOf(gatt).getLatestWrittenBytes() != before && written(gatt, opCode) != null));
        return written(gatt, opCode);
    }

    /** Runs the main looper, its clock 20 ms on each turn, until the condition holds, for up to 8 s. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 400 turns of a 20 ms idle move the looper clock 8 s in all, and the real 20 ms sleeps
        // give the other threads time to run.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // Returns false instead of failing, so each caller wraps it in assertTrue.
        return false;
    }
}
