/*
 * Defines a HIDL client interface whose exchange call takes two ints and returns one, plus static
 * helpers to obtain it. asInterface prefers an implementation in the same process. Otherwise it
 * wraps the binder in SensorCommunicateProxy and accepts the proxy only if the remote interface
 * chain lists the expected descriptor. getService looks up the binder by instance name through
 * HwBinder, with "default" as the fallback name.
 */
package velsara;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

public interface SensorCommunicate extends IHwInterface {
    static SensorCommunicate asInterface(IHwBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IHwInterface iface = binder.queryLocalInterface("vendor.xiaomi.sensor.communicate@1.0::ISensorCommunicate");
            // A local object of another type falls through to the remote check.
            if (iface != null && iface instanceof SensorCommunicate) {
                return (SensorCommunicate)iface;
            } else {
                // A RemoteException while reading the chain, or a chain without the descriptor,
                // ends in null rather than an unchecked proxy.
                SensorCommunicate proxy = new SensorCommunicateProxy(binder);
                try {
                    Iterator i = proxy.getInterfaceChain().iterator();

                    while(i.hasNext()) {
                        String descriptor = (String)i.next();
                        if (descriptor.equals("vendor.xiaomi.sensor.communicate@1.0::ISensorCommunicate")) {
                            return proxy;
                        }
                    }
                } catch (RemoteException e) {
                }

                return null;
            }
        }
    }

    @Deprecated
    static SensorCommunicate getService(String serviceName) throws RemoteException {
        return asInterface(HwBinder.getService("vendor.xiaomi.sensor.communicate@1.0::ISensorCommunicate", serviceName));
    }

    @Deprecated
    static SensorCommunicate getService() throws RemoteException {
        return getService("default");
    }

    int exchange(int command, int enable) throws RemoteException;
    ArrayList<String> getInterfaceChain() throws RemoteException;
}
