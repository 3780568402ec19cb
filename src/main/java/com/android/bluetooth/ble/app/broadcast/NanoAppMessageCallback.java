/*
 * Handles messages from a Context Hub nanoapp for MiuiBleAdvertiseService. Only messages of type
 * 1000 whose body is at least 32 bytes are acted on. The body is trimmed and parsed into
 * tag-length-value fields, which give a ring text (tag 1), a command byte (tag 2) and a device
 * address (tag 3). Command 1 hands the ring text to the service's advertise observer and restarts
 * a 10-second handler timer. Command 3 broadcasts a reset intent for the addressed device and then
 * connects or bonds to it. The other callbacks only log.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.location.ContextHubClient;
import android.hardware.location.ContextHubClientCallback;
import android.hardware.location.NanoAppMessage;
import android.os.UserHandle;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import app.ble.broadcast.BroadcastProtocol;
import app.ble.broadcast.CommonKeyStore;
import app.ble.broadcast.ParsedField;

public class NanoAppMessageCallback extends ContextHubClientCallback {
  /**
   * Service whose static accessors hold the ring-allowed and ringing flags, the handler and the
   * advertise observer that this callback reads and updates.
   */
  final MiuiBleAdvertiseService service;
  
  public NanoAppMessageCallback(MiuiBleAdvertiseService service) {
    this.service = service;
  }
  
  @Override
  public void onHubReset(ContextHubClient client) {
    Log.d(MiuiBleAdvertiseService.getTag(), "onHubReset");
  }
  
  @Override
  public void onMessageFromNanoApp(ContextHubClient client, NanoAppMessage message) {
    Log.d(MiuiBleAdvertiseService.getTag(), "onMessageFromNanoApp");
    byte[] messageBody = message.getMessageBody();
    Log.d(MiuiBleAdvertiseService.getTag(), "mNanoAppId: " + message.getNanoAppId());
    Log.d(MiuiBleAdvertiseService.getTag(), "mMessageType: " + message.getMessageType());
    Log.d(MiuiBleAdvertiseService.getTag(), "mIsBroadcasted: " + message.isBroadcastMessage());
    Log.d(MiuiBleAdvertiseService.getTag(), "payload byte size:  " + messageBody.length);
    // Signum 1 reads the bytes as an unsigned magnitude, so leading zero bytes vanish from the hex
    // text; for example, {0x00, 0x1A} logs "1a".
    Log.d(MiuiBleAdvertiseService.getTag(), "mMessageBody-ByteBuffer: " + (new BigInteger(1, messageBody)).toString(16));
    if (message.getMessageType() == 1000) {
      // The 32-byte floor also keeps the trimmed payload at 28 bytes or more, so the length below
      // can never go negative.
      if (messageBody.length < 32)
        return; 
      // Drop the first two and the last two bytes of the message body
      byte[] payload = new byte[messageBody.length - 4];
      // For a 40-byte body the payload is 36 bytes, copied from indices 2 through 37.
      for (int i = 0; i < payload.length; i++)
        payload[i] = messageBody[i + 2]; 
      // A null or empty result leaves the command at -1, so neither action branch below runs.
      LinkedList linkedList = BroadcastProtocol.parseTlvs(MiuiBleAdvertiseService.sInstance, payload);
      String address = "";
      byte command;
      String ringText;
      if (linkedList != null && linkedList.size() > 0) {
        Log.d(MiuiBleAdvertiseService.getTag(), "dd = " + linkedList + ", dd size = " + linkedList.size());
        command = -1;
        ringText = "";
        // If a tag occurs more than once, the last occurrence wins because each match overwrites
        // its variable; other tags are skipped.
        for (ParsedField parsedField : (LinkedList<ParsedField>) linkedList) {
          Log.d(MiuiBleAdvertiseService.getTag(), "d.mTag = " + parsedField.tag);
          int tag = parsedField.tag;
          if (tag != 1) {
            if (tag != 2) {
              if (tag == 3)
                try {
                  // The decoded text is later passed to BluetoothAdapter.getRemoteDevice, which
                  // throws IllegalArgumentException unless it is a valid upper-case
                  // colon-separated address such as 00:11:22:AA:BB:CC.
                  address = new String(parsedField.value, StandardCharsets.UTF_8);
                } catch (Exception exception) {
                  exception.printStackTrace();
                }  
              continue;
            } 
            // Only the first byte of the tag-2 value is used as the command; any further bytes are
            // ignored.
            command = parsedField.value[0];
            continue;
          } 
          try {
            ringText = new String(parsedField.value, StandardCharsets.UTF_8);
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
        } 
      } else {
        command = -1;
        ringText = "";
      } 
      Log.d(MiuiBleAdvertiseService.getTag(), "ContextHubClientCallback: mIsPop = " + MiuiBleAdvertiseService.isRingAllowed(this.service) + " , mIsRing = " + MiuiBleAdvertiseService.isRingingState(this.service));
      // This branch clears the ring-allowed flag after it delivers a ring, so later command-1
      // messages are ignored until that flag is set true again.
      if (command == 1 && MiuiBleAdvertiseService.isRingAllowed(this.service)) {
        Log.d(MiuiBleAdvertiseService.getTag(), "get the ring");
        // If the handler's serviceRef is absent or yields null, the ring is dropped after logging
        // and no flag or timer changes.
        if (MiuiBleAdvertiseService.getHandler(this.service).serviceRef == null || MiuiBleAdvertiseService.getHandler(this.service).serviceRef.get() == null) {
          Log.e(MiuiBleAdvertiseService.getTag(), "error service is null");
          return;
        } 
        MiuiBleAdvertiseService coreService = (MiuiBleAdvertiseService) MiuiBleAdvertiseService.getHandler(this.service).serviceRef.get();
        // The ring is delivered only when hasMultipleRecords is true for the core service;
        // otherwise the flag stays set and no timer is posted.
        if (CommonKeyStore.hasMultipleRecords(coreService)) {
          Log.d(MiuiBleAdvertiseService.getTag(), "ContextHubClientCallback: service is exist");
          // The observer is created lazily from the advertise manager's scanner on the first
          // delivered ring and then reused.
          if (MiuiBleAdvertiseService.getAdvertiseObserver(coreService) == null) {
            Log.d(MiuiBleAdvertiseService.getTag(), "ContextHubClientCallback: mMiuiBleAdvertiseObserver is created");
            MiuiBleAdvertiseService.setAdvertiseObserver(coreService, MiuiBleAdvertiseService.getAdvertiseManager(coreService).getScanner(MiuiBleAdvertiseService.sInstance));
          } 
          // The sequence is incremented before each delivery, so each ring carries a value one
          // higher than the one before, for example 5 and then 6.
          MiuiBleAdvertiseService.setSequence(MiuiBleAdvertiseService.getSequence() + 1);
          MiuiBleAdvertiseService.getAdvertiseObserver(coreService).onNewRing(ringText, MiuiBleAdvertiseService.getSequence());
          MiuiBleAdvertiseService.setRingAllowed(this.service, false);
          // Removing any pending message 111 before posting restarts the 10,000 ms countdown
          // instead of queuing a second one, so each new ring pushes the timer back.
          if (MiuiBleAdvertiseService.getHandler(this.service).hasMessages(111))
            MiuiBleAdvertiseService.getHandler(this.service).removeMessages(111); 
          MiuiBleAdvertiseService.getHandler(this.service).sendMessageDelayed(MiuiBleAdvertiseService.getHandler(this.service).obtainMessage(111), 10000L);
        } 
      } else if (command == 3) {
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The intent is limited to one package and sent to all users, but only when the static
        // instance exists; the connect or bond step below runs either way.
        if (MiuiBleAdvertiseService.sInstance != null) {
          Intent intent = new Intent("com.xiaomi.intent.action.RESET_MIFAST_ADVNUM");
          intent.putExtra("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
          intent.setPackage("com.xiaomi.bluetooth");
          MiuiBleAdvertiseService.sInstance.sendBroadcastAsUser(intent, UserHandle.ALL);
          Log.d(MiuiBleAdvertiseService.getTag(), "ContextHubClientCallback: RESET_MIFAST_ADVNUM");
        } 
        // While bonding is in progress, neither call is made.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
          bluetoothDevice.connect();
        } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
          bluetoothDevice.createBond();
        } 
        // The ringing state is cleared after every command 3, whatever the bond state was.
        MiuiBleAdvertiseService.setRingingState(this.service, false);
      } 
    } 
  }
  
  @Override
  public void onNanoAppAborted(ContextHubClient client, long nanoAppId, int abortCode) {
    Log.d(MiuiBleAdvertiseService.getTag(), "onNanoAppAborted");
  }
  
  @Override
  public void onNanoAppDisabled(ContextHubClient client, long nanoAppId) {
    Log.d(MiuiBleAdvertiseService.getTag(), "onNanoAppDisabled");
  }
  
  @Override
  public void onNanoAppEnabled(ContextHubClient client, long nanoAppId) {
    Log.d(MiuiBleAdvertiseService.getTag(), "onNanoAppEnabled");
  }
  
  @Override
  public void onNanoAppLoaded(ContextHubClient client, long nanoAppId) {
    Log.d(MiuiBleAdvertiseService.getTag(), "onNanoAppLoaded");
  }
  
  @Override
  public void onNanoAppUnloaded(ContextHubClient client, long nanoAppId) {
    Log.d(MiuiBleAdvertiseService.getTag(), "onNanoAppUnloaded");
  }
}
