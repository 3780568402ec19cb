/*
 * Logs each advertising-set event the Bluetooth stack reports, turning status codes into readable
 * names through the manager's dispatchStatusName. Every override calls the base method first and
 * then only logs. None of them changes the manager's state, so advertising start, stop and data
 * changes are only observed here.
 */
package app.bridenex;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.util.Log;

class AdvertisingCallback extends AdvertisingSetCallback {
    private static final String TAG = "BrideNexBroadcastManager";

    AdvertisingCallback(BrideNexBroadcastManager brideNexBroadcastManager) {
        this.manager = brideNexBroadcastManager;
    }

    @Override
    public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
        super.onAdvertisingDataSet(advertisingSet, status);
        Log.d(TAG, "onAdvertisingDataSet: status = " + BrideNexBroadcastManager.dispatchStatusName(manager, status));
    }
    @Override
    public void onAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
        super.onAdvertisingEnabled(advertisingSet, enable, status);
        Log.d(TAG, "onAdvertisingEnabled: status = " + BrideNexBroadcastManager.dispatchStatusName(manager, status));
    }

    @Override
    public void onAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
        super.onAdvertisingParametersUpdated(advertisingSet, txPower, status);
        Log.d(TAG, "onAdvertisingParametersUpdated: txPower = " + txPower + " status = " + BrideNexBroadcastManager.dispatchStatusName(manager, status));
    }

    @Override
    public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
        super.onAdvertisingSetStarted(advertisingSet, txPower, status);
        Log.d(TAG, "onAdvertisingSetStarted: txPower = " + txPower +  " stats = " + BrideNexBroadcastManager.dispatchStatusName(manager, status));
    }

    @Override
    public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
        super.onAdvertisingSetStopped(advertisingSet);
        // A stop event carries no status, so the set object itself is logged.
        Log.d(TAG, "onAdvertisingSetStopped  " + advertisingSet);
    }

    @Override
    public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
        super.onScanResponseDataSet(advertisingSet, status);
        // Unlike the other overrides, the status is logged as a raw integer rather than passed
        // through dispatchStatusName.
        Log.d(TAG, "onScanResponseDataSet: status = " + status);
    }

    /**
     * Used only to turn status codes into names; the callback holds a strong reference to the
     * manager.
     */
    final BrideNexBroadcastManager manager;
}
