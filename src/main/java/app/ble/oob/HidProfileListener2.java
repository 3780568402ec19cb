/*
 * Tracks the HID host profile proxy for KeyboardOobService. On connect the proxy is stored in
 * service.hidHost; on disconnect the service is asked to close it.
 */
package app.ble.oob;

import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class HidProfileListener2
        implements BluetoothProfile.ServiceListener {
    /**
     * The service whose hidHost field this listener fills and clears.
     */
    final KeyboardOobService service;

    HidProfileListener2(KeyboardOobService service2) {
        this.service = service2;
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Callbacks for any profile other than HID_HOST are ignored.
        if (profile == BluetoothProfile.HID_HOST) {
            try {
                Log.d("MiuiKeyboardOobService", "hid connect");
                // A failed cast or assignment is logged and leaves hidHost unchanged.
                service.hidHost = (BluetoothHidHost) proxy;
            } catch (Exception e) {
                Log.e("MiuiKeyboardOobService", "onServiceConnected " + e);
            }
        }
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HID_HOST) {
            try {
                Log.d("MiuiKeyboardOobService", "hid disconnect");
                // Cleanup is left to the service; its exceptions are logged rather than thrown
                // back into the profile callback.
                service.closeHidProxy();
            } catch (Exception localException) {
                Log.e("MiuiKeyboardOobService", "error service disconnected " + localException);
            }
        }
    }
}
