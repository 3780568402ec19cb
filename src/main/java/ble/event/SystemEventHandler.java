/*
 * Base for handlers that turn phone alarm, call and SMS broadcasts into device alerts.
 * dispatchAlarmAction checks the device's alert settings and posts messages to a private handler
 * thread, where SystemEventMessageHandler calls the matching abstract hook. A call-state listener
 * tracks ringing so incoming-call alerts can be delayed, cancelled, or followed by the end-of-call
 * hook. The static accessors let those two helper classes read and change the private state.
 * release must be called when done, since the constructor starts a thread and registers the
 * listener.
 */
package ble.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.AbsBleDevice;
import com.android.bluetooth.ble.app.BleDevice;

public abstract class SystemEventHandler {

    static final String TAG = "SystemEventHandler";

    protected static final byte[] ENABLE_DATA = {1};
    protected static final byte[] DISABLE_DATA = {0};

    private HandlerThread handlerThread;
    private Handler handler;

    protected Context context;
    protected BleDevice device;

    private PhoneStateListener phoneStateListener;

    /**
     * Last call state seen by the listener; 1 is TelephonyManager.CALL_STATE_RINGING.
     */
    private int callState = 0;

    /**
     * Wall-clock time at which the current ring began; set when ringing starts and used to time
     * the delayed incall alert.
     */
    private long callStartTime = 0L;

    /**
     * Set after the incall hook runs and cleared once the end-of-call message is posted, so the
     * end hook follows only calls that were alerted.
     */
    private boolean alertSent = false;

    public SystemEventHandler(Context context, BleDevice device) {
        this.context = context;
        this.device = device;
        handlerThread = new HandlerThread("ans_handler");
        handlerThread.start();
        handler = new SystemEventMessageHandler(this, handlerThread.getLooper());
        phoneStateListener = new SystemPhoneStateListener(this);
        ((TelephonyManager) this.context.getSystemService("phone")).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    static boolean isAlertSent(SystemEventHandler eventHandler) {
        return eventHandler.alertSent;
    }

    static int getCallState(SystemEventHandler eventHandler) {
        return eventHandler.callState;
    }

    static Handler getHandler(SystemEventHandler eventHandler) {
        return eventHandler.handler;
    }

    static void setAlertSent(SystemEventHandler eventHandler, boolean alertSent) {
        eventHandler.alertSent = alertSent;
    }

    static void setCallState(SystemEventHandler eventHandler, int callState) {
        eventHandler.callState = callState;
    }

    static void setCallStartTime(SystemEventHandler eventHandler, long callStartTime) {
        eventHandler.callStartTime = callStartTime;
    }

    /**
     * Backstop that unregisters the listener if release was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        ((TelephonyManager) this.context.getSystemService("phone")).listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.finalize();
    }

    public void release() {
        if (this.handlerThread != null && this.handlerThread.isAlive()) {
            this.handlerThread.quit();
        }

        ((TelephonyManager) this.context.getSystemService("phone")).listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void dispatchAlarmAction(String action, Bundle extra) {
        Bundle data;
        boolean matchContact;
        // A null extra becomes an empty Bundle, so the contact lookups below and the hooks never
        // receive null.
        if (extra == null) {
            Log.w(TAG, "onReceiveAlarmAction() No extra data");
            data = new Bundle();
        } else {
            data = extra;
        }
        if ("miui.deskclock.ACTION_ALARM".equals(action)) {
            if (((AbsBleDevice) this.device).getBooleanSetting("alert_alarm_enabled", false)) {
                Message msg = this.handler.obtainMessage(4);
                msg.obj = data;
                this.handler.sendMessage(msg);
            }
        } else if ("miui.phone.ACTION_ALARM".equals(action)) {
            // Proceeds only while ringing: it checks the tracked state first, then the live state
            // from TelephonyManager in case the listener has not reported yet.
            if (this.callState != 1) {
                Log.w(TAG, "mCallState is " + this.callState);
                int state = ((TelephonyManager) this.context.getSystemService("phone")).getCallState();
                if (state != 1) {
                    Log.w(TAG, "Call state is RINGING, no real incall?  state " + state);
                    return;
                }
            }
            String name = data.getString("contact");
            if (TextUtils.isEmpty(name)) {
                matchContact = ((AbsBleDevice) this.device).getBooleanSetting("alert_incall_enabled_no_contacts", false);
            } else {
                matchContact = ((AbsBleDevice) this.device).getBooleanSetting("alert_incall_enabled_in_contacts", false);
            }
            if (matchContact) {
                // The delay counts from when ringing began, not from now: with a 3000 ms setting
                // and a ring that started 1000 ms ago, the hook runs in 2000 ms. A deadline
                // already past gives a negative delay, which Handler treats as zero.
                long delayTime = (((AbsBleDevice) this.device).getIntSetting("alert_incall_delayed") + this.callStartTime) - System.currentTimeMillis();
                Message msg2 = this.handler.obtainMessage(1);
                msg2.obj = data;
                this.handler.sendMessageDelayed(msg2, delayTime);
            }
        } else if ("miui.sms.ACTION_ALARM".equals(action)) {
            String name = data.getString("contact");
            if (TextUtils.isEmpty(name)) {
                matchContact = ((AbsBleDevice) this.device).getBooleanSetting("alert_sms_enabled_no_contacts", false);
            } else {
                matchContact = ((AbsBleDevice) this.device).getBooleanSetting("alert_sms_enabled_in_contacts", false);
            }
            if (matchContact) {
                Message msg3 = this.handler.obtainMessage(3);
                msg3.obj = data;
                this.handler.sendMessage(msg3);
            }
        }
    }

    protected abstract void onAlarmClock(Bundle bundle);

    protected abstract void onEndIncall(Bundle bundle);

    protected abstract void onIncall(Bundle bundle);

    protected abstract void onSms(Bundle bundle);
}
