/*
 * Same no-op state callback as DefaultStateListener, leaving only onDeviceChanged to implement.
 */
package headset.callback;

public interface SilentStateListener extends HeadsetStateListener {
    @Override
    default void onStateChanged(int state, String name, String mac) {
    }
}
