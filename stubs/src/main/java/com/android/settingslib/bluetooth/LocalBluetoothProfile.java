// Stand-in for settingslib's com.android.settingslib.bluetooth.LocalBluetoothProfile (not served by any registry).
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface LocalBluetoothProfile {
    boolean isProfileReady();
    int getProfileId();
    int getConnectionStatus(BluetoothDevice device);
}
