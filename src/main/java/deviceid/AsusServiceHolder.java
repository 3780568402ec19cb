/*
 * Supplies the three pieces that BinderServiceHolder needs for one vendor: an explicit intent
 * naming both the action and the component, the connection built with this holder, and the
 * descriptor written as the interface token. A single connection object per holder lets
 * readDeviceId bind and unbind the same one.
 */
package deviceid;

import android.content.Intent;
import android.content.ServiceConnection;

/** ASUS's supplementary device id service. */
public class AsusServiceHolder extends BinderServiceHolder {
    private final ServiceConnection connection = new AsusServiceConnection(this);

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new android.content.ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        return intent;
    }

    @Override
    ServiceConnection connection() {
        return connection;
    }

    @Override
    String descriptor() {
        return "com.asus.msa.SupplementaryDID.IDidAidlInterface";
    }
}
