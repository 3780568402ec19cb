package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;

/**
 * The headset service's binder: the plugin's calls plus the pairing and TWS checks the settings
 * screen makes. A caller in this process gets the binder itself back from queryLocalInterface.
 */
public abstract class HeadsetStub extends Binder implements IMiuiHeadsetServicePlugin {
    public static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiHeadsetService";

    public HeadsetStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract boolean ignorePairDialog(String deviceAddress, String pkgName);

    public abstract boolean checkIsMiTWS(String deviceAddress);

    public abstract boolean isMiTWS(String deviceAddress);
}
