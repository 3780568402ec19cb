package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The answer of IWifiInfoService.getWifiInfo: the connected network's SSID and frequency. */
public interface IWifiInfoCallback extends IInterface {
    void wifiInfoCallBack(String ssid, int frequency) throws RemoteException;

    abstract class Stub extends Binder implements IWifiInfoCallback {
        static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IWifiInfoCallback";
        static final int TRANSACTION_wifiInfoCallBack = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_wifiInfoCallBack) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            wifiInfoCallBack(data.readString(), data.readInt());
            reply.writeNoException();
            return true;
        }
    }
}
