/*
 * Owns at most one running advertisement. startAdvertising stops whatever is running, picks legacy
 * or extended advertising from the packet's encoded size, and records the packet so
 * stopAdvertising can stop it the same way. Both methods hold the object's lock, so no stop can
 * slip in between the stop and the start of a replacement.
 */
package app.ble.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.util.Log;

/**
 * Sends one BroadcastPacket at a time as a BLE advertisement; a new packet replaces the running one.
 * A packet longer than a legacy advertisement holds (31 bytes, e.g. one that names a device by its
 * address) goes out as an extended advertising set.
 */
public class BleBroadcaster {
    private static final String TAG = "BleBroadcaster";
    /**
     * The same callback object must reach stopAdvertising as reached startAdvertising, so it is
     * created once per broadcaster.
     */
    private final AdvertiseStatusCallback callback = new AdvertiseStatusCallback(this);
    private BluetoothLeAdvertiser advertiser;
    private BroadcastPacket current;
    private boolean extended;
    private final AdvertisingSetCallback setCallback = new AdvertisingSetCallback() {
        @Override
        public void onAdvertisingSetStarted(AdvertisingSet set, int txPower, int status) {
            // Status 0 means the set started; other values are failure codes.
            logMessage(BleBroadcaster.this, TAG, "onAdvertisingSetStarted: " + status);
        }
    };

    static String getLogTag() {
        return TAG;
    }

    static void logMessage(BleBroadcaster broadcaster, String tag, String message) {
        BroadcastPacket packet = broadcaster.current;
        Log.d(tag, message + (packet == null ? "" : " type=" + packet.type + " seq=" + packet.sequence));
    }

    public synchronized boolean startAdvertising(BroadcastPacket packet) {
        AdvertiseData data = packet.toAdvertiseData();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returning here leaves any advertisement already running untouched.
        if (data == null || adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "startAdvertising: no data or Bluetooth off");
            return false;
        }
        // Stopping before advertiser and extended are replaced lets the old advertisement be
        // stopped with its own advertiser and mode.
        stopAdvertising();
        advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            // current is already null here, so a failed start leaves nothing marked as running.
            return false;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(packet.connectable)
                .build();
        current = packet;
        // A connectable packet with 26 bytes of manufacturer data measures 3 + 4 + 26 = 33 and
        // goes extended; a non-connectable one with 27 bytes measures 31 and stays legacy.
        extended = legacyLength(data, packet.connectable) > 31;
        if (extended) {
            AdvertisingSetParameters parameters = new AdvertisingSetParameters.Builder()
                    .setLegacyMode(false)
                    .setConnectable(packet.connectable)
                    .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
                    .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_HIGH)
                    .build();
            // Extended sets start and stop through setCallback, with no scan response or periodic
            // data.
            advertiser.startAdvertisingSet(parameters, data, null, null, null, setCallback);
        } else {
            advertiser.startAdvertising(settings, data, callback);
        }
        return true;
    }

    public synchronized void stopAdvertising() {
        // extended still describes the packet that was started, so the matching stop call is
        // chosen.
        if (advertiser != null && current != null) {
            if (extended) {
                advertiser.stopAdvertisingSet(setCallback);
            } else {
                advertiser.stopAdvertising(callback);
            }
        }
        current = null;
    }

    /** Bytes the data takes in a legacy advertisement: the flags field when connectable, then each field. */
    private static int legacyLength(AdvertiseData data, boolean connectable) {
        int length = connectable ? 3 : 0;
        for (int i = 0; i < data.getManufacturerSpecificData().size(); i++) {
            length += 4 + data.getManufacturerSpecificData().valueAt(i).length;
        }
        for (byte[] value : data.getServiceData().values()) {
            length += 4 + value.length;
        }
        return length + 4 * data.getServiceUuids().size();
    }
}
