/*
 * Re-evaluates scanning on the ScanManager's handler when a watched setting changes. With the
 * POWER_SAVE_MODE_OPEN system setting at 1 and the screen off, it posts message 3; otherwise it
 * posts message 2 only if scanning is allowed now. Exceptions are printed and swallowed.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import java.lang.ref.WeakReference;

class PowerSaveObserver extends ContentObserver {
    /**
     * Held weakly, so this observer alone does not keep the manager reachable; once the manager is
     * collected, onChange does nothing.
     */
    WeakReference managerRef;

    public PowerSaveObserver(Handler handler, ScanManager manager) {
        super(handler);
        this.managerRef = new WeakReference(manager);
    }

    @Override
    public void onChange(boolean selfChange) {
        try {
            super.onChange(selfChange);
            if (!(this.managerRef == null || this.managerRef.get() == null)) {
                if (Settings.System.getInt(ScanManager.getContext((ScanManager) this.managerRef.get()).getContentResolver(), "POWER_SAVE_MODE_OPEN", 0) == 1 && !ScanManager.isScreenOn((ScanManager) this.managerRef.get())) {
                    ScanManager.getHandler((ScanManager) this.managerRef.get()).sendMessage(ScanManager.getHandler((ScanManager) this.managerRef.get()).obtainMessage(3));
                } else if (ScanManager.canScanNow((ScanManager) this.managerRef.get())) {
                    ScanManager.getHandler((ScanManager) this.managerRef.get()).sendMessage(ScanManager.getHandler((ScanManager) this.managerRef.get()).obtainMessage(2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
