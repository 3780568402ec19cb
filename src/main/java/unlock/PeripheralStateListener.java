/*
 * Reacts to GATT connection changes of UnlockProperty's peripheral by resetting or tearing down
 * its authentication state. All of this goes through UnlockProperty's static accessors on the
 * shared owner.
 */
package unlock;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.android.bluetooth.ble.ConnectionStateListener;
import com.android.bluetooth.ble.GattPeripheral;

/**
 * UnlockProperty's connection listener: READY restarts the authentication attempts; any other
 * state drops the authentication and reports the device as away (state 0).
 */
class PeripheralStateListener implements ConnectionStateListener {
    final UnlockProperty owner;

    PeripheralStateListener(UnlockProperty owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
        Log.d("UnlockProperty", "onConnectionState:" + state);
        Runnable authenticateTask = UnlockProperty.getAuthenticateTask(owner);
        // Removing any pending authentication first means a READY change leaves exactly one queued
        // attempt, and a lost connection leaves none.
        owner.peripheral.removeCallback(authenticateTask);
        if (state == GattPeripheral.STATE.READY.getValue()) {
            // Zeroing the attempt counter gives the new connection a full set of authentication
            // tries.
            UnlockProperty.getCounter(owner).set(0);
            owner.peripheral.post(authenticateTask);
            return;
        }
        UnlockProperty.setAuthenticated(owner, false);
        UnlockProperty.setUnlockState(owner, (byte) 0);
        // Callbacks hear state 0 on every non-READY change, even when the state was already 0; the
        // periodic check, by contrast, notifies only on a change.
        UnlockProperty.notifyState(owner, (byte) 0);
    }
}
