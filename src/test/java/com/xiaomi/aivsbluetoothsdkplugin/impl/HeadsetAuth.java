/*
 * Plays the headset's side of the link for tests. It turns Bluetooth on so the app's start
 * receiver launches its services, and builds the requested services from the intents they were
 * started with. It also offers the headset's GATT service, records what the phone writes, and runs
 * the challenge-response auth from the headset's end. Everything is driven from the test thread by
 * idling the main looper and polling the shadow GATT's latest written bytes, so each helper waits
 * for that value to change rather than for a callback. pass needs offerMmaService first and must
 * start once the link's notifications are on.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.xiaomi.aivsbluetoothsdkplugin.constant.BluetoothConstant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

/**
 * The headset's side of the auth exchange, which the phone runs through its auth library (the
 * xm_bluetooth stand-in) in the plugin helper service that the app starts when Bluetooth goes on.
 */
public final class HeadsetAuth {
    /** The secret the headset shares with the phone's auth library (the stand-in's key). */
    public static final byte[] SECRET = {0x5a, (byte) 0xa5, 0x3c, (byte) 0xc3, 0x69, (byte) 0x96, 0x0f, (byte) 0xf0,
            0x5a, (byte) 0xa5, 0x3c, (byte) 0xc3, 0x69, (byte) 0x96, 0x0f, (byte) 0xf0};
    /** What each side sends when the other's answer was right. */
    static final byte[] PASS = {0x02, 'p', 'a', 's', 's'};

    private HeadsetAuth() {
    }

    /** Bluetooth on: the app's start receiver starts the plugin helper service, which Android then creates. */
    public static void startHelperService(Context context) {
        bluetoothOn(context, BluetoothPluginHelperService.class);
    }

    /**
     * Bluetooth on: the app's start receiver starts its services; Android creates those of the given
     * classes from the intents the app started, in the app's order. Returns them in the order given.
     */
    public static Service[] bluetoothOn(Context context, Class<?>... wanted) {
        // The system's Bluetooth app, which owns the radio, runs as the Bluetooth uid.
        shadowOf(context.getPackageManager()).setPackagesForUid(android.os.Process.BLUETOOTH_UID, "com.android.bluetooth");
        // Only EXTRA_STATE is set, with STATE_ON, which is what the app's receiver is expected to
        // act on.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Class names are matched against each started intent's component, so every started intent
        // is assumed to name its component.
        List<String> names = new ArrayList<>();
        for (Class<?> type : wanted) {
            names.add(type.getName());
        }
        Service[] created = new Service[wanted.length];
        int left = wanted.length;
        // At most 300 rounds, with a 10 ms sleep whenever nothing new was started (about 3 s of
        // waiting in all). Each round takes at most one started intent off the queue.
        for (int i = 0; i < 300 && left > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService();
            // Intents for classes not asked for, or for a class already built, are taken off the
            // queue and skipped.
            int index = next == null ? -1 : names.indexOf(next.getComponent().getClassName());
            if (next == null) {
                sleep(10);
            } else if (index >= 0 && created[index] == null) {
                // Each service is built from the intent it was started with, then created and
                // given one start command with flags 0 and start id 1.
                created[index] = Robolectric.buildService(wanted[index].asSubclass(Service.class), next)
                        .create().startCommand(0, 1).get();
                left--;
            }
        }
        // Throws instead of returning empty slots, so callers can use every element of the result.
        if (left > 0) {
            throw new AssertionError("Bluetooth on started not all of " + names);
        }
        return created;
    }

    /** The answer to a challenge: 0x01, then its 16 bytes XORed with the secret. */
    static byte[] answer(byte[] challenge, byte[] secret) {
        // Byte 0 is set to 0x01 and bytes 1..n are XORed with secret[0..n−1], so the secret needs
        // at least challenge.length − 1 bytes. XORing twice with the same secret restores the
        // original, which is how the phone's answer to own is checked with this same method.
        byte[] out = challenge.clone();
        out[0] = 0x01;
        for (int i = 1; i < out.length; i++) {
            out[i] ^= secret[i - 1];
        }
        return out;
    }

    /** The phone's challenge, sent 500 ms after the link's notifications are on. */
    static byte[] challenge(BluetoothGatt gatt) {
        // 600 ms covers the 500 ms delay. The challenge is whatever frame the phone writes next.
        return nextWrite(gatt, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)));
    }

    /**
     * A headset that knows the secret answers the phone's challenge, challenges the phone in turn,
     * checks its answer and tells it so; headsetSends notifies one frame on the link. Returns the
     * phone's first frame after the auth (MTU, then the connected handling's opcode 12).
     */
    public static byte[] pass(BluetoothGatt gatt, Consumer<byte[]> headsetSends) {
        byte[] challenge = challenge(gatt);
        // The phone must reply to the right answer with PASS.
        expect(PASS, nextWrite(gatt, () -> headsetSends.accept(answer(challenge, SECRET))));
        // 17 bytes, like the phone's challenge. Slot 0 stays 0, and slots 1..16 hold i·37 cut to a
        // byte, so byte 7 is 259 & 0xFF = 3.
        byte[] own = new byte[17];
        for (int i = 1; i < own.length; i++) {
            own[i] = (byte) (i * 37);
        }
        // The phone's answer to own must match answer(own, SECRET) byte for byte, including the
        // leading 0x01.
        expect(answer(own, SECRET), nextWrite(gatt, () -> headsetSends.accept(own)));
        // After PASS, 50 ms more on the main looper lets the phone move on. Its next frame is
        // returned unchecked.
        return nextWrite(gatt, () -> {
            headsetSends.accept(PASS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        });
    }

    private static void expect(byte[] expected, byte[] written) {
        if (!Arrays.equals(expected, written)) {
            throw new AssertionError("the phone wrote " + Arrays.toString(written) + ", not " + Arrays.toString(expected));
        }
    }

    /** The bytes of the next frame the phone writes to the headset after the action. */
    static byte[] nextWrite(BluetoothGatt gatt, Runnable action) {
        // Compared by identity, not content, so a change is seen when the shadow holds a different
        // array.
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        action.run();
        // Up to 300 rounds of idling plus 10 ms sleeps. On timeout the bytes from before the
        // action are returned, and the caller's comparison then fails.
        for (int i = 0; i < 300 && shadowOf(gatt).getLatestWrittenBytes() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it. The polling loops just go on
            // with the flag set.
            Thread.currentThread().interrupt();
        }
    }

    /** The headset's GATT side: the MMA service with its write and notify characteristics; returns the notify one. */
    public static BluetoothGattCharacteristic offerMmaService(BluetoothGatt gatt) {
        BluetoothGattService mma = new BluetoothGattService(BluetoothConstant.UUID_SERVICE, 0);
        // Property 0x08 is the platform's write flag and 0x10 its notify flag. Permission 0x10 is
        // write, and 0x01 on the notify characteristic is read.
        mma.addCharacteristic(new BluetoothGattCharacteristic(BluetoothConstant.UUID_WRITE, 0x08, 0x10));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothConstant.UUID_NOTIFICATION, 0x10, 0x01);
        // Permission 0x11 on the config descriptor is read plus write.
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothConstant.UUID_CONFIG, 0x11));
        mma.addCharacteristic(notify);
        // The service is offered for discovery and the notify characteristic is allowed to notify
        // on the shadow, so the phone can find the service and enable notifications on it.
        shadowOf(gatt).addDiscoverableService(mma);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        return notify;
    }

    /** The headset's side of the link, in front of the phone's GATT callback: it keeps each frame written. */
    public static BluetoothGattCallback recordWrites(BluetoothGatt gatt, java.util.Collection<byte[]> frames) {
        // The phone's callback is kept, and each event overridden below is passed to it unchanged.
        // Any other callback method falls back to the base class's empty one in this wrapper.
        BluetoothGattCallback link = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                link.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                link.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The value is cloned before the phone's callback runs, so later changes to the
                // characteristic do not alter recorded frames.
                frames.add(c.getValue().clone());
                link.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                link.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                link.onMtuChanged(g, mtu, status);
            }
        });
        // Returns the phone's original callback, so the caller can deliver notifications straight
        // to it.
        return link;
    }
}
