package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Death recipient for one client key. When that client's binder dies, each of its scan infos is
 * unlinked and re-evaluated.
 */
class ScanConfigBuilder implements IBinder.DeathRecipient {
    private final String key;
    final NearbyScanConfigManager manager;

    public ScanConfigBuilder(NearbyScanConfigManager nearbyScanConfigManager, String str) {
        this.manager = nearbyScanConfigManager;
        this.key = str;
    }

    @Override
    public void binderDied() {
        Log.d("MiuiNearbyScanConfigManager", this.key + " KILLED");
        ArrayList scanInfos = NearbyScanConfigManager.queryByPackage(this.manager, this.key);
        Iterator it = scanInfos.iterator();
        while (it.hasNext()) {
            MiuiNearbyScanInfoV2 miuiNearbyScanInfoV2 = (MiuiNearbyScanInfoV2) it.next();
            miuiNearbyScanInfoV2.unlinkClientBinder();
            // Ids already active are skipped. For the rest, the id is added only if
            // checkDetectionLimit(id, false) passes, but the tracker's onError (restart) runs whether or not it
            // was added.
            if (!NearbyScanConfigManager.getActiveScanIds().contains(miuiNearbyScanInfoV2.getCarId())) {
                if (NearbyScanConfigManager.checkDetectionLimit(miuiNearbyScanInfoV2.getCarId(), false)) {
                    NearbyScanConfigManager.getActiveScanIds().add(miuiNearbyScanInfoV2.getCarId());
                }
                NearbyScanConfigManager.getScanStateTracker().onError(miuiNearbyScanInfoV2.getCarId());
            }
        }
    }
}
