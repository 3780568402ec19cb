/*
 * Serves the nearby and tether service's remote interface to other processes: each call resolves
 * the caller's package name from the binder calling uid and passes it, with the arguments, to a
 * backing service or to the tether core manager. The backing service is held both strongly, for
 * permission, restriction and feature checks, and weakly, for the operation itself. Once the weak
 * reference is cleared, calls return a fallback of false, 0, -1 or null instead of throwing.
 * Tether queries go through an optional, weakly held core manager and likewise fall back to empty
 * results when it is absent. Callback registration is not handled inline but posted as messages to
 * the service's shared handler, delayed while the service is not yet ready.
 */
package com.android.bluetooth.ble.app;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class NearbyServiceBinder extends MiuiNearbyServiceStub {
    /**
     * Strong reference used for permission enforcement, the Bluetooth adapter lookup and the
     * restriction and feature gates; it stays set for the binder's lifetime, unlike serviceRef.
     */
    final MiuiNearbyService service;
    private PackageManager packageManager;
    /**
     * Re-read on every call; when get() yields null the method returns its fallback value, so a
     * binder that outlives the service does not keep it alive.
     */
    private WeakReference<MiuiNearbyService> serviceRef;
    /**
     * Stays null when the constructor gets no tether manager, so tether methods test both the
     * reference and its referent.
     */
    private WeakReference<EasyTetherCoreManager> tetherRef = null;

    /**
     * The second service argument supplies both the weak reference and the package manager, so it
     * must be non-null; a null third argument turns every tether-backed method into a no-op or
     * fallback.
     */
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
        // The calling uid is only meaningful while this binder transaction is being handled, so it
        // is read here before anything else.
        int callingUid = Binder.getCallingUid();
        String nameForUid = this.packageManager.getNameForUid(callingUid);
        // The system uid is shared; attribute the call to the connect service if it is among its packages
        if (callingUid == Process.SYSTEM_UID) {
            // For a shared uid getNameForUid gives a shared-user name rather than a package, so
            // the uid's packages are searched; if the connect service is not among them, that
            // shared name is kept as the key.
            for (String packageName : this.packageManager.getPackagesForUid(callingUid)) {
                if ("com.xiaomi.mi_connect_service".equals(packageName)) {
                    nameForUid = "com.xiaomi.mi_connect_service";
                    break;
                }
            }
        }
        Log.d("MiuiNearbyService", "clearScanConfig: " + nameForUid);
        return MiuiNearbyService.clearConfig(miuiNearbyService, nameForUid, true);
    }

    /**
     * Null address or no Bluetooth adapter returns false before any permission check.
     * checkCallingPermission looks only at the remote caller, not this process, so a call without
     * an incoming transaction is refused.
     */
    @Override
    public boolean createBondWithoutDialog(String address, int transport) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || address == null || MiuiNearbyService.getBluetoothAdapter(this.service) == null) {
            return false;
        }
        String nameForUid = this.packageManager.getNameForUid(Binder.getCallingUid());
        if (this.service.checkCallingPermission("android.permission.BLUETOOTH_PRIVILEGED") == PackageManager.PERMISSION_GRANTED) {
            return miuiNearbyService.createBondWithoutDialog(nameForUid, address, transport);
        }
        Log.e("MiuiNearbyService", nameForUid + " do not have android.permission.BLUETOOTH_PRIVILEGED");
        return false;
    }

    @Override
    public void removeClientConfig(String deviceId) {
        EasyTetherCoreManager easyTetherCoreManager;
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        // The referent is fetched again after the null test because a weak reference can be
        // cleared between two get() calls; the assignment inside the condition keeps the value
        // that is actually used.
        if (weakReference == null || weakReference.get() == null || (easyTetherCoreManager = this.tetherRef.get()) == null) {
            return;
        }
        easyTetherCoreManager.mFrameworkManager.disconnectDevice(deviceId);
    }

    @Override
    public String getSettingValue(String key) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return null;
        }
        return MiuiNearbyService.getSettingValueFor(miuiNearbyService, key, this.packageManager.getNameForUid(Binder.getCallingUid()));
    }

    /**
     * Returns a constant; it does not depend on whether the service or tether manager is
     * available.
     */
    @Override
    public int getVersionCode() {
        return 1002;
    }

    /**
     * The caller's pid is paired with the callback in a ScanRequest and posted as message 103. The
     * pid must be captured here, because the handler thread has no binder caller. While the
     * service is not ready, the same message is delayed by 15000 ms rather than dropped.
     * Exceptions are printed and swallowed, so the remote caller never sees a failure.
     */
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

    /**
     * Mirrors registerCallback with message 104. Delivery order follows the delays: an unregister
     * posted immediately can be handled before a register posted earlier with the 15 s delay.
     */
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

    /**
     * Permissions are enforced before the service lookup, and enforceCallingOrSelfPermission
     * throws SecurityException. A denied caller therefore gets an exception, not -1.
     */
    @Override
    public int setAppConfig(AppConfig appConfig, String address, String action) {
        Log.d("MiuiNearbyService", "setAppConfig");
        int targetSdkVersion;
        try {
            // If the caller's name does not resolve to an installed package, for example a
            // shared-user name, the lookup throws and the service's own target SDK is used
            // instead.
            targetSdkVersion = this.packageManager.getApplicationInfo(this.packageManager.getNameForUid(Binder.getCallingUid()), 0).targetSdkVersion;
        } catch (Exception e) {
            targetSdkVersion = this.service.getApplicationInfo().targetSdkVersion;
        }
        // Targets up to API 30 need the legacy BLUETOOTH, BLUETOOTH_ADMIN and coarse location
        // permissions, while API 31 and above need the runtime BLUETOOTH_SCAN. For example, a
        // caller targeting 31 needs only BLUETOOTH_SCAN, and one targeting 30 without coarse
        // location throws.
        if (targetSdkVersion <= 30) {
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
        return MiuiNearbyService.setAppConfigFor(miuiNearbyService, appConfig, this.packageManager.getNameForUid(Binder.getCallingUid()), address, action);
    }

    @Override
    public int setConnectSourceDeviceConfig(String address, String action) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return -1;
        }
        // Unlike the methods below, this path has no restriction or feature gate; only a cleared
        // service reference yields -1.
        return MiuiNearbyService.setDeviceConfigFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), address, action);
    }

    @Override
    public String getDeviceExitTimeStamp(String deviceId) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        // Gate shared by the following methods: a cleared service, a restricted state or a
        // disabled feature each return the fallback, here null. The checks use the strong field
        // while the call goes through the weak one.
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return null;
        }
        return miuiNearbyService.getDeviceExitTimeStamp(this.packageManager.getNameForUid(Binder.getCallingUid()), deviceId);
    }

    @Override
    public int setDeviceExitTimeStamp(String deviceId, String time) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            // Same gate; 0 is returned both when the call is blocked and for any zero result from
            // the service, so callers cannot tell them apart.
            return 0;
        }
        return miuiNearbyService.setDeviceExitTimeStamp(this.packageManager.getNameForUid(Binder.getCallingUid()), deviceId, time);
    }

    @Override
    public int getConfigValue(String key) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return MiuiNearbyService.getConfigValueFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), key);
    }

    @Override
    public int getConfigFlag(String key) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return MiuiNearbyService.getConfigFlagFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), key);
    }

    @Override
    public int setDialogSwitch(boolean on) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        return MiuiNearbyService.setDialogSwitchFor(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), on);
    }

    @Override
    public boolean setDialogSwitchOnOff(boolean on) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return false;
        }
        // The service method takes an int flag, so true becomes 1 and false becomes 0.
        int onValue = on ? 1 : 0;
        return miuiNearbyService.setDialogSwitchOnOff(onValue, this.packageManager.getNameForUid(Binder.getCallingUid()));
    }

    @Override
    public String getWifiMacIgnoreTime(String wifiMac) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return null;
        }
        return miuiNearbyService.getWifiMacIgnoreTime(this.packageManager.getNameForUid(Binder.getCallingUid()), wifiMac);
    }

    @Override
    public boolean isWifiMacIgnored(String wifiMac) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return false;
        }
        // Same gate, with false as the fallback; the result comes from the service's per-package
        // ignore lookup for this MAC.
        return miuiNearbyService.getWifiMacIgnore(this.packageManager.getNameForUid(Binder.getCallingUid()), wifiMac);
    }

    @Override
    public int setWifiMacIgnore(String wifiMac) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return 0;
        }
        // Same gate; records the MAC as ignored under the caller's package name.
        return miuiNearbyService.setWifiMacIgnore(this.packageManager.getNameForUid(Binder.getCallingUid()), wifiMac);
    }

    @Override
    public boolean isMiuiIgnoredDevice(String deviceId) {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null || MiuiNearbyService.isRestricted(this.service) || !MiuiNearbyService.isFeatureEnabled(this.service)) {
            return false;
        }
        // Same gate; the lookup is keyed by the caller's package name and the device id.
        return miuiNearbyService.getMiuiIgnoreDeviceList(this.packageManager.getNameForUid(Binder.getCallingUid()), deviceId);
    }

    @Override
    public Map getAllConfigs() {
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        // A fresh empty HashMap is returned when the manager is missing, so this path never yields
        // null; otherwise the manager's map is returned directly.
        return (weakReference == null || weakReference.get() == null) ? new HashMap() : this.tetherRef.get().getShowedHotspotEntries();
    }

    @Override
    public boolean isCallerPrivileged() {
        MiuiNearbyService miuiNearbyService = this.serviceRef.get();
        if (miuiNearbyService == null) {
            return false;
        }
        // Checks the caller's package name with the flag set to true; a cleared service reports
        // the caller as unprivileged.
        return MiuiNearbyService.checkCallerPrivileged(miuiNearbyService, this.packageManager.getNameForUid(Binder.getCallingUid()), true);
    }

    @Override
    public CelluarTetherDeviceInfo getCarDeviceInfo() {
        EasyTetherFrameworkManager easyTetherFrameworkManager;
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        // Null when the manager or its framework manager is missing; otherwise the framework
        // manager's active cellular device.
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
        // Returns the entry that is already connected, while getTetherEntry returns the one still
        // connecting.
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
    public int getClientStatus(String deviceId) {
        EasyTetherFrameworkManager easyTetherFrameworkManager;
        WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
        // 0 is returned when the manager or framework manager is missing, the same value
        // getDeviceState may report for a real device.
        if (weakReference == null || weakReference.get() == null || (easyTetherFrameworkManager = this.tetherRef.get().mFrameworkManager) == null) {
            return 0;
        }
        return easyTetherFrameworkManager.getDeviceState(deviceId);
    }

    @Override
    public void updateClientConfig(String deviceId, int methodId) {
        EasyTetherCoreManager easyTetherCoreManager;
        try {
            WeakReference<EasyTetherCoreManager> weakReference = this.tetherRef;
            if (weakReference == null || weakReference.get() == null || (easyTetherCoreManager = this.tetherRef.get()) == null) {
                return;
            }
            // Order matters here: the connect source is recorded from the caller's pid and method
            // before the hotspot connection starts, and the package change is reported last using
            // the caller's uid. Both ids are read on this binder thread.
            easyTetherCoreManager.mFrameworkManager.setConnectSource(Binder.getCallingPid(), methodId);
            easyTetherCoreManager.mFrameworkManager.connectHotspotForEasyTether(deviceId, methodId);
            easyTetherCoreManager.mFrameworkManager.onPackageChanged(Binder.getCallingUid(), methodId);
        } catch (Exception e) {
            // Any failure, including a missing framework manager, is printed and swallowed, so the
            // remote caller gets no error.
            e.printStackTrace();
        }
    }
}
