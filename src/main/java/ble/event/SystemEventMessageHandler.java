/*
 * Runs on the handler thread created by SystemEventHandler and turns message codes into hook
 * calls: 1 incoming call, 2 end of call, 3 SMS and 4 alarm; other codes are ignored.
 */
package ble.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class SystemEventMessageHandler extends Handler {
    final SystemEventHandler owner;

    SystemEventMessageHandler(SystemEventHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = (Bundle) msg.obj;
        Log.d(SystemEventHandler.TAG, "SystemEventHandler received msg: " + msg.what);
        switch (msg.what) {
            case 1:
                this.owner.onIncall(data);
                // Marks the alert as sent only after the hook returns, which later lets the
                // call-state listener post the end-of-call message. A pending code 1 that is
                // removed before it runs leaves the flag clear.
                SystemEventHandler.setAlertSent(this.owner, true);
                Log.d(SystemEventHandler.TAG, "SystemEventHandler onIncall finished!");
                return;
            case 2:
                this.owner.onEndIncall(data);
                Log.d(SystemEventHandler.TAG, "SystemEventHandler onEndIncall finished!");
                return;
            case 3:
                this.owner.onSms(data);
                Log.d(SystemEventHandler.TAG, "SystemEventHandler onSMS finished!");
                return;
            case 4:
                this.owner.onAlarmClock(data);
                Log.d(SystemEventHandler.TAG, "SystemEventHandler onAlarmClock finished!");
                return;
            default:
                return;
        }
    }
}
