/*
 * The callback through which HdAudioCodecManager reports whether an HD codec change succeeded or
 * failed.
 */
package app.bluetooth.util;

import android.bluetooth.BluetoothDevice;

public interface CodecChangeCallback {

        void onCodecUpdated(BluetoothDevice btDevice, int codecType, int status);

        void onCodecFailed(BluetoothDevice btDevice, int codecType, int error);

}
