package com.android.bluetooth.ble.app.virtualCall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.bluetooth.ble.app.IVirtualCallConnectionService;
import com.android.bluetooth.ble.app.IVirtualCallEventListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: two virtual call services (a tablet as client, a phone as server) whose transfers are
 * joined back to back exchange the AES key, a call request and answer, carry an audio packet, and
 * a lost link ends the call state.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiVirtualCallServiceTest {
    private static final String TABLET = "AA:BB:CC:DD:EE:01";
    private static final String PHONE = "AA:BB:CC:DD:EE:02";

    /** Records each event as a string. */
    private static class Events extends IVirtualCallEventListener.Stub {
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
            queue.add("audio " + audioData.length);
        }

        String next() throws InterruptedException {
            String event = queue.poll(10, TimeUnit.SECONDS);
            return event == null ? "timeout" : event;
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A transfer that hands every command packet to the peer's receiving side. */
    private static IBaseTransfer loopTo(Object peerTransfer) {
        return new IBaseTransfer() {
            @Override
            public boolean sendCommonData(byte[] data, int requestCode) {
                if (peerTransfer instanceof VirtualCallServer) {
                    ((VirtualCallServer) peerTransfer).handleCharacteristicFromPeer(data);
                } else {
                    ((VirtualCallClient) peerTransfer).handleCharacteristicFromPeer(data);
                }
                return true;
            }

            @Override
            public boolean sendAudioData(byte[] data) {
                return false;
            }
        };
    }

    @Test
    public void callIsSetUpCarriesAudioAndEndsWhenTheLinkIsLost() throws Exception {
        MiuiVirtualCallService tablet = Robolectric.buildService(MiuiVirtualCallService.class).create().get();
        MiuiVirtualCallService phone = Robolectric.buildService(MiuiVirtualCallService.class).create().get();
        IVirtualCallConnectionService tabletApi = (IVirtualCallConnectionService) tablet.onBind(new Intent());
        IVirtualCallConnectionService phoneApi = (IVirtualCallConnectionService) phone.onBind(new Intent());
        Events tabletEvents = new Events();
        Events phoneEvents = new Events();
        tabletApi.registerEventListener(tabletEvents);
        phoneApi.registerEventListener(phoneEvents);

        VirtualCallClient tabletClient = (VirtualCallClient) field(tablet, "mVirtualCallClient");
        VirtualCallServer phoneServer = (VirtualCallServer) field(phone, "mVirtualCallServer");

        // The phone accepts the tablet's link; the tablet, as client, starts the key exchange.
        phone.onConnectStateChanged(TABLET, MiuiVirtualCallService.CONNECT_STATE_CONENCTED,
                MiuiVirtualCallService.CONNECTION_ROLE_SERVER);
        ((EventManager) field(phone, "mEventManager")).setTransfer(loopTo(tabletClient));
        tablet.onConnectStateChanged(PHONE, MiuiVirtualCallService.CONNECT_STATE_CONENCTED,
                MiuiVirtualCallService.CONNECTION_ROLE_CLIENT);
        ((EventManager) field(tablet, "mEventManager")).setTransfer(loopTo(phoneServer));
        // The key exchange starts 100 ms after the link is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("state " + TABLET + " 2 2", phoneEvents.next());
        assertEquals("state " + PHONE + " 2 1", tabletEvents.next());

        // Encrypted call request from the tablet, answer from the phone.
        assertTrue(tabletApi.requestTheCall("13800000001".getBytes(), "13900000002".getBytes()));
        assertEquals("request 13800000001 13900000002", phoneEvents.next());
        assertTrue(phoneApi.answerTheCall());
        assertEquals("answer", tabletEvents.next());

        // Once answered, an audio packet from the phone reaches the tablet decoded: 10 encoded
        // bytes give one 320-byte frame.
        tabletClient.handleCharacteristicFromPeer(PackageInfo.getAudioBytesByPayload(new byte[20]));
        assertEquals("audio 640", tabletEvents.next());

        // The link to the phone is lost: the tablet reports it and drops the key.
        tablet.onConnectStateChanged(PHONE, MiuiVirtualCallService.CONNECT_STATE_DISCONNECTED,
                MiuiVirtualCallService.CONNECTION_ROLE_CLIENT);
        assertEquals("state " + PHONE + " 0 1", tabletEvents.next());
        tabletApi.requestTheCall("13800000001".getBytes(), "13900000002".getBytes());
        assertEquals(null, phoneEvents.queue.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void longCommandIsCutIntoPacketsAndJoinedAgain() {
        byte[] payload = new byte[1000];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        byte[][] packets = PackageInfo.generateBytes(Opcode.VIRTUAL_CALL_REQUEST,
                PackageStructure.OPCODE_TYPE_CMD, payload, 480);
        assertEquals(3, packets.length);
        java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < packets.length; i++) {
            PackageInfo info = PackageInfo.parse(packets[i]);
            assertEquals(i < 2 ? PackageInfo.MD_INCOMPLETE_COMING : PackageInfo.MD_COMPLETE, info.flagMD);
            assertEquals(Opcode.VIRTUAL_CALL_REQUEST, info.cmd);
            joined.write(info.payload, 0, info.payload.length);
        }
        assertArrayEquals(payload, joined.toByteArray());
        // A packet whose length field does not match its size is dropped.
        byte[] broken = java.util.Arrays.copyOf(packets[2], packets[2].length - 1);
        assertEquals(null, PackageInfo.parse(broken));
    }
}
