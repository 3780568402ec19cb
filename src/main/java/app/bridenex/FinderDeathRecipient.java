/*
 * When the BluetoothFinder binder this recipient is linked to dies, logs it and passes null to
 * BluetoothFinder.setService while holding the lock BluetoothFinder.getLock returns for the
 * finder.
 */
package app.bridenex;

import android.os.IBinder;
import android.util.Log;

class FinderDeathRecipient implements IBinder.DeathRecipient {
    final BluetoothFinder finder;

    FinderDeathRecipient(BluetoothFinder bluetoothFinder) {
        finder = bluetoothFinder;
    }

    @Override
    public void binderDied() {
        Log.e("ShutDownFinder", "BluetoothFinder service died.");
        synchronized (BluetoothFinder.getLock(finder)) {
            BluetoothFinder.setService(finder, null);
        }
    }
}
