/*
 * Reads a device identifier from a vendor service named by explicit package and class. It follows
 * the same bind, wait, read and unbind sequence as HuaweiIdHelper. LenovoServiceConnection fills
 * the one-slot queue, and LenovoIdReader reads the identifier from the binder.
 */
package deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import idservice.LenovoIdReader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LenovoIdHelper {
    public final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);
    ServiceConnection connection;
    public LenovoIdHelper() {
        connection = new LenovoServiceConnection(this);
    }

    public String readDeviceId(Context context) {
        context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // A null after one second means the service did not connect in time, so the code
                // falls through to unbind and return the empty string.
                IBinder binder = (IBinder)this.binderQueue.poll(1, TimeUnit.SECONDS);
                if (binder != null) {
                    LenovoIdReader reader = new LenovoIdReader(binder);
                    return reader.readId();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Unbind errors are ignored so that they cannot replace the identifier already
                // being returned.
                try {
                    context.unbindService(connection);
                }catch (Exception ex) {
                }
            }
        }

        return "";
    }
}
