/*
 * Passes the bound service's binder into LenovoIdHelper's one-slot queue, waiting up to one second
 * for room. Errors are only printed, and a disconnect leaves the helper untouched.
 */
package deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

class LenovoServiceConnection implements ServiceConnection {
    final LenovoIdHelper helper;

    LenovoServiceConnection(LenovoIdHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            helper.binderQueue.offer(service, 1, TimeUnit.SECONDS);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
