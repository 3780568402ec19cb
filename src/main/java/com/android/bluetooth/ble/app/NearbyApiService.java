/*
 * Turns Binder calls from client apps into scan, connection-listener and clear requests on the
 * nearby scan service. Each public scan entry point checks the raw arguments and picks one filter
 * shape: IRK, MAC, MAC plus UUID, UUID, UUID plus manufacturer data, manufacturer data, or service
 * data. It then hands off to a helper that checks permissions, fills a ScanInfoBuilder and calls
 * the static MiuiNearbyServiceV2.setScanConfig on the weakly held scan service. If that reference
 * has been cleared, the helpers return -1 and the clear methods return false. The Binder entry
 * points catch exceptions, including SecurityException from permission checks, and turn them into
 * error codes.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.ParcelUuid;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.UUID;

class NearbyApiService extends IMiuiNearbyApiServiceV2$Stub {
   /**
    * Taken from the scan service at construction, so UID-to-package lookups keep working after the
    * weak reference is cleared.
    */
   private final PackageManager mPackageManager;
   /**
    * Held strongly and used for permission enforcement, application info, the content resolver,
    * util and the scan controller, so these paths never depend on mScanService.
    */
   final MiuiNearbyServiceV2 service;
   /**
    * Held weakly so this Binder object does not keep the scan service reachable. Every call reads
    * it once into a local and bails out when get() returns null.
    */
   private final WeakReference mScanService;

   public NearbyApiService(MiuiNearbyServiceV2 service, MiuiNearbyServiceV2 scanService) {
      this.service = service;
      this.mScanService = new WeakReference(scanService);
      this.mPackageManager = scanService.getPackageManager();
   }

   /**
    * Picks the permission set from this service's own targetSdkVersion, not the caller's. Above 30
    * only BLUETOOTH_SCAN is required; otherwise BLUETOOTH, BLUETOOTH_ADMIN and
    * ACCESS_COARSE_LOCATION are all enforced in turn. A failure throws SecurityException, which
    * the entry points' catch blocks turn into their error code.
    */
   private void checkPermission() {
      if (this.service.getApplicationInfo().targetSdkVersion > 30) {
         this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH_SCAN", "Need BLUETOOTH_SCAN permission");
      } else {
         this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH", "Need BLUETOOTH permission");
         this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN", "Need BLUETOOTH_ADMIN permission");
         this.service.enforceCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION", "Need ACCESS_COARSE_LOCATION permission");
      }
   }

   /**
    * A UID can own several packages, so the check tests membership rather than equality. A UID
    * with no packages gives null and counts as not matching.
    */
   private boolean isCallingPackage(String packageName) {
      String[] packages = this.mPackageManager.getPackagesForUid(Binder.getCallingUid());
      return packages != null && Arrays.asList(packages).contains(packageName);
   }

   /**
    * Wraps the manufacturer filter in an AdvertiseDataBuilder (type = manufacturerId, data, name =
    * the caller's package) and starts it through startXiaoAiScan. It runs no permission check of
    * its own, because setXiaoAiScanConfig has already run checkPermission and all its gates.
    */
   private int setXiaoAiScanConfigWithManu(NearbyScanCallback callback, int manufacturerId, byte[] manufacturerData, String packageName) {
      Log.d("MiuiNearbyServiceV2", "setXiaoAiScanConfigWithManu ");
      AdvertiseDataBuilder builder = new AdvertiseDataBuilder();
      builder.setType(manufacturerId);
      builder.setData(manufacturerData);
      builder.setName(packageName);
      ScanResultInfo config = builder.build();
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      return scanService == null ? -1 : MiuiNearbyServiceV2.startXiaoAiScan(scanService, callback, config);
   }

   /**
    * Returns false both when the scan service is gone and when any exception is thrown.
    */
   @Override
   public boolean clearNearbyConnectionConfig(String packageName) {
      try {
         MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
         if (scanService == null) {
            return false;
         }

         boolean result = MiuiNearbyServiceV2.clearConnectionConfig(scanService, packageName, true);
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Clears every scan config under packageName. It has no try block, so it relies on
    * clearScanConfig to catch failures.
    */
   public boolean clearNearbyScanConfig(String packageName) {
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      return scanService == null ? false : MiuiNearbyServiceV2.clearScanConfig(scanService, packageName, true);
   }

   public boolean clearNearbyScanConfigById(String carId, String packageName) {
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return false;
      } else {
         Log.d("MiuiNearbyServiceV2", "clearScanConfig: " + packageName + "  setCarId:  " + carId);
         return MiuiNearbyServiceV2.clearScanConfigById(scanService, packageName, carId, true);
      }
   }

   /**
    * A null or empty carId clears all of the package's scan configs; any other value clears only
    * the one registered with that id. Example: ("", "pkg") removes every config of "pkg", while
    * ("car1", "pkg") removes only the "car1" one.
    */
   @Override
   public boolean clearScanConfig(String carId, String packageName) {
      try {
         if (carId != null && !carId.equals("")) {
            boolean result = this.clearNearbyScanConfigById(carId, packageName);
            return result;
         } else {
            boolean result = this.clearNearbyScanConfig(packageName);
            return result;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   @Override
   public int getVersionCode() {
      return 2002;
   }

   @Override
   public int getXiaoAiScanVersionCode() {
      return 1;
   }

   /**
    * A cleared scan service silently drops the notification. With no try block, exceptions from
    * notifyConnectionStatus propagate out of this method.
    */
   @Override
   public void notifyConnectionStatus(String address, int status, String packageName) {
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService != null) {
         MiuiNearbyServiceV2.notifyConnectionStatus(scanService, address, status, packageName);
      }
   }

   @Override
   public int setMiuiNearbyConnectionListenerConfig(String address, String serviceUuid, String packageName) {
      // Address and serviceUuid are passed through unchecked. The method returns -1 when the scan
      // service is gone and -10 on any exception.
      try {
         MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
         if (scanService == null) {
            return -1;
         }

         int result = MiuiNearbyServiceV2.setConnectionListenerConfig(scanService, packageName, address, serviceUuid);
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         return -10;
      }
   }

   /**
    * Picks one filter by precedence. A valid MAC comes first: with a valid service UUID it becomes
    * MAC+UUID, otherwise MAC-only. Next comes a valid service UUID, paired with manufacturer data
    * when present, then manufacturer data alone, then service data; if none apply it returns -4. A
    * non-empty address that fails checkBluetoothAddress is ignored rather than rejected. Example:
    * address "00:11:22:33:44:55" with serviceUuid null gives MAC-only, while address "bad" with
    * manufacturerId 6 and data {1,2} gives manufacturer-only.
    */
   @Override
   public int setMiuiNearbyScanConfig(NearbyScanCallback callback, String address, String serviceUuid, int manufacturerId, byte[] manufacturerData, byte[] manufacturerDataMask, String serviceName, String name, String packageName, String serviceDataUuid, byte[] serviceData, byte[] serviceDataMask) {
      try {
         // The car link service calling as system is treated as the car link package
         if (Binder.getCallingUid() == Process.SYSTEM_UID && "com.miui.carlink.castfwk.CarlinkService".equals(serviceName)) {
            packageName = "com.miui.carlink";
         }

         // break withMac skips every remaining branch and lands on the MAC-only call after the
         // block; all other exits return from inside it.
         withMac: {
            if (address != null && !address.equals("")) {
               if (BluetoothAdapter.checkBluetoothAddress(address)) {
                  if (serviceUuid != null && MiuiNearbyScanInfoV2.isValidUuid(serviceUuid)) {
                     int result = this.setNearbyScanConfigWithMacAndUuid(callback, address, new ParcelUuid(UUID.fromString(serviceUuid)), serviceName, name, packageName);
                     return result;
                  }
                  break withMac;
               }
            }

            if (serviceUuid != null && MiuiNearbyScanInfoV2.isValidUuid(serviceUuid)) {
               // A manufacturerId of -1 means not set. The comparison with new byte[0] is an
               // emptiness test, so the data must be non-null and non-empty, while the mask stays
               // optional.
               if (manufacturerId != -1 && manufacturerData != null && !Arrays.equals(manufacturerData, new byte[0])) {
                  int result = this.setNearbyScanConfigWithUuidAndManu(callback, new ParcelUuid(UUID.fromString(serviceUuid)), manufacturerId, manufacturerData, manufacturerDataMask, serviceName, name, packageName);
                  return result;
               }

               int result = this.setNearbyScanConfigWithUuid(callback, new ParcelUuid(UUID.fromString(serviceUuid)), serviceName, name, packageName);
               return result;
            }

            if (manufacturerId != -1 && manufacturerData != null && !Arrays.equals(manufacturerData, new byte[0])) {
               int result = this.setNearbyScanConfigWithManu(callback, manufacturerId, manufacturerData, manufacturerDataMask, serviceName, name, packageName);
               return result;
            }

            // Only the UUID and the data are required; serviceDataMask may be null.
            if (serviceDataUuid != null && MiuiNearbyScanInfoV2.isValidUuid(serviceDataUuid) && serviceData != null && !Arrays.equals(serviceData, new byte[0])) {
               int result = this.setNearbyScanConfigWithServiceDataUuid(callback, new ParcelUuid(UUID.fromString(serviceDataUuid)), serviceData, serviceDataMask, serviceName, name, packageName);
               return result;
            }

            return -4;
         }

         int result = this.setNearbyScanConfigWithMac(callback, address, serviceName, name, packageName);
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         // SecurityException from a helper's checkPermission ends up here too, so a caller without
         // permission gets -4 rather than an exception.
         return -4;
      }
   }

   /**
    * Uses the same precedence as setMiuiNearbyScanConfig, but an IRK filter comes first and needs
    * a valid address, a non-empty irk and an irkType other than -1. Unlike that method, it does
    * not rewrite packageName for the system caller.
    */
   @Override
   public int setMiuiNearbyScanConfigIRK(NearbyScanCallback callback, String address, String serviceUuid, int manufacturerId, byte[] manufacturerData, byte[] manufacturerDataMask, String serviceName, String name, String packageName, String serviceDataUuid, byte[] serviceData, byte[] serviceDataMask, int irkType, byte[] irk) {
      try {
         // With a valid address but incomplete IRK parts, break withMacAndUuid lands on the
         // MAC+UUID call after the inner block, and break withMac on the MAC-only call after the
         // outer one.
         withMac: {
            withMacAndUuid: {
               if (address != null && !address.equals("") && BluetoothAdapter.checkBluetoothAddress(address) && irk != null && !Arrays.equals(irk, new byte[0]) && irkType != -1) {
                  int result = this.setNearbyScanConfigWithIRK(callback, address, irkType, irk, serviceName, name, packageName);
                  return result;
               }

               if (address != null && !address.equals("")) {
                  if (BluetoothAdapter.checkBluetoothAddress(address)) {
                     if (serviceUuid != null && MiuiNearbyScanInfoV2.isValidUuid(serviceUuid)) {
                        break withMacAndUuid;
                     }
                     break withMac;
                  }
               }

               if (serviceUuid != null && MiuiNearbyScanInfoV2.isValidUuid(serviceUuid)) {
                  if (manufacturerId != -1 && manufacturerData != null && !Arrays.equals(manufacturerData, new byte[0])) {
                     int result = this.setNearbyScanConfigWithUuidAndManu(callback, new ParcelUuid(UUID.fromString(serviceUuid)), manufacturerId, manufacturerData, manufacturerDataMask, serviceName, name, packageName);
                     return result;
                  }

                  int result = this.setNearbyScanConfigWithUuid(callback, new ParcelUuid(UUID.fromString(serviceUuid)), serviceName, name, packageName);
                  return result;
               }

               if (manufacturerId != -1 && manufacturerData != null && !Arrays.equals(manufacturerData, new byte[0])) {
                  int result = this.setNearbyScanConfigWithManu(callback, manufacturerId, manufacturerData, manufacturerDataMask, serviceName, name, packageName);
                  return result;
               }

               // The inverse of the service-data test: any missing or empty piece returns -4.
               if (serviceDataUuid == null || !MiuiNearbyScanInfoV2.isValidUuid(serviceDataUuid) || serviceData == null || Arrays.equals(serviceData, new byte[0])) {
                  return -4;
               }

               int result = this.setNearbyScanConfigWithServiceDataUuid(callback, new ParcelUuid(UUID.fromString(serviceDataUuid)), serviceData, serviceDataMask, serviceName, name, packageName);
               return result;
            }

            int result = this.setNearbyScanConfigWithMacAndUuid(callback, address, new ParcelUuid(UUID.fromString(serviceUuid)), serviceName, name, packageName);
            return result;
         }

         int result = this.setNearbyScanConfigWithMac(callback, address, serviceName, name, packageName);
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         return -4;
      }
   }

   /**
    * Accepts only MAC filters: a null, empty or malformed address returns -4. The config goes out
    * through the Para callback path.
    */
   @Override
   public int setMiuiNearbyScanConfigWithPara(IMiuiNearbyScanCallbackParaV2 callback, String address, String serviceName, String name, String packageName) {
      try {
         if (address == null || address.equals("") || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return -4;
         }

         int result = this.setScanConfigWithMac(callback, address, serviceName, name, packageName);
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         return -4;
      }
   }

   public int setNearbyScanConfigWithIRK(NearbyScanCallback callback, String address, int irkType, byte[] irk, String serviceName, String name, String packageName) {
      // The permission check runs before the null check, so a caller without permission fails even
      // when the scan service is gone. The same order holds in every helper.
      this.checkPermission();
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         builder.setAddress(address);
         builder.setName(name);
         // In every helper, brand carries packageName and model carries serviceName. serviceName
         // is also passed to setScanConfig on its own.
         builder.setBrand(packageName);
         // irkType is stored through setRssi and the key through setManufacturerData, so in this
         // config those fields hold IRK data, not an RSSI or advertisement bytes.
         builder.setRssi(irkType);
         builder.setManufacturerData(irk);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfig(scanService, callback, builder.build(), serviceName);
      }
   }

   public int setNearbyScanConfigWithMac(NearbyScanCallback callback, String address, String serviceName, String name, String packageName) {
      // Logs only the address prefix, never the full device address.
      Log.d("MiuiNearbyServiceV2", "setAppConfig  deviceAddress: " + this.takeTheFirstThreeDigitsOfTheString(address));
      this.checkPermission();
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         builder.setAddress(address);
         builder.setName(name);
         builder.setBrand(packageName);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfig(scanService, callback, builder.build(), serviceName);
      }
   }

   public int setNearbyScanConfigWithMacAndUuid(NearbyScanCallback callback, String address, ParcelUuid serviceUuid, String serviceName, String name, String packageName) {
      Log.d("MiuiNearbyServiceV2", "setAppConfig  deviceAddress: " + this.takeTheFirstThreeDigitsOfTheString(address) + "  serviceUuid: " + serviceUuid.toString());
      this.checkPermission();
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         builder.setAddress(address);
         builder.setServiceUuid(serviceUuid);
         builder.setName(name);
         builder.setBrand(packageName);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfig(scanService, callback, builder.build(), serviceName);
      }
   }

   public int setNearbyScanConfigWithManu(NearbyScanCallback callback, int manufacturerId, byte[] manufacturerData, byte[] manufacturerDataMask, String serviceName, String name, String packageName) {
      Log.d("MiuiNearbyServiceV2", "setAppConfig manufacture");
      this.checkPermission();
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         // setFlags receives the manufacturer id and setAdvertiseData receives the bytes. The mask
         // is set only when given, so otherwise the builder keeps its default.
         builder.setFlags(manufacturerId);
         builder.setAdvertiseData(manufacturerData);
         if (manufacturerDataMask != null) {
            builder.setAdvertiseMask(manufacturerDataMask);
         }

         builder.setName(name);
         builder.setBrand(packageName);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfig(scanService, callback, builder.build(), serviceName);
      }
   }

   public int setNearbyScanConfigWithServiceDataUuid(NearbyScanCallback callback, ParcelUuid serviceDataUuid, byte[] serviceData, byte[] serviceDataMask, String serviceName, String name, String packageName) {
      Log.d("MiuiNearbyServiceV2", "setAppConfig ServiceDataUuid");
      PackageManager packageManager = this.service.getPackageManager();
      // The standard check is skipped only when all four conditions hold: packageName is the
      // carlink package, the calling UID owns it, util white-lists it, and util.checkPermission
      // passes. isCallingPackage stops another app from just passing that name; if any condition
      // fails, checkPermission runs and may throw.
      if (!packageName.equals("com.miui.carlink") || !this.isCallingPackage(packageName) || !this.service.util.isWhiteListApp(packageName) || !this.service.util.checkPermission(packageManager)) {
         this.checkPermission();
      }

      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         // The service-data UUID goes into the builder's service-UUID-mask field, and the data and
         // its optional mask go into the service-data fields.
         builder.setServiceUuidMask(serviceDataUuid);
         builder.setServiceData(serviceData);
         if (serviceDataMask != null) {
            builder.setServiceDataMask(serviceDataMask);
         }

         builder.setName(name);
         builder.setBrand(packageName);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfig(scanService, callback, builder.build(), serviceName);
      }
   }

   public int setNearbyScanConfigWithUuid(NearbyScanCallback callback, ParcelUuid serviceUuid, String serviceName, String name, String packageName) {
      Log.d("MiuiNearbyServiceV2", "setAppConfigWithUuid  serviceUuid: " + serviceUuid.toString());
      PackageManager packageManager = this.service.getPackageManager();
      // The same four-part carlink exemption as in setNearbyScanConfigWithServiceDataUuid.
      if (!packageName.equals("com.miui.carlink") || !this.isCallingPackage(packageName) || !this.service.util.isWhiteListApp(packageName) || !this.service.util.checkPermission(packageManager)) {
         this.checkPermission();
      }

      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         builder.setServiceUuid(serviceUuid);
         builder.setName(name);
         builder.setBrand(packageName);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfig(scanService, callback, builder.build(), serviceName);
      }
   }

   public int setNearbyScanConfigWithUuidAndManu(NearbyScanCallback callback, ParcelUuid serviceUuid, int manufacturerId, byte[] manufacturerData, byte[] manufacturerDataMask, String serviceName, String name, String packageName) {
      Log.d("MiuiNearbyServiceV2", "setAppConfig  serviceUuid: " + serviceUuid.toString() + "manufacture");
      // No carlink exemption here, so the permission check always runs.
      this.checkPermission();
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         builder.setServiceUuid(serviceUuid);
         builder.setFlags(manufacturerId);
         builder.setAdvertiseData(manufacturerData);
         if (manufacturerDataMask != null) {
            builder.setAdvertiseMask(manufacturerDataMask);
         }

         builder.setName(name);
         builder.setBrand(packageName);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfig(scanService, callback, builder.build(), serviceName);
      }
   }

   /**
    * Builds the same MAC-only config as setNearbyScanConfigWithMac, but routes it through
    * setScanConfigWithPara with the Para callback type.
    */
   public int setScanConfigWithMac(IMiuiNearbyScanCallbackParaV2 callback, String address, String serviceName, String name, String packageName) {
      Log.d("MiuiNearbyServiceV2", "setAppConfig  deviceAddress: " + this.takeTheFirstThreeDigitsOfTheString(address));
      this.checkPermission();
      MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
      if (scanService == null) {
         return -1;
      } else {
         ScanInfoBuilder builder = new ScanInfoBuilder();
         builder.setAddress(address);
         builder.setName(name);
         builder.setBrand(packageName);
         builder.setModel(serviceName);
         return MiuiNearbyServiceV2.setScanConfigWithPara(scanService, callback, builder.build(), serviceName);
      }
   }

   @Override
   public int setXiaoAiScanConfig(NearbyScanCallback callback, int manufacturerId, byte[] manufacturerData) {
      try {
         Log.d("MiuiNearbyServiceV2", "set setXiaoAiScanConfig, callback: " + callback + ", manufacturerId: " + manufacturerId + ", manufacturerData: " + manufacturerData);
         // getNameForUid returns the shared-user name for a shared UID rather than one package.
         // The result is both the white-list key and the scan's name.
         String callingPackage = this.mPackageManager.getNameForUid(Binder.getCallingUid());
         PackageManager packageManager = this.service.getPackageManager();
         MiuiNearbyServiceV2 scanService = (MiuiNearbyServiceV2)this.mScanService.get();
         this.checkPermission();
         if (scanService == null) {
            return -1;
         }

         int miuiVersion = MiuiNearbyServiceV2.getMiuiVersion(this.service);
         if (miuiVersion < 15) {
            Log.d("MiuiNearbyServiceV2", "miui version is not support, mMiuiVersion: " + MiuiNearbyServiceV2.getMiuiVersion(this.service));
            return -11;
         }

         if (Settings.Global.getInt(this.service.getContentResolver(), "XIAOAI_SCAN_ENABLE", 1) == 0) {
            Log.d("MiuiNearbyServiceV2", "xiaoai scan cloud control is closed");
            return -12;
         }

         boolean whiteListed = MiuiNearbyServiceV2.getScanController(this.service).hasAppConfig(callingPackage);
         if (!whiteListed || !MiuiNearbyServiceV2.getScanController(this.service).checkCallerPermission(packageManager)) {
            Log.d("MiuiNearbyServiceV2", "not whiteList app");
            return -3;
         }

         if (callback == null) {
            Log.d("MiuiNearbyServiceV2", "callback is null or sdk <= 31");
            return -13;
         }

         int scanState = MiuiNearbyServiceV2.getScanController(this.service).checkScanPermissions();
         // scanState is returned only when the screen is off or the ScreenOnTest tag is loggable
         // at VERBOSE (2). With the screen on, a nonzero state is ignored, and a zero state never
         // stops the call.
         if (MiuiNearbyServiceV2.getScanController(this.service) != null && (!MiuiNearbyServiceV2.getScanController(this.service).checkScreenOn() || Log.isLoggable("ScreenOnTest", 2)) && scanState != 0) {
            return scanState;
         }

         // The count is consumed before the adapter and active-scan checks, so a call that then
         // returns -19 or -2 has already used one. Making IgnoreScanCount loggable at VERBOSE lets
         // the scan go ahead when no count is left.
         boolean canScan = MiuiNearbyServiceV2.getScanController(this.service).tryConsumeScanCount();
         if (canScan || Log.isLoggable("IgnoreScanCount", 2)) {
            BluetoothAdapter adapter = MiuiNearbyServiceV2.getScanController(this.service).mBluetoothAdapter;
            if (!adapter.isEnabled()) {
               Log.d("MiuiNearbyServiceV2", "BT close, scan failed!");
               return -19;
            }

            Object activeScan = MiuiNearbyServiceV2.getScanController(this.service).scanTarget;
            // Only one such scan at a time: a non-null scanTarget returns -2 and leaves that scan
            // untouched.
            if (activeScan != null) {
               return -2;
            }

            // Unlike setMiuiNearbyScanConfig, this accepts an empty manufacturerData array; only
            // -1 or null is rejected.
            if (manufacturerId != -1 && manufacturerData != null) {
               return this.setXiaoAiScanConfigWithManu(callback, manufacturerId, manufacturerData, callingPackage);
            } else {
               return -4;
            }
         } else {
            return -8;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return -4;
      }
   }

   // Keeps only the first eight characters, i.e. the first three octets of a MAC address
   public String takeTheFirstThreeDigitsOfTheString(String address) {
      String prefix;
      // Null passes straight back, and "AA:BB:CC:DD:EE:FF" becomes "AA:BB:CC". Non-null input must
      // be at least eight characters long or substring throws; the shown callers pass addresses
      // already checked by checkBluetoothAddress.
      if (address != null && address != "") {
         prefix = address.substring(0, 8);
      } else {
         prefix = address;
      }

      return prefix;
   }
}
