/*
 * Client-facing Android Service that fronts a separately bound "real" peripheral service. On
 * creation it builds a PeripheralConnectionServiceProxy binder for clients, records its version in
 * Settings.Global and stops itself when a cloud flag disables it. On start it binds to the real
 * service only if the preloaded feature is installed and the cloud flag pc_service_cloud equals 1.
 * PeripheralServiceConnection then fills the static realService, repoints the proxy at it and sets
 * connected. onDestroy unbinds and clears all of this static state.
 */
package com.xiaomi.bluetooth.peripheral;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.bluetooth.qigsaw.MultiFeatureManager;

public class MiuiPeripheralConnectionService extends Service{

    /**
     * Shared with PeripheralServiceConnection through the static accessors. It is null until the
     * real service connects, and onDestroy resets it to null.
     */
    private static IPeripheralConnectionServiceReal realService;
    private static MiuiPeripheralConnectionService instance;
    /**
     * Created in onCreate with whatever realService holds at that moment, which may be null.
     * setServiceRef later repoints it on connect and disconnect.
     */
    private PeripheralConnectionServiceProxy binder;
    /**
     * Set only by the connection callbacks. It decides whether onStartCommand tries to bind or
     * only refreshes the published status.
     */
    private boolean connected;
    /**
     * Holds the result of bindService so that onDestroy calls unbindService only when a bind
     * actually succeeded.
     */
    private boolean bound;
    private ServiceConnection realServiceConnection;

    public MiuiPeripheralConnectionService(){
        // One connection object is created per instance because unbindService must receive the
        // same ServiceConnection that was passed to bindService.
        this.realServiceConnection = new PeripheralServiceConnection(this);
    }

    /**
     * These package-level accessors let PeripheralServiceConnection read and update this service's
     * private state.
     */
    static PeripheralConnectionServiceProxy getBinder(MiuiPeripheralConnectionService service) {
        return service.binder;
    }

    static void setConnected(MiuiPeripheralConnectionService service, boolean connected) {
        service.connected = connected;
    }

    static IPeripheralConnectionServiceReal getRealService() {
        return realService;
    }

    static void setRealService(IPeripheralConnectionServiceReal service) {
        realService = service;
    }

    public static synchronized MiuiPeripheralConnectionService getInstance() {
        Log.v("MiuiPeripheralConnectionService", "PCService returning : " + instance);
        return instance;
    }

    /**
     * A null argument is ignored, so only clearInstance can reset the singleton to null.
     */
    private static synchronized void setInstance(MiuiPeripheralConnectionService service) {
        Log.d("MiuiPeripheralConnectionService", "setPeripheralConnectionService() : " + service);
        if (service == null) {
            return;
        }
        instance = service;
    }

    /**
     * The argument is ignored and the singleton is cleared unconditionally.
     */
    private static synchronized void clearInstance(MiuiPeripheralConnectionService service) {
        instance = null;
    }

    /**
     * Returns true when the tag is loggable at VERBOSE. onCreate uses this to skip the cloud
     * shutdown check.
     */
    public static boolean isDebugEnabled() {
        return Log.isLoggable("HeadsetPluginDefault",Log.VERBOSE);
    }

    public void notifyBluetoothOff() {
        // Copies the static field into a local so the null check and the call use the same
        // reference, even if a disconnect resets the field in between. Any exception is caught and
        // logged, not propagated.
        IPeripheralConnectionServiceReal service = realService;
        if (service != null) {
            try {
                service.notifyBluetoothOff();
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "notifyBluetoothOff RemoteException: " + e.toString());
            }
        } else {
            Log.i("MiuiPeripheralConnectionService", "notifyBluetoothOff: RealService is null");
        }
    }

    public void notifyBluetoothOn() {
        // Uses the same local-copy pattern as notifyBluetoothOff.
        IPeripheralConnectionServiceReal service = realService;
        if (service != null) {
            try {
                service.notifyBluetoothOn();
            } catch (Exception e) {
                Log.e("MiuiPeripheralConnectionService", "notifyBluetoothOn RemoteException: " + e.toString());
            }
        } else {
            Log.i("MiuiPeripheralConnectionService", "notifyBluetoothOn: RealService is null");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MiuiPeripheralConnectionService", "onBind: bindSuccess!");
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MiuiPeripheralConnectionService", "onCreate");
        setInstance(this);
        // Clients bound before the real service connects receive a proxy whose reference is still
        // null.
        this.binder = new PeripheralConnectionServiceProxy(realService);
        // The default of 1 means the feature counts as enabled when the setting is absent.
        int featureState = Settings.Global.getInt(this.getContentResolver(), Constants.versionKey + "settings_preload_feature", 1);
        Settings.Global.putInt(this.getContentResolver(), Constants.versionKey + "pc_service_version", Constants.mode);
        Log.d("MiuiPeripheralConnectionService", "pc_service_version: " + Constants.mode);
        // The service stops only when debug logging is off and the flag is not 1. For example, a
        // flag of 0 with VERBOSE off leads to stopSelf.
        if (!isDebugEnabled()) {
            if (featureState != 1) {
                Log.i("MiuiPeripheralConnectionService", "onCreate: cloud control closed service");

                try {
                    this.stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // connected is cleared before teardown starts.
        this.connected = false;

        try {
            // Status 0 is published inside the try, so a settings or unbind failure cannot skip
            // clearInstance and the reset of realService below.
            Settings.Global.putInt(this.getContentResolver(), Constants.versionKey + "MiuiPeripheralConnectionService", 0);
            if (this.bound) {
                this.unbindService(this.realServiceConnection);
                this.bound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Static state is cleared so the next instance starts without a stale singleton or
        // real-service reference.
        clearInstance(this);
        realService = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MultiFeatureManager multiFeatureManager = MultiFeatureManager.getInstance(this.getApplicationContext());
        if (!this.connected) {
            // Binding needs both the installed feature and pc_service_cloud equal to 1. The cloud
            // flag defaults to 0, so an unset flag means no bind.
            if (multiFeatureManager.hasFeatureInstalled("preloadedFeature")
                    && Settings.Global.getInt(this.getContentResolver(), Constants.versionKey + "pc_service_cloud", 0) == 1) {
                try {
                    // Fails when the real service class is not available in the installed feature.
                    Class.forName("com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionServiceReal", false, this.getClassLoader());
                    Log.d("MiuiPeripheralConnectionService", "bindRealService start");
                    Intent service = new Intent();
                    service.setAction("com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionServiceReal");
                    service.setPackage("com.xiaomi.bluetooth");
                    // BIND_AUTO_CREATE creates the real service if it is not already running.
                    // bound stays false when bindService returns false.
                    this.bound = this.bindService(service, this.realServiceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.v("MiuiPeripheralConnectionService", "onStartCommand: PreloadFeature not Installed");
            }
        } else {
            // When already connected, the status is rewritten to 1 if it was reset to 0 while the
            // cloud flag is still 1.
            boolean preloadInstalled = multiFeatureManager.hasFeatureInstalled("preloadedFeature");
            if (preloadInstalled) {
                int status = Settings.Global.getInt(this.getContentResolver(), Constants.versionKey + "MiuiPeripheralConnectionService", 0);
                if (status == 0 && Settings.Global.getInt(this.getContentResolver(), Constants.versionKey + "pc_service_cloud", 0) == 1) {
                    Settings.Global.putInt(this.getContentResolver(), Constants.versionKey + "MiuiPeripheralConnectionService", 1);
                    Log.w("MiuiPeripheralConnectionService", "onStartCommand: reopen PreloadFeature, set enable!");
                }
            }
            Log.v("MiuiPeripheralConnectionService", "onStartCommand: already bind");
        }

        // 2 is Service.START_NOT_STICKY, so the system does not recreate this service after
        // killing it unless new start intents arrive.
        return 2;
    }
}
