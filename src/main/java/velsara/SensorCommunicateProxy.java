/*
 * Client-side HIDL proxy that turns each call into a blocking HwBinder transaction. It writes an
 * interface token and the arguments into a request parcel, transacts on the remote binder, checks
 * the reply status and reads the result. descriptor and getInterfaceChain use the base interface
 * token, while exchange uses this interface's own descriptor. Identity comes from the binder:
 * equals uses HidlSupport.interfacesEqual, and hashCode is the binder's.
 */
package velsara;

import android.os.HidlSupport;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Objects;

public final class SensorCommunicateProxy implements SensorCommunicate {
    private IHwBinder mRemote;

    public SensorCommunicateProxy(IHwBinder remote) {
        // Throws NullPointerException on a null binder, so later calls need no null check.
        this.mRemote = Objects.requireNonNull(remote);
    }

    public String descriptor() throws RemoteException {
        HwParcel _hidl_request = new HwParcel();
        _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
        HwParcel _hidl_reply = new HwParcel();
        try {
            this.mRemote.transact(256136003, _hidl_request, _hidl_reply, 0);
            // Throws on an error status in the reply before any read; the finally still releases
            // the reply parcel.
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            String _hidl_out_descriptor = _hidl_reply.readString();
            return _hidl_out_descriptor;
        } finally {
            _hidl_reply.release();
        }
    }

    public IHwBinder asBinder() {
        return this.mRemote;
    }

    public final boolean equals(Object other) {
        return HidlSupport.interfacesEqual(this, other);
    }

    public final int hashCode() {
        // Hashing the binder keeps two proxies over the same remote in the same bucket.
        return this.asBinder().hashCode();
    }

    public int exchange(int command, int enable) throws RemoteException {
        HwParcel _hidl_request = new HwParcel();
        _hidl_request.writeInterfaceToken("vendor.xiaomi.sensor.communicate@1.0::ISensorCommunicate");
        _hidl_request.writeInt32(command);
        _hidl_request.writeInt32(enable);

        int result = 0;
        HwParcel _hidl_reply = new HwParcel();
        try {
            // Flag 0 makes this a two-way call that blocks until the reply arrives. On any
            // exception the method throws instead of returning the initial 0.
            this.mRemote.transact(3, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            result = _hidl_reply.readInt32();

        } finally {
            _hidl_reply.release();
        }
        return result;
    }

    public ArrayList<String> getInterfaceChain() throws RemoteException {
        HwParcel _hidl_request = new HwParcel();
        _hidl_request.writeInterfaceToken("android.hidl.base@1.0::IBase");
        HwParcel _hidl_reply = new HwParcel();
        try {
            // Same sequence as descriptor, but the reply is read as a list of descriptor strings,
            // which asInterface scans.
            this.mRemote.transact(256067662, _hidl_request, _hidl_reply, 0);
            _hidl_reply.verifySuccess();
            _hidl_request.releaseTemporaryStorage();
            ArrayList<String> _hidl_out_descriptors = _hidl_reply.readStringVector();
            return _hidl_out_descriptors;
        } finally {
            _hidl_reply.release();
        }
    }

    public String toString() {
        try {
            return this.descriptor() + "@Proxy";
        } catch (RemoteException e) {
            // A fixed label keeps a RemoteException from escaping toString when the remote cannot
            // answer.
            return "[class or subclass of vendor.xiaomi.sensor.communicate@1.0::ISensorCommunicate]@Proxy";
        }
    }
}
