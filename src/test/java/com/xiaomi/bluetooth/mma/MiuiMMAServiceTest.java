package com.xiaomi.bluetooth.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothCodecType;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import bluetooth.mma.MmaCallbackStub;
import bluetooth.mma.MmaService;
import bluetooth.mma.MmaServiceEventCallbackStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app binds the base MMA service and talks to its headset through it; it asks
 * for HD audio on its headset and hears the codec the stack then broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiMMAServiceTest {
    private static final String HEADSET = "11:22:33:44:55:66";

    /** The calling app's side of the function status callback. */
    private static class Status extends IMMAServiceFunctionStatusCallback.Stub {
        final List<String> seen = new ArrayList<>();

        @Override
        public void functionSuccess(BluetoothDevice device, String key, String status) {
            seen.add("status " + device.getAddress() + " " + key + " " + status);
        }

        @Override
        public void functionError(BluetoothDevice device, String key, int code) {
            seen.add("error " + device.getAddress() + " " + key + " " + code);
        }
    }

    /** Transaction 6 of IMMAService, as the calling app's proxy writes it. */
    private static void sendRequest(IBinder service, BluetoothDevice device, String key, String value,
            IBinder callback) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAService");
            data.writeTypedObject(device, 0);
            data.writeString(key);
            data.writeString(value);
            data.writeStrongBinder(callback);
            assertTrue(service.transact(6, data, reply, 0));
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** The calling app's side of the MMA event callback. */
    private static class Events extends IMMAServiceEventCallback.Stub {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onMMAServiceStatus(BluetoothDevice device, int state) {
            seen.add("status " + device.getAddress() + " " + state);
        }

        @Override
        public void onMMAServiceData(BluetoothDevice device, byte[] data) {
            seen.add("data " + data.length);
        }

        @Override
        public void onError(int code, int subCode, String message) {
            seen.add("error " + code + " " + subCode);
        }
    }

    private static Parcel call(IBinder service, int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        assertTrue(service.transact(code, data, reply, 0));
        data.recycle();
        reply.readException();
        return reply;
    }

    /**
     * The app registers its event callback for an LE headset, which opens the headset's link;
     * once the link is up the app hears the headset connected, sends a command frame that goes out on
     * the link, and gets the headset's answer and then an event the headset sends back. A command for
     * a headset that is not connected fails.
     */
    @Test
    public void registeredAppTalksToItsConnectedHeadset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MiuiMMAService.setHeadsetService(null);
        // Bluetooth on: the app starts the plugin helper service and the MMA service.
        MiuiMMAService service = (MiuiMMAService) HeadsetAuth.bluetoothOn(app, BluetoothPluginHelperService.class,
                MiuiMMAService.class)[1];
        IBinder binder = service.onBind(new Intent());
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEADSET);
        shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // The headset service noted that this headset's MMA runs over BLE (its LE audio link).
        app.getSharedPreferences("DeviceIdCached", 4).edit().putString("mma_over_ble" + HEADSET, "true").commit();

        // An app in this process gets the service's own binder object, and the headset's type with it.
        MmaService mmaService = (MmaService) binder.queryLocalInterface("com.xiaomi.bluetooth.mma.IMMAService");
        Events events = new Events();
        mmaService.registerService(headset, 0x2717, 0x501A, 1, MmaServiceEventCallbackStub.asInterface(events));
        shadowOf(Looper.getMainLooper()).idle();

        // The headset's GATT side: the MMA service with its write and notify characteristics.
        BluetoothGatt gatt = shadowOf(headset).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic notify = HeadsetAuth.offerMmaService(gatt);
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        BluetoothGattCallback link = HeadsetAuth.recordWrites(gatt, frames);
        shadowOf(gatt).notifyConnection(HEADSET);
        shadowOf(Looper.getMainLooper()).idle();
        // The auth exchange, through the auth library of the helper service the app started.
        HeadsetAuth.pass(gatt, frame -> {
            notify.setValue(frame);
            link.onCharacteristicChanged(gatt, notify);
        });
        assertTrue(until(() -> events.seen.contains("status " + HEADSET + " 4")));
        // The engine's own first command (0x0C, the phone's virtual address) goes out on the link too.
        assertTrue(until(() -> frames.stream().anyMatch(frame -> frame.length > 7 && frame[4] == 0x0C)));

        // Get target info (opcode 2, sequence 5): it goes out on the link as the app framed it.
        byte[] command = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC0, 0x02, 0, 1, 5, (byte) 0xEF};
        assertTrue(mmaService.sendData(headset, command, 1));
        assertTrue(until(() -> frames.stream().anyMatch(frame -> Arrays.equals(command, frame))));

        // The headset answers opcode 2, status 0, sequence 5, with two bytes of target info.
        notify.setValue(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, 0, 0x02, 0, 4, 0, 5, 0x11, 0x22, (byte) 0xEF});
        link.onCharacteristicChanged(gatt, notify);
        assertTrue(events.seen.toString(), until(() -> events.seen.contains("data 12")));
        // A device event: the headset sends its own command (opcode 0x0E, sequence 7) to role 1.
        notify.setValue(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC1, 0x0E, 0, 2, 7, 0x50, (byte) 0xEF});
        link.onCharacteristicChanged(gatt, notify);
        assertTrue(events.seen.toString(), until(() -> events.seen.contains("data 10")));

        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:88");
        assertFalse(mmaService.sendData(other, command, 1));
    }


    /**
     * An app's answer callback built on the base's own stub: the service answers the app's
     * request on it in this process, and a one-way answer from another process reaches it through
     * its binder.
     */
    @Test
    public void answerReachesCallbackBuiltOnTheBaseStub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiuiMMAService.setHeadsetService(null);
        MiuiMMAService service = (MiuiMMAService) HeadsetAuth.bluetoothOn(app, MiuiMMAService.class)[0];
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEADSET);
        List<String> seen = new ArrayList<>();
        MmaCallbackStub callback = new MmaCallbackStub() {
            @Override
            public void onFunctionStatus(BluetoothDevice device, String key, String status) {
                seen.add("status " + device.getAddress() + " " + key + " " + status);
            }

            @Override
            public void onFunctionResult(BluetoothDevice device, String key, int code) {
                seen.add("error " + device.getAddress() + " " + key + " " + code);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };

        // A request without a value is refused with code 2.
        sendRequest(service.onBind(new Intent()), headset, "hd_audio", null, callback);
        assertEquals(Collections.singletonList("error " + HEADSET + " hd_audio 2"), seen);

        // Transaction 1 (status) as a service's proxy in another process writes it.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback");
        data.writeTypedObject(headset, 0);
        data.writeString("hd_audio");
        data.writeString("on");
        assertTrue(callback.transact(1, data, null, IBinder.FLAG_ONEWAY));
        data.recycle();
        assertEquals("status " + HEADSET + " hd_audio on", seen.get(1));
    }

    /** Runs the main looper, its clock 20 ms on each turn, until the condition holds, for up to 5 s. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void codecChangeBroadcastReachesTheRequestingApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiuiMMAService.setHeadsetService(null);
        MiuiMMAService service = (MiuiMMAService) HeadsetAuth.bluetoothOn(app, MiuiMMAService.class)[0];
        IBinder binder = service.onBind(new Intent());
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEADSET);
        Status status = new Status();

        // No A2DP proxy (code 1) or no codec status from it (code 3): the request fails at once.
        sendRequest(binder, headset, "hd_audio", "{\"key\":\"hd_audio\",\"hdAudioValue\":1}", status);
        assertEquals(1, status.seen.size());
        assertTrue(status.seen.get(0), status.seen.get(0).matches("error " + HEADSET + " hd_audio [13]"));

        // The stack switches the headset to the HD codec (type 8, 96 kHz) and says so.
        BluetoothCodecConfig hd = new BluetoothCodecConfig.Builder()
                .setExtendedCodecType(new BluetoothCodecType(8, 0xADL, "aptX adaptive")).setSampleRate(0x8).build();
        BluetoothCodecStatus codec = new BluetoothCodecStatus.Builder().setCodecConfig(hd)
                .setCodecsSelectableCapabilities(Collections.singletonList(hd)).build();
        app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED")
                .putExtra("android.bluetooth.extra.CODEC_STATUS", codec)
                .putExtra("android.bluetooth.device.extra.DEVICE", headset));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("status " + HEADSET + " hd_audio {\"key\":\"hd_audio\",\"hdAudioValue\":1}", status.seen.get(1));

        // Another device's codec change is not the requester's business.
        app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED")
                .putExtra("android.bluetooth.extra.CODEC_STATUS", codec)
                .putExtra("android.bluetooth.device.extra.DEVICE",
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:77")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, status.seen.size());
    }
}
