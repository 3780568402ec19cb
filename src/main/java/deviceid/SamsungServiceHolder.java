/*
 * Fills in BinderServiceHolder's hooks for the device id service. Its intent names only a package
 * and class and has no action, and calls carry the descriptor returned below.
 */
package deviceid;

import android.content.Intent;
import android.content.ServiceConnection;

/** Samsung's device id service. */
public class SamsungServiceHolder extends BinderServiceHolder {
    private final ServiceConnection connection = new SamsungServiceConnection(this);

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        return intent;
    }

    @Override
    ServiceConnection connection() {
        return connection;
    }

    @Override
    String descriptor() {
        return "com.samsung.android.deviceidservice.IDeviceIdService";
    }
}
