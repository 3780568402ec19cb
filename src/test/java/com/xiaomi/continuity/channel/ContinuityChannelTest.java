/*
 * Checks ChannelManager end to end against an in-process service manager that Robolectric returns
 * when the SDK binds its service intent. A ConnectionHost registered as "continuity_connection"
 * acts as the peer. It reports the local device as "phone-1" and keeps the confirmations it
 * receives. The single test runs in order: listener registration and its refusals, a refused
 * channel, channel creation, confirmation, a send with progress, destroying the channel, and a
 * send after release. Every callback uses the DIRECT executor, so each assertion made right after
 * a call already sees the events that call produced.
 */
package com.xiaomi.continuity.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.host.ConnectionHost;
import com.xiaomi.continuity.host.ContinuityServiceManagerHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Through ChannelManager, bound to the continuity service the way the SDK binds it,
 * a client opens a channel to a registered server, a packet sent on it reaches the server's
 * listener and reports its transfer, and sending on the released channel reports the error.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuityChannelTest {
    /**
     * Runs each task on the calling thread, so listener and progress callbacks have finished
     * before the manager call returns.
     */
    private static final Executor DIRECT = Runnable::run;

    /**
     * Serves as both the server-side and the client-side listener; it keeps the last channel
     * created and the last packet received for later assertions.
     */
    static final class Recorder implements ChannelListener {
        final List<String> events = new ArrayList<>();
        Channel channel;
        Packet packet;

        @Override
        public void onChannelConfirm(String device, ServiceName serviceName, int channelId, ConfirmInfo info) {
            events.add("confirm " + channelId);
        }

        @Override
        public void onChannelCreateSuccess(Channel created) {
            channel = created;
            events.add("created " + created.getDeviceId());
        }

        @Override
        public void onChannelCreateFailed(String device, ServiceName serviceName, int option, int reason) {
            events.add("failed " + reason);
        }

        @Override
        public void onChannelReceive(Channel from, Packet received) {
            packet = received;
            events.add("received on " + from.getChannelId());
        }

        @Override
        public void onChannelRelease(Channel released, int reason) {
            events.add("released " + released.getChannelId());
        }
    }

    @Test
    public void packetReachesPeerAndReleasedChannelReportsError() {
        Application app = RuntimeEnvironment.getApplication();
        ContinuityServiceManagerHost serviceManager = new ContinuityServiceManagerHost();
        // The JSON array lists the capabilities the service offers, and "phone-1" becomes the
        // device id the server-side listener sees.
        ConnectionHost host = new ConnectionHost("[\"channel.CONFIRM_WITH_USER_DATA\"]", "phone-1");
        serviceManager.addService("continuity_connection", host);
        Intent intent = new Intent().setClassName("com.xiaomi.mi_connect_service",
                "com.xiaomi.continuity.ContinuityServiceManagerService");
        // Any bind of this intent receives the in-process service manager, so ChannelManager binds
        // without a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), serviceManager);

        ChannelManager manager = ChannelManager.getInstance(app);
        ServiceName name = new ServiceName("com.xiaomi.bluetooth", "tether");
        Recorder server = new Recorder();
        // 0 is the success return for a first registration of this name.
        assertEquals(0, manager.registerChannelListener(name, new ServerChannelOptions(1), server, DIRECT));
        // One listener per service name; unregistering a name never registered is refused.
        assertThrows(RuntimeException.class,
                () -> manager.registerChannelListener(name, new ServerChannelOptions(1), new Recorder(), DIRECT));
        // A name never registered returns 1103000 rather than throwing.
        assertEquals(1103000, manager.unregisterChannelListener(new ServiceName("com.xiaomi.bluetooth", "none")));
        // With no server for a name the channel is refused.
        Recorder lonely = new Recorder();
        manager.createChannel("pad-7", new ServiceName("com.xiaomi.bluetooth", "nobody"),
                new ClientChannelOptions(), lonely, DIRECT);
        // The list holds only the failure with reason 1104000, so no create-success callback came
        // first.
        assertEquals(List.of("failed 1104000"), lonely.events);

        Recorder client = new Recorder();
        // The returned id must match the id of the channel passed to the client's create-success
        // callback.
        int channelId = manager.createChannel("pad-7", name, new ClientChannelOptions(), client, DIRECT);
        assertNotNull(client.channel);
        assertEquals(channelId, client.channel.getChannelId());
        assertEquals("pad-7", client.channel.getDeviceId());
        // The server's listener sees the channel under the host's device id, while the client's
        // channel carries "pad-7".
        assertEquals(List.of("created phone-1"), server.events);
        // The service offers user data but no negotiation, so the confirmation goes as data.
        assertEquals(0, manager.confirmChannel(server.channel.getChannelId(), 1));
        // The host stores the confirmation value under the channel id, so the value given to
        // confirmChannel can be read back.
        assertEquals(Integer.valueOf(1), host.confirmation(server.channel.getChannelId()));

        List<String> progress = new ArrayList<>();
        PacketTransferProgressCallback onProgress = (packet, p) ->
                progress.add(p.getTransferState() + " " + p.getTransferredLength() + "/" + p.getTotalLength());
        // With DIRECT, both the server's receive callback and the progress callback have run when
        // send returns.
        client.channel.send(Packet.fromBytes(new byte[] {7, 8, 9}), onProgress, DIRECT);
        assertArrayEquals(new byte[] {7, 8, 9}, server.packet.asBytes());
        assertTrue(server.packet.isReceived());
        // Exactly one progress report arrives: state 2 with all 3 of 3 bytes transferred.
        assertEquals(List.of("2 3/3"), progress);

        // Destroying the channel returns 1102000 here, and the client listener gets its release
        // event before the call returns.
        assertEquals(1102000, manager.destroyChannel(channelId));
        assertTrue(client.events.contains("released " + channelId));
        assertFalse(client.channel.isActive());
        client.channel.send(Packet.fromBytes(new byte[] {1}), onProgress, DIRECT);
        // The send on the inactive channel reports through the same progress callback: state 3
        // with 0 of 1 byte.
        assertEquals("3 0/1", progress.get(1));
    }
}
