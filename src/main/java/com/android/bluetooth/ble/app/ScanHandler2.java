/*
 * Handler that runs the scan helper's work on a given looper, dispatching on msg.what. Message 7
 * cleans up after a removed package. Message 4 refreshes the power-save state. Message 1 starts
 * third-party scans when allowed, or stops them and schedules an alarm. Message 2 starts scans at
 * night. Message 3 stops scans when they are not allowed or are restricted. Messages 5 and 6 cache
 * the device-idle and light-idle flags and trigger message 3 when idle.
 */
package com.android.bluetooth.ble.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Date;

class ScanHandler2 extends Handler {
    final ScanServiceHelper manager;


    public ScanHandler2(ScanServiceHelper manager, Looper looper) {
        super(looper);
        this.manager=manager;
    }

    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 7:
                    // msg.obj carries the package name posted by PackageRemovedReceiver.
                    String packageName = (String) msg.obj;
                    ScanServiceHelper.getAppScanManager(manager).removeByPackage(packageName);
                    MiuiNearbyServiceV2.getNearbyService().checkXiaoaiScanCount(packageName, false);
                    break;
                case 4:
                    Log.d("MiuiScanManagerV2", "MSG_INIT_SERVICE");
                    ScanServiceHelper.updatePowerSaveStateOf(manager);
                    break;
                case 1:
                    // With the adapter off, the request flag is cleared and nothing else happens.
                    if (!ScanServiceHelper.getAdapter(manager).isEnabled()) {
                        ScanServiceHelper.setThirdAppScanRequested(manager, false);
                    } else {
                        // Pending duplicates of message 1 are dropped so one request runs once.
                        removeMessages(1);
                        int hours = ScanServiceHelper.getCurrentHourOf(manager);
                        Log.d("MiuiScanManagerV2", "current is " + hours);
                        if (ScanServiceHelper.isScanAllowedOf(manager)) {
                            Log.d("MiuiScanManagerV2", "scan start time == " + new Date().getTime());
                            ScanServiceHelper.startThirdPartAppScanOf(manager);
                        } else {
                            ScanServiceHelper.stopThirdPartAppScanOf(manager);
                            // The alarm is scheduled only when the scan manager exists and has at
                            // least one filter.
                            if (ScanServiceHelper.getAppScanManager(manager) != null && ScanServiceHelper.getScanFilters(manager, true).size() > 0) {
                                Log.d("MiuiScanManagerV2", "order to scan at time == " + new Date().getTime());
                                // Both branches aim at 06:00. Example: at hour 2 the gap is 4,
                                // giving 14,400,000 ms. At hour 10 the gap is 30 - 10 = 20 hours,
                                // which is 06:00 the next day. The largest gap, 24 hours, is
                                // 86,400,000 ms and fits in an int.
                                if (hours > 24 || hours < 6) {
                                    int gap = 6 - hours;
                                    manager.scheduleAlarmScan(gap * 60 * 60 * 1000);
                                } else {
                                    int gap2 = 30 - hours;
                                    manager.scheduleAlarmScan(gap2 * 60 * 60 * 1000);
                                }
                            }
                            if (ScanServiceHelper.getScreenOn(manager)) {
                                // The 1000 is stored in msg.obj, not used as a delay; message 2 is
                                // sent at once while the screen is on.
                                ScanServiceHelper.getHandler(manager).sendMessage(ScanServiceHelper.getHandler(manager).obtainMessage(2, 1000));
                            }
                        }
                        // The flag is cleared after either branch, so a later request is processed
                        // again.
                        ScanServiceHelper.setThirdAppScanRequested(manager, false);
                    }
                    break;
                case 2:
                    if (!ScanServiceHelper.getAdapter(manager).isEnabled()) {
                        return;
                    }
                    int hours2 = ScanServiceHelper.getCurrentHourOf(manager);
                    // From 06:00 to 21:59 nothing happens. From 22:00 to 05:59 third-party scans
                    // start; return and break end the same way here.
                    if (hours2 < 22 && hours2 >= 6) {

                        break;
                    } else {
                        ScanServiceHelper.startThirdPartAppScanOf(manager);

                        return;
                    }
                case 3:
                    if (!ScanServiceHelper.getAdapter(manager).isEnabled()) {
                        return;
                    }
                    // The hour is computed and its value discarded.
                    ScanServiceHelper.getCurrentHourOf(manager);
                    // Restricted state 1 stops scans even when scanning is otherwise allowed.
                    if (!ScanServiceHelper.isScanAllowedOf(manager) || ScanServiceHelper.getRestrictedState(manager) == 1) {
                        ScanServiceHelper.stopThirdPartAppScanOf(manager);
                    }
                    break;
                case 6:
                    boolean isLightDeviceIdle = ScanServiceHelper.getPowerManager(manager).isLightDeviceIdleMode();
                    // The light-idle flag is cached on the helper, and message 3 re-checks
                    // scanning when it is set.
                    ScanServiceHelper.setLightDeviceIdle(manager, isLightDeviceIdle);

                    if (ScanServiceHelper.isLightDeviceIdle(manager)) {
                        ScanServiceHelper.getHandler(manager).sendMessage(ScanServiceHelper.getHandler(manager).obtainMessage(3));
                    }
                    break;
                case 5:
                    boolean isDeviceIdle = ScanServiceHelper.getPowerManager(manager).isDeviceIdleMode();
                    // The device-idle flag is cached the same way; entering idle posts message 3.
                    ScanServiceHelper.setDeviceIdle(manager, isDeviceIdle);

                    if (ScanServiceHelper.isDeviceIdle(manager)) {
                        ScanServiceHelper.getHandler(manager).sendMessage(ScanServiceHelper.getHandler(manager).obtainMessage(3));
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure in a case is printed and the message is dropped.
            e.printStackTrace();
        }
    }
}
