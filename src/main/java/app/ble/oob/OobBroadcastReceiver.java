/*
 * Reacts to Bluetooth system broadcasts for the helper service and keeps its pen state in step
 * with them. Bond changes adopt, forget or re-bond the pen, and adapter on and off restart or tear
 * down work, with an optional charging broadcast. HID connection changes mark the pen connected or
 * disconnected and forward keyboard changes, ACL loss retries a connection once, and a laser mode
 * change is passed on. The action checks are independent ifs, and work is handed on as message
 * codes queued through the service and its timeout handler.
 */
package app.ble.oob;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.app.Constants;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

class OobBroadcastReceiver extends BroadcastReceiver {
  final BleOobHelperService service;

  OobBroadcastReceiver(BleOobHelperService bleService) {
    super();
    service = bleService;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Holds the retry message built in the bond-failure branch below.
    Object object;
    String action = intent.getAction();
    Log.d("MiuiBleOobHelperService", "BleOobHelperServiceReceiver action " + action);
    if (android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
      // Bond states follow BluetoothDevice: 10 is none, 11 is bonding and 12 is bonded; a missing
      // extra reads as none.
      int from = intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 10);
      int to = intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, 10);
      BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      Log.d("MiuiBleOobHelperService", "bond state from " + BleOobHelperService.callBondStateToString(service, from) + " -----> " +
          BleOobHelperService.callBondStateToString(service, to) +
          " device:" + device +
          " mBleDeviceAddress:" + BleOobHelperService.getPenAddress(service) +
          " mBluetoothGatt:" + BleOobHelperService.getBluetoothGatt(service));
      // A newly bonded device whose name is one entry of this list is adopted as the pen only
      // when tryRemoveBond returns true.
      if (to == 12 && device.getName() != null &&
          Arrays.asList("Xiaomi Smart Pen,SWD LUX Pen,Xiaomi Focus Pen,N83C pen,Redmi Smart Pen,POCO Smart Pen"
              .split(",")).contains(device.getName()) &&
          BleOobHelperService.callRemoveBondedPens(service, device.getAddress())) {
        // A listed pen that has just bonded replaces any earlier pen address, so the checks below
        // see it as the current pen.
        BleOobHelperService.setPenAddress(service, device.getAddress());
      }
      if (BleOobHelperService.getPenAddress(service) != null &&
          BleOobHelperService.getPenAddress(service).equals(device.getAddress())) {
        // The pen lost its bond. The time is kept as the disconnect timestamp for the charging
        // check on adapter-on, the connection flags and wake lock are dropped, the pending 1016
        // message is cancelled and the pen address is forgotten.
        if (to == 10) {
          BleOobHelperService.setFirstTimestamp(System.currentTimeMillis());
          Log.d("MiuiBleOobHelperService", "mDisconnectTime" + BleOobHelperService.getFirstTimestamp());
          BleOobHelperService.setConnected(service, false);
          BleOobHelperService.setHidConnected(service, false);
          BleOobHelperService.callReleaseWakeLock(service);
          if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1016)) {
            BleOobHelperService.getTimeoutHandler(service).removeMessages(1016);
          }
          BleOobHelperService.setPenAddress(service, null);
          service.sendDelayedMessage(1004);
          // The GATT field is nulled on both the normal and the failing close path, so no later
          // step reuses a closed handle.
          if (BleOobHelperService.getBluetoothGatt(service) != null) {
            try {
              BleOobHelperService.getBluetoothGatt(service).close();
              BleOobHelperService.setBluetoothGatt(service, null);
            } catch (Exception e) {
              BleOobHelperService.setBluetoothGatt(service, null);
              Log.e("MiuiBleOobHelperService", "error " + e);
            }
            Log.d("MiuiBleOobHelperService", "mBluetoothGatt:" + BleOobHelperService.getBluetoothGatt(service));
          }
        } else if (to == 12 && !BleOobHelperService.isConnected(service)) {
          BleOobHelperService.setHidConnected(service, true);
          BleOobHelperService.setTransferring(service, false);
          service.sendDelayedMessage(1001);
        }
        // Bonding failed while a connection attempt was running: retry the bond
        if (!BleOobHelperService.isTransferring(service) && from == 11 && to == 10 &&
            (BleOobHelperService.isConnecting(service) ||
                BleOobHelperService.getTimeoutHandler(service).hasMessages(1016))) {
          Log.d("MiuiBleOobHelperService", "mBleDeviceAddress:" + BleOobHelperService.getPenAddress(service) + " bond fail, createbond again");
          // Setting transferring first makes this branch skip further bond failures until a later
          // bonded event clears it. The address is restored because the bond-removed branch above
          // has just set it to null.
          BleOobHelperService.setTransferring(service, true);
          BleOobHelperService.setPenAddress(service, device.getAddress());
          service.sendDelayedMessage(1004);
          object = BleOobHelperService.getTimeoutHandler(service).obtainMessage(1022, device);
          BleOobHelperService.getTimeoutHandler(service).sendMessageDelayed((Message) object, 1000L);
        }
      }
    }
    if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
      // Adapter changes flagged as restricted are ignored completely, before any state is touched.
      boolean isRestrict = intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
      if (isRestrict) {
        return;
      }
      // The default 10 equals BluetoothAdapter.STATE_OFF, so an intent without the state extra
      // runs the teardown branch.
      int to = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 10);
      if (to == BluetoothAdapter.STATE_ON) {
        BleOobHelperService.callGetProfileProxy(service);
        // With the pen in charge state 4 or DFU mode set, message 1003 is queued once the adapter
        // is back.
        if (BleOobHelperService.getPenState(service) == 4 || BleOobHelperService.isDfuMode(service)) {
          service.sendDelayedMessage(1003);
        }
        try {
          long currentTime = System.currentTimeMillis();
          Log.d("MiuiBleOobHelperService", "currentTime = " + currentTime);
          int timeThreashold = Settings.Global.getInt(context.getContentResolver(), "TIME_THREASHOLD", 5000);
          long intervalTime = currentTime - BleOobHelperService.getSecondTimestamp();
          long connectTime = currentTime - BleOobHelperService.getFirstTimestamp();
          Log.d("MiuiBleOobHelperService", "timeThreashold = " + timeThreashold + " intervalClose = " + intervalTime +
              " intervalDisconnect = " + connectTime);
          // The charging broadcast is allowed when either the time since the adapter was turned
          // off or the time since the pen was last disconnected exceeds the threshold, which is
          // 5000 ms unless set. For example, off 3000 ms ago but disconnected 12000 ms ago gives
          // 3000 and 12000, and 12000 > 5000 makes it true.
          boolean isSendBroadcast = (intervalTime > timeThreashold || connectTime > timeThreashold);
          int isWirelessChargeEnable = 0;
          // The charging setting defaults to on for target products and to off for the rest, so
          // only an explicit value changes that.
          if (DeviceNickNameUtils.isTargetProduct(context)) {
            isWirelessChargeEnable = Settings.Global.getInt(context.getContentResolver(), "OPEN_WIRELESS_CHARGE", 1);
          } else {
            isWirelessChargeEnable = Settings.Global.getInt(context.getContentResolver(), "OPEN_WIRELESS_CHARGE", 0);
          }
          Log.d("MiuiBleOobHelperService", "isWirelessChargeEnable = " + isWirelessChargeEnable);
          if (isWirelessChargeEnable == 1 && isSendBroadcast &&
              BleOobHelperService.getBluetoothAdapter(service) != null) {
            // Only the first bonded device whose name equals the single pen name checked here
            // triggers the battery update with 80; other devices are only logged.
            Set<BluetoothDevice> bondDevices = BleOobHelperService.getBluetoothAdapter(service).getBondedDevices();
            if (bondDevices.size() > 0) {
              Iterator<BluetoothDevice> it = bondDevices.iterator();
              while (it.hasNext()) {
                BluetoothDevice bt = it.next();
                Log.d("MiuiBleOobHelperService", "bondDevices name -->" + bt.getName());
                if ("Xiaomi Smart Pen".equals(bt.getName())) {
                  Log.d("MiuiBleOobHelperService", "openWirelessCharging");
                  BleOobHelperService.callBroadcastBatteryUpdate(service, 80);
                  break;
                }
              }
            }
          }
        } catch (Exception e) {
          Log.e("MiuiBleOobHelperService", "error " + e);
        }
      } else if (to == BluetoothAdapter.STATE_OFF) {
        // The off time is kept as the second timestamp, which the adapter-on branch above reads.
        BleOobHelperService.setSecondTimestamp(System.currentTimeMillis());
        Log.d("MiuiBleOobHelperService", "mCloseBtTime" + BleOobHelperService.getSecondTimestamp());
        BleOobHelperService.setScanning(service, false);
        BleOobHelperService.setConnected(service, false);
        BleOobHelperService.setHidConnected(service, false);
        // A connection still in progress, or still guarded by a pending 1016 message, is reported
        // as failed before the message queue is cleared below.
        if (BleOobHelperService.isConnecting(service) ||
            BleOobHelperService.getTimeoutHandler(service).hasMessages(1016)) {
          BleOobHelperService.setConnecting(service, false);
          service.onConnectFail();
        }
        // Stopping the scan is tied to a pending 1019 message; with none queued, the scan call is
        // skipped.
        if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1019)) {
          BleOobHelperService.getTimeoutHandler(service).removeMessages(1019);
          BleOobHelperService.callScanBleDevice(service, false);
        }
        BleOobHelperService.callCloseProfileProxy(service);
        BleOobHelperService.callReleaseWakeLock(service);
        // Pending messages are removed only after the failure report and scan stop above, because
        // both of those read whether 1016 and 1019 are still queued.
        service.removePendingMessages();
        if (BleOobHelperService.getBluetoothGatt(service) != null) {
          try {
            BleOobHelperService.getBluetoothGatt(service).close();
            BleOobHelperService.setBluetoothGatt(service, null);
          } catch (Exception e) {
            BleOobHelperService.setBluetoothGatt(service, null);
            Log.e("MiuiBleOobHelperService", "error " + e);
          }
          Log.d("MiuiBleOobHelperService", "mBluetoothGatt:" + BleOobHelperService.getBluetoothGatt(service));
        }
        // If DFU mode is still set at switch-off, it is reported through the failure callback.
        if (BleOobHelperService.isDfuMode(service)) {
          service.onDFUFailed();
        }
      }
    }
    if ("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
      int oldState, newState;
      BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
      newState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
      Log.d("MiuiBleOobHelperService", "HID device newState = " + newState +
          " device:" + device +
          " mBleDeviceAddress:" + BleOobHelperService.getPenAddress(service) +
          " mBluetoothGatt:" + BleOobHelperService.getBluetoothGatt(service));
      // The property holds an address the HID host must not keep. With the property unset, the
      // default literal matches no device address.
      String mKpenAddress = SystemProperties.get("persist.vendor.service.bt.oob.kpen.address", "null");
      // Such a connection ends the connecting state, cancels 1016, broadcasts update 7 and queues
      // 1025 with the device after 3 s. The return skips the pen and keyboard handling below.
      if (newState == BluetoothProfile.STATE_CONNECTED &&
          mKpenAddress.equalsIgnoreCase(device.getAddress())) {

        Log.d("MiuiBleOobHelperService", "connectBleDevice: M Pad can't connect K Pen!");
        BleOobHelperService.setConnecting(service, false);
        if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1016)) {
          BleOobHelperService.getTimeoutHandler(service).removeMessages(1016);
        }
        BleOobHelperService.callBroadcastConnectUpdate(service, 7);
        Message message = BleOobHelperService.getTimeoutHandler(service).obtainMessage(1025, device);
        BleOobHelperService.getTimeoutHandler(service).sendMessageDelayed(message, 3000);
        return;

      } else if ((BleOobHelperService.getPenAddress(service) != null &&
          BleOobHelperService.getPenAddress(service).equals(device.getAddress())) ||
          (BleOobHelperService.getPenAddress(service) == null &&
              device.getName() != null &&
              Arrays.asList("Xiaomi Smart Pen,SWD LUX Pen,Xiaomi Focus Pen,N83C pen,Redmi Smart Pen,POCO Smart Pen"
                  .split(",")).contains(device.getName())) &&
              !BleOobHelperService.isConnected(service)) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
          // Only an open GATT connection moves the flags from connecting to connected; without
          // one, the HID link alone does not set connected.
          if (BleOobHelperService.getBluetoothGatt(service) != null) {
            BleOobHelperService.setConnecting(service, false);
            BleOobHelperService.setConnected(service, true);
            Log.d("MiuiBleOobHelperService", "set isConnect is true");
          }
          // A pen found by name becomes the current pen. Its DFU address is its MAC with the
          // colons removed, so six hex pairs become a 12-character string, and the battery starts
          // at 50.
          if (BleOobHelperService.getPenAddress(service) == null) {
            BleOobHelperService.setPenAddress(service, device.getAddress());
            service.updateDfuAddress(BleOobHelperService.getPenAddress(service).replaceAll(":", ""));
            BleOobHelperService.setBattery(service, 50);
            service.sendDelayedMessage(1001);
          }
          // A bonded pen also requests 1001 here, so a newly adopted bonded pen queues it twice.
          if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            service.sendDelayedMessage(1001);
          }
          if (BleOobHelperService.getBluetoothAdapter(service) != null &&
              BleOobHelperService.getBluetoothAdapter(service).isEnabled()) {
            // This is the local adapter's own address, not the remote device's. It is lowercased,
            // stripped of colons, turned into bytes and stored as the pen MAC.
            String penBt = BleOobHelperService.getBluetoothAdapter(service).getAddress();
            if (penBt != null)
              BleOobHelperService.setPenMac(service,
                  BleOobHelperService.hexStringToBytes(
                      penBt.replaceAll(":", "").toLowerCase()));
          }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
          // With a GATT link, the HID drop also drops GATT, broadcasts update 6 and unregisters
          // the cover receiver when OTA notifications are on.
          if (BleOobHelperService.getBluetoothGatt(service) != null) {
            BleOobHelperService.getBluetoothGatt(service).disconnect();
            BleOobHelperService.callBroadcastConnectUpdate(service, 6);
            if (BleOobHelperService.callIsOtaNotificationEnabled(service))
              BleOobHelperService.callUnregisterSmartCoverReceiver(service);
            Log.d("MiuiBleOobHelperService", "disconnect ble connect");
          } else if (BleOobHelperService.isConnecting(service) &&
              BleOobHelperService.isDeviceConnDone(service)) {
            // Without GATT but mid-connect with the done flag set, the flag is consumed and 1001
            // is sent once, so a second drop falls through to the final branch.
            BleOobHelperService.setDeviceConnDone(service, false);
            service.sendDelayedMessage(1001);
          } else {
            // Otherwise the pen is simply disconnected, and the time is recorded for the charging
            // check on adapter-on.
            BleOobHelperService.setConnected(service, false);
            Log.d("MiuiBleOobHelperService", "set isConnect is false");
            BleOobHelperService.setFirstTimestamp(System.currentTimeMillis());
            Log.d("MiuiBleOobHelperService", "mDisconnectTime" + BleOobHelperService.getFirstTimestamp());
          }
        }
      }

      try {
        // The key is built as is_fastconnect_scan_enable. With it unset (0), keyboard forwarding
        // runs, and only the value 1 turns it off.
        if (Settings.Global.getInt(BleOobHelperService.getContext(service).getContentResolver(),
            (new StringBuilder()).append("is").append("_fastconnect_scan_enable").toString(),
            0) != 1) {

          oldState = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 0);

          String address = Settings.Secure.getString(
              BleOobHelperService.getContext(service).getContentResolver(),
              "Bluetooth.RedmiKeyBoardAddress");
          // The stored keyboard setting is matched by substring, so any stored string that
          // contains the device address matches. A match rebroadcasts the HID state change under
          // the keyboard action, which only holders of the keyboard permission can receive.
          if (DeviceNickNameUtils.isSupportRedmiKeyboardFast(context) && address != null &&
              !address.isEmpty() && address.contains(device.getAddress())) {
            Intent sIntent = new Intent(Constants.keyboardConnectionStateAction);
            sIntent.putExtra(Constants.keyboardAddressExtra, device.getAddress());
            sIntent.putExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", oldState);
            sIntent.putExtra("android.bluetooth.profile.extra.STATE", newState);
            sIntent.putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device);
            service.sendBroadcast(sIntent, Constants.keyboardConnectPermission);
            Log.d("MiuiBleOobHelperService", "send Keyboard connect broadcast " + device.getAddress());
          }
        }
      } catch (Exception e) {
        Log.e("MiuiBleOobHelperService", "error " + e);
      }
    }
    if (android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
      BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);

      Log.d("MiuiBleOobHelperService", "disconnect device:" + device +
          " mBleDeviceAddress: " + BleOobHelperService.getPenAddress(service));
      if (BleOobHelperService.getPenAddress(service) != null &&
          BleOobHelperService.getPenAddress(service).equals(device.getAddress())) {
        // While connecting, an open GATT handle is closed and dropped. Without one, a single retry
        // is made while the retry index is below 1, re-sending 1001 and re-arming 1016 for 30 s.
        if (BleOobHelperService.getBluetoothGatt(service) != null && BleOobHelperService.isConnecting(service)) {
          try {
            BleOobHelperService.getBluetoothGatt(service).close();
            BleOobHelperService.setBluetoothGatt(service, null);
          } catch (Exception ex) {
            BleOobHelperService.setBluetoothGatt(service, null);
            Log.e("MiuiBleOobHelperService", "error " + ex);
          }
          Log.d("MiuiBleOobHelperService", "mBluetoothGatt:" + BleOobHelperService.getBluetoothGatt(service));
        } else if (BleOobHelperService.isConnecting(service) && BleOobHelperService.getRetryIndex(service) < 1) {
          Log.d("MiuiBleOobHelperService", "[CON-TF-BT],try again");
          BleOobHelperService.setRetryIndex(service, BleOobHelperService.getRetryIndex(service) + 1);
          service.sendDelayedMessage(1001);
          service.sendTimedMessage(1016, 30000);
        }
      }
    }
    if ("com.android.input.laser.LASER_STATE".equals(action)) {
      int mode = intent.getIntExtra("mode", -1);
      Log.e("MiuiBleOobHelperService", "laser mode " + mode);
      // Only the low byte of the mode is kept, before message 2010 is queued: mode 2 gives 0x02,
      // and a missing extra (-1) gives 0xFF.
      byte[] modeBytes = {(byte) (mode & 0xFF)};
      BleOobHelperService.callSetChargeBytes(service, modeBytes);
      service.sendDelayedMessage(2010);
    }

  }
}
