/*
 * Immutable pair of a channel and the packet that arrived on it, so both travel as one message
 * object.
 */
package com.android.bluetooth.ble.app;

import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.Packet;

/** A packet received on a continuity channel, handed to EasyTetherFrameworkManager's handler. */
class ChannelPacketMessage {
    final Channel channel;
    final Packet packet;

    ChannelPacketMessage(Channel channel, Packet packet) {
        this.channel = channel;
        this.packet = packet;
    }
}
