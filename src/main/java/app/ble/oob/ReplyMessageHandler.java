/*
 * Handles request messages from a client messenger. Each request records replyTo as the reply
 * messenger, then either sends firmware information (300) or starts an update for a file path
 * (200). Which updater runs depends on the vendor and product ids held by the service.
 */
package app.ble.oob;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ReplyMessageHandler
  extends Handler
{
  final BleOobHelperService service;
  
  ReplyMessageHandler(BleOobHelperService paramBleOobHelperService)
  {
    // The no-looper Handler constructor binds to the creating thread's looper, so this must be
    // built on a thread that has one.
    service = paramBleOobHelperService;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    
    Log.d("MiuiBleOobHelperService", "MessengerHandler:handleMessage msg: " + paramMessage.what);
    switch (paramMessage.what)
    {
    default: 
      Log.w("MiuiBleOobHelperService", "no match case value !!!,will break ");
      return;
    case 300: 
      // The latest requester replaces any earlier reply messenger.
      BleOobHelperService.setReplyMessenger(service, paramMessage.replyTo);
      // When MIPP is supported and init is not done, nothing is sent; only the messenger is
      // stored.
      if ((!BleOobHelperService.isSupportMipp(service)) || (BleOobHelperService.isInitDone(service)))
      {
        // Firmware version not read yet: read it first
        if ((BleOobHelperService.callCheckConnectedStatus(service)) && (BleOobHelperService.getIndicateChar(service) == null))
        {
          service.sendTimedMessage(1014, 100);
          return;
        }
        // Vendor and product id not read yet: read the PNP info first
        if ((BleOobHelperService.callCheckConnectedStatus(service)) && (service.mVid == 0) && (service.mPid == 0))
        {
          service.sendTimedMessage(1015, 100);
          return;
        }
        // Reached once the firmware characteristic and the ids are known, or when the connection
        // check fails.
        service.sendFwInformation(301);
      }
      return;
    case 200: 
      BleOobHelperService.setReplyMessenger(service, paramMessage.replyTo);
      // May be null when the bundle has no filepath; it is passed on unchecked.
      String str = paramMessage.getData().getString("filepath");
      // Each updater gets the reply messenger before it starts, so its replies reach the
      // requester.
      if ((service.mVid == 34) && (service.mPid == 19840))
      {
        BleOobHelperService.getDfuUpdater(service).setMessenger(BleOobHelperService.getReplyMessenger(service));
        service.startDfuUpdate(str);
        return;
      }
      if ((service.mVid == 34) && ((service.mPid == 20099) || (service.mPid == 12675) || (service.mPid == 12931)))
      {
        BleOobHelperService.getOtaUpdater(service).setMessenger(BleOobHelperService.getReplyMessenger(service));
        service.startOtaUpdate(str);
        return;
      }
      // Any other vid and pid pair falls back to the service's own DFU path.
      service.startDFU(str);
      return;
    }
  }
}
