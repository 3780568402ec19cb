// Stand-in for settingslib's com.android.settingslib.bluetooth.BluetoothCallback (not served by any registry):
// the events BluetoothEventManager hands to its registered callbacks.
package com.android.settingslib.bluetooth;

/**
 * Only these events are declared; settingslib's interface has more, such as
 * onAclConnectionStateChanged.
 */
public interface BluetoothCallback {
    default void onBluetoothStateChanged(int bluetoothState) {}
    default void onScanningStateChanged(boolean started) {}
    default void onDeviceAdded(CachedBluetoothDevice cachedDevice) {}
    default void onDeviceDeleted(CachedBluetoothDevice cachedDevice) {}
    default void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState) {}
    default void onConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state) {}
    default void onActiveDeviceChanged(CachedBluetoothDevice activeDevice, int bluetoothProfile) {}
    default void onAudioModeChanged() {}
    default void onProfileConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state, int bluetoothProfile) {}
}
