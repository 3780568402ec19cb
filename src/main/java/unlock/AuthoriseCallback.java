/*
 * Passes token-characteristic notifications to MiServiceAuthoriseProperty's ResponseWaiter,
 * dropping any value that arrives while no write is awaiting a reply.
 */
package unlock;

import android.util.Log;

import com.android.bluetooth.ble.NotificationListener;

class AuthoriseCallback implements NotificationListener {
    final MiServiceAuthoriseProperty owner;

    AuthoriseCallback(MiServiceAuthoriseProperty owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChanged(byte[] value) {
        Log.d("MiServiceAuthoriseProperty", "notify() called with: value = [" + value + "]");
        if (MiServiceAuthoriseProperty.getWaiter(owner).isWaiting()) {
            MiServiceAuthoriseProperty.getWaiter(owner).onData(value);
        }
    }
}
