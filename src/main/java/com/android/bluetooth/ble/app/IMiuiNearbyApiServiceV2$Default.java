/*
 * A no-op implementation of IMiuiNearbyApiServiceV2. Every call ignores its arguments and sends
 * nothing over binder. Calls answer zero, false or nothing, and there is no binder behind the
 * object.
 */
package com.android.bluetooth.ble.app;

import android.os.IBinder;
import android.os.RemoteException;

public class IMiuiNearbyApiServiceV2$Default implements IMiuiNearbyApiServiceV2 {
   @Override
   public int setMiuiNearbyScanConfig(NearbyScanCallback cb, String key, String packageName, int millisecond, byte[] serviceUUID, byte[] hashMask, String scanModel, String protocol, String token, String touchAction, byte[] rawData, byte[] rawMaskData) throws RemoteException {
      return 0;
   }

   @Override
   public int setMiuiNearbyConnectionListenerConfig(String key, String packageName, String dev) throws RemoteException {
      return 0;
   }

   /**
    * A false here reports that nothing was cleared, whatever devieceName and packageName are
    * passed.
    */
   @Override
   public boolean clearScanConfig(String devieceName, String packageName) throws RemoteException {
      return false;
   }

   @Override
   public boolean clearNearbyConnectionConfig(String connectConfigName) throws RemoteException {
      return false;
   }

   @Override
   public void notifyConnectionStatus(String mac, int status, String pkgName) throws RemoteException {
   }

   @Override
   public int setMiuiNearbyScanConfigWithPara(IMiuiNearbyScanCallbackParaV2 cb, String key, String scanModel, String protocol, String value) throws RemoteException {
      return 0;
   }

   /**
    * A caller that checks versions always sees 0 here, not a version reported by a running
    * service.
    */
   @Override
   public int getVersionCode() throws RemoteException {
      return 0;
   }

   @Override
   public int setXiaoAiScanConfig(NearbyScanCallback cb, int disType, byte[] masks) throws RemoteException {
      return 0;
   }

   @Override
   public int setMiuiNearbyScanConfigIRK(NearbyScanCallback cb, String key, String packageName, int millisecond, byte[] serviceUUID, byte[] hashMask, String scanModel, String protocol, String token, String touchAction, byte[] rawData, byte[] rawMaskData, int irkType, byte[] irk) throws RemoteException {
      return 0;
   }

   @Override
   public int getXiaoAiScanVersionCode() throws RemoteException {
      return 0;
   }

   /**
    * No binder exists for this object, so null is returned; anything that reads or sends its
    * binder gets null.
    */
   @Override
   public IBinder asBinder() {
      return null;
   }
}
