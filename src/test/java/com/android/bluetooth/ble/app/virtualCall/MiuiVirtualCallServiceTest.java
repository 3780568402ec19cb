/*
 * An end-to-end call between two MiuiVirtualCallService instances in one Robolectric process. The
 * two custom shadows act as the radio: client descriptor and characteristic writes are handed
 * straight to the phone's server callback, and server notifications go to the tablet's client
 * callback. Both shadows reach the other side through the static phoneServer and tabletGatt
 * fields, which the test fills by reflecting into the services' private fields. Each Events
 * listener queues one string per callback, and next() waits for them in order. Further tests cover
 * a destroy during connect, advertising with a single number, and cutting a long command into
 * packets.
 */
package com.android.bluetooth.ble.app.virtualCall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.bluetooth.ble.app.IVirtualCallConnectionService;
import com.android.bluetooth.ble.app.IVirtualCallEventListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * Two virtual call services, a tablet (GATT client) and a phone (GATT server), linked over a
 * made-up radio: the link comes up once, they exchange the AES key, a call request and answer,
 * carry Speex-coded audio both ways, and a lost link ends the call state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MiuiVirtualCallServiceTest.RadioGatt.class, MiuiVirtualCallServiceTest.RadioGattServer.class})
public class MiuiVirtualCallServiceTest {
    private static final String TABLET = "AA:BB:CC:DD:EE:01";
    private static final String PHONE = "AA:BB:CC:DD:EE:02";

    /** The radio between the tablet's GATT client and the phone's GATT server. */
    static BluetoothGattServer phoneServer;
    // Set only after connect() has created the client's GATT object; RadioGattServer needs it
    // before any notification is sent.
    static BluetoothGatt tabletGatt;

    // Passed as the remote device in every server callback, which is why the phone's events name
    // the TABLET address.
    private static BluetoothDevice tablet() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TABLET);
    }

    /** The tablet's writes reach the phone's server; as on a real link, a descriptor write waits for its answer. */
    @Implements(BluetoothGatt.class)
    public static class RadioGatt extends ShadowBluetoothGatt {
        /**
         * Records descriptor UUIDs in write order for the check after the link comes up.
         */
        final List<UUID> descriptorsWritten = new ArrayList<>();
        /**
         * True from a descriptor write until its completion runs on the main looper. A write in
         * between returns false, so the client must wait for onDescriptorWrite before starting the
         * next one.
         */
        private boolean writing;

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            if (writing) {
                return false;
            }
            writing = true;
            descriptorsWritten.add(descriptor.getUuid());
            // Delivered synchronously, with request id 1, not prepared, response needed, offset 0.
            shadowOf(phoneServer).getGattServerCallback().onDescriptorWriteRequest(tablet(), 1, descriptor, false,
                    true, 0, descriptor.getValue());
            // The completion only runs when the test idles the main looper, which keeps the
            // one-at-a-time rule observable.
            new Handler(Looper.getMainLooper()).post(() -> {
                writing = false;
                getGattCallback().onDescriptorWrite(tabletGatt, descriptor, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            // The older form delegates to the three-argument one, where 0 is the success status.
            return writeCharacteristic(characteristic, characteristic.getValue(), characteristic.getWriteType()) == 0;
        }

        @Implementation
        protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
            // The value is also set on the characteristic object itself, so the server sees it
            // both there and in the value argument.
            characteristic.setValue(value);
            // Not prepared and no response needed; the write always reports 0.
            shadowOf(phoneServer).getGattServerCallback().onCharacteristicWriteRequest(tablet(), 1, characteristic,
                    false, false, 0, value);
            return 0;
        }
    }

    /** The phone's notifications reach the tablet's client. */
    @Implements(BluetoothGattServer.class)
    public static class RadioGattServer extends ShadowBluetoothGattServer {
        @Implementation
        protected boolean connect(BluetoothDevice device, boolean autoConnect) {
            // Accepts any connect without doing anything, so server-side connects succeed.
            return true;
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                boolean confirm) {
            // The confirm flag is ignored. The tablet gets the same characteristic object whose
            // value the phone has just set, synchronously.
            shadowOf(tabletGatt).getGattCallback().onCharacteristicChanged(tabletGatt, characteristic);
            return true;
        }
    }

    /** Records each event as a string; decoded audio as its loudness. */
    private static class Events extends IVirtualCallEventListener.Stub {
        /**
         * A blocking queue, since callbacks can arrive on service threads while the test thread
         * polls.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onDeviceFound(VirtualCallDevice device) {
            queue.add("found " + device.getBleAddr());
        }

        @Override
        public void onConnectStateChanged(String address, int state, int role) {
            queue.add("state " + address + " " + state + " " + role);
        }

        @Override
        public void onCallRequest(byte[] phoneNum1, byte[] phoneNum2) {
            queue.add("request " + new String(phoneNum1) + " " + new String(phoneNum2));
        }

        @Override
        public void onCallReject(byte[] bytes) {
            queue.add("reject");
        }

        @Override
        public void onCallAnswer(byte[] bytes) {
            queue.add("answer");
        }

        @Override
        public void onAuidioPlayerData(byte[] audioData) {
            // The threshold of 1000 splits the tone (rms about 5657) from silence. An empty buffer
            // gives NaN, which reads as quiet.
            queue.add("audio " + audioData.length + (rms(audioData) > 1000 ? " loud" : " quiet"));
        }

        String next() throws InterruptedException {
            // A missing event turns into the string "timeout", so the failing assert shows it
            // instead of null.
            String event = queue.poll(10, TimeUnit.SECONDS);
            return event == null ? "timeout" : event;
        }
    }

    // Looks only at fields declared on the object's exact runtime class, not on its superclasses.
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** 20 ms of a 440 Hz tone at 8 kHz, 16-bit little-endian. */
    private static byte[] toneFrame() {
        // 160 samples of two bytes each; 160 samples at 8 kHz is 20 ms.
        byte[] pcm = new byte[320];
        for (int i = 0; i < 160; i++) {
            // Amplitude 8000. For example, at i = 2 the phase is 2π·440·2/8000 ≈ 0.691, and sin ≈
            // 0.637 gives about 5099.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            // Low byte first, then the high byte: little-endian.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private static double rms(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The low byte is masked so it does not sign-extend, while the shifted high byte keeps
            // the sample's sign.
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += sample * (double) sample;
        }
        // Divides by the sample count. A full sine of amplitude 8000 gives 8000/√2 ≈ 5657.
        return Math.sqrt(sum / (pcm.length / 2));
    }

    @Test
    public void callIsSetUpCarriesAudioAndEndsWhenTheLinkIsLost() throws Exception {
        // The adapter is enabled before either service is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MiuiVirtualCallService tabletService = Robolectric.buildService(MiuiVirtualCallService.class).create().get();
        MiuiVirtualCallService phoneService = Robolectric.buildService(MiuiVirtualCallService.class).create().get();
        IVirtualCallConnectionService tabletApi = (IVirtualCallConnectionService) tabletService.onBind(new Intent());
        IVirtualCallConnectionService phoneApi = (IVirtualCallConnectionService) phoneService.onBind(new Intent());
        Events tabletEvents = new Events();
        Events phoneEvents = new Events();
        tabletApi.registerEventListener(tabletEvents);
        phoneApi.registerEventListener(phoneEvents);
        // Must be set before the tablet's first write reaches RadioGatt, which hands writes to
        // this server's callback.
        phoneServer = (BluetoothGattServer) field(field(phoneService, "mVirtualCallServer"), "mBluetoothGattServer");

        // The tablet connects to the phone it found; the radio shows it the phone's service.
        assertTrue(tabletApi.connect(new VirtualCallDevice("13800000001", "13900000002", PHONE, -50, 1, 0, 1)));
        tabletGatt = (BluetoothGatt) field(field(tabletService, "mVirtualCallClient"), "mBluetoothGatt");
        // The phone server's first service is offered so that service discovery on the tablet
        // finds it.
        shadowOf(tabletGatt).addDiscoverableService(phoneServer.getServices().get(0));
        shadowOf(tabletGatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        // The key exchange starts 100 ms after the link is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Both notification descriptors are enabled: each side reports the link once.
        assertEquals("state " + TABLET + " 2 2", phoneEvents.next());
        // The tablet reports the phone in role 1.
        assertEquals("state " + PHONE + " 2 1", tabletEvents.next());
        // No second state event, although two descriptors were written.
        assertEquals(null, phoneEvents.queue.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(null, tabletEvents.queue.poll(10, TimeUnit.MILLISECONDS));
        // Exactly two descriptor writes, command then audio, each begun only after the previous
        // one finished.
        assertEquals(Arrays.asList(VirtualCallClient.UUID_CMD_NOTIFY, VirtualCallClient.UUID_AUDIO_NOTIFY),
                ((RadioGatt) shadowOf(tabletGatt)).descriptorsWritten);

        // Encrypted call request from the tablet, answer from the phone.
        assertTrue(tabletApi.requestTheCall("13800000001".getBytes(), "13900000002".getBytes()));
        assertEquals("request 13800000001 13900000002", phoneEvents.next());
        assertTrue(phoneApi.answerTheCall());
        assertEquals("answer", tabletEvents.next());
        // Flushes any work the answer posted before audio starts.
        shadowOf(Looper.getMainLooper()).idle();

        // 11 frames of a tone each way go out Speex-coded (10 bytes a frame) and come in decoded.
        for (int i = 0; i < 11; i++) {
            phoneApi.sendRecordData(toneFrame());
            tabletApi.sendRecordData(toneFrame());
        }
        // 3520 bytes is 11 × 320, the PCM of the 11 frames sent, and its rms marks it loud.
        assertEquals("audio 3520 loud", tabletEvents.next());
        assertEquals("audio 3520 loud", phoneEvents.next());

        // The link to the phone is lost: the tablet reports it and drops the key.
        shadowOf(tabletGatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        // State 0 is disconnected; the role is still 1.
        assertEquals("state " + PHONE + " 0 1", tabletEvents.next());
        // The return value is ignored; only what reaches the phone matters.
        tabletApi.requestTheCall("13800000001".getBytes(), "13900000002".getBytes());
        // Nothing arrives within 500 ms, so the request never reached the phone.
        assertEquals(null, phoneEvents.queue.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void destroyWhileConnectingClosesTheGattClient() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The controller is kept so the test can call destroy on it.
        ServiceController<MiuiVirtualCallService> tablet = Robolectric.buildService(MiuiVirtualCallService.class).create();
        IVirtualCallConnectionService tabletApi = (IVirtualCallConnectionService) tablet.get().onBind(new Intent());
        assertTrue(tabletApi.connect(new VirtualCallDevice("13800000001", "13900000002", PHONE, -50, 1, 0, 1)));
        BluetoothGatt gatt = (BluetoothGatt) field(field(tablet.get(), "mVirtualCallClient"), "mBluetoothGatt");

        // The service goes before the link comes up: the pending connection is given up.
        tablet.destroy();
        // The client's GATT object is closed even though it never connected.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void phoneWithOneNumberAdvertisesIt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Extended advertising and the coded PHY are both reported as supported before the service
        // is created.
        shadowOf(adapter).setIsLeExtendedAdvertisingSupported(true);
        shadowOf(adapter).setIsLeCodedPhySupported(true);
        MiuiVirtualCallService phoneService = Robolectric.buildService(MiuiVirtualCallService.class).create().get();
        IVirtualCallConnectionService phoneApi = (IVirtualCallConnectionService) phoneService.onBind(new Intent());

        // A single-SIM phone has no second number; advertising starts 50 ms later on the service's thread.
        assertTrue(phoneApi.startAdv("13800000001".getBytes(), null));
        // Moves the main clock past the 50 ms delay. Then the service's own looper runs the start,
        // and the main looper delivers whatever that posts back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(((HandlerThread) field(phoneService, "mHandlerThread")).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // A single advertising set request for the one number.
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisingSetRequestCount());
    }

    @Test
    public void longCommandIsCutIntoPacketsAndJoinedAgain() {
        // Byte values wrap past 127, so the payload covers the full byte range.
        byte[] payload = new byte[1000];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        // Cut with a size of 480. Two packets cannot hold 1000 bytes, so three are expected.
        byte[][] packets = PackageInfo.generateBytes(Opcode.VIRTUAL_CALL_REQUEST,
                PackageStructure.OPCODE_TYPE_CMD, payload, 480);
        assertEquals(3, packets.length);
        java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < packets.length; i++) {
            PackageInfo info = PackageInfo.parse(packets[i]);
            // The first two packets are flagged as having more to come; the last one completes the
            // message.
            assertEquals(i < 2 ? PackageInfo.MD_INCOMPLETE_COMING : PackageInfo.MD_COMPLETE, info.flagMD);
            assertEquals(Opcode.VIRTUAL_CALL_REQUEST, info.cmd);
            // Joining the payloads in packet order must give back the original bytes.
            joined.write(info.payload, 0, info.payload.length);
        }
        assertArrayEquals(payload, joined.toByteArray());
        // A packet whose length field does not match its size is dropped.
        byte[] broken = java.util.Arrays.copyOf(packets[2], packets[2].length - 1);
        assertEquals(null, PackageInfo.parse(broken));
    }
}
