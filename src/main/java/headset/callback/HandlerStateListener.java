/*
 * Forwards device changes to a wrapped listener by posting them on the given Handler, so the
 * wrapped listener runs on that handler's thread; state callbacks are ignored.
 */
package headset.callback;

import android.os.Handler;

import com.xiaomi.dist.data.kit.ConnectedDevice;

public class HandlerStateListener implements DefaultStateListener {
    private final Handler handler;
    private final DefaultStateListener listener;

    public HandlerStateListener(Handler handler, DefaultStateListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onDeviceChanged(int state, ConnectedDevice device) {
        handler.post(() -> listener.onDeviceChanged(state, device));
    }
}
