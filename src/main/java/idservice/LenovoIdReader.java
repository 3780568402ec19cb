/*
 * Binds the reader to this service's descriptor and to transaction code
 * IBinder.FIRST_CALL_TRANSACTION, which is 1.
 */
package idservice;

import android.os.IBinder;

/** Lenovo's device id service: call 1 answers the OAID. */
public class LenovoIdReader extends BinderIdReader {
    public LenovoIdReader(IBinder binder) {
        super(binder, "com.zui.deviceidservice.IDeviceidInterface", IBinder.FIRST_CALL_TRANSACTION);
    }
}
