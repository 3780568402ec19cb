/*
 * Switches Bluetooth connection tracking for a headset service on and off, and owns the maps that
 * tracking fills. register acts only when the global setting bluetooth_track_state equals 1. It
 * then creates and registers a TrackReceiver for the bond, connection, active-device and adapter
 * actions if none exists, and starts fresh A2DP, HFP and report maps. unregister removes the
 * receiver again. TrackReceiver reads and replaces those maps through the static accessors, and
 * the service is held through a WeakReference.
 */
package app.track;

import android.content.Context;
import android.content.IntentFilter;
import android.provider.Settings;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ConnectionMonitor {

    /**
     * These values equal the BluetoothProfile connection states, so they match the profile state
     * extras and key each device's duration map.
     */
    public static int stateDisconnected = 0;
    public static int stateConnected = 2;
    public static int stateConnecting = 1;
    public static int stateDisconnecting = 3;
    private HashMap a2dpStates;
    private HashMap hfpStates;
    private TrackReceiver receiver = null;
    private HashMap trackInfo;
    private WeakReference serviceRef;

    public ConnectionMonitor(BluetoothHeadsetService service) {
        this.serviceRef = new WeakReference(service);
    }

    /**
     * Package-level accessors used by TrackReceiver, which also swaps in new maps when the adapter
     * turns on or off.
     */
    static HashMap getA2dpStates(ConnectionMonitor monitor) {
        return monitor.a2dpStates;
    }

    static HashMap getHfpStates(ConnectionMonitor monitor) {
        return monitor.hfpStates;
    }

    static HashMap getTrackInfo(ConnectionMonitor monitor) {
        return monitor.trackInfo;
    }

    static void setA2dpStates(ConnectionMonitor monitor, HashMap states) {
        monitor.a2dpStates = states;
    }

    static void setHfpStates(ConnectionMonitor monitor, HashMap states) {
        monitor.hfpStates = states;
    }

    static void setTrackInfo(ConnectionMonitor monitor, HashMap info) {
        monitor.trackInfo = info;
    }

    public void unregister() {
        if (this.receiver != null && this.serviceRef.get() != null) {
            ((BluetoothHeadsetService)this.serviceRef.get()).unregisterReceiver(this.receiver);
            // Cleared so that a later register can create and register a new receiver.
            this.receiver = null;
        }
    }

    public void register() {
        if (Settings.Global.getInt(((BluetoothHeadsetService)this.serviceRef.get()).getContentResolver(), "bluetooth_track_state", 0) == 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            filter.addAction("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.headset.profile.action.ACTIVE_DEVICE_CHANGED");
            // An existing receiver is kept, but the maps below are still replaced, which discards
            // any tracked devices.
            if (this.receiver == null && this.serviceRef.get() != null) {
                this.receiver = new TrackReceiver(this);
                ((BluetoothHeadsetService)this.serviceRef.get()).registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
            }

            this.a2dpStates = new HashMap();
            this.hfpStates = new HashMap();
            this.trackInfo = new HashMap();
        }
    }

}
