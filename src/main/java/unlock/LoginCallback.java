/*
 * Passes tick-characteristic notifications to MiServiceLoginProperty's ResponseWaiter only while a
 * write is awaiting a reply; other values are discarded.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.NotificationListener;

class LoginCallback implements NotificationListener {
    final MiServiceLoginProperty owner;

    LoginCallback(MiServiceLoginProperty owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(byte[] value) {
        Log.d("MiServiceLoginProperty", "notify() called with: value = [" + value + "]");
        if (MiServiceLoginProperty.getWaiter(owner).isWaiting()) {
            MiServiceLoginProperty.getWaiter(owner).onData(value);
        }
    }
}
