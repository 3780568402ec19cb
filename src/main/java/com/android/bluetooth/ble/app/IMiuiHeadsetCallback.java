/*
 * Binder callback contract through which the headset plugin pushes status updates as an event name
 * and a data string.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiHeadsetCallback extends IInterface {
    public static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiHeadsetCallback";

    void refreshStatus(String event, String data) throws RemoteException;
}
