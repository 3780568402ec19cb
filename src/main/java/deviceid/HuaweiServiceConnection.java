/*
 * Callback for HuaweiIdHelper. When the bind completes, it offers the service binder to the
 * helper's one-slot queue so the blocked readDeviceId call can take it. Disconnects change
 * nothing.
 */
package deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.Logger;

import java.util.concurrent.TimeUnit;

class HuaweiServiceConnection implements ServiceConnection {
    final HuaweiIdHelper helper;

    HuaweiServiceConnection(HuaweiIdHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // Waits up to one second for the slot to free, otherwise the binder is dropped.
            helper.binderQueue.offer(service, 1, TimeUnit.SECONDS);
        }catch (Exception ex) {
            Logger.error("HWDeviceIDHelper", ex.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
