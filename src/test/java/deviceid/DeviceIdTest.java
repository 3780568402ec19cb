/*
 * Tests the vendor id helpers. HuaweiIdHelper binds a service that Robolectric maps to an
 * in-process Binder answering with an id. MsaServiceHolder receives ids through a dynamic-proxy
 * listener whose calls ProxyInvocationHandler queues. The looper runs in instrumentation mode, and
 * waitFor retries the read because the helper's wait for the binder can end before the binder
 * arrives.
 */
package deviceid;

import static org.junit.Assert.assertEquals;
import static com.android.bluetooth.ble.app.CloudControlTest.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/** The vendor id helpers: a bound service's binder answers the id; a listener call is queued and read. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DeviceIdTest {
    /** A vendor id service that answers its one call with an id. */
    static class IdService extends Binder {
        /**
         * Checks the interface token and replies with no exception and the string id, whatever the
         * call code is.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            reply.writeNoException();
            reply.writeString("oaid-1234");
            return true;
        }
    }

    /**
     * The supplier type the listener receives; the queued call carries it, and idOf reads the id
     * through it.
     */
    public interface Supplier {
        String getOAID();
    }

    /**
     * The listener type the dynamic proxy implements; its call goes to ProxyInvocationHandler.
     */
    public interface Listener {
        void onSupport(boolean supported, Object supplier);
    }

    @Test
    public void helpersReadTheIdFromTheBinderOrTheQueuedCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.huawei.hwid", "IdService"), new IdService());
        // The helper waits a second for the binder; on a busy machine it comes later, and a read again takes it.
        HuaweiIdHelper huawei = new HuaweiIdHelper();
        // A one-element array so the lambda passed to waitFor can store each read.
        String[] id = {""};
        // Retries until a read returns a non-empty id, which covers a binder that arrives after
        // the helper's one-second wait.
        waitFor(() -> !(id[0] = huawei.readDeviceId(app)).isEmpty());
        assertEquals("oaid-1234", id[0]);

        MsaServiceHolder holder = new MsaServiceHolder();
        // Every call on this proxy goes to ProxyInvocationHandler, which works with holder.
        Listener listener = (Listener) Proxy.newProxyInstance(Listener.class.getClassLoader(),
                new Class<?>[]{Listener.class}, new ProxyInvocationHandler(holder));
        Supplier supplier = () -> "msa-5678";
        listener.onSupport(true, new Supplier() {
            @Override
            public String getOAID() {
                return supplier.getOAID();
            }
        });
        // The proxied call is queued as a MethodCall in holder.binderQueue; poll waits up to a
        // second, and idOf takes the id through the supplier.
        assertEquals("msa-5678", MsaServiceHolder.idOf((MethodCall) holder.binderQueue.poll(1, TimeUnit.SECONDS)));
        // A new holder with nothing queued reads an empty string.
        assertEquals("", new MsaServiceHolder().readDeviceId(app));
    }
}
