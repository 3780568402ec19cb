/*
 * Holds the fields of one advertisement; toAdvertiseData turns its payload into a single
 * manufacturer-data field without the device name.
 */
package app.ble.broadcast;

import android.bluetooth.le.AdvertiseData;
import android.content.Context;

import java.util.Arrays;

/**
 * One advertisement for BleBroadcaster. The payload starts with the manufacturer id (two bytes,
 * low byte first) and goes on with the manufacturer data, as BroadcastProtocol builds it.
 */
public class BroadcastPacket {
    final int type;
    final int sequence;
    final int flags;
    final byte[] payload;
    final boolean connectable;
    final Context context;
    final String name;

    public BroadcastPacket(int type, int sequence, int flags, byte[] payload, boolean connectable, Context context, String name) {
        this.type = type;
        this.sequence = sequence;
        this.flags = flags;
        this.payload = payload;
        this.connectable = connectable;
        this.context = context;
        this.name = name;
    }

    int getManufacturerId() {
        // The id is little-endian, so payload bytes 0x34, 0x12 give 0x1234; the payload must have
        // at least two bytes, which toAdvertiseData checks first.
        return (payload[0] & 0xff) | ((payload[1] & 0xff) << 8);
    }

    /** Null when the payload is too short to carry a manufacturer id. */
    AdvertiseData toAdvertiseData() {
        if (payload == null || payload.length < 2) {
            return null;
        }
        // Only the bytes after the id become manufacturer data, so a two-byte payload gives an
        // empty field; the copy leaves the payload unchanged.
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addManufacturerData(getManufacturerId(), Arrays.copyOfRange(payload, 2, payload.length))
                .build();
    }
}
