/*
 * Turns kernel power-supply uevents about the pen into service state changes and messages. A
 * reported pen MAC selects the pen and, when the adapter is on, starts a connection that depends
 * on the bond state. Charge state, charge level, placement errors, pen id and hall sensor values
 * each update a cached field, and most broadcast only when the value changes. The MAC handling
 * needs the connect-broadcasted flag, which charge state 4 sets further down.
 */
package app.ble.oob;

import android.bluetooth.BluetoothDevice;
import android.os.UEventObserver;
import android.util.Log;

final class PenUEventObserver extends UEventObserver {
  final BleOobHelperService service;

  PenUEventObserver(BleOobHelperService bleService) {
    super();
    service = bleService;
  }

  @Override
  public void onUEvent(UEventObserver.UEvent event) {
    // The MAC is acted on only while the connect-broadcasted flag is set. The raw value goes to
    // the DFU address and the formatted one to the pen address.
    if (event.get("POWER_SUPPLY_PEN_MAC") != null) {
      String mac = event.get("POWER_SUPPLY_PEN_MAC");
      String address = BleOobHelperService.callFormatMacAddress(service, mac);
      if (address != null && BleOobHelperService.getBluetoothAdapter(service) != null &&
          BleOobHelperService.getBluetoothAdapter(service).isEnabled() &&
          BleOobHelperService.isConnectBroadcasted(service)) {
        Log.d("MiuiBleOobHelperService", " isConnecting:" + BleOobHelperService.isConnecting(service) + " isConnect: " +
            BleOobHelperService.isConnected(service) + " address: " + address +
            " mBleDeviceAddress :" + BleOobHelperService.getPenAddress(service) +
            " isScanning:" + BleOobHelperService.isScanning(service));

        // Called for every reported MAC before the comparison below; its result is not used here.
        BleOobHelperService.callRemoveBondedPens(service, address);

        // A different MAC while nothing is connected replaces the pen address and queues 1004 and
        // then 1018 around the DFU address update.
        if (!address.equals(BleOobHelperService.getPenAddress(service)) &&
            !BleOobHelperService.isConnected(service)) {
          Log.d("MiuiBleOobHelperService", "onUEvent: mBleDeviceAddress: " + BleOobHelperService.getPenAddress(service));
          BleOobHelperService.setPenAddress(service, address);
          service.sendDelayedMessage(1004);
          service.updateDfuAddress(mac);
          service.sendDelayedMessage(1018);
        }
        // If the same pen is already connected, only update 5 is broadcast; the connection step
        // below is then skipped because connected is true.
        if (address.equals(BleOobHelperService.getPenAddress(service)) &&
            BleOobHelperService.isConnected(service)) {
          BleOobHelperService.callBroadcastConnectUpdate(service, 5);
        }
        BluetoothDevice device = BleOobHelperService.getBluetoothAdapter(service).getRemoteDevice(address);
        if (!BleOobHelperService.isConnecting(service) && !BleOobHelperService.isConnected(service) &&
            device != null) {
          // Both flags are set before the bond check, so a device still bonding (state 11) matches
          // neither branch yet stays marked as connecting.
          BleOobHelperService.setConnecting(service, true);
          BleOobHelperService.setDeviceConnDone(service, true);
          // A bonded pen connects at once with a 30 s 1016 message armed; an unbonded one has its
          // pairing reset and goes through 1003.
          if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            BleOobHelperService.callAcquireWakeLock(service);
            BleOobHelperService.callBroadcastConnectUpdate(service, 1);
            service.sendDelayedMessage(1001);
            service.sendTimedMessage(1016, 30000);
          } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            service.sendResetPairing(address);
            BleOobHelperService.callBroadcastConnectUpdate(service, 1);
            service.sendDelayedMessage(1003);
            BleOobHelperService.callAcquireWakeLock(service);
          }
        }
      } else if (address != null && BleOobHelperService.getBluetoothAdapter(service) != null &&
          !BleOobHelperService.getBluetoothAdapter(service).isEnabled() &&
          BleOobHelperService.isConnectBroadcasted(service)) {
        Log.d("MiuiBleOobHelperService", " address: " + address + " mBleDeviceAddress :" + BleOobHelperService.getPenAddress(service));
        BleOobHelperService.setConnecting(service, true);
        BleOobHelperService.setDeviceConnDone(service, true);
        BleOobHelperService.setPenAddress(service, address);
        service.sendDelayedMessage(1004);
        service.updateDfuAddress(mac);
        service.sendDelayedMessage(1018);
        BleOobHelperService.callBroadcastConnectUpdate(service, 0);
      }
    }
    if (event.get("POWER_SUPPLY_REVERSE_PEN_CHG_STATE") != null) {
      int chgstate = service.parseIntArg(event.get("POWER_SUPPLY_REVERSE_PEN_CHG_STATE"));
      // Only a change of charge state acts. State 4 turns on MAC handling and transferring; any
      // other value clears them and the connecting flag.
      if (chgstate != BleOobHelperService.getPenState(service)) {
        BleOobHelperService.setPenState(service, chgstate);
        if (BleOobHelperService.getPenState(service) == 4) {
          BleOobHelperService.setConnectBroadcasted(service, true);
          BleOobHelperService.setTransferring(service, true);
          Log.d("MiuiBleOobHelperService", " get chg state: " + chgstate + "isChgstate: " +
              BleOobHelperService.isConnectBroadcasted(service) + " isShowBattery:" +
              BleOobHelperService.isTransferring(service));
        } else {
          BleOobHelperService.setConnecting(service, false);
          BleOobHelperService.setConnectBroadcasted(service, false);
          BleOobHelperService.setTransferring(service, false);
        }
        if (chgstate == 2 || chgstate == 4)
          BleOobHelperService.callBroadcastAttractionUpdate(service, chgstate);
      }
    }
    if (event.get("POWER_SUPPLY_REVERSE_PEN_SOC") != null) {
      int value = service.parseIntArg(event.get("POWER_SUPPLY_REVERSE_PEN_SOC"));
      // The level is cached only while in charge state 4. A level of 0 while transferring clears
      // transferring, so battery update 0 is broadcast once.
      if (value != BleOobHelperService.getBattery(service) &&
          BleOobHelperService.getPenState(service) == 4) {
        BleOobHelperService.setBattery(service, value);
        Log.d("MiuiBleOobHelperService", " get battery value: " + BleOobHelperService.getBattery(service));
      }
      if (value == 0 && BleOobHelperService.isTransferring(service)) {
        BleOobHelperService.setTransferring(service, false);
        BleOobHelperService.callBroadcastBatteryUpdate(service, value);
      }
    }
    if (event.get("POWER_SUPPLY_PEN_PLACE_ERR") != null) {
      try {
        int code = service.parseIntArg(event.get("POWER_SUPPLY_PEN_PLACE_ERR"));
        // The place error code is broadcast only when it differs from the last one stored.
        if (code != BleOobHelperService.getConnectionStep(service)) {
          Log.d("MiuiBleOobHelperService", " get pen place code: " + code + "last pen place code: " +
              BleOobHelperService.getConnectionStep(service));
          BleOobHelperService.setConnectionStep(service, code);
          BleOobHelperService.callBroadcastPenPlaceErrCode(service, code);
        }
      } catch (Exception e) {
        Log.d("MiuiBleOobHelperService", "Exception: " + e);
      }
    }
    if (event.get("MIPP_PEN_STATE") != null) {
      try {
        // Example: 0x310502 gives operation 0x02, id 0x05 and command 0x31 (49). The id byte 0x05
        // is stored, the touch phase becomes 2 and 2007 is queued; other commands only store the
        // id.
        int idinfo = service.parseIntArg(event.get("MIPP_PEN_STATE"));
        // Low three bytes: operation number, id number, command
        byte[] bytes = {
            (byte) (idinfo & 0xFF), (byte) ((idinfo >> 8) & 0xFF),
            (byte) ((idinfo >> 16) & 0xFF)
        };
        Log.d("MiuiBleOobHelperService", "idinfo: " + idinfo + " cmd: " + bytes[2] + " id number: " + bytes[1] +
            "operation number: " + bytes[0]);
        byte[] idBytes = {(byte) (bytes[1] & 0xFF)};
        BleOobHelperService.callSetPenId(service, idBytes);
        if (bytes[2] == 49) {
          BleOobHelperService.setTouchPhase(service, bytes[0]);
          Log.d("MiuiBleOobHelperService", "idinfo: " + idinfo + " mTouchId: " + BleOobHelperService.getPenId(service)[0] +
              " mFreqNumber: " + BleOobHelperService.getTouchPhase(service));
          service.sendDelayedMessage(2007);
        }
      } catch (Exception e) {
        Log.d("MiuiBleOobHelperService", "Exception: " + e);
      }
    }
    if (event.get("POWER_SUPPLY_PEN_HALL3") != null && event.get("POWER_SUPPLY_PEN_HALL4") != null) {
      try {
        int hall3 = service.parseIntArg(event.get("POWER_SUPPLY_PEN_HALL3"));
        int hall4 = service.parseIntArg(event.get("POWER_SUPPLY_PEN_HALL4"));
        // The pairing step moves to 0 when either hall value is 0 and to 1 when both are 1. It
        // acts only on a transition, so repeated events send nothing, and other values leave it
        // unchanged.
        if ((hall3 == 0 || hall4 == 0) &&
            BleOobHelperService.getPairingStep(service) == 1) {
          BleOobHelperService.setPairingStep(service, 0);
          Log.e("MiuiBleOobHelperService", "hall state on ");
          // The new step is sent only after init is done and while no OTA update runs; otherwise
          // it is only stored.
          if (BleOobHelperService.isInitDone(service) && !service.otaRunning)
            BleOobHelperService.callSendPairingStep(service);
        } else if (hall3 == 1 && hall4 == 1 &&
            BleOobHelperService.getPairingStep(service) == 0) {
          BleOobHelperService.setPairingStep(service, 1);
          Log.e("MiuiBleOobHelperService", "hall state off ");
          if (BleOobHelperService.isInitDone(service) && !service.otaRunning)
            BleOobHelperService.callSendPairingStep(service);
        }
      } catch (Exception e) {
        Log.d("MiuiBleOobHelperService", "Exception: " + e);
      }
    }
  }
}
