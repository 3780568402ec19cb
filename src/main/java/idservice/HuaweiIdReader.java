/*
 * Binds the reader to this service's descriptor and to transaction code
 * IBinder.FIRST_CALL_TRANSACTION, which is 1.
 */
package idservice;

import android.os.IBinder;

/** Huawei's open device id service: call 1 answers the OAID. */
public class HuaweiIdReader extends BinderIdReader {
    public HuaweiIdReader(IBinder binder) {
        super(binder, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", IBinder.FIRST_CALL_TRANSACTION);
    }
}
