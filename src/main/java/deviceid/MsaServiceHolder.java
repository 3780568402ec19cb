/*
 * Asks the SDK on the app's class loader for the advertising id, wholly by reflection, so the
 * class loads and runs even where that SDK is absent. readDeviceId passes InitSdk a proxy of the
 * listener interface, then waits on binderQueue for the call the proxy records, and idOf takes the
 * id from that call's arguments. A missing class, a reflection failure or a wait that runs out all
 * end as the empty string.
 */
package deviceid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The device id of the MSA SDK, when the device has it: its listener is a proxy whose call is
 * queued as a MethodCall (ProxyInvocationHandler); the id is read from the supplier in the call's
 * arguments (getOAID). No SDK or no answer within a second is the empty id.
 */
public class MsaServiceHolder {
    static final String LISTENER_CLASS = "com.bun.miitmdid.interfaces.IIdentifierListener";
    static final String HELPER_CLASS = "com.bun.miitmdid.core.MdidSdkHelper";
    public final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

    public String readDeviceId(Context context) {
        try {
            ClassLoader loader = context.getClassLoader();
            Class<?> listener = Class.forName(LISTENER_CLASS, true, loader);
            // The handler gets this holder, which gives it a way to reach binderQueue.
            Object proxy = Proxy.newProxyInstance(loader, new Class<?>[]{listener}, new ProxyInvocationHandler(this));
            // InitSdk is static, so invoke takes null as its target; the listener class is passed
            // as the third parameter type so the method lookup matches.
            Class.forName(HELPER_CLASS, true, loader).getMethod("InitSdk", Context.class, boolean.class, listener)
                    .invoke(null, context, true, proxy);
            // poll gives null when nothing arrives within the second, and idOf maps null to "".
            return idOf((MethodCall) binderQueue.poll(1, TimeUnit.SECONDS));
        } catch (Exception ex) {
            Log.e("MsaSDKHelper", "readDeviceId: " + ex);
            return "";
        }
    }

    /** The OAID of the first argument of the call that has one. */
    static String idOf(MethodCall call) {
        if (call == null || call.args == null) {
            return "";
        }
        for (Object arg : call.args) {
            if (arg == null) {
                continue;
            }
            try {
                // An argument with no public no-argument getOAID throws here and is skipped. For
                // example, args [null, supplier] skip the null and return the supplier's id if it
                // is not null.
                Method getOaid = arg.getClass().getMethod("getOAID");
                Object id = getOaid.invoke(arg);
                if (id != null) {
                    return id.toString();
                }
            } catch (Exception ignored) {
                // this argument has no id
            }
        }
        return "";
    }
}
