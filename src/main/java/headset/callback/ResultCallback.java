/*
 * Adapts a single three-value reply method to HeadsetStateListener, so one lambda can serve as
 * both.
 */
package headset.callback;

import com.xiaomi.dist.data.kit.ConnectedDevice;

/**
 * Reply of one data service request: the result code, its message and the value read. A state
 * change is such a reply; a device change carries none.
 */
public interface ResultCallback extends HeadsetStateListener {
    void onResult(int code, String msg, String value);

    @Override
    default void onStateChanged(int state, String name, String mac) {
        onResult(state, name, mac);
    }

    @Override
    default void onDeviceChanged(int state, ConnectedDevice device) {
    }
}
