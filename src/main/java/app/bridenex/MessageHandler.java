/*
 * Runs the broadcast manager's work on a given Looper, chosen by message code. Code 1 starts
 * advertising with freshly built broadcast data, code 2 stops it, and code 3 reacts to a Bluetooth
 * adapter state carried in arg1. The manager is held only weakly, so once it is collected any
 * queued message is logged and dropped. Exceptions from the manager are caught and printed so a
 * failing step does not escape handleMessage.
 */
package app.bridenex;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class MessageHandler extends Handler {
    private static final String TAG = "BrideNexBroadcastManager";
    private static final int MSG_START_ADVERTISING = 1;
    private static final int MSG_STOP_ADVERTISING = 2;
    private static final int MSG_BT_ADAPTER_STATE = 3;

    MessageHandler(Looper looper, BrideNexBroadcastManager brideNexBroadcastManager) {
        super(looper);
        this.managerRef = new WeakReference(brideNexBroadcastManager);
    }

    @Override
    public void handleMessage(Message msg) {
        try{
            int what = msg.what;
            if (this.managerRef == null || this.managerRef.get() == null) {
                Log.d(TAG, "error context is null");
                return;
            }
            BrideNexBroadcastManager manager = (BrideNexBroadcastManager) this.managerRef.get();
            Log.d(TAG, "handleMessage: " + BrideNexBroadcastManager.dispatchMsgName(manager, what));
            switch (what) {
                case MSG_START_ADVERTISING:
                    // The broadcast data is requested when the message is handled, not when it was
                    // posted.
                    BrideNexBroadcastManager.dispatchStartAdvertising(manager, BrideNexBroadcastManager.dispatchBroadcastData(manager));
                    break;
                case MSG_STOP_ADVERTISING:
                    BrideNexBroadcastManager.dispatchStopAdvertising(manager);
                    break;
                case MSG_BT_ADAPTER_STATE:
                    int msgArg1 = msg.arg1;
                    if (msgArg1 == BluetoothAdapter.STATE_ON) {
                        manager.refreshBroadcast();
                    } else if (msgArg1 == BluetoothAdapter.STATE_OFF) {
                        // For STATE_OFF the alarm is cancelled only if the adapter still reports
                        // itself disabled; otherwise nothing happens. Intermediate states such as
                        // turning on or off are also ignored.
                        if (!BrideNexBroadcastManager.getBluetoothAdapter(manager).isEnabled()) {
                            BrideNexBroadcastManager.dispatchCancelAlarm(manager);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    WeakReference managerRef;
}
