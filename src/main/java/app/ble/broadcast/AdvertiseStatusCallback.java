/*
 * Reports the outcome of a BLE advertising start by logging success or failure through the owning
 * broadcaster's static log helper, using the broadcaster's shared log tag.
 */
package app.ble.broadcast;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

class AdvertiseStatusCallback extends AdvertiseCallback {
    /**
     * Broadcaster passed to the static logger on each callback.
     */
    final BleBroadcaster owner;

    AdvertiseStatusCallback(BleBroadcaster broadcaster) {
        super();
        this.owner = broadcaster;
    }

    @Override
    public void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        BleBroadcaster.logMessage(this.owner, BleBroadcaster.getLogTag(), "onStartFailure: ");
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        super.onStartSuccess(settingsInEffect);
        BleBroadcaster.logMessage(this.owner, BleBroadcaster.getLogTag(), "onStartSuccess: ");
    }
}
