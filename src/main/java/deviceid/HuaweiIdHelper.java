/*
 * Reads a device identifier by binding to a vendor service and waiting for its binder, which
 * HuaweiServiceConnection puts in a one-slot queue. The binder is then passed to HuaweiIdReader.
 * Each call binds, waits up to one second, reads and unbinds. A refused bind, a timeout or an
 * error yields an empty string.
 */
package deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.Logger;

import idservice.HuaweiIdReader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HuaweiIdHelper {
    /**
     * The queue holds at most one binder, from onServiceConnected until the poll in readDeviceId
     * takes it.
     */
    public final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);
    ServiceConnection connection;
    public HuaweiIdHelper() {
        connection = new HuaweiServiceConnection(this);
    }

    public String readDeviceId(Context context) {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        // When the bind is refused, nothing is unbound and the empty string is returned.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {

            try {
                IBinder binder = (IBinder)this.binderQueue.poll(1, TimeUnit.SECONDS);
                if (binder != null) {
                    HuaweiIdReader reader = new HuaweiIdReader(binder);
                    return reader.readId();
                }
            }
            catch (Exception ex) {
                Logger.error("HWDeviceIDHelper", ex.getMessage());
            }
            finally {
                // Runs after the return inside the try too, so a successful bind is undone on
                // every path.
                try {
                    context.unbindService(connection);
                }catch (Exception ex) {
                    Logger.error("HWDeviceIDHelper", ex.getMessage());
                }
            }
        }

        return "";
    }
}
