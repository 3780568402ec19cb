/*
 * A BroadcastReceiver that only flips UnlockProperty's tracking flag, which the periodic check
 * reads on each run; it does no unlock work itself.
 */
package unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * UnlockProperty's screen receiver: with the screen on the periodic check tracks the device for an
 * unlock; with the screen off it stops.
 */
class AudioSwitchManager extends BroadcastReceiver {
    final UnlockProperty owner;

    AudioSwitchManager(UnlockProperty owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("UnlockProperty", "onReceive: action = " + action);
        // Any action other than screen on or screen off leaves the flag unchanged.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            UnlockProperty.setTracking(owner, true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            UnlockProperty.setTracking(owner, false);
        }
    }
}
