/*
 * Runs AudioSwitchDisplay's overlay and notification steps on the looper it is given, choosing the
 * step by msg.what and taking the Context from msg.obj. It holds the display through a
 * WeakReference, so queued messages do not keep it alive. Every step is skipped when
 * AudioSwitchDisplay.debugLoggable is false or the display has been collected. Exceptions from a
 * message, including an obj of the wrong type, are caught and printed.
 */
package app.bluetooth.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class AudioSwitchHandler extends Handler {
    private WeakReference displayRef;

    public AudioSwitchHandler(Looper looper, AudioSwitchDisplay display) {
        super(looper);
        this.displayRef = new WeakReference(display);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            int i = msg.what;
            Log.d("MiuiAudioSwitchDisplay", "handle message: " + i);
            switch (i) {
                // 101: show the toast view, then remove it after arg1 milliseconds
                case 101:
                    Context context = (Context) msg.obj;
                    int arg1 = msg.arg1;
                    // Dropping any pending removal keeps an earlier show's timer from hiding the
                    // new overlay early. The removal is rescheduled after arg1 milliseconds even
                    // when the show step was skipped.
                    removeMessages(102);
                    if (AudioSwitchDisplay.debugLoggable && this.displayRef != null && this.displayRef.get() != null) {
                        AudioSwitchDisplay.showToastFromHandler((AudioSwitchDisplay) this.displayRef.get(), context);
                    }
                    sendMessageDelayed(obtainMessage(102, context), arg1);
                    break;
                case 102:
                    Context context2 = (Context) msg.obj;
                    if (AudioSwitchDisplay.debugLoggable && this.displayRef != null && this.displayRef.get() != null) {
                        AudioSwitchDisplay.removeToastFromHandler((AudioSwitchDisplay) this.displayRef.get(), context2);
                        break;
                    }
                    break;
                case 103:
                    Context context3 = (Context) msg.obj;
                    if (AudioSwitchDisplay.debugLoggable && this.displayRef != null && this.displayRef.get() != null) {
                        ((AudioSwitchDisplay) this.displayRef.get()).postConnectNotification(context3);
                        break;
                    }
                    break;
                case 104:
                    Context context4 = (Context) msg.obj;
                    if (AudioSwitchDisplay.debugLoggable && this.displayRef != null && this.displayRef.get() != null) {
                        ((AudioSwitchDisplay) this.displayRef.get()).cancelNotification(context4);
                        break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
