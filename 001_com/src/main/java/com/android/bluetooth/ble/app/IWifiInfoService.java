package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Settings' Wi-Fi info service ("com.android.settings.bluetooth.WifiInfoService.bind_get_wifi_info"),
 * as the Mi Home auto config-net binds it: getWifiInfo hands the callback the connected network's
 * SSID and frequency and returns 0 when it will answer. Its other calls stand in
 * WifiInfoServiceProxy under the same descriptor; this is call 1.
 */
public interface IWifiInfoService extends IInterface {
    int getWifiInfo(IWifiInfoCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWifiInfoService {
        static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IWifiInfoService";
        static final int TRANSACTION_getWifiInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWifiInfoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWifiInfoService) {
                return (IWifiInfoService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IWifiInfoService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getWifiInfo(IWifiInfoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_getWifiInfo, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
