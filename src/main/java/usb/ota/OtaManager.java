/*
 * Wires the OTA pieces together: creates the OtaHandler on the given Looper, registers an
 * OtaReceiver for handle-state and USB attach and detach broadcasts, and lets callers post handler
 * codes. onDestroy must be the last call, because it reports an interrupted update, clears all
 * pending work, drops the handler and unregisters the receiver.
 */
package usb.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

public class OtaManager {
    private Context context;
    private OtaHandler handler;
    private BroadcastReceiver receiver = null;

    public OtaManager(Context context, Looper otaLooper) {
        this.context = context;
        this.receiver = new OtaReceiver(this);
        this.handler = new OtaHandler(otaLooper, context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("miui.intent.action.ACTION_HANDLE_STATE_CHANGED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // Registered as exported, so broadcasts sent by other apps are delivered as well.
        this.context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_EXPORTED);
        Log.d("MiuiUsbHandleOTAManager", "onCreate event done");
    }

    /**
     * Static accessor used by OtaReceiver; it returns null after onDestroy.
     */
    static OtaHandler getHandler(OtaManager otaManager) {
        return otaManager.handler;
    }

    public void onDestroy() {
        Log.d("MiuiUsbHandleOTAManager", "onDestroy event");
        try {
            if (this.handler != null) {
                // Reports an interrupted update with code 2, the same reply the broken-update path
                // sends.
                if (this.handler.updating) {
                    this.handler.sendReplyBroadcast(2);
                }
                // A null token removes every pending message and callback, including a scheduled
                // PollTask.
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(int messageWhat) {
        this.handler.sendUniqueMessage(messageWhat);
    }

    /**
     * deviceId travels in arg1, which handleMessage reads only for code 7.
     */
    public void checkDeviceUpdate(int message, int deviceId) {
        OtaHandler handler = this.handler;
        if (handler != null) {
            Log.d("MiuiUsbHandleOTAManager", "check device update info ");
            handler.sendMessageWithArg(message, deviceId);
        }
    }
}
