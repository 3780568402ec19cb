/*
 * Relays every notification value from the subscribed characteristics to all callbacks registered
 * on the owning MiServiceSubscribeProperty.
 */
package unlock;

import com.android.bluetooth.ble.NotificationListener;

class ForwardingCallback implements NotificationListener {
    final MiServiceSubscribeProperty owner;

    ForwardingCallback(MiServiceSubscribeProperty owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(byte[] value) {
        owner.notifyAllCallbacks(value);
    }
}
