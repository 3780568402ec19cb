/*
 * Fills in BinderServiceHolder's three hooks for the open id service: an intent that carries the
 * service action plus an explicit package and class, a connection bound to this holder, and the
 * interface token that calls to the service carry.
 */
package deviceid;

import android.content.Intent;
import android.content.ServiceConnection;

/** OnePlus's open id service. */
public class OnePlusServiceHolder extends BinderServiceHolder {
    /**
     * Made once with the holder, so connection() always hands back the same object.
     */
    private final ServiceConnection connection = new OnePlusServiceConnection(this);

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new android.content.ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        return intent;
    }

    @Override
    ServiceConnection connection() {
        return connection;
    }

    @Override
    String descriptor() {
        return "com.heytap.openid.IOpenID";
    }
}
