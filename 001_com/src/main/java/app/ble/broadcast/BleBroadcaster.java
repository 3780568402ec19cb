package app.ble.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.util.Log;

/**
 * Sends one BroadcastPacket at a time as a BLE advertisement; a new packet replaces the running one.
 */
public class BleBroadcaster {
    private static final String TAG = "BleBroadcaster";
    private final AdvertiseStatusCallback callback = new AdvertiseStatusCallback(this);
    private BluetoothLeAdvertiser advertiser;
    private BroadcastPacket current;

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
        if (data == null || adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "startAdvertising: no data or Bluetooth off");
            return false;
        }
        stopAdvertising();
        advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return false;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(packet.connectable)
                .build();
        current = packet;
        advertiser.startAdvertising(settings, data, callback);
        return true;
    }

    public synchronized void stopAdvertising() {
        if (advertiser != null && current != null) {
            advertiser.stopAdvertising(callback);
        }
        current = null;
    }
}
