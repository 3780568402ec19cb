/*
 * A self-rescheduling Runnable posted on UnlockProperty's peripheral handler. Each run first
 * re-arms itself, then, only while tracking, refreshes the stored RSSI. UnlockProperty then
 * derives the new state from that RSSI.
 */
package unlock;

import android.util.Log;

/**
 * UnlockProperty's periodic check, run every 800 ms while a callback is registered: while the
 * screen is on (tracking), it reads the link RSSI, works out the unlock state from the
 * authentication and that RSSI, and tells the callbacks when the state changes.
 */
class SendResultCallbackWrapper implements Runnable {
    final UnlockProperty owner;

    SendResultCallbackWrapper(UnlockProperty owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.peripheral.removeCallback(this);
        // Re-arming before the tracking check keeps the loop alive while the screen is off, so
        // checks resume on their own once tracking is back. Removing the callback first keeps only
        // a single copy pending.
        owner.peripheral.postDelayed(this, 800);
        if (!UnlockProperty.isTracking(owner)) {
            return;
        }
        UnlockProperty.setRssi(owner, owner.peripheral.readRssi());
        byte state = UnlockProperty.evaluateUnlockStateOf(owner, UnlockProperty.isAuthenticated(owner));
        Log.d("UnlockProperty", "check unlock: rssi=" + UnlockProperty.getRssi(owner) + " state=" + state);
        // Comparing with the stored state keeps callbacks from hearing the same state every 800
        // ms.
        if (state != UnlockProperty.getUnlockState(owner)) {
            UnlockProperty.setUnlockState(owner, state);
            UnlockProperty.notifyState(owner, state);
        }
    }
}
