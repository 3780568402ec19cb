package com.xiaomi.bluetooth.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothCodecType;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Part L, job 2: an app binds the base MMA service, asks for HD audio on its headset, and hears the
 * codec the stack then broadcasts through the function status callback it handed in.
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
     * Job 1 as far as it goes without the headset's proprietary auth: the app registers its event
     * callback through the binder; a command for a headset that is not connected fails.
     */
    @Test
    public void registeringOpensTheLinkAndACommandForAnUnconnectedHeadsetFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MiuiMMAService.setHeadsetService(null);
        IBinder binder = Robolectric.buildService(MiuiMMAService.class).create().get().onBind(new Intent());
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEADSET);
        shadowOf(headset).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);

        Parcel register = Parcel.obtain();
        register.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAService");
        register.writeTypedObject(headset, 0);
        register.writeInt(0x2717);
        register.writeInt(0x501A);
        register.writeInt(1);
        register.writeStrongBinder(new Events());
        call(binder, 1, register).recycle();
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:88");
        Parcel send = Parcel.obtain();
        send.writeInterfaceToken("com.xiaomi.bluetooth.mma.IMMAService");
        send.writeTypedObject(other, 0);
        send.writeByteArray(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC0, 0x02, 0, 0, 0, (byte) 0xEF});
        send.writeInt(1);
        Parcel reply = call(binder, 2, send);
        assertEquals(0, reply.readInt());
        reply.recycle();
    }

    @Test
    public void codecChangeBroadcastReachesTheRequestingApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiuiMMAService.setHeadsetService(null);
        MiuiMMAService service = Robolectric.buildService(MiuiMMAService.class).create().get();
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
