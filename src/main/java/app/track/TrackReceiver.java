/*
 * Turns Bluetooth broadcasts into per-device timing records and reports them when a profile
 * disconnects. onReceive maps each action to an index. A2DP and headset (HFP) connection changes
 * go to onA2dpState or onHfpState, and active-device changes go to onA2dpActive or onHfpActive.
 * Bond and adapter changes act on the monitor's maps directly. The state handlers keep one
 * DeviceTrackState per device in the monitor's A2DP or HFP map and time how long each state
 * lasted, while the active handlers add the delay from connecting to becoming active. On
 * disconnect, reportDevice copies those numbers into the monitor's shared trackInfo map, hands the
 * map on and then clears it.
 */
package app.track;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the monitor only weakly, so a registered receiver does not keep the monitor alive; every
 * handler reads and replaces the monitor's maps through its static accessors.
 */
class TrackReceiver extends BroadcastReceiver {
    public WeakReference managerRef = null;

    public TrackReceiver(ConnectionMonitor manager) {
        this.managerRef = new WeakReference(manager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown while handling, for example from a missing map or action, is
        // printed and swallowed, so one bad broadcast cannot stop later ones.
        try {
            // A null reference or a collected monitor means the broadcast is ignored.
            if (this.managerRef == null || this.managerRef.get() == null) {
                return;
            }

            ConnectionMonitor manager = (ConnectionMonitor) this.managerRef.get();
            if (intent != null) {
                String action = intent.getAction();
                // Adapter STATE_CHANGED broadcasts carry no device, so device is null on that path
                // and is not used there.
                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Map the action to an index; a failed match falls through to -1
                int actionIndex;
                // Case labels are the String.hashCode values of the action strings, and the equals
                // check guards against hash collisions. ACL_DISCONNECTED and BLE_ACL_DISCONNECTED
                // are in the filter but have no case here, so they map to -1 and do nothing.
                switch(action.hashCode()) {
                    case -1530327060:
                        if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                            actionIndex = 3;
                            break;
                        }
                    case 17117692:
                        if (action.equals("android.bluetooth.headset.profile.action.ACTIVE_DEVICE_CHANGED")) {
                            actionIndex = 5;
                            break;
                        }
                    case 487423555:
                        if (action.equals("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED")) {
                            actionIndex = 2;
                            break;
                        }
                    case 545516589:
                        if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                            actionIndex = 4;
                            break;
                        }
                    case 1244161670:
                        if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                            actionIndex = 1;
                            break;
                        }
                    case 2116862345:
                        if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                            actionIndex = 0;
                            break;
                        }
                    default:
                        actionIndex = -1;
                        break;
                }

                int extraState;
                switch(actionIndex) {
                    // Bond events only ever touch the A2DP map: BOND_NONE drops the device's entry
                    // without reporting it, BOND_BONDED only logs, and any other bond state is
                    // ignored.
                    case 0:
                        // A missing bond extra defaults to BOND_NONE and so takes the removal branch.
                        extraState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.BOND_NONE);
                        if (extraState == BluetoothDevice.BOND_BONDED) {
                            Log.d("TrackManager", "bond state changed");
                        } else if (extraState == BluetoothDevice.BOND_NONE) {
                            ConnectionMonitor.getA2dpStates(manager).remove(device);
                        }
                        break;
                    case 1:
                        extraState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_DISCONNECTED);
                        // onA2dpState runs before the removal so a disconnect is timed and
                        // reported from the existing entry. When STATE_DISCONNECTED is the first state seen for a
                        // device, onA2dpState creates an entry and the remove below drops it
                        // again.
                        this.onA2dpState(device, extraState, manager);
                        if (extraState == BluetoothProfile.STATE_DISCONNECTED) {
                            ConnectionMonitor.getA2dpStates(manager).remove(device);
                        }
                        break;
                    case 2:
                        this.onA2dpActive(device, manager);
                        break;
                    case 3:
                        extraState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.STATE_OFF);
                        // Adapter reaching STATE_OFF or STATE_ON drops all tracked devices and pending report
                        // fields. Each map is cleared before being replaced, so anything still
                        // holding an old map sees it empty.
                        if (extraState == BluetoothAdapter.STATE_OFF || extraState == BluetoothAdapter.STATE_ON) {
                            ConnectionMonitor.getA2dpStates(manager).clear();
                            ConnectionMonitor.getHfpStates(manager).clear();
                            ConnectionMonitor.getTrackInfo(manager).clear();
                            ConnectionMonitor.setA2dpStates(manager, new HashMap());
                            ConnectionMonitor.setHfpStates(manager, new HashMap());
                            ConnectionMonitor.setTrackInfo(manager, new HashMap());
                        }
                        break;
                    case 4:
                        extraState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_DISCONNECTED);
                        // Same order as the A2DP case: the HFP handler times and reports the
                        // disconnect from the existing entry before that entry is removed.
                        this.onHfpState(device, extraState, manager);
                        if (extraState == BluetoothProfile.STATE_DISCONNECTED) {
                            ConnectionMonitor.getHfpStates(manager).remove(device);
                        }
                        break;
                    // Handles HFP active-device changes; as in case 2, the handler only updates an
                    // entry that the state handler already created.
                    case 5:
                        this.onHfpActive(device, manager);
                }
            } else {
                // Reached only when the intent itself is null.
                Log.e("TrackManager", "track manager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records, once per connection, how long the device took to become the active HFP device after
     * entering STATE_CONNECTED. It relies on the entry created by onHfpState, so an active event
     * for a device with no tracked state, or for a null device, only logs.
     */
    private void onHfpActive(BluetoothDevice device, ConnectionMonitor manager) {
        try {
            DeviceTrackState trackState = null;
            if (device != null) {
                trackState = (DeviceTrackState)ConnectionMonitor.getHfpStates(manager).get(device);
            }

            if (trackState != null) {
                // An activeTime of 0 marks the delay as not yet recorded, so only the first active
                // event after connecting sets it and later events fall to the else branch. The
                // CONNECTED timestamp is always present here, because the state handlers store a
                // state's entry time before making it current.
                if (trackState.state == BluetoothProfile.STATE_CONNECTED && trackState.activeTime == 0L) {
                    StringBuilder message = new StringBuilder();
                    message.append("hfp first get the device ");
                    message.append(trackState.activeTime - (Long)trackState.stateTimes.get(BluetoothProfile.STATE_CONNECTED));
                    Log.d("TrackManager", message.toString());
                    // Example: the device entered CONNECTED at 10000 ms and the active event
                    // arrives at 10350 ms, so activeTime becomes 350.
                    trackState.activeTime = System.currentTimeMillis() - (Long)trackState.stateTimes.get(BluetoothProfile.STATE_CONNECTED);
                } else {
                    StringBuilder message = new StringBuilder();
                    message.append("hfp active current is not connected ");
                    message.append(trackState.state);
                    message.append(" ");
                    message.append(trackState.activeTime);
                    Log.d("TrackManager", message.toString());
                }
            } else {
                StringBuilder message = new StringBuilder();
                message.append("hfp active no active ");
                message.append(device);
                Log.d("TrackManager", message.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as onHfpActive but against the A2DP map; the resulting activeTime is what reportDevice
     * later sends under the a2dpactive key.
     */
    private void onA2dpActive(BluetoothDevice device, ConnectionMonitor manager) {
        try {
            DeviceTrackState trackState = null;
            if (device != null) {
                trackState = (DeviceTrackState)ConnectionMonitor.getA2dpStates(manager).get(device);
            }

            if (trackState != null) {
                if (trackState.state == BluetoothProfile.STATE_CONNECTED && trackState.activeTime == 0L) {
                    StringBuilder message = new StringBuilder();
                    message.append("a2dp first get the device ");
                    message.append(trackState.activeTime - (Long)trackState.stateTimes.get(BluetoothProfile.STATE_CONNECTED));
                    Log.d("TrackManager", message.toString());
                    trackState.activeTime = System.currentTimeMillis() - (Long)trackState.stateTimes.get(BluetoothProfile.STATE_CONNECTED);
                } else {
                    StringBuilder message = new StringBuilder();
                    message.append("active current is not connected ");
                    message.append(trackState.state);
                    message.append(" ");
                    message.append(trackState.activeTime);
                    Log.d("TrackManager", message.toString());
                }
            } else {
                StringBuilder message = new StringBuilder();
                message.append("active no active ");
                message.append(device);
                Log.d("TrackManager", message.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Flattens one device's timing record into string entries in the monitor's shared trackInfo
     * map, passes the whole map to the profile's tracking call, and removes the device from that
     * profile's map. Keys are the device's string form followed by the profile and state name, and
     * values are milliseconds in decimal. Nothing is sent unless a device, a manager and a profile
     * of "a2dp" or "hfp" (in any case) are given.
     */
    private void reportDevice(BluetoothDevice device, ConnectionMonitor manager, String profile) {
        if (device != null && manager != null && !TextUtils.isEmpty(profile)) {
            Iterator iterator;
            if (profile.equalsIgnoreCase("a2dp")) {
                DeviceTrackState trackState = (DeviceTrackState)ConnectionMonitor.getA2dpStates(manager).get(device);
                if (trackState != null) {
                    if (trackState.stateTimes != null && trackState.stateTimes.size() > 0) {
                        // Only the latest stint of CONNECTING, CONNECTED and DISCONNECTING is
                        // reported; a DISCONNECTED duration matches no branch. Example: CONNECTING
                        // at 0, CONNECTED at 800 and DISCONNECTED at 5800 leave durations {1: 800,
                        // 2: 5000}, giving a2dpconnecting = "800" and a2dpconnected = "5000".
                        for(iterator = trackState.stateDurations.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry entry = (Map.Entry)iterator.next();
                            if ((Integer)entry.getKey() == ConnectionMonitor.stateConnected) {
                                ConnectionMonitor.getTrackInfo(manager).put(device + "a2dpconnected", Long.toString((Long)trackState.stateDurations.get(ConnectionMonitor.stateConnected)));
                            } else if ((Integer)entry.getKey() == ConnectionMonitor.stateConnecting) {
                                ConnectionMonitor.getTrackInfo(manager).put(device + "a2dpconnecting", Long.toString((Long)trackState.stateDurations.get(ConnectionMonitor.stateConnecting)));
                            } else if ((Integer)entry.getKey() == ConnectionMonitor.stateDisconnecting) {
                                ConnectionMonitor.getTrackInfo(manager).put(device + "a2dpdisconnecting", Long.toString((Long)trackState.stateDurations.get(ConnectionMonitor.stateDisconnecting)));
                            }
                        }
                    }

                    // Zero means no active delay was recorded for this connection, so the key is
                    // left out.
                    if (trackState.activeTime != 0L) {
                        ConnectionMonitor.getTrackInfo(manager).put(device + "a2dpactive", Long.toString(trackState.activeTime));
                    }
                }

                // The tracking call is made even if the device had no entry, in which case the map
                // it receives is empty.
                OneTrackInterfaceUtil.getInstance().trackA2dpDeviceInfo(ConnectionMonitor.getTrackInfo(manager));
                ConnectionMonitor.getA2dpStates(manager).remove(device);
            } else if (profile.equalsIgnoreCase("hfp")) {
                DeviceTrackState trackState = (DeviceTrackState)ConnectionMonitor.getHfpStates(manager).get(device);
                if (trackState != null) {
                    if (trackState.stateTimes != null && trackState.stateTimes.size() > 0) {
                        // Mirrors the A2DP loop with hfp-prefixed keys.
                        for(iterator = trackState.stateDurations.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry entry = (Map.Entry)iterator.next();
                            if ((Integer)entry.getKey() == ConnectionMonitor.stateConnected) {
                                ConnectionMonitor.getTrackInfo(manager).put(device + "hfpconnected", Long.toString((Long)trackState.stateDurations.get(ConnectionMonitor.stateConnected)));
                            } else if ((Integer)entry.getKey() == ConnectionMonitor.stateConnecting) {
                                ConnectionMonitor.getTrackInfo(manager).put(device + "hfpconnecting", Long.toString((Long)trackState.stateDurations.get(ConnectionMonitor.stateConnecting)));
                            } else if ((Integer)entry.getKey() == ConnectionMonitor.stateDisconnecting) {
                                ConnectionMonitor.getTrackInfo(manager).put(device + "hfpdisconnecting", Long.toString((Long)trackState.stateDurations.get(ConnectionMonitor.stateDisconnecting)));
                            }
                        }
                    }

                    if (trackState.activeTime != 0L) {
                        ConnectionMonitor.getTrackInfo(manager).put(device + "hfpactive", Long.toString(trackState.activeTime));
                    }
                }

                OneTrackInterfaceUtil.getInstance().trackHfpDeviceInfo(ConnectionMonitor.getTrackInfo(manager));
                ConnectionMonitor.getHfpStates(manager).remove(device);
            }
        }

        // Cleared on every call, including when nothing was sent, so each report carries only one
        // device's fields and nothing leaks into the next report.
        if (manager != null && ConnectionMonitor.getTrackInfo(manager) != null) {
            ConnectionMonitor.getTrackInfo(manager).clear();
        }
    }

    /**
     * Advances one device's A2DP timing record to newState. The first event for a device only
     * creates an entry holding newState and its start time. Each later event stamps newState's
     * entry time, stores how long the previous state lasted as now minus that state's entry time,
     * and makes newState current. A null device skips the lookup and is stored under the null key,
     * which HashMap allows.
     */
    void onA2dpState(BluetoothDevice device, int newState, ConnectionMonitor manager) {
        DeviceTrackState trackState = null;
        if (device != null) {
            trackState = (DeviceTrackState)ConnectionMonitor.getA2dpStates(manager).get(device);
        }

        if (trackState == null) {
            StringBuilder message = new StringBuilder();
            message.append("a2dp first get the device ");
            message.append(newState);
            Log.d("TrackManager", message.toString());
            ConnectionMonitor.getA2dpStates(manager).put(device, new DeviceTrackState(device, newState, System.currentTimeMillis()));
        } else {
            // The stamp is written before the duration is read, so an event that repeats the
            // current state overwrites its start time and records a duration near zero.
            trackState.stateTimes.put(newState, System.currentTimeMillis());
            StringBuilder message = new StringBuilder();
            message.append("a2dp last matain for ");
            message.append(System.currentTimeMillis() - (Long)trackState.stateTimes.get(trackState.state));
            message.append(" ms at state ");
            message.append(trackState.state);
            Log.d("TrackManager", message.toString());
            trackState.stateDurations.put(trackState.state, System.currentTimeMillis() - (Long)trackState.stateTimes.get(trackState.state));
            trackState.state = newState;
            // A disconnect reports the finished record; reportDevice reads the durations just
            // written, so it must come after them.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                this.reportDevice(device, manager, "a2dp");
                trackState.activeTime = 0L;
            }
        }

    }

    /**
     * Same state machine as onA2dpState, kept in the HFP map and reported under the hfp profile
     * name.
     */
    void onHfpState(BluetoothDevice device, int newState, ConnectionMonitor manager) {
        DeviceTrackState trackState = null;
        if (device != null) {
            trackState = (DeviceTrackState)ConnectionMonitor.getHfpStates(manager).get(device);
        }

        if (trackState == null) {
            StringBuilder message = new StringBuilder();
            message.append("hfp first get the device ");
            message.append(newState);
            Log.d("TrackManager", message.toString());
            ConnectionMonitor.getHfpStates(manager).put(device, new DeviceTrackState(device, newState, System.currentTimeMillis()));
        } else {
            trackState.stateTimes.put(newState, System.currentTimeMillis());
            StringBuilder message = new StringBuilder();
            message.append("hfp last matain for ");
            message.append(System.currentTimeMillis() - (Long)trackState.stateTimes.get(trackState.state));
            message.append(" ms at state ");
            message.append(trackState.state);
            Log.d("TrackManager", message.toString());
            trackState.stateDurations.put(trackState.state, System.currentTimeMillis() - (Long)trackState.stateTimes.get(trackState.state));
            trackState.state = newState;
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                this.reportDevice(device, manager, "hfp");
                trackState.activeTime = 0L;
            }
        }

    }
}
