/*
 * Per-device, per-profile record: the current state, when each state was last entered, how long
 * each last lasted, and the connect-to-active delay, all times in milliseconds.
 */
package app.track;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

public class DeviceTrackState {

    public BluetoothDevice device;
    public HashMap stateTimes;
    public int state = ConnectionMonitor.stateDisconnected;
    public HashMap stateDurations;
    public long activeTime = 0L;

    public DeviceTrackState(BluetoothDevice device, Integer state, Long time) {
        this.device = device;
        stateTimes = new HashMap();
        stateDurations = new HashMap();
        stateTimes.put(state, time);
        this.state = state;
    }
}
