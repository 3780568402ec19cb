/*
 * Serves the remote headset API. Each call can first be gated by a caller-package check, then
 * either goes to a plugin helper service or is handled locally. Local handling posts messages to
 * the owning service's work or sync handler, or reads and writes per-device shared preferences.
 * The package check is on only when a secure setting read once at construction equals 1. The
 * plugin path is taken only when the service reports plugins enabled and setPluginService has
 * supplied a plugin that is still reachable. The permission checker, plugin helper and LE audio
 * controller are created lazily and stored on the owning service, so all binder calls share them.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceUtils2;
import com.android.bluetooth.ble.app.Constants;
import com.android.bluetooth.ble.app.HeadsetStub;
import com.android.bluetooth.ble.app.IMiuiHeadsetCallback;
import com.android.bluetooth.ble.app.IMiuiHeadsetServicePlugin;
import com.android.bluetooth.ble.app.MiuiFastConnectV2;
import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

import app.bluetooth.util.AudioDeviceUtils;
import storage.SharedPrefsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * The owning service is held strongly and supplies the handlers, helpers and device maps. The
 * second service and the plugin are held only weakly, so this binder never keeps them alive.
 */
class HeadsetBinder extends HeadsetStub {
    /**
     * Stays null until setPluginService runs. While it is null or its referent has been collected,
     * every method takes its local path.
     */
    private WeakReference<IMiuiHeadsetServicePlugin> pluginRef = null;
    /**
     * Used for the settings read and for the pair-dialog and TWS queries. It stays null when the
     * constructor's second argument is null.
     */
    private WeakReference<BluetoothHeadsetService> serviceRef = null;
    /**
     * Fixed for the binder's lifetime. When true, every API method checks the calling package
     * first and, on rejection, returns false, an empty string or nothing without side effects.
     */
    private boolean permissionSwitchSupport = false;
    /**
     * Strong reference used for every static accessor on BluetoothHeadsetService and for the
     * shared maps mDeviceList, mCallbacks and mDeviceCache.
     */
    final BluetoothHeadsetService headsetService;

    /**
     * serviceRef must be assigned before isPermissionSwitchEnabled runs, because that method reads
     * the setting through it. With the order reversed, the switch would always come out false.
     */
    public HeadsetBinder(BluetoothHeadsetService bluetoothHeadsetService, BluetoothHeadsetService bluetoothHeadsetService2) {
        this.headsetService = bluetoothHeadsetService;
        if (bluetoothHeadsetService2 != null) {
            this.serviceRef = new WeakReference<>(bluetoothHeadsetService2);
        }
        this.permissionSwitchSupport = isPermissionSwitchEnabled();
        Log.d("BluetoothHeadsetService", "mHeadsetPermissionSwitchSupport = " + this.permissionSwitchSupport);
    }

    /**
     * Returns true only when the secure setting holds exactly 1. For example, a stored 1 gives
     * true, while 0, 2 or an absent setting give false. An exception from the resolver is printed
     * and also yields false.
     */
    private boolean isPermissionSwitchEnabled() {
        boolean enabled;
        try {
            // When no service is reachable, the ternary supplies 0 without touching a content
            // resolver, so the comparison with 1 fails and the check stays off.
            enabled = (this.serviceRef == null || this.serviceRef.get() == null ? 0 : Settings.Secure.getInt(this.serviceRef.get().getContentResolver(), "mi_headset_permission_switch", 0)) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }

        return enabled;
    }

    /**
     * Passes only when the package is on the checker's allowed list and the checker's permission
     * test also succeeds. Because of short-circuiting, the permission test runs only after the
     * package test passes. A failure is logged with the package name.
     */
    private boolean verifyPackage(String packageName) {
        boolean pass = false;
        // The checker is built from the service's package manager on first use and stored on the
        // service. Later calls, from any binder method, reuse that same instance.
        if (BluetoothHeadsetService.getHeadsetHelper(this.headsetService) == null) {
            BluetoothHeadsetService.setHeadsetHelper(headsetService, new PermissionChecker(BluetoothHeadsetService.getPackageManager2(this.headsetService)));
        }
        if (BluetoothHeadsetService.getHeadsetHelper(this.headsetService).isPackageAllowed(packageName)
                && BluetoothHeadsetService.getHeadsetHelper(this.headsetService).checkPermission(BluetoothHeadsetService.getPackageManager2(this.headsetService))) {
            pass = true;
        }
        if (!pass) {
            Log.d("BluetoothHeadsetService", "packageName:" + packageName + " not pass the verification");
        }
        return pass;
    }

    /**
     * Asks the service to suppress the pairing dialog for one address on behalf of a package. The
     * result is false on rejection, on an empty address or package, or on any exception from the
     * service call.
     */
    @Override
    public boolean ignorePairDialog(String deviceAddress, String pkgName) {
        // Binder.getCallingUid reports the remote caller only while this incoming transaction is
        // being handled. The package name is therefore resolved here, at the top of each method,
        // before any work is queued.
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return false;
        }
        Log.d("BluetoothHeadsetService", "ignorePairDialog: pkgName =" + pkgName + ", address =" + deviceAddress);
        try {
            if (!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(pkgName)) {
                // serviceRef.get() is called directly. If the constructor got no second service,
                // the resulting NullPointerException is caught below and the method returns false.
                return BluetoothHeadsetService.requestIgnorePairDialog(this.serviceRef.get(), deviceAddress, pkgName);
            }
            Log.e("BluetoothHeadsetService", "ignorePairDialog: deviceAddress or packageName is null.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("BluetoothHeadsetService", "ignorePairDialog: deviceAddress or packageName is null.");
        return false;
    }

    /**
     * The permission check sits inside the try as well, so an exception from the package lookup,
     * the address test or the service query is printed and returns false. An empty or null address
     * returns false without calling the service.
     */
    @Override
    public boolean checkIsMiTWS(String deviceAddress) {
        try {
            if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
                return false;
            }
            Log.d("BluetoothHeadsetService", "checkIsMiTWS: address =" + deviceAddress);
            if (!TextUtils.isEmpty(deviceAddress)) {
                return BluetoothHeadsetService.checkMiTwsDevice(this.serviceRef.get(), deviceAddress);
            }
            Log.e("BluetoothHeadsetService", "checkIsMiTWS: address is null.");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same gating as checkIsMiTWS but without a try block, so exceptions from the check or the
     * query reach the binder caller. An empty address returns false. Otherwise the answer comes
     * from queryMiTws on the weakly held service.
     */
    @Override
    public boolean isMiTWS(String deviceAddress) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return false;
        }
        Log.d("BluetoothHeadsetService", "isMiTWS: address =" + deviceAddress);
        if (!TextUtils.isEmpty(deviceAddress)) {
            return BluetoothHeadsetService.queryMiTws(this.serviceRef.get(), deviceAddress);
        }
        Log.e("BluetoothHeadsetService", "isMiTWS: address is null.");
        return false;
    }

    /**
     * Sends an ANC level string to the plugin helper or, locally, to the work handler. A Message
     * carries only two ints and one object, so the level goes in a Bundle under ANC_LEVEL and the
     * routed device travels as obj.
     */
    @Override
    public void changeAncLevel(String ancTag, BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        // The plugin branch needs both the service-level enable flag and a live plugin object. If
        // the plugin has been garbage collected, the same call quietly takes the local path.
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "changeAncLevel: plugin service");
            try {
                // The helper is fetched from BluetoothPluginHelperService once and cached on the
                // service. Any exception from the fetch or the forwarded call is logged, and the
                // method returns without trying the local path.
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).changeAncLevel(ancTag, bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "changeAncLevel RemoteException: " + e.toString());
                return;
            }
        }
        Log.d("BluetoothHeadsetService", "changeAncLevel " + bluetoothDevice);
        // With no work handler, the local path does nothing, not even the connection-parameter
        // update.
        if (BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
            // The link parameters of the routed device are updated before the message is queued,
            // and the message targets that same routed device rather than the caller's argument.
            this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, false);
            // arg1 and arg2 are 0 here; the handler finds the level only in the data Bundle
            // attached below.
            Message message =  BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(111, 0, 0, this.headsetService.getRoutedDevice(bluetoothDevice));
            message.what = 111;
            Bundle anc_bundle = new Bundle();
            anc_bundle.putString("ANC_LEVEL", ancTag);
            message.setData(anc_bundle);
             BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(message);
        }
    }

    /**
     * Routes the same way as changeAncLevel, but the mode is an int and rides in arg1 of message
     * 122. For example, ancTag 2 gives arg1 2, arg2 0 and the routed device as obj.
     */
    @Override
    public void changeAncMode(int ancTag, BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "changeAncMode: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).changeAncMode(ancTag, bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "changeAncMode RemoteException: " + e.toString());
                return;
            }
        }
        Log.d("BluetoothHeadsetService", "changeAncMode " + bluetoothDevice);
        if (BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
            this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, false);
             BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage( BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(122, ancTag, 0, this.headsetService.getRoutedDevice(bluetoothDevice)));
        }
    }

    /**
     * The local path posts message 105 with playStatus in arg1. Unlike the ANC and config calls,
     * it does not update connection parameters first.
     */
    @Override
    public void changePlayStatus(int playStatus, BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "changePlayStatus: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).changePlayStatus(playStatus, bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "changePlayStatus RemoteException: " + e.toString());
                return;
            }
        }
        if ( BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
             BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage( BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(105, playStatus, 0, this.headsetService.getRoutedDevice(bluetoothDevice)));
        }
    }

    /**
     * Returns the helper's support string on the plugin path. It returns an empty string on
     * rejection or on a helper exception. Otherwise it asks the service for the support info of
     * the device it maps to.
     */
    @Override
    public String checkSupport(BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return "";
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                String res = BluetoothHeadsetService.getPluginHelperService(this.headsetService).checkDeviceSupport(bluetoothDevice);
                Log.d("BluetoothHeadsetService", "---checkSupport---,return:" + res);
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BluetoothHeadsetService", "checkSupport RemoteException: " + e.toString());
                return "";
            }
        }
        // The lookup uses getEdrDeviceByLeDevice instead of getRoutedDevice, so it is keyed on the
        // classic device paired with the given LE device.
        return BluetoothHeadsetService.getSupportInfoOf(this.headsetService, this.headsetService.getEdrDeviceByLeDevice(bluetoothDevice));
    }

    /**
     * Locally, connect bumps a per-device request count in mDeviceList before anything else;
     * unregister later lowers that count. The count rises even when the routed device is not
     * connected and no message is sent.
     */
    @Override
    public void connect(BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.d("BluetoothHeadsetService", "connect: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).connectDevice(bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "connect RemoteException: " + e.toString());
                return;
            }
        }
        Log.d("BluetoothHeadsetService", "connect " + bluetoothDevice + BluetoothHeadsetService.getMiuiMMAService(headsetService));
        HashMap<BluetoothDevice, Integer> hashMap = this.headsetService.mDeviceList;
        if (hashMap != null) {
            // getOrDefault treats an unseen device as 0, so the first connect stores 1 and a
            // second stores 2. The map key is the caller's device, not the routed one.
            hashMap.put(bluetoothDevice, Integer.valueOf(hashMap.getOrDefault(bluetoothDevice, 0).intValue() + 1));
            BluetoothDevice device = this.headsetService.getRoutedDevice(bluetoothDevice);
            // Only an already connected routed device gets message 103, posted with 65535 in both
            // args after its connection parameters are updated.
            if (device.isConnected()) {
                if (BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
                    Log.d("BluetoothHeadsetService", "connect device " + device);
                    this.headsetService.updateLeConnParams(device, true, false);
                    BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(103, 65535, 65535, device));
                }
            }
        }
    }

    /**
     * Posts message 112 with just the routed device. Unlike connect, it leaves mDeviceList alone;
     * only unregister lowers those counts.
     */
    @Override
    public void disconnect(BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "disconnect: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).disconnectDevice(bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "disconnect RemoteException: " + e.toString());
                return;
            }
        }
        if (BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
            Log.d("BluetoothHeadsetService", "HeadsetBinder disconnect " + bluetoothDevice);
            BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(112, this.headsetService.getRoutedDevice(bluetoothDevice)));
        }
    }

    /**
     * Locally, wraps the response header and the routed device in a DeviceRecord with code 0 and
     * posts it as message 124, after updating the routed device's connection parameters.
     */
    @Override
    public void getCommonConfig(BluetoothDevice bluetoothDevice, String rspHeader) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "getCommonConfig: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).getCommonConfig(bluetoothDevice, rspHeader);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "getCommonConfig RemoteException: " + e.toString());
                return;
            }
        }
        Log.d("BluetoothHeadsetService", "getCommonConfig " + bluetoothDevice + ", type: " + rspHeader);
        if (BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
            this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, false);
            BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(124, new DeviceRecord(0, rspHeader, this.headsetService.getRoutedDevice(bluetoothDevice))));
        }
    }

    /**
     * The local path delegates to getCommonConfig with an empty header. That call repeats the
     * permission check and the plugin test, then posts message 124.
     */
    @Override
    public void getDeviceConfig(BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "getDeviceConfig: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).getDeviceConfig(bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "getDeviceConfig RemoteException: " + e.toString());
                return;
            }
        }
        Log.d("BluetoothHeadsetService", "getDeviceConfig " + bluetoothDevice);
        getCommonConfig(bluetoothDevice, "");
    }

    /**
     * Returns the helper's answer on the plugin path. Locally it returns the service's file info
     * for the path. A null or empty path gives an empty string before the service is consulted.
     */
    @Override
    public String getDeviceInfo(String path) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return "";
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "getDeviceInfo: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(this.headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                return BluetoothHeadsetService.getPluginHelperService(this.headsetService).getDeviceInfo(path);
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "getDeviceInfo RemoteException: " + e.toString());
                return "";
            }
        }
        Log.d("BluetoothHeadsetService", "getDevice info " + path);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return this.headsetService.getFileInfo(path);
    }

    /**
     * Posts message 114 with the device exactly as passed, without routing it and without a
     * connection-parameter update.
     */
    @Override
    public void localOta(BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "localOta: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).localOta(bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "localOta RemoteException: " + e.toString());
                return;
            }
        }
        if ( BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
             BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage( BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(114, bluetoothDevice));
        }
    }

    /**
     * Only a weak reference is kept. Passing null, or letting the plugin be collected, turns off
     * the plugin path for every method without any further call.
     */
    public void setPluginService(IMiuiHeadsetServicePlugin plugin) {
        this.pluginRef = new WeakReference<>(plugin);
    }

    /**
     * Locally, the callback is appended to the service's shared callback list, with no device
     * association. Any exception from the add is logged and swallowed.
     */
    @Override
    public void register(IMiuiHeadsetCallback iMiuiHeadsetCallback) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.d("BluetoothHeadsetService", "register: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).registerDevice(iMiuiHeadsetCallback);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "register RemoteException: " + e.toString());
                return;
            }
        }
        try {
            Log.d("BluetoothHeadsetService", "register ");
            this.headsetService.mCallbacks.add(iMiuiHeadsetCallback);
        } catch (Exception e2) {
            Log.e("BluetoothHeadsetService", "error " + e2);
        }
    }

    /**
     * Adds the callback to mCallbacks and, when a device is given, maps callback to device in
     * mDeviceCache so unregister can drop both. A null device registers the callback with no cache
     * entry.
     */
    @Override
    public void registerCallbackDevice(IMiuiHeadsetCallback iMiuiHeadsetCallback, BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.d("BluetoothHeadsetService", "registerCallbackDevice: plugin service");
            try {
                if ( BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                 BluetoothHeadsetService.getPluginHelperService(headsetService).registerCallbackDevice(iMiuiHeadsetCallback, bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "registerCallbackDevice RemoteException: " + e.toString());
                return;
            }
        }
        try {
            Log.d("BluetoothHeadsetService", "register:" + bluetoothDevice);
            this.headsetService.mCallbacks.add(iMiuiHeadsetCallback);
            if (bluetoothDevice != null) {
                this.headsetService.mDeviceCache.put(iMiuiHeadsetCallback, bluetoothDevice);
            }
        } catch (Exception e2) {
            Log.e("BluetoothHeadsetService", "error " + e2);
        }
    }

    /**
     * Multiplexes many operations on commandCode. Some codes read or write per-device preferences
     * keyed by the routed device's address. Some post handler messages and return at once. Code
     * 132 dispatches again on a pipe-separated parameter string. Everything runs inside one try,
     * so a null device, a bad number or a helper failure becomes an empty string. Unknown codes
     * fall through to message 116.
     */
    @Override
    public String setCommonCommand(int commandCode, String commandParaments, BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return "";
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(this.headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                return BluetoothHeadsetService.getPluginHelperService(this.headsetService).setCommonCommand(commandCode, commandParaments, bluetoothDevice);
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "setCommonCommand RemoteException: " + e.toString());
                return "";
            }
        }
        try {
            // A missing work handler rejects every code, even those that only touch preferences.
            if ( BluetoothHeadsetService.getWorkHandler(headsetService) == null) {
                Log.e("BluetoothHeadsetService", "error to handle for null hander");
                return "";
            } else if (commandCode == 120) {
                if (!TextUtils.isEmpty(commandParaments)) {
                    Settings.Global.putString(BluetoothHeadsetService.mBluetoothHeadsetService.getContentResolver(), "SettingsPluginVersion", commandParaments);
                    BluetoothDevice device2 = this.headsetService.getRoutedDevice(bluetoothDevice);
                    // When this platform check is true, the device as passed replaces the routed
                    // one for the address handed to the handler.
                    if (DeviceUtils2.isMediatekDevice()) {
                        device2 = bluetoothDevice;
                    }
                    return String.valueOf( BluetoothHeadsetService.getWorkHandler(headsetService).handleDeviceStateChange(commandParaments,device2.getAddress()));
                }
                return "false";
            } else if (commandCode == 133) {
                // Code 133 answers only for the exact parameter SettingsOriginal, returning the
                // device id followed by a comma and a space. Any other parameter gives an empty
                // string.
                if ("SettingsOriginal".equals(commandParaments)) {
                    return BluetoothHeadsetService.getWorkHandler(headsetService).getDeviceId(bluetoothDevice.getAddress()) + ", ";
                }
                return "";
            } else if (commandCode == 100) {
                String key = this.headsetService.getRoutedDevice(bluetoothDevice).getAddress();
                SharedPrefsUtils.putLeAudioString( BluetoothHeadsetService.mBluetoothHeadsetService, key, "DeviceIdCached", "anti_lost", commandParaments);
                return "";
            } else if (commandCode == 101) {
                return SharedPrefsUtils.getStringPref( BluetoothHeadsetService.mBluetoothHeadsetService, "DeviceIdCached", "anti_lost" + this.headsetService.getRoutedDevice(bluetoothDevice).getAddress());
            } else if (commandCode == 102) {
                return this.headsetService.getWearStateString(bluetoothDevice);
            } else if (commandCode == 103) {
                if (!TextUtils.isEmpty(commandParaments)) {
                    String[] cipherInfo = commandParaments.split("\\,");
                    if (cipherInfo == null || cipherInfo.length != 4) {
                        return "";
                    }
                    if (!TextUtils.isEmpty(cipherInfo[3])) {
                        this.headsetService.saveToken(cipherInfo[3]);
                    }
                     BluetoothHeadsetService.getSyncHandler(headsetService).sendMessage( BluetoothHeadsetService.getSyncHandler(headsetService).obtainMessage(119, new ConfigCommand(cipherInfo[0], cipherInfo[1], cipherInfo[2], cipherInfo[3], this.headsetService.getRoutedDevice(bluetoothDevice))));
                    return "";
                }
                return "";
            } else if (commandCode == 104) {
                return  BluetoothHeadsetService.onGetRegionToken(headsetService, this.headsetService.getRoutedDevice(bluetoothDevice));
            } else if (commandCode == 121) {
                Log.d("BluetoothHeadsetService", "commandParaments: " + commandParaments);

                // Attach commandParaments to the codec config message before sending it.
                Message message = this.headsetService.mCodecConfigHelper.fillHdAudioMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(128, 0, 0, this.headsetService.getRoutedDevice(bluetoothDevice)), 128, commandParaments);
                BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(message);
                return "";
            } else if (commandCode == 122) {
                BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(129, this.headsetService.getRoutedDevice(bluetoothDevice)));
                return "";
            } else if (commandCode == 105) {
                SharedPrefsUtils.putLeAudioString( BluetoothHeadsetService.mBluetoothHeadsetService, this.headsetService.getRoutedDevice(bluetoothDevice).getAddress(), "DeviceIdCached", "pressKeyConfig", commandParaments);
                return "";
            } else if (commandCode == 106) {
                return SharedPrefsUtils.getStringPref( BluetoothHeadsetService.mBluetoothHeadsetService, "DeviceIdCached", "pressKeyConfig" + this.headsetService.getRoutedDevice(bluetoothDevice).getAddress());
            } else if (commandCode == 107) {
                this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, false);
                BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(120, this.headsetService.getRoutedDevice(bluetoothDevice)));
                return "";
            } else if (commandCode == 108) {
                this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, false);
                BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(121, Integer.parseInt(commandParaments), -1, this.headsetService.getRoutedDevice(bluetoothDevice)));
                return "";
            } else if (commandCode == 109) {
                // A null device returns empty before getRoutedDevice is reached.
                if (bluetoothDevice == null) {
                    return "";
                }
                return  BluetoothHeadsetService.getWorkHandler(headsetService).getSupportInfo(this.headsetService.getRoutedDevice(bluetoothDevice).getAddress());
            } else if (commandCode == 111) {
                  BluetoothHeadsetService.onResendHeadsetSettings(headsetService, this.headsetService.getRoutedDevice(bluetoothDevice));
                return "";
            } else if (commandCode == 112) {
                if (bluetoothDevice == null) {
                    return "0";
                }
                return  BluetoothHeadsetService.getWorkHandler(headsetService).getTwsState(this.headsetService.getRoutedDevice(bluetoothDevice).getAddress());
            } else if (commandCode == 113) {
                if (bluetoothDevice == null) {
                    Log.e("BluetoothHeadsetService", "SET_GYR_STAT device is null ");
                    return "";
                }
                // Only the exact string 1 turns the gyro on. Null, 0 or any other text such as
                // true sends false.
                boolean gyr_enable = commandParaments != null && commandParaments.equals("1");
                 BluetoothHeadsetService.onSendHeadGyrCommand(headsetService, this.headsetService.getRoutedDevice(bluetoothDevice), gyr_enable);
                return "";
            } else if (commandCode == 110) {
                try {
                    return SharedPrefsUtils.getStringPref( BluetoothHeadsetService.mBluetoothHeadsetService, "DeviceIdCached", "version_code" + this.headsetService.getRoutedDevice(bluetoothDevice).getAddress());
                } catch (Exception e) {
                    Log.d("BluetoothHeadsetService", "Error: " + e);
                    return "";
                }
            } else if (commandCode == 115) {
                // Joining with an empty string turns the switch status into text for the binder
                // return.
                return "" +  DetailInfoNotification.getSwitchStatus( BluetoothHeadsetService.mBluetoothHeadsetService, this.headsetService.getRoutedDevice(bluetoothDevice));
            } else if (commandCode == 114) {
                if (bluetoothDevice != null) {
                    Log.d("BluetoothHeadsetService", "set Detail notification switch:" + commandParaments);
                     BluetoothHeadsetService.onDeviceStateChange(headsetService, commandParaments, this.headsetService.getRoutedDevice(bluetoothDevice));
                    return "";
                }
                return "";
            } else if (commandCode == 132) {
                if (bluetoothDevice == null) {
                    return "";
                }
                if (TextUtils.isEmpty(commandParaments)) {
                    return "";
                }
                // The -1 limit keeps trailing empty fields. For example, F2|3| splits into three
                // parts with an empty third and is rejected below, and F2|3 gives two parts and is
                // also rejected.
                String[] info = commandParaments.split("\\|", -1);
                if (info != null && info.length == 3) {
                    if (TextUtils.isEmpty(info[0]) || TextUtils.isEmpty(info[1]) || TextUtils.isEmpty(info[2])) {
                        return "";
                    }
                    Log.d("BluetoothHeadsetService", "SET_MMA_COMMAND_STATE: 1:" + info[0] + ";2: " + info[1] + ";3: " + info[2]);
                    // F2 parses the second field as a decimal service id and posts message 116
                    // with the third field as the DeviceRecord payload. A non-numeric id throws
                    // and returns empty.
                    if (info[0].equals("F2")) {
                        int nServiceId = Integer.parseInt(info[1]);
                        Handler workHandler2 = BluetoothHeadsetService.getWorkHandler(headsetService);
                        Message obtainMessage2 = BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(116, new DeviceRecord(nServiceId, info[2], this.headsetService.getRoutedDevice(bluetoothDevice)));
                        workHandler2.sendMessage(obtainMessage2);
                    } else if (info[0].equals("08")) {
                        if ("HOT_WORD".equals(info[1])) {
                             BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage( BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(148, Integer.parseInt(info[2]), 0, this.headsetService.getRoutedDevice(bluetoothDevice)));
                        }
                    } else if (info[0].equals("LEAUDIOSWITCH")) {
                        String subCommand = info[1];
                        String newState = info[2];
                        // GETLEAUDIOSWIT returns the controller's device id info, or null if the
                        // controller is still missing.
                        if (!TextUtils.isEmpty(subCommand) && "GETLEAUDIOSWIT".equals(subCommand)) {
                            if (BluetoothHeadsetService.getLeAudioController(headsetService) == null) {
                                BluetoothHeadsetService.setLeAudioController(headsetService, LeAudioManager.getOrCreateInstance(BluetoothHeadsetService.mBluetoothHeadsetService,  BluetoothHeadsetService.getWorkHandler(headsetService)));
                            }
                            if (BluetoothHeadsetService.getLeAudioController(headsetService) != null) {
                                return  BluetoothHeadsetService.getLeAudioController(headsetService).getDeviceIdInfo(this.headsetService.getRoutedDevice(bluetoothDevice));
                            }
                            return null;
                        } else if (!TextUtils.isEmpty(subCommand) && "SETLEAUDIOSWIT".equals(subCommand)) {
                            if (BluetoothHeadsetService.getLeAudioController(headsetService) == null) {
                                BluetoothHeadsetService.setLeAudioController(headsetService, LeAudioManager.getOrCreateInstance(BluetoothHeadsetService.mBluetoothHeadsetService,  BluetoothHeadsetService.getWorkHandler(headsetService)));
                            }
                            if (BluetoothHeadsetService.isA2dpReady() && BluetoothHeadsetService.isHeadsetReady() && BluetoothHeadsetService.getLeAudioController(headsetService) != null) {
                                BluetoothHeadsetService.getLeAudioController(headsetService).saveLeAudioState(this.headsetService.getRoutedDevice(bluetoothDevice), newState);
                                 BluetoothHeadsetService.getLeAudioController(headsetService).switchLeAudio(this.headsetService.getRoutedDevice(bluetoothDevice),  this.headsetService.getBluetoothHeadset(), this.headsetService.getBluetoothA2dp());
                            }
                        }
                    } else if (info[0].equals("MULTISWITCH")) {
                        // Returns whatever switchMultiDevice yields for the routed device and the
                        // third field; the second field is ignored.
                        String newState2 = info[2];
                        return  BluetoothHeadsetService.getWorkHandler(headsetService).switchMultiDevice(this.headsetService.getRoutedDevice(bluetoothDevice), newState2);
                    } else if (info[0].equals("EARBUDSLOGUPLOAD")) {
                        // Log upload is enabled only for the exact string true; any other
                        // non-empty value disables it.
                        String switchStr = info[1];
                        if (!TextUtils.isEmpty(switchStr)) {
                             BluetoothHeadsetService.getWorkHandler(headsetService).uploadEarbudsLog(this.headsetService.getRoutedDevice(bluetoothDevice), "true".equals(switchStr));
                            return "";
                        }
                        return "";
                    } else if (info[0].equals("QCOM_LE_AUDIO_MMA")) {
                        // Answered only when mLeAudioDeviceManager exists. Otherwise control drops
                        // to the empty-string return after the chain.
                        if (this.headsetService.mLeAudioDeviceManager != null) {
                            return  BluetoothHeadsetService.getWorkHandler(headsetService).getQcomLeAudioMma(this.headsetService.getRoutedDevice(bluetoothDevice), this.headsetService.mLeAudioDeviceManager);
                        }
                    } else if (info[0].equals("CONFIG_CLOSE_BOX_SILENT_UPGRADE")) {
                        // Keeps a space-separated list of addresses in one preference. For
                        // example, a stored A plus routed B becomes A B, and a second call for B
                        // leaves it unchanged. The very first entry uses the address as passed,
                        // later ones the routed address. The list is written with a null device
                        // key.
                        String deviceIds = SharedPrefsUtils.getStringPref( BluetoothHeadsetService.mBluetoothHeadsetService, "DeviceIdCached", "closeBoxSilentUpgradeDevice");
                        if (TextUtils.isEmpty(deviceIds)) {
                            deviceIds = bluetoothDevice.getAddress();
                        } else if (!TextUtils.isEmpty(deviceIds) && !deviceIds.contains(this.headsetService.getRoutedDevice(bluetoothDevice).getAddress())) {
                            deviceIds = deviceIds + " " + this.headsetService.getRoutedDevice(bluetoothDevice).getAddress();
                        }
                        SharedPrefsUtils.putLeAudioString( BluetoothHeadsetService.mBluetoothHeadsetService, null, "DeviceIdCached", "closeBoxSilentUpgradeDevice", deviceIds);
                        return "";
                    } else if (info[0].equals("GETTWSSTATE")) {
                        // Same TWS state lookup as code 112, reached through the string command
                        // instead of a numeric code.
                        return  BluetoothHeadsetService.getWorkHandler(headsetService).getTwsState(this.headsetService.getRoutedDevice(bluetoothDevice).getAddress());
                    } else if (info[0].equals("GETLEAUDIOSUPPORT")) {
                        // Keyed on the address as passed, not the routed one, as are the unpair,
                        // config and audio-switch commands below.
                        return  BluetoothHeadsetService.getWorkHandler(headsetService).getLeAudioSupport(bluetoothDevice.getAddress());
                    } else if (info[0].equals("LE_AUDIO_UNPAIR")) {
                        Log.d("BluetoothHeadsetService", "unpair le audio device: " + bluetoothDevice);
                         BluetoothHeadsetService.onRemoveLeAudioDevice(headsetService, bluetoothDevice);
                        return "";
                    } else if (info[0].equals("GET_SYSTEM_VERSION")) {
                        // These capability queries answer the constant 1 without consulting any
                        // device.
                        return "1";
                    } else if (info[0].equals("GET_INTERFACE_VERSION")) {
                        return "1";
                    } else if (info[0].equals("GET_LEA_MMA_CONFIG")) {
                        return "" +  BluetoothHeadsetService.getWorkHandler(headsetService).getLeaMmaConfig(bluetoothDevice);
                    } else if (info[0].equals("SET_DEVICE_CONFIG")) {
                        // Only the third field is forwarded. The second field must still be
                        // non-empty to get past the earlier check.
                        String value = info[2];
                        BluetoothHeadsetService.getWorkHandler(headsetService).setDeviceConfig(bluetoothDevice.getAddress(), value);
                        return "";
                    } else if (info[0].equals("GET_LEA_DEVICE_CONFIG")) {
                        return SharedPrefsUtils.getLeAudioPairedAddresses(bluetoothDevice,  BluetoothHeadsetService.mBluetoothHeadsetService, "DeviceIdCached");
                    } else if (info[0].equals("audio_switch_state")) {
                        // The third field is never empty at this point, so the plain event is sent
                        // only for the literal NULL in any letter case. The handler's return
                        // value, produced with the raw string, is what the caller receives.
                        String connected = info[2];
                        if (TextUtils.isEmpty(connected) || "NULL".equalsIgnoreCase(connected)) {
                            this.headsetService.sendOneTrackEvent(bluetoothDevice.getAddress());
                        } else {
                            this.headsetService.sendOneTrackEventWithParam(bluetoothDevice.getAddress(), connected);
                        }
                        return  BluetoothHeadsetService.getWorkHandler(headsetService).setAudioSwitchState(bluetoothDevice, connected);
                    } else if (info[0].equals("GETTWSBATTERY")) {
                        return  BluetoothHeadsetService.getWorkHandler(headsetService).getTwsBattery(this.headsetService.getRoutedDevice(bluetoothDevice));
                    } else if (info[0].equals("SET_BIG_DATA_MMA_DEVICE")) {
                        // Sets the BIG_DATA_DEVICE flag to true for the routed address; nothing
                        // here ever writes false.
                        SharedPrefsUtils.putLeAudioBoolean( BluetoothHeadsetService.mBluetoothHeadsetService, this.headsetService.getRoutedDevice(bluetoothDevice).getAddress(), "DeviceIdCached", "BIG_DATA_DEVICE", true);
                        return "";
                    } else if (info[0].equals("CHECK_SUPPORT_RECORD_SOUND")) {
                        return "1";
                    } else if (info[0].equals("CHECK_SUPPORT_EARSCAN")) {
                        return "1";
                    } else {
                        Log.e("BluetoothHeadsetService", "error info[0]");
                        return "";
                    }
                }
                return "";
            } else if (commandCode == 117) {
                return SharedPrefsUtils.getStringPref( BluetoothHeadsetService.mBluetoothHeadsetService, "DeviceIdCached", "silentUpgradeConfig" + this.headsetService.getRoutedDevice(bluetoothDevice).getAddress());
            } else if (commandCode == 116) {
                SharedPrefsUtils.putLeAudioString( BluetoothHeadsetService.mBluetoothHeadsetService, this.headsetService.getRoutedDevice(bluetoothDevice).getAddress(), "DeviceIdCached", "silentUpgradeConfig", commandParaments);
                BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(149, this.headsetService.getRoutedDevice(bluetoothDevice)));
                return "";
            } else if (commandCode == 27) {
                if (bluetoothDevice != null) {
                    if (BluetoothHeadsetService.getWorkHandler(headsetService).hasMessages(102)) {
                        BluetoothHeadsetService.getWorkHandler(headsetService).removeMessages(102);
                    }
                    this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, false);
                    BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(141, new DeviceRecord(commandCode, commandParaments, this.headsetService.getRoutedDevice(bluetoothDevice))));
                }
                return "";
            } else if (commandCode == 22) {
                if (bluetoothDevice != null) {
                    BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage(BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(136, new DeviceRecord(commandCode, commandParaments, this.headsetService.getRoutedDevice(bluetoothDevice))));
                }
                return "";
            } else if (commandCode == 123) {
                // The fallback state is read from the routed device only when a device is given,
                // the parameter is exactly 0 and an LE audio controller exists; otherwise it is 0.
                // With a device given, null parameters throw and become an empty string.
                String state = bluetoothDevice != null && commandParaments.equals("0") && BluetoothHeadsetService.getLeAudioController(headsetService) != null
                        ? BluetoothHeadsetService.getWorkHandler(headsetService).getDeviceState(this.headsetService.getRoutedDevice(bluetoothDevice)) : "0";
                // When the device id identifies an LC3 headset, the state of the matching classic
                // device is returned, overriding the value computed above.
                return bluetoothDevice != null && AudioDeviceUtils.isLc3Headset(BluetoothHeadsetService.getWorkHandler(headsetService).getDeviceId(bluetoothDevice.getAddress()))
                        ? BluetoothHeadsetService.getWorkHandler(headsetService).getDeviceState(this.headsetService.getEdrDeviceByLeDevice(bluetoothDevice)) : state;
            } else if (commandCode == 124) {
                return BluetoothHeadsetService.getWorkHandler(headsetService).getTwsBattery(this.headsetService.getRoutedDevice(bluetoothDevice));
            } else if (commandCode == 125) {
                // Reads the stored leaudio entry for the address as passed. Any failure, including
                // a null device, is printed and returns an empty string.
                Log.d("BluetoothHeadsetService", "GET_HEADSET_LE_DEVICES");
                String leDevices = "";
                try {
                    leDevices = SharedPrefsUtils.getDeviceString(BluetoothHeadsetService.mBluetoothHeadsetService, bluetoothDevice.getAddress(), "DeviceIdCached", "leaudio");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return leDevices;
            } else if (commandCode == 140) {
                // Code 140 treats the parameters as a device id. Any failure below leaves the
                // version as an empty string.
                Log.d("BluetoothHeadsetService", "GET_FASTCONNECT_VERSION");
                String fastconnectVersion = "";
                try {
                    MultiFeatureManager featureManager = MultiFeatureManager.getInstance(BluetoothHeadsetService.mBluetoothHeadsetService.getApplicationContext());
                    // The cloud switch must equal 1 for the feature path. A loggable
                    // DISENABLE_FC_PLUGIN tag at VERBOSE forces it to 0 regardless of the setting.
                    int cloudSwitch = Settings.Global.getInt(BluetoothHeadsetService.mBluetoothHeadsetService.getContentResolver(), Constants.versionKey + "fastconnect_service_cloud", 0);
                    if (Log.isLoggable("DISENABLE_FC_PLUGIN", Log.VERBOSE)) {
                        cloudSwitch = 0;
                    }
                    boolean featureInstalled = featureManager.hasFeatureInstalled("preloadedFeature");
                    if (featureInstalled && cloudSwitch == 1) {
                        // Prefer the fast connect implementation shipped with the installed feature.
                        Class<?> pluginClass = Class.forName("com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectV2", false, this.headsetService.getClassLoader());
                        // The class is resolved through the service's class loader without
                        // initialization. When its printed name matches the expected string, the
                        // feature's copy answers; otherwise the bundled MiuiFastConnectV2
                        // singleton does.
                        if (pluginClass.toString().equals("class com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectV2")) {
                            // The static field is read with a null receiver, and the method's
                            // result is turned into text with toString. A missing class, field or
                            // method throws, is printed, and returns an empty string.
                            Object pluginInstance = pluginClass.getDeclaredField("mMiuiFastConnectV2").get(null);
                            fastconnectVersion = pluginClass.getDeclaredMethod("getFastconnectVersion", String.class).invoke(pluginInstance, commandParaments).toString();
                            Log.d("BluetoothHeadsetService", "plugin,deviceid:" + commandParaments + "mFastconnectVersion: " + fastconnectVersion);
                        } else {
                            MiuiFastConnectV2 fastConnect = MiuiFastConnectV2.getInstance();
                            if (fastConnect != null) {
                                // The int version is converted to text. A null singleton gives an
                                // empty string instead of an exception.
                                fastconnectVersion = Integer.toString(fastConnect.getFastconnectVersion(commandParaments));
                            } else {
                                fastconnectVersion = "";
                            }
                            Log.d("BluetoothHeadsetService", "1deviceid:" + commandParaments + "mFastconnectVersion: " + fastconnectVersion);
                        }
                    } else {
                        MiuiFastConnectV2 fastConnect = MiuiFastConnectV2.getInstance();
                        if (fastConnect != null) {
                            fastconnectVersion = Integer.toString(fastConnect.getFastconnectVersion(commandParaments));
                        } else {
                            fastconnectVersion = "";
                        }
                        Log.d("BluetoothHeadsetService", "2deviceid:" + commandParaments + "mFastconnectVersion: " + fastconnectVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return fastconnectVersion;
            } else {
                // Any code not matched above is forwarded unchanged as message 116, wrapping the
                // raw code, the parameters and the routed device in a DeviceRecord.
                Handler workHandler = BluetoothHeadsetService.getWorkHandler(headsetService);
                Message obtainMessage = BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(116, new DeviceRecord(commandCode, commandParaments, this.headsetService.getRoutedDevice(bluetoothDevice)));
                workHandler.sendMessage(obtainMessage);
                return "";
            }
        } catch (Exception e5) {
            // This catch covers every branch above, so a null device or a parse error reaches the
            // caller as an empty string.
            e5.printStackTrace();
            return "";
        }
    }

    /**
     * Locally, mainKey and subkey go into arg1 and arg2 of message 104 for the routed device,
     * after its connection parameters are updated.
     */
    @Override
    public void setFunKey(int mainKey, int subkey, BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "setFunKey: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).setFunKey(mainKey, subkey, bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "setFunKey RemoteException: " + e.toString());
                return;
            }
        }
        if (BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
            this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, false);
             BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage( BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(104, mainKey, subkey, this.headsetService.getRoutedDevice(bluetoothDevice)));
        }
    }

    /**
     * The local path passes true as the third argument to updateLeConnParams, where the other
     * calls pass false. The routed device, file path, source and type are bundled in OtaParams and
     * posted as message 107.
     */
    @Override
    public void startOta(BluetoothDevice bluetoothDevice, String otaFilePath, String source, String type) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "startOta: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                BluetoothHeadsetService.getPluginHelperService(headsetService).startOta(bluetoothDevice, otaFilePath, source, type);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "startOta RemoteException: " + e.toString());
                return;
            }
        }
        if ( BluetoothHeadsetService.getWorkHandler(headsetService) != null) {
            this.headsetService.updateLeConnParams(this.headsetService.getRoutedDevice(bluetoothDevice), true, true);
            OtaParams otaParams = new OtaParams(this.headsetService.getRoutedDevice(bluetoothDevice), otaFilePath, source, type);
             BluetoothHeadsetService.getWorkHandler(headsetService).sendMessage( BluetoothHeadsetService.getWorkHandler(headsetService).obtainMessage(107, otaParams));
        }
    }

    /**
     * Removes the callback from the shared list and the device cache by binder identity, then
     * lowers the connect count for the device. Both steps run even when the callback is null or
     * the device is null, each skipping its own part.
     */
    @Override
    public void unregister(IMiuiHeadsetCallback iMiuiHeadsetCallback, BluetoothDevice bluetoothDevice) {
        if (permissionSwitchSupport && !verifyPackage(BluetoothHeadsetService.getPackageManager2(headsetService).getNameForUid(Binder.getCallingUid()))) {
            return;
        }
        if (this.headsetService.isPluginServiceEnabled() && this.pluginRef != null && this.pluginRef.get() != null && this.pluginRef.get() != null) {
            Log.v("BluetoothHeadsetService", "unregister: plugin service");
            try {
                if (BluetoothHeadsetService.getPluginHelperService(headsetService) == null) {
                    BluetoothHeadsetService.setPluginHelperService(headsetService, BluetoothPluginHelperService.getPluginHelperService());
                }
                 BluetoothHeadsetService.getPluginHelperService(headsetService).unRegisterDevice(iMiuiHeadsetCallback, bluetoothDevice);
                return;
            } catch (Exception e) {
                Log.e("BluetoothHeadsetService", "unregister RemoteException: " + e.toString());
                return;
            }
        }
        Log.d("BluetoothHeadsetService", "unregister ");
        if (iMiuiHeadsetCallback != null) {
            // A caller in another process comes in a new proxy on each call, so its binder is what matches.
            for (Object item : this.headsetService.mCallbacks) {
                // Entries are matched on asBinder() rather than by object equality.
                if (item != null && ((IMiuiHeadsetCallback) item).asBinder() == iMiuiHeadsetCallback.asBinder()) {
                    this.headsetService.mCallbacks.remove(item);
                }
            }
            // Only the first cache entry with a matching binder is dropped from both mCallbacks
            // and mDeviceCache, then the loop stops.
            for (IMiuiHeadsetCallback iMiuiHeadsetCallback2 : this.headsetService.mDeviceCache.keySet()) {
                if (iMiuiHeadsetCallback2 != null && iMiuiHeadsetCallback2.asBinder() == iMiuiHeadsetCallback.asBinder()) {
                    this.headsetService.mCallbacks.remove(iMiuiHeadsetCallback2);
                    this.headsetService.mDeviceCache.remove(iMiuiHeadsetCallback2);
                    Log.d("BluetoothHeadsetService", "unregister remove cb");
                    break;
                }
            }
        }
        // A device that connect never counted returns here without changing mDeviceList; a null
        // device skips the counting entirely.
        if (bluetoothDevice != null && !this.headsetService.mDeviceList.containsKey(bluetoothDevice)) {
            return;
        }
        if (bluetoothDevice != null) {
            int times = this.headsetService.mDeviceList.getOrDefault(bluetoothDevice, 0).intValue();
            // A count of 1 removes the entry instead of storing 0, so a device connected three
            // times and unregistered three times ends up absent, not zero.
            if (times == 1) {
                this.headsetService.mDeviceList.remove(bluetoothDevice);
                return;
            }
            this.headsetService.mDeviceList.put(bluetoothDevice, Integer.valueOf(this.headsetService.mDeviceList.getOrDefault(bluetoothDevice, 0).intValue() - 1));
        }
    }
}
