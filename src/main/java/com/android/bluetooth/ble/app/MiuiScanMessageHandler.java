/*
 * Runs the scan manager's time-of-day and power-state scan decisions on the given looper, reading
 * and changing the owner's state through its static accessors. The alarm message starts or stops
 * scanning. When scanning is not allowed, it books an alarm for the next 6:00 if scan filters
 * exist and posts a restart while the screen is on. Idle-mode messages refresh the cached idle
 * flag and hand off to message 3, which stops scanning when it is no longer allowed.
 */
package com.android.bluetooth.ble.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Date;

/**
 * Scan scheduling messages: 1 is the alarm check, 2 is the restart, 3 re-checks whether scanning
 * is allowed, 4 is init, and 5 and 6 are idle-mode changes. Any exception is only logged.
 */
class MiuiScanMessageHandler extends Handler {
  final ScanManager owner;

  public MiuiScanMessageHandler(ScanManager scanManager, Looper looper) {
    super(looper);
    this.owner = scanManager;
  }

  @Override
  public void handleMessage(Message message) {
    try {
      switch (message.what) {
        case 1: {
          // With the adapter off, the alarm flag is cleared and nothing else happens.
          if (!ScanManager.getBluetoothAdapter(this.owner).isEnabled()) {
            // The flag is cleared here just as at the end of this case, so a later alarm can be
            // requested again.
            ScanManager.setAlarmRequested(this.owner, false);
            return;
          }
          // Any other pending alarm checks are dropped so this run is the only one.
          removeMessages(1);
          int currentHour = ScanManager.getHourOfDay(this.owner);
          Log.d("MiuiScanManager", "current is " + currentHour);
          if (ScanManager.canScanNow(this.owner)) {
            Log.d("MiuiScanManager", "scan start time == " + new Date().getTime());
            ScanManager.startScan(this.owner);
          } else {
            ScanManager.stopScan(this.owner);
            if (ScanManager.getAppScanManager(this.owner) != null && ScanManager.collectScanFilters(this.owner, true).size() > 0) {
              Log.d("MiuiScanManager", "order to scan at time == " + new Date().getTime());
              int i;
              // The delay runs to the next 6:00. Hour 23 gives (30-23)*3600000 = 25200000 ms, and
              // hour 2 gives 4 hours.
              if (currentHour > 24 || currentHour < 22) {
                i = (6 - currentHour) * 3600000;
              } else {
                // Hour 22 takes this branch: (30-22)*3600000 = 28800000 ms, eight hours.
                i = (30 - currentHour) * 3600000;
              }
              this.owner.scheduleThirdAppAlarm(i);
            }
            if (ScanManager.isScreenOn(this.owner)) {
              // The 1000 is passed as the message object, not as a delay, so the restart is
              // handled as soon as the looper reaches it; case 2 then filters by hour.
              ScanManager.getHandler(this.owner).sendMessage(ScanManager.getHandler(this.owner).obtainMessage(2, 1000));
            }
          }
          ScanManager.setAlarmRequested(this.owner, false);
          return;
        }
        case 2: {
          if (!ScanManager.getBluetoothAdapter(this.owner).isEnabled()) {
            return;
          }
          int currentHour2 = ScanManager.getHourOfDay(this.owner);
          // Restarts only between 22:00 and 5:59.
          if (currentHour2 < 22 && currentHour2 >= 6) {
            return;
          }
          ScanManager.restartScan(this.owner);
          return;
        }
        case 3:
          if (!ScanManager.getBluetoothAdapter(this.owner).isEnabled()) {
            return;
          }
          ScanManager.getHourOfDay(this.owner);
          // Unlike case 1, this only stops scanning; it never starts it or schedules an alarm.
          if (!ScanManager.canScanNow(this.owner)) {
            ScanManager.stopScan(this.owner);
          }
          return;
        case 4:
          Log.d("MiuiScanManager", "MSG_INIT_SERVICE");
          // Init only refreshes the power-save state.
          ScanManager.refreshPowerSaveState(this.owner);
          return;
        case 5: {
          ScanManager scanManager = this.owner;
          // The cached idle state is refreshed first, and message 3 then decides whether scanning
          // stops.
          ScanManager.setDeviceIdleMode(scanManager, ScanManager.getPowerManager(scanManager).isDeviceIdleMode());
          if (ScanManager.isDeviceIdleMode(this.owner)) {
            ScanManager.getHandler(this.owner).sendMessage(ScanManager.getHandler(this.owner).obtainMessage(3));
            return;
          }
          return;
        }
        case 6: {
          ScanManager scanManager2 = this.owner;
          // Same flow as case 5, but for light idle mode.
          ScanManager.setLightDeviceIdleMode(scanManager2, ScanManager.getPowerManager(scanManager2).isLightDeviceIdleMode());
          if (ScanManager.isLightDeviceIdleMode(this.owner)) {
            ScanManager.getHandler(this.owner).sendMessage(ScanManager.getHandler(this.owner).obtainMessage(3));
            return;
          }
          return;
        }
        default:
          return;
      }
    } catch (Exception e) {
      Log.e("MiuiScanManager", "error " + e);
    }
  }
}
