/*
 * The Binder entry point for the nearby-dialog calls. Each call resolves the calling app's package
 * from Binder.getCallingUid() and forwards it, with the arguments, to a MiuiNearbyDialogService
 * held through a WeakReference. Every method except getWifiPassword also requires fast connect not
 * to be disabled and checkEnabled to pass. When a check fails, the method returns false, null or 0
 * without calling through.
 */
package com.android.bluetooth.ble.app;

import android.content.pm.PackageManager;
import android.os.Binder;

import java.lang.ref.WeakReference;

class NearbyDialogBinder extends NearbyDialogServiceStub {
   final MiuiNearbyDialogService dialogService;
   private PackageManager packageManager;
   private WeakReference serviceRef;

   public NearbyDialogBinder(MiuiNearbyDialogService dialogService, MiuiNearbyDialogService service) {
      this.dialogService = dialogService;
      this.serviceRef = new WeakReference(service);
      // The PackageManager is taken once from the service here and reused for every caller lookup.
      this.packageManager = service.getPackageManager();
   }

   @Override
   public boolean canConnect(String deviceId) {
      MiuiNearbyDialogService service = (MiuiNearbyDialogService)this.serviceRef.get();
      if (service != null && !this.dialogService.isFastConnectDisabled() && MiuiNearbyDialogService.checkEnabled(this.dialogService)) {
         // getCallingUid is read during the incoming transaction, so the resolved name belongs to
         // the remote caller.
         return service.canConnect(this.packageManager.getNameForUid(Binder.getCallingUid()), deviceId);
      }

      return false;
   }

   @Override
   public String getDeviceStamp(String deviceId) {
      MiuiNearbyDialogService service = (MiuiNearbyDialogService)this.serviceRef.get();
      if (service != null && !this.dialogService.isFastConnectDisabled() && MiuiNearbyDialogService.checkEnabled(this.dialogService)) {
         return service.getDeviceStamp(this.packageManager.getNameForUid(Binder.getCallingUid()), deviceId);
      }

      return null;
   }

   @Override
   public String getWifiPassword(String ssid) {
      MiuiNearbyDialogService service = (MiuiNearbyDialogService)this.serviceRef.get();
      if (service == null) {
         return null;
      }

      return service.getWifiPassword2(ssid, this.packageManager.getNameForUid(Binder.getCallingUid()));
   }

   @Override
   public int setDelayDevice(String deviceId, String value) {
      MiuiNearbyDialogService service = (MiuiNearbyDialogService)this.serviceRef.get();
      if (service != null && !this.dialogService.isFastConnectDisabled() && MiuiNearbyDialogService.checkEnabled(this.dialogService)) {
         return service.setDelayDevice(this.packageManager.getNameForUid(Binder.getCallingUid()), deviceId, value);
      }

      return 0;
   }

   @Override
   public int setPopSwitch(boolean enabled) {
      MiuiNearbyDialogService service = (MiuiNearbyDialogService)this.serviceRef.get();
      if (service != null && !this.dialogService.isFastConnectDisabled() && MiuiNearbyDialogService.checkEnabled(this.dialogService)) {
         return service.setPopSwitch(this.packageManager.getNameForUid(Binder.getCallingUid()), enabled);
      }

      return 0;
   }

   @Override
   public int updateMiHomeRecord(String deviceId, String record, boolean enabled) {
      MiuiNearbyDialogService service = (MiuiNearbyDialogService)this.serviceRef.get();
      int result;
      if (service != null && !this.dialogService.isFastConnectDisabled() && MiuiNearbyDialogService.checkEnabled(this.dialogService)) {
         // The caller's package is resolved before the white-list test. A rejected caller gets 0,
         // just as a disabled service does.
         String callerPackage = this.packageManager.getNameForUid(Binder.getCallingUid());
         // Only white-listed callers may update the record
         if (!this.dialogService.appCertUtil.isWhiteListApp(callerPackage)) {
            result = 0;
         } else {
            result = service.updateMiHomeRecord(deviceId, record, enabled);
         }
      } else {
         result = 0;
      }

      return result;
   }
}
