/*
 * Callback contract for headset changes, reported either by state, name and address or by state
 * and connected device.
 */
package headset.callback;

import com.xiaomi.dist.data.kit.ConnectedDevice;

public interface HeadsetStateListener {
    void onStateChanged(int state, String name, String mac);

    void onDeviceChanged(int state, ConnectedDevice device);
}
