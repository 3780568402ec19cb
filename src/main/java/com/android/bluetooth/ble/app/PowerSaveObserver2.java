/*
 * Content observer that turns power-save setting changes into scan-helper messages. The helper is
 * held weakly. Power save on with the screen off posts message 3, which ScanHandler2 uses to stop
 * third-party scans when scanning is not allowed or is restricted. Otherwise, if scanning is
 * allowed, it posts message 2.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.lang.ref.WeakReference;

class PowerSaveObserver2 extends ContentObserver {
    /**
     * A weak reference keeps the observer from holding the helper alive; once the helper is
     * collected, onChange does nothing.
     */
    WeakReference managerRef;

    public PowerSaveObserver2(Handler handler, ScanServiceHelper manager) {
        super(handler);
        managerRef = new WeakReference(manager);
    }

    public void onChange(boolean selfChange) {
        try {
            super.onChange(selfChange);
            if (managerRef == null || managerRef.get() == null) {
                return;
            }

            // A missing setting reads as 0, meaning power save is off.
            int powerMode = Settings.System.getInt(ScanServiceHelper.getContext((ScanServiceHelper) managerRef.get()).getContentResolver(), "POWER_SAVE_MODE_OPEN", 0);
            // Example: the setting is 1 with the screen off, so message 3 is sent. The setting is
            // 0 and scanning is allowed, so message 2 is sent. ScanHandler2 starts a scan for
            // message 2 only between 22:00 and 05:59.
            if (powerMode == 1 && !ScanServiceHelper.getScreenOn((ScanServiceHelper) managerRef.get())) {
                Message msg = ScanServiceHelper.getHandler((ScanServiceHelper) managerRef.get()).obtainMessage(3);
                ScanServiceHelper.getHandler((ScanServiceHelper) managerRef.get()).sendMessage(msg);

            } else if (ScanServiceHelper.isScanAllowedOf((ScanServiceHelper) managerRef.get())) {
                Message msg2 = ScanServiceHelper.getHandler((ScanServiceHelper) managerRef.get()).obtainMessage(2);
                ScanServiceHelper.getHandler((ScanServiceHelper) managerRef.get()).sendMessage(msg2);
            }

        } catch (Exception e) {
            // Errors are printed and the change is ignored.
            e.printStackTrace();
        }
    }
}
