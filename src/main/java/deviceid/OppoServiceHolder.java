/*
 * Fills in BinderServiceHolder's hooks with the open id service's action, explicit component and
 * interface descriptor. It also keeps one connection, built around this holder, for the holder's
 * whole life.
 */
package deviceid;

import android.content.Intent;
import android.content.ServiceConnection;

/** OPPO's open id service. */
public class OppoServiceHolder extends BinderServiceHolder {
    private final ServiceConnection connection = new OppoServiceConnection(this);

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
