package com.android.bluetooth.ble.app;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class NearbyServiceBinder extends MiuiNearbyServiceStub {
    final MiuiNearbyService service;
    private PackageManager packageManager;
    private WeakReference<MiuiNearbyService> serviceRef;
    private WeakReference<EasyTetherCoreManager> tetherRef = null;

    public NearbyServiceBinder(MiuiNearbyService miuiNearbyService, MiuiNearbyService miuiNearbyService2, EasyTetherCoreManager easyTetherCoreManager) {
        this.service = miuiNearbyService;
        this.serviceRef = new WeakReference<>(miuiNearbyService2);
        this.packageManager = miuiNearbyService2.getPackageManager();
        if (easyTetherCoreManager != null) {
            this.tetherRef = new WeakReference(easyTetherCoreManager);
        }
    }

    @Override
    public boolean clearScanConfig() {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return false;
        }
        int callingUid = Binder.getCallingUid();
        String nameForUid = this.packageManager.getNameForUid(callingUid);
        // The system uid is shared; attribute the call to the connect service if it is among its packages
        if (callingUid == 1000) {
            for (String str : this.packageManager.getPackagesForUid(callingUid)) {
                if ("com.xiaomi.mi_connect_service".equals(str)) {
                    nameForUid = "com.xiaomi.mi_connect_service";
                    break;
                }
            }
        }
        Log.d("MiuiNearbyService", "clearScanConfig: " + nameForUid);
        return MiuiNearbyService.clearConfig(miuiNearbyService, nameForUid, true);
    }

    @Override
    public boolean createBondWithoutDialog(String str, int i) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || str == null || MiuiNearbyService.getBluetoothAdapter(this.service) == null) {
            return false;
        }
        String nameForUid = this.packageManager.getNameForUid(Binder.getCallingUid());
        if (this.service.checkCallingPermission("android.permission.BLUETOOTH_PRIVILEGED") == 0) {
            return miuiNearbyService.createBondWithoutDialog(nameForUid, str, i);
        }
        Log.e("MiuiNearbyService", nameForUid + " do not have android.permission.BLUETOOTH_PRIVILEGED");
        return false;
    }

    @Override
    public void removeClientConfig(String str) {
        EasyTetherCoreManager easyTetherCoreManager;
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        if (weakReference == null || weakReference.get() == null || (easyTetherCoreManager = this.tetherRef.get()) == null) {
            return;
        }
        easyTetherCoreManager.mFrameworkManager.disconnectDevice(str);
    }

    @Override
    public String getSettingValue(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return null;
        }
        return MiuiNearbyService.getSettingValueFor(miuiNearbyService, str, this.packageManager.getNameForUid(Binder.getCallingUid()));
    }

    @Override
    public int getVersionCode() {
        return 1002;
    }

    @Override
    public void registerCallback(IEasyTetherCallback iEasyTetherCallback) {
        int callingPid = Binder.getCallingPid();
        Log.i("MiuiNearbyService", "register from " + callingPid);
        try {
            if (MiuiNearbyService.isServiceReady()) {
                MiuiNearbyService.getHandler().sendMessage(MiuiNearbyService.getHandler().obtainMessage(103, new ScanRequest(callingPid, iEasyTetherCallback)));
            } else {
                MiuiNearbyService.getHandler().sendMessageDelayed(MiuiNearbyService.getHandler().obtainMessage(103, new ScanRequest(callingPid, iEasyTetherCallback)), 15000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterCallback(IEasyTetherCallback iEasyTetherCallback) {
        int callingPid = Binder.getCallingPid();
        Log.i("MiuiNearbyService", "unregister from " + callingPid);
        try {
            if (MiuiNearbyService.isServiceReady()) {
                MiuiNearbyService.getHandler().sendMessage(MiuiNearbyService.getHandler().obtainMessage(104, new ScanRequest(callingPid, iEasyTetherCallback)));
            } else {
                MiuiNearbyService.getHandler().sendMessageDelayed(MiuiNearbyService.getHandler().obtainMessage(104, new ScanRequest(callingPid, iEasyTetherCallback)), 15000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setAppConfig(AppConfig appConfig, String str, String str2) {
        Log.d("MiuiNearbyService", "setAppConfig");
        if (this.service.getApplicationInfo().targetSdkVersion <= 30) {
            this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH", "Need BLUETOOTH permission");
            this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN", "Need BLUETOOTH_ADMIN permission");
            this.service.enforceCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION", "Need ACCESS_COARSE_LOCATION permission");
        } else {
            this.service.enforceCallingOrSelfPermission("android.permission.BLUETOOTH_SCAN", "Need BLUETOOTH_SCAN permission");
        }
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return -1;
        }
        return MiuiNearbyService.setAppConfigFor(miuiNearbyService, appConfig, this.packageManager.getNameForUid(Binder.getCallingUid()), str, str2);
    }

    @Override
    public int setConnectSourceDeviceConfig(String str, String str2) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return -1;
        }
        return MiuiNearbyService.setDeviceConfigFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), str, str2);
    }

    @Override
    public String getDeviceExitTimeStamp(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return null;
        }
        return miuiNearbyService.getDeviceExitTimeStamp(this.packageManager.getNameForUid(Binder.getCallingUid()), str);
    }

    @Override
    public int setDeviceExitTimeStamp(String str, String str2) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return miuiNearbyService.setDeviceExitTimeStamp(this.packageManager.getNameForUid(Binder.getCallingUid()), str, str2);
    }

    @Override
    public int getConfigValue(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return MiuiNearbyService.getConfigValueFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), str);
    }

    @Override
    public int getConfigFlag(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return MiuiNearbyService.getConfigFlagFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), str);
    }

    @Override
    public int setDialogSwitch(boolean z) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return MiuiNearbyService.setDialogSwitchFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), z);
    }

    @Override
    public boolean setDialogSwitchOnOff(boolean z) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return false;
        }
        int i = z ? 1 : 0;
        return miuiNearbyService.setDialogSwitchOnOff(i, this.packageManager.getNameForUid(Binder.getCallingUid()));
    }

    @Override
    public String getWifiMacIgnoreTime(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return null;
        }
        return miuiNearbyService.getWifiMacIgnoreTime(this.packageManager.getNameForUid(Binder.getCallingUid()), str);
    }

    @Override
    public boolean isWifiMacIgnored(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return false;
        }
        return miuiNearbyService.getWifiMacIgnore(this.packageManager.getNameForUid(Binder.getCallingUid()), str);
    }

    @Override
    public int setWifiMacIgnore(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return miuiNearbyService.setWifiMacIgnore(this.packageManager.getNameForUid(Binder.getCallingUid()), str);
    }

    @Override
    public boolean isMiuiIgnoredDevice(String str) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return false;
        }
        return miuiNearbyService.getMiuiIgnoreDeviceList(this.packageManager.getNameForUid(Binder.getCallingUid()), str);
    }

    @Override
    public Map getAllConfigs() {
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        return (weakReference == null || weakReference.get() == null) ? new HashMap() : this.tetherRef.get().getShowedHotspotEntries();
    }

    @Override
    public boolean isCallerPrivileged() {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return false;
        }
        return MiuiNearbyService.checkCallerPrivileged(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), true);
    }

    @Override
    public CelluarTetherDeviceInfo getCarDeviceInfo() {
        EasyTetherFrameworkManager easyTetherFrameworkManager;
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        if (weakReference == null || weakReference.get() == null || (easyTetherFrameworkManager = this.tetherRef.get().mFrameworkManager) == null) {
            return null;
        }
        return easyTetherFrameworkManager.getActiveCelluarDevice();
    }

    @Override
    public EasyTetherHotspotEntry getHotspotEntry() {
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        if (weakReference == null || weakReference.get() == null) {
            return null;
        }
        return this.tetherRef.get().getConnectedEntry();
    }

    @Override
    public EasyTetherHotspotEntry getTetherEntry() {
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        if (weakReference == null || weakReference.get() == null) {
            return null;
        }
        return this.tetherRef.get().getConnectingEntry();
    }

    @Override
    public int getClientStatus(String str) {
        EasyTetherFrameworkManager easyTetherFrameworkManager;
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        if (weakReference == null || weakReference.get() == null || (easyTetherFrameworkManager = this.tetherRef.get().mFrameworkManager) == null) {
            return 0;
        }
        return easyTetherFrameworkManager.getDeviceState(str);
    }

    @Override
    public void updateClientConfig(String str, int i) {
        EasyTetherCoreManager easyTetherCoreManager;
        try {
            WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
            if (weakReference == null || weakReference.get() == null || (easyTetherCoreManager = this.tetherRef.get()) == null) {
                return;
            }
            easyTetherCoreManager.mFrameworkManager.setConnectSource(Binder.getCallingPid(), i);
            easyTetherCoreManager.mFrameworkManager.connectHotspotForEasyTether(str, i);
            easyTetherCoreManager.mFrameworkManager.onPackageChanged(Binder.getCallingUid(), i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
