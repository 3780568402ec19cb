/*
 * Reads a device id from a vendor service by binding it, taking the binder from the queue, asking
 * once and unbinding. Subclasses supply the intent, the connection and the descriptor. Every
 * failure path returns "", never null, so callers only need an emptiness check.
 */
package deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import idservice.BinderIdReader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A vendor's device id service: bound, its binder handed over by the connection through the
 * queue (one second at most), asked for the id once, unbound. No answer is the empty id.
 */
abstract class BinderServiceHolder {
    /**
     * Capacity 1: the connection hands over one binder per bind, and poll takes it.
     */
    public final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);
    volatile IBinder binder;

    abstract Intent serviceIntent();

    abstract ServiceConnection connection();

    abstract String descriptor();

    public String readDeviceId(Context context) {
        ServiceConnection connection = connection();
        // A refused bind returns "" at once. Nothing was bound, so nothing is unbound.
        if (!context.bindService(serviceIntent(), connection, Context.BIND_AUTO_CREATE)) {
            return "";
        }
        try {
            // Waits at most one second. A null result means no binder arrived in time, so the
            // method unbinds and returns "".
            IBinder service = (IBinder) binderQueue.poll(1, TimeUnit.SECONDS);
            if (service != null) {
                binder = service;
                // The id request is sent as transaction FIRST_CALL_TRANSACTION under the
                // subclass's descriptor. A null id becomes "".
                String id = new BinderIdReader(service, descriptor(), IBinder.FIRST_CALL_TRANSACTION).readId();
                return id == null ? "" : id;
            }
        } catch (Exception ex) {
            // Any failure while waiting or reading is logged and ends as "".
            Log.e(getClass().getSimpleName(), "readDeviceId: " + ex);
        } finally {
            // Runs after every successful bind, including the success return, so the service is
            // never left bound. Errors from unbinding are ignored.
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
                // already gone
            }
        }
        return "";
    }
}
