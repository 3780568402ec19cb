/*
 * Tracks call state for the owning SystemEventHandler. Ringing records the state and the start
 * time. Any other state cancels a pending incall alert and, if an alert was already sent, posts
 * the end-of-call message.
 */
package ble.event;

import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.util.Log;

class SystemPhoneStateListener extends PhoneStateListener {
    final SystemEventHandler owner;

    SystemPhoneStateListener(SystemEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        Log.d(SystemEventHandler.TAG, "onCallStateChanged() called with: state = [" + state + "], mAlertSent = [" + SystemEventHandler.isAlertSent(this.owner) + "]");
        if (state == 1) {
            SystemEventHandler.setCallState(this.owner, state);
            SystemEventHandler.setCallStartTime(this.owner, System.currentTimeMillis());
            return;
        }

        // Cancels a delayed incall message that has not run yet, so a call answered or dropped
        // before the delay ends never alerts.
        SystemEventHandler.getHandler(this.owner).removeMessages(1);
        if (SystemEventHandler.getCallState(this.owner) == 1 && SystemEventHandler.isAlertSent(this.owner)) {
            Bundle data = new Bundle();
            data.putString("number", incomingNumber);
            Message msg = SystemEventHandler.getHandler(this.owner).obtainMessage(2);
            msg.obj = data;
            SystemEventHandler.getHandler(this.owner).sendMessage(msg);
            SystemEventHandler.setAlertSent(this.owner, false);
        }
        // Stored last so that the check above still sees the earlier ringing state.
        SystemEventHandler.setCallState(this.owner, state);
    }
}
