/*
 * Runs queued commands for a BLE stylus session on the looper passed in. The commands cover
 * connecting and scanning, GATT reads and writes, firmware transfer, bonding, saving addresses to
 * secure settings, and notifications. All session state lives in BleOobHelperService and is
 * reached through its static accessors; this class keeps only the service reference. Many cases
 * retry by posting their own message again through sendTimedMessage. Timeout messages such as
 * 1016, 1019 and 1021 are armed and cancelled through getTimeoutHandler. Every case runs on the
 * one looper thread, so retries, timeouts and other commands never overlap.
 */
package app.ble.oob;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.xiaomi.bluetooth.R;

import java.util.Iterator;
import java.util.Set;

import miui.util.FeatureParser;

final class CommandHandler
  extends Handler
{
  /**
   * Owner of all shared state; each case reads and writes it only through BleOobHelperService's
   * static accessors.
   */
  final BleOobHelperService service;
  
  CommandHandler(BleOobHelperService paramBleOobHelperService, Looper paramLooper)
  {
    // Binding to the given looper makes every case below run on that looper's thread, not on the
    // thread that posted the message.
    super(paramLooper);
    service = paramBleOobHelperService;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    boolean bool;
    switch (paramMessage.what)
    {
    // Unknown what values are only logged; no state changes.
    default: 
      Log.w("MiuiBleOobHelperService", "no match case value !!!,will break ");
      return;
    case 1001: 
    {
      // The version check runs only when ro.product.device equals the feature string; on other
      // devices case 1001 goes straight to the connect call.
      String str = FeatureParser.getString("support_sepc_hid");
      if (SystemProperties.get("ro.product.device", "").equals(str))
      {
        ScanResult scanResult = (ScanResult)paramMessage.obj;
        ScanRecord scanRecord;
        // A message with no ScanResult is tolerated and simply skips the version check.
        if (scanResult == null) {
          scanRecord = null;
        } else {
          scanRecord = scanResult.getScanRecord();
        }
        if (scanRecord != null)
        {
          // getServiceData returns null when the record has no data for this UUID. The check that
          // follows also needs at least 9 bytes, so that index 8 can be read, and needs bytes 2 to
          // 5 to be exactly 1, 0, 0, 0.
          byte[] serviceData = scanRecord.getServiceData(ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb"));
          // Byte 8 of the pen's service data carries its HID descriptor version
          if ((serviceData != null) && (serviceData.length >= 9) && (serviceData[2] == 1) && (serviceData[3] == 0) && (serviceData[4] == 0) && (serviceData[5] == 0))
          {
            Log.i("MiuiBleOobHelperService", "pen hid_desc ver = " + (int)serviceData[8] + ", local ver =  " + BleOobHelperService.retryCount);
            // Only an exact match with retryCount writes the lowercased pen address to
            // persist.bluetooth.spechid; a mismatch leaves the property as it was.
            if (serviceData[8] == BleOobHelperService.retryCount) {
              SystemProperties.set("persist.bluetooth.spechid", BleOobHelperService.getPenAddress(service).toLowerCase());
            }
          }
        }
      }
      // Runs for every 1001 message whatever the version check found; any property write above
      // happens before this connect.
      BleOobHelperService.callConnectBleDevice(service, BleOobHelperService.getPenAddress(service));
      return;
    }
    case 1002: 
      BleOobHelperService.callScanBleDevice(service, false);
      return;
    case 1003: 
      BleOobHelperService.callScanBleDevice(service, true);
      return;
    case 1004: 
      // Saves the current pen address to a secure setting; 1017 and 1018 do the same for the
      // firmware path and the DFU address.
      BleOobHelperService.callWriteSecureSetting(service, "miui_bluetooth_store_pen_address", BleOobHelperService.getPenAddress(service));
      return;
    case 1005: 
      // When the GATT or the descriptor is not ready, the command is dropped with no retry.
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getNotifyDescriptor(service) == null)) {
        return;
      }
      bool = BleOobHelperService.getMainGatt(service).writeDescriptor(BleOobHelperService.getNotifyDescriptor(service));
      Log.d("MiuiBleOobHelperService", "mBatteryDescriptor ret: " + bool);
      if (bool) {
        return;
      }
      // A refused write is retried every 500 with no count limit; the loop ends only when a write
      // is accepted or the GATT or descriptor turns null.
      service.sendTimedMessage(1005, 500);
      return;
    case 1006: 
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getCtrlChar(service) == null)) {
        return;
      }
      bool = BleOobHelperService.getMainGatt(service).writeCharacteristic(BleOobHelperService.getCtrlChar(service));
      Log.d("MiuiBleOobHelperService", "write DFU mode Characteristic ret: " + bool);
      if (!bool)
      {
        service.sendTimedMessage(1006, 200);
        return;
      }
      // Setting idle true here means the first failed write in 1012 or 1013 will arm the 1021
      // timeout.
      BleOobHelperService.setIdle(service, true);
      BleOobHelperService.callAcquireWakeLock(service);
      return;
    case 1007: 
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getCccdDescriptor(service) == null)) {
        return;
      }
      bool = BleOobHelperService.getMainGatt(service).writeDescriptor(BleOobHelperService.getCccdDescriptor(service));
      Log.d("MiuiBleOobHelperService", "mDfuDescriptor ret: " + bool);
      if (bool) {
        return;
      }
      service.sendTimedMessage(1007, 500);
      return;
    case 1008: 
      // Same connect call as 1001, but aimed at the DFU address instead of the pen address.
      BleOobHelperService.callConnectBleDevice(service, BleOobHelperService.getDfuAddress(service));
      return;
    case 1009: 
      service.onDFUFailed();
      return;
    case 1010: 
      if (BleOobHelperService.getDfuGatt(service) != null) {
        // Discovery runs on the DFU GATT, not the main one; its outcome arrives through the GATT
        // callback, not here.
        BleOobHelperService.getDfuGatt(service).discoverServices();
      }
      return;
    case 1011: 
      if (BleOobHelperService.getMainGatt(service) != null) {
        // Only the request is made here; the negotiated MTU arrives later through the GATT
        // callback.
        BleOobHelperService.getMainGatt(service).requestMtu(512);
      }
      return;
    case 1012: 
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getOtaChar(service) == null)) {
        return;
      }
      bool = BleOobHelperService.getMainGatt(service).writeCharacteristic(BleOobHelperService.getOtaChar(service));
      Log.d("MiuiBleOobHelperService", "write control Characteristic ret: " + bool);
      if (!bool)
      {
        // idle works as a no-failure-outstanding flag. Example: a first failure while idle is true
        // arms 1021 for 2000 and clears idle. A second failure only reschedules 1012. A later
        // success sets idle back and cancels 1021. If writes keep failing past 2000, 1021 stops
        // the transfer.
        service.sendTimedMessage(1012, 200);
        if (BleOobHelperService.isIdle(service)) {
          service.sendTimedMessage(1021, 2000);
        }
        BleOobHelperService.setIdle(service, false);
        return;
      }
      // Only a success that ends a run of failures changes idle or touches the pending timeout.
      if ((bool) && (BleOobHelperService.isIdle(service) != true))
      {
        BleOobHelperService.setIdle(service, true);
        if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1021)) {
          BleOobHelperService.getTimeoutHandler(service).removeMessages(1021);
        }
      }
      return;
    case 1013: 
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getWriteChar(service) == null)) {
        return;
      }
      bool = BleOobHelperService.getMainGatt(service).writeCharacteristic(BleOobHelperService.getWriteChar(service));
      // The service advances the packet offset; while it is below the maximum length, a successful
      // write sends the next chunk from that offset.
      if ((bool) && (BleOobHelperService.getPacketOffset(service) != BleOobHelperService.getMaxLength(service)))
      {
        service.transferPacketFromBuffer(BleOobHelperService.getPacketOffset(service));
      }
      else if ((bool) && (BleOobHelperService.getPacketOffset(service) == BleOobHelperService.getMaxLength(service)))
      {
        Log.d("MiuiBleOobHelperService", "write packet Characteristic contine:  mOffset:" + BleOobHelperService.getPacketOffset(service) + " mMaxlength" + BleOobHelperService.getMaxLength(service));
        // The offset is reset before the control command goes out, so the next transfer starts
        // from 0.
        BleOobHelperService.setPacketOffset(service, 0);
        service.transferControlCmd(BleOobHelperService.getOtaChar(service), BleOobHelperService.ctlThree);
      }
      // Same failure handling as 1012, but with much shorter delays: retry after 5, and the 1021
      // timeout after 100.
      if (!bool)
      {
        Log.d("MiuiBleOobHelperService", "write packet Characteristic ret: " + bool + " mOffset:" + BleOobHelperService.getPacketOffset(service) + " mMaxlength" + BleOobHelperService.getMaxLength(service));
        service.sendTimedMessage(1013, 5);
        if (BleOobHelperService.isIdle(service)) {
          service.sendTimedMessage(1021, 100);
        }
        BleOobHelperService.setIdle(service, false);
        return;
      }
      if ((bool) && (BleOobHelperService.isIdle(service) != true))
      {
        BleOobHelperService.setIdle(service, true);
        if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1021)) {
          BleOobHelperService.getTimeoutHandler(service).removeMessages(1021);
        }
      }
      return;
    case 1014: 
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getIndicateChar(service) == null)) {
        return;
      }
      // Only a refused request is retried here; the value read arrives through the GATT callback.
      bool = BleOobHelperService.getMainGatt(service).readCharacteristic(BleOobHelperService.getIndicateChar(service));
      Log.d("MiuiBleOobHelperService", "read fw version Characteristic ret: " + bool);
      if (bool) {
        return;
      }
      service.sendTimedMessage(1014, 500);
      return;
    case 1015: 
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getPairChar(service) == null)) {
        return;
      }
      bool = BleOobHelperService.getMainGatt(service).readCharacteristic(BleOobHelperService.getPairChar(service));
      Log.d("MiuiBleOobHelperService", "read PNP Characteristic ret: " + bool);
      if (bool) {
        return;
      }
      service.sendTimedMessage(1015, 500);
      return;
    case 1016: 
      service.onConnectFail();
      return;
    case 1017: 
      BleOobHelperService.callWriteSecureSetting(service, "miui_bluetooth_store_pen_fw_file_path", BleOobHelperService.getFwFilePath(service));
      return;
    case 1018: 
      BleOobHelperService.callWriteSecureSetting(service, "miui_bluetooth_store_pen_dfu_address", BleOobHelperService.getDfuAddress(service));
      return;
    case 1019: 
      // Scan timeout. The wake lock is released and scanning is called with false before either
      // branch runs. In DFU mode the timeout counts as a DFU failure; otherwise an attempt still
      // marked as connecting is ended.
      BleOobHelperService.callReleaseWakeLock(service);
      BleOobHelperService.callScanBleDevice(service, false);
      if (BleOobHelperService.isDfuMode(service))
      {
        service.onDFUFailed();
        return;
      }
      if (BleOobHelperService.isConnecting(service))
      {
        BleOobHelperService.setConnecting(service, false);
        // 3 is the connection state broadcast for this timeout.
        BleOobHelperService.callBroadcastConnectUpdate(service, 3);
        Log.d("MiuiBleOobHelperService", "handleMessage: [CON-TF-BT] scan timeout");
        // The pending connect-fail message is cancelled so that onConnectFail does not also fire
        // for the same attempt.
        if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1016)) {
          BleOobHelperService.getTimeoutHandler(service).removeMessages(1016);
        }
      }
      return;
    case 1020: 
      // In DFU mode the wake lock is kept held.
      if (BleOobHelperService.isDfuMode(service)) {
        return;
      }
      BleOobHelperService.callReleaseWakeLock(service);
      return;
    case 1021: 
      Log.d("MiuiBleOobHelperService", "MSG_TIMEOUT , stopDFU");
      // Only one kind of pending retry is removed per run, and 1012 is checked first; stopDFU then
      // runs either way.
      if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1012)) {
        BleOobHelperService.getTimeoutHandler(service).removeMessages(1012);
      } else if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1013)) {
        BleOobHelperService.getTimeoutHandler(service).removeMessages(1013);
      }
      service.stopDFU();
      return;
    case 1022: 
    {
      BluetoothDevice device = (BluetoothDevice)paramMessage.obj;
      if (device != null)
      {
        // 2 is BluetoothDevice.TRANSPORT_LE, so the bond is made over LE.
        device.createBond(2);
        if (BleOobHelperService.getTimeoutHandler(service).hasMessages(1016)) {
          BleOobHelperService.getTimeoutHandler(service).removeMessages(1016);
        }
        // Removing before sending keeps a single pending 1016, so bonding gets a fresh 35000
        // window each time.
        service.sendTimedMessage(1016, 35000);
      }
      return;
    }
    case 1023: 
      try
      {
        // Any exception from the adapter or settings access in this block is caught and logged
        // below.
        if ((BleOobHelperService.getBluetoothAdapter(service) != null) && (BleOobHelperService.getBluetoothAdapter(service).isEnabled()))
        {
          int i;
          // When the setting is absent, the default is 1 (enabled) for the target product and 0
          // for other products.
          if (DeviceNickNameUtils.isTargetProduct(BleOobHelperService.getContext(service))) {
            i = Settings.Global.getInt(BleOobHelperService.getContext(service).getContentResolver(), "OPEN_WIRELESS_CHARGE", 1);
          } else {
            i = Settings.Global.getInt(BleOobHelperService.getContext(service).getContentResolver(), "OPEN_WIRELESS_CHARGE", 0);
          }
          Log.d("MiuiBleOobHelperService", "isWirelessChargeEnable = " + i);
          if (i == 1)
          {
            // An empty bonded set skips the loop, so no battery update is broadcast.
            Set<BluetoothDevice> localSet = BleOobHelperService.getBluetoothAdapter(service).getBondedDevices();
            if (localSet.size() > 0)
            {
              Iterator<BluetoothDevice> iterator = localSet.iterator();
              // Start wireless charging once a bonded pen is found
              while (iterator.hasNext())
              {
                BluetoothDevice localBluetoothDevice = iterator.next();
                Log.d("MiuiBleOobHelperService", "bondDevices name is" + localBluetoothDevice.getName());
                // Putting the constant first keeps a null device name from throwing; only an exact
                // name match counts.
                if ("Xiaomi Smart Pen".equals(localBluetoothDevice.getName()))
                {
                  Log.d("MiuiBleOobHelperService", "openWirelessCharging");
                  // 80 is broadcast once at most, because the loop breaks at the first match.
                  BleOobHelperService.callBroadcastBatteryUpdate(service, 80);
                  break;
                }
              }
            }
          }
        }
      }
      catch (Exception localException)
      {
        Log.e("MiuiBleOobHelperService", "error " + localException);
      }
      return;
    case 1024: 
    {
      String title = service.getString(R.string.stylus_firmware_failed_title);
      String content;
      // The summary text depends on callIsOtaNotificationEnabled; the title is the same in both
      // cases.
      if (BleOobHelperService.callIsOtaNotificationEnabled(service)) {
        content = service.getString(R.string.stylus_firmware_failed_summaryV2);
      } else {
        content = service.getString(R.string.stylus_firmware_failed_summary);
      }
      service.startNotification(title, content);
      return;
    }
    case 1025: 
    {
      BluetoothDevice device = (BluetoothDevice)paramMessage.obj;
      if (device != null) {
        // A message with no device is ignored.
        device.removeBond();
      }
      return;
    }
    case 1026: 
      // The GATT reconnect happens only when the HID host reports state 2
      // (BluetoothProfile.STATE_CONNECTED) for the pen; any null along the chain skips it
      // silently.
      if ((BleOobHelperService.getBluetoothAdapter(service) != null) && (BleOobHelperService.getHidHost(service) != null) && (BleOobHelperService.getPenAddress(service) != null) && (BleOobHelperService.getBluetoothAdapter(service).getRemoteDevice(BleOobHelperService.getPenAddress(service)) != null) && (BleOobHelperService.getHidHost(service).getConnectionState(BleOobHelperService.getBluetoothAdapter(service).getRemoteDevice(BleOobHelperService.getPenAddress(service))) == 2)) {
        BleOobHelperService.callConnectBleDevice(service, BleOobHelperService.getPenAddress(service));
      }
      return;
    case 2000: 
      if ((BleOobHelperService.getMainGatt(service) == null) || (BleOobHelperService.getReadDescriptor(service) == null)) {
        return;
      }
      // Same unlimited retry pattern as 1005, with a delay of 100.
      bool = BleOobHelperService.getMainGatt(service).writeDescriptor(BleOobHelperService.getReadDescriptor(service));
      Log.d("MiuiBleOobHelperService", "mMippDescriptor ret: " + bool);
      if (bool) {
        return;
      }
      service.sendTimedMessage(2000, 100);
      return;
    case 2001: 
      // Cases 2001 to 2017 each write one command packet to the read characteristic through
      // callWriteDataToDevice.
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdReadTouchId);
      Log.d("MiuiBleOobHelperService", "read touch id ret: " + bool);
      // At most one retry per failure streak. Example: initialized is true and the write fails, so
      // the message is rescheduled and initialized becomes false. If the retry also fails, this
      // condition returns with no further retry. If it succeeds, initialized goes back to true.
      // The flag is shared by all 20xx commands.
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      // Clearing initialized after scheduling is what stops the retried message from scheduling
      // yet another retry.
      service.sendTimedMessage(2001, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2002: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdReadFeature);
      Log.d("MiuiBleOobHelperService", "read pen feature ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2002, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2003: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdMode2);
      Log.d("MiuiBleOobHelperService", "read work status ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2003, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2004: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdMode3);
      Log.d("MiuiBleOobHelperService", "read painting version ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2004, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2005: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdMode4);
      Log.d("MiuiBleOobHelperService", "Assign id number cmd ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2005, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2006: 
      // The packet is built each time this case runs, so a retry sends a freshly built packet, not
      // the one that failed.
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.callBuildInfoPacket(service));
      Log.d("MiuiBleOobHelperService", "set tx parameter ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2006, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2007: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.callBuildTouchParamPacket(service));
      Log.d("MiuiBleOobHelperService", "set tx frequency ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2007, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2008: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.callBuildIdRequestPacket(service));
      Log.d("MiuiBleOobHelperService", "set tx voltage ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2008, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2009: 
      // On a retry the timestamp packet is rebuilt when the retry runs, not reused from the failed
      // attempt.
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.callBuildTimeStampPacket(service));
      Log.d("MiuiBleOobHelperService", "set timestamp ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2009, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2010: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.callBuildChargePacket(service));
      Log.d("MiuiBleOobHelperService", "set hover state ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2010, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2011: 
      service.onMippOtaFailed();
      return;
    case 2012: 
      // Each 2012 message drives one process call on the DFU updater.
      BleOobHelperService.getDfuUpdater(service).process();
      return;
    case 2013: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.callBuildIdPacket(service));
      Log.d("MiuiBleOobHelperService", "set hall state ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2013, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2015: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdVersion84);
      Log.d("MiuiBleOobHelperService", "read charger status ret: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2015, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2016: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdSwitchOff);
      Log.d("MiuiBleOobHelperService", "send force sleep mode enter: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2016, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2017: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdSwitchOn);
      Log.d("MiuiBleOobHelperService", "send force sleep mode exit: " + bool);
      if ((bool) || (BleOobHelperService.isInitialized(service) != true))
      {
        if ((bool) && (BleOobHelperService.isInitialized(service) != true)) {
          BleOobHelperService.setInitialized(service, true);
        }
        return;
      }
      service.sendTimedMessage(2017, 100);
      BleOobHelperService.setInitialized(service, false);
      return;
    case 2018: 
      bool = BleOobHelperService.callWriteDataToDevice(service, BleOobHelperService.getReadChar(service), BleOobHelperService.cmdStatusReset);
      Log.d("MiuiBleOobHelperService", "Reply to the disconnect request :" + bool);
      // The result is only logged; the disconnect is scheduled 100 later even when the reply write
      // failed.
      service.sendTimedMessage(2019, 100);
      return;
    case 2019: 
      // Disconnects the current pen address; nothing here checks whether it is null.
      BleOobHelperService.callDisconnectBleDevice(service, BleOobHelperService.getPenAddress(service));
      return;
    }
  }
}
