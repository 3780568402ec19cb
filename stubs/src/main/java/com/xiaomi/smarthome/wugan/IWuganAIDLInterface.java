// Stand-in for the Mi Home app's com.xiaomi.smarthome.wugan.IWuganAIDLInterface (the binder
// interface of its WuganService, another app's, served by no registry): the one call this app
// makes, startWuganBind: the client side (asInterface and its proxy) and a stub base class.
package com.xiaomi.smarthome.wugan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWuganAIDLInterface extends IInterface {
    void startWuganBind(String mac, String did, String pid, String random, String confirmMessage, String ssid,
            String password, boolean retry, int frequency) throws RemoteException;

    abstract class Stub extends Binder implements IWuganAIDLInterface {
        static final String DESCRIPTOR = "com.xiaomi.smarthome.wugan.IWuganAIDLInterface";
        static final int TRANSACTION_startWuganBind = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWuganAIDLInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWuganAIDLInterface) {
                return (IWuganAIDLInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IWuganAIDLInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startWuganBind(String mac, String did, String pid, String random, String confirmMessage,
                    String ssid, String password, boolean retry, int frequency) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mac);
                    data.writeString(did);
                    data.writeString(pid);
                    data.writeString(random);
                    data.writeString(confirmMessage);
                    data.writeString(ssid);
                    data.writeString(password);
                    data.writeInt(retry ? 1 : 0);
                    data.writeInt(frequency);
                    mRemote.transact(TRANSACTION_startWuganBind, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
