/*
 * Sets up Qigsaw dynamic feature splits, installs and tracks them through the Play Core
 * SplitInstallManager, and answers device-support queries using classes that become loadable once
 * splits are installed. init configures and starts Qigsaw, registers the shared install-state
 * listener and snapshots the installed modules, then builds the device-support objects by
 * reflection. Install results come back through onInstalled and onFailed, which update the
 * per-module session map and the installed list. For the preload feature they also write cloud
 * flags to Settings.Global and start services. Most public methods return early when the
 * application-wide qigsaw flag is off, and init must run first for any method that uses
 * mInstallManager or mLoadedLibrary without a null check.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.DeviceUtils2;
import com.android.bluetooth.ble.MiuiApplication;
import com.android.bluetooth.ble.OneTrackInterfaceUtil;
import com.android.bluetooth.ble.app.Constants;
import com.android.bluetooth.ble.app.headset.BluetoothPluginCloud;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;
import com.iqiyi.android.qigsaw.core.Qigsaw;
import com.iqiyi.android.qigsaw.core.SplitConfiguration;
import com.iqiyi.android.qigsaw.core.common.FileUtil;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfo;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManager;
import com.iqiyi.android.qigsaw.core.splitrequest.splitinfo.SplitInfoManagerService;
import com.xiaomi.bluetooth.QigsawConfig;
import com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionService;
import com.xiaomi.bluetooth.qigsaw.downloader.SampleDownloader;
import com.xiaomi.bluetooth.qigsaw.reporter.SampleLogger;
import com.xiaomi.bluetooth.qigsaw.reporter.SampleSplitInstallReporter;
import com.xiaomi.bluetooth.qigsaw.reporter.SampleSplitLoadReporter;
import com.xiaomi.bluetooth.qigsaw.reporter.SampleSplitUninstallReporter;
import com.xiaomi.bluetooth.qigsaw.reporter.SampleSplitUpdateReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance; one instance serves every caller in the
 * process.
 */
public class MultiFeatureManager {

    /**
     * Value stored in mInstallSession by cancelInstallFeature when a module has no session id yet,
     * in place of a real session id.
     */
    private static final int SESSION_ID_PENDING_CANCEL = -1;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance; the
     * lint warning is suppressed because only the application context is kept.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MultiFeatureManager sInstance;
    /**
     * Module name of the split whose presence gates DeviceSupportImpl loading, the
     * registerCallback notification and loadFCJson.
     */
    public static final String FEATURE_FC = "fc";
    /**
     * Module name of the split whose installation triggers the cloud-flag writes and service
     * starts in initBuildinFeatures, onInstalled and checkPlatformFeatures.
     */
    public static final String FEATURE_PRELOAD = "preloadedFeature";
    /**
     * Service class names are kept as strings because lunchService starts them by name, and only
     * when the class can be loaded.
     */
    private static final String FEATURE_PLATFORM_SERVICE = "com.xiaomi.bluetooth.peripheral.MiuiPlatformService";
    private static final String FEATURE_PC_SERVICE_REAL = "com.xiaomi.bluetooth.peripheral.MiuiPeripheralConnectionServiceReal";
    private static final String TAG = "MultiFeatureManager";
    private Context mContext;
    private SplitInstallManager mInstallManager;

    /**
     * Set by startInstallFeature and startInstallAllFeature; only the most recent listener is
     * kept, and helpers read it through getExternalListener.
     */
    private SplitInstallStateUpdatedListener mExternalListener;

    /**
     * Process-name suffixes passed to Qigsaw as its work processes.
     */
    private static final String[] mWorkProcesses = new String[]{":ui", ":hello"};

    /**
     * Created by reflection from the split's DeviceSupportImpl class; stays null while that class
     * cannot be loaded.
     */
    private IDeviceSupport mDeviceSupport;
    private IPFDeviceSupport mPFDeviceSupport;
    /**
     * Maps a module name to its install session id, or to SESSION_ID_PENDING_CANCEL; created
     * lazily by the install methods and exposed typed through getInstallSession.
     */
    private ConcurrentHashMap mInstallSession;
    /**
     * Seeded in init from the install manager and appended to by onInstalled; getInstalledFeatures
     * returns this same list.
     */
    private List mInstalledFeature;
    /**
     * Library names already passed to SplitInstallHelper.loadLibrary, so each one is loaded at
     * most once per process.
     */
    private List mLoadedLibrary;
    /**
     * A copy-on-write list, so callbacks can be added or removed while another thread iterates
     * over a snapshot.
     */
    private CopyOnWriteArrayList mOnModuleInstalledList = new CopyOnWriteArrayList();
    /**
     * Size and version caches keyed by feature name, filled together by getFeatureSize.
     */
    private ConcurrentHashMap mFeatureSize;
    private ConcurrentHashMap mFeatureVersion;

    /**
     * Created with the instance, but it only receives updates after init registers it with
     * mInstallManager.
     */
    private SplitInstallStateUpdatedListener myListener = new FeatureInstallStateListener(this);

    /**
     * Keeps the application context, so a singleton created from an Activity does not hold that
     * Activity.
     */
    private MultiFeatureManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static MultiFeatureManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MultiFeatureManager.class) {
                if (sInstance == null) {
                    sInstance = new MultiFeatureManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Order matters: Qigsaw is installed, told the application was created, and then preloads
     * splits before the install manager is created and queried.
     */
    public void init() {
        OneTrackInterfaceUtil.getInstance().init(mContext);
        Log.d(TAG, String.format("There are %d splits in your app!", QigsawConfig.DYNAMIC_FEATURES.length));
        // Times only the Qigsaw.install call for the log line below.
        long startTime = System.currentTimeMillis();
        // 配置
        final SplitConfiguration configuration = SplitConfiguration.newBuilder()
                .splitLoadMode(1)
                .workProcesses(mWorkProcesses)
                .logger(new SampleLogger())
                .verifySignature(true)
                .loadReporter(new SampleSplitLoadReporter(mContext))
                .installReporter(new SampleSplitInstallReporter(mContext))
                .uninstallReporter(new SampleSplitUninstallReporter(mContext))
                .updateReporter(new SampleSplitUpdateReporter(mContext))
                .obtainUserConfirmationDialogClass(SampleObtainUserConfirmationDialog.class)
                .build();

        // Qigsaw must be installed here before onApplicationCreated and preloadInstalledSplits are
        // called below.
        Qigsaw.install(mContext, new SampleDownloader(), configuration);

        long endTime = System.currentTimeMillis();
        long diffInMillies = endTime - startTime;
        Log.d(TAG, "init: split attach cost " + diffInMillies + "ms");

        Qigsaw.onApplicationCreated();

        Qigsaw.preloadInstalledSplits(Arrays.asList(QigsawConfig.DYNAMIC_FEATURES));

        // These lists exist only after init, so loadLibrary and onInstalled depend on init having
        // run.
        mInstalledFeature = new ArrayList();
        mLoadedLibrary = new ArrayList();
        mInstallManager = SplitInstallManagerFactory.create(mContext);
        mInstallManager.registerListener(myListener);

        // A snapshot taken at startup; later installs are added by onInstalled.
        Set<String> moudles = mInstallManager.getInstalledModules();
        mInstalledFeature.addAll(moudles);

        // The ui process stops here, so both support objects stay null and are created lazily by
        // the getters later.
        if ("com.xiaomi.bluetooth:ui".equals(Application.getProcessName())) {
            Log.d(TAG, " init() return");
            return;
        }

        try {
            // Passing initialize=false loads the class without running its static initializers. If
            // the fc split is not loadable, ClassNotFoundException is caught below and
            // mDeviceSupport stays null.
            Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl", false, mContext.getClassLoader());
            Constructor<?> constructor;
            constructor = cls.getConstructor();
            mDeviceSupport = (IDeviceSupport) constructor.newInstance();

            // Device info is loaded on a background thread, and only when the fc split is already
            // installed.
            if (hasFeatureInstalled(FEATURE_FC)) new Thread(new DeviceInfoLoadTask(this)).start();
        } catch (Exception e) {
            Log.w(TAG, "init: e=" + e.toString());
        }
        // Outside the try, so PF support is still attempted when fc loading fails.
        loadPFDeviceSupportInfo();
    }

    /**
     * Both arguments are state values from the caller. For example, preload=1 with the preload
     * split present publishes the three cloud flags and starts services, while preload=0 on a
     * non-debug build leaves the preload split alone. Any exception is logged and swallowed.
     */
    public void initBuildinFeatures(int preload, int fcState) {
        if ("com.xiaomi.bluetooth:ui".equals(Application.getProcessName())) {
            Log.d(TAG, "initBuildinFeatures return  ");
            return;
        }
        try {
            // fc is installed when missing and its state equals the default state; debug logging
            // forces the install.
            if (!hasFeatureInstalled(FEATURE_FC)
                    && (fcState == MiuiApplication.defaultFeatureState || MiuiApplication.isDebugLoggable())) {
                installFeatureInternal(FEATURE_FC);
            }

            // The preload install is triggered the same way; if the split is already present, the
            // flags are written here instead of in onInstalled.
            if (preload == 1 || MiuiApplication.isDebugLoggable()) {
                if (!hasFeatureInstalled(MultiFeatureManager.FEATURE_PRELOAD)) {
                    installFeatureInternal(MultiFeatureManager.FEATURE_PRELOAD);
                } else {
                    // Each cloud flag is written as 1 or 0 under Constants.versionKey plus a
                    // suffix; debug logging forces 1.
                    boolean sppCloudFlag = isSupportedFeature("spp_pc_service") || MiuiApplication.isDebugLoggable();
                    Log.v(TAG, "initBuildinFeatures: SPP_PC_SERVICE = " + sppCloudFlag);
                    if (sppCloudFlag) {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Constants.versionKey + "spp_pc_service_cloud", 1);
                    } else {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Constants.versionKey + "spp_pc_service_cloud", 0);
                    }

                    boolean pcCloudFlag = isSupportedFeature("pc_service") || MiuiApplication.isDebugLoggable();
                    Log.v(TAG, "initBuildinFeatures: PC_SERVICE = " + pcCloudFlag);
                    // Turning pc_service on also starts the real service, and turning it off also
                    // zeroes the MiuiPeripheralConnectionService key.
                    if (pcCloudFlag) {
                        lunchService(FEATURE_PC_SERVICE_REAL);
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Constants.versionKey + "pc_service_cloud", 1);
                    } else {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Constants.versionKey + "pc_service_cloud", 0);
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Constants.versionKey + "MiuiPeripheralConnectionService", 0);
                    }

                    boolean fastConnectFlag = isSupportedFeature("fastconnect_service") || MiuiApplication.isDebugLoggable();
                    Log.v(TAG, "initBuildinFeatures: FASTCONNECT_SERVICE = " + fastConnectFlag);
                    if (fastConnectFlag) {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Constants.versionKey + "fastconnect_service_cloud", 1);
                    } else {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Constants.versionKey + "fastconnect_service_cloud", 0);
                    }

                    // The platform service is not forced by the debug build flag; it depends on
                    // the cloud answer or on the PLUGIN_PLATFORM_ENABLE log tag being enabled at
                    // VERBOSE.
                    boolean platformFlag = isSupportedFeature("platform_service");
                    if (platformFlag || Log.isLoggable("PLUGIN_PLATFORM_ENABLE", Log.VERBOSE)) {
                        lunchService(FEATURE_PLATFORM_SERVICE);
                    }

                    try {
                        // Started whatever the flags are; an exception from startService is only
                        // printed.
                        mContext.startService(new Intent(mContext, MiuiPeripheralConnectionService.class));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "initBuildinFeatures: " + e.toString());
        }
    }

    /**
     * Reads a static flag on MiuiApplication, so every gated method follows that flag at the
     * moment of the call.
     */
    public boolean isEnabled() {
        return MiuiApplication.qigSawEnabled;
    }

    /**
     * A callback registered twice is added once. If fc is already installed, the callback fires
     * right away on the caller's thread, so it still hears about a module installed before it
     * registered.
     */
    public void registerCallback(OnModuleInstalled onModuleInstalled) {
        Log.e(TAG, "registerCallback");
        if (!mOnModuleInstalledList.contains(onModuleInstalled)) {
            mOnModuleInstalledList.add(onModuleInstalled);
        }
        if (hasFeatureInstalled(FEATURE_FC)) {
            onModuleInstalled.onModuleInstalled(FEATURE_FC);
        }
    }

    /**
     * Removing a callback that was never registered does nothing.
     */
    public void unRegisterCallback(OnModuleInstalled onModuleInstalled) {
        if (mOnModuleInstalledList.contains(onModuleInstalled)) {
            mOnModuleInstalledList.remove(onModuleInstalled);
        }
    }

    /**
     * Returns the live internal list, not a copy, so callers see later additions.
     */
    public List getInstalledFeatures() {
        return mInstalledFeature;
    }

    /**
     * Creates DeviceSupportImpl lazily if init did not. It prefers the non-empty result of
     * getDeviceInfoV2 and otherwise falls back to IDeviceSupport.getDeviceInfo. It returns "" when
     * disabled, when the class cannot be loaded, or when the call throws.
     */
    public String getDeviceInfo() {
        if (!isEnabled()) {
            return "";
        }
        if (mDeviceSupport == null) {
            try {
                Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl", false, mContext.getClassLoader());
                Constructor<?> constructor;
                constructor = cls.getConstructor();
                mDeviceSupport = (IDeviceSupport) constructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "getDeviceInfo: e=" + e.toString());
            }
        }
        try {
            if (mDeviceSupport != null) {
                if (TextUtils.isEmpty(getDeviceInfoV2())) {
                    Log.d(TAG, "[checkSupport] device info v2 is empty, check deviceinfo");
                    return mDeviceSupport.getDeviceInfo(mContext);
                } else {
                    Log.d(TAG, "[checkSupport] check support in deviceinfoV2");
                    return getDeviceInfoV2();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceInfo: e=" + e.toString());
        }
        return "";
    }

    /**
     * Called by reflection on a new instance each time. getDeclaredMethod finds the method only if
     * DeviceSupportImpl declares it itself, not if it inherits it. It returns "" on any exception
     * or a null result, and it does not check isEnabled.
     */
    public String getDeviceInfoV2() {
        try {
            Log.d(TAG, "getDeviceInfoV2!!!");
            Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl", false, mContext.getClassLoader());
            Constructor<?> constructor;
            constructor = cls.getConstructor();
            Object instance = constructor.newInstance();
            Method method = cls.getDeclaredMethod("getDeviceInfoV2", Context.class);
            Object result = method.invoke(instance, mContext);
            if (result != null) {
                return result.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like getDeviceInfo for the PF support class, without the V2 step; "" means disabled,
     * not loadable, or nothing to report.
     */
    public String getPFDeviceInfo() {
        if (!isEnabled()) {
            return "";
        }
        if (mPFDeviceSupport == null) {
            try {
                Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.pf.pFDeviceSupportImpl", false, mContext.getClassLoader());
                Constructor<?> constructor;
                constructor = cls.getConstructor();
                mPFDeviceSupport = (IPFDeviceSupport) constructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "getPFDeviceInfo: e=" + e.toString());
            }
        }
        if (mPFDeviceSupport != null) {
            return mPFDeviceSupport.getDeviceInfo(mContext);
        }

        return "";
    }

    /**
     * Calls the loader on a new DeviceSupportImpl instance by reflection; failures are printed and
     * not reported to the caller.
     */
    public void loadDeviceInfoJsonV2() {
        try {
            Log.d(TAG, "loadDeviceInfoJsonV2!!!");
            Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl", false, mContext.getClassLoader());
            Constructor<?> constructor;
            constructor = cls.getConstructor();
            Object instance = constructor.newInstance();
            Method method = cls.getDeclaredMethod("loadDeviceInfoJsonV2", Context.class);
            method.invoke(instance, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any failure, including a ClassCastException when the result is not a
     * String[], because the cast happens inside the try.
     */
    public String[] getDeviceIdListsV2() {
        try {
            Log.d(TAG, "getDeviceIdLists!!!");
            Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl", false, mContext.getClassLoader());
            Constructor<?> constructor;
            constructor = cls.getConstructor();
            Object instance = constructor.newInstance();
            Method method = cls.getDeclaredMethod("getDeviceIdListsV2", Context.class);
            Object result = method.invoke(instance, mContext);
            if (result != null) {
                return (String[]) result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no isEnabled check. The V2 list is used when it is non-null and non-empty; an empty V2
     * array, for example, falls back to IDeviceSupport.getDeviceIdLists. It returns an empty array
     * when no support object can be built.
     */
    public String[] getDeviceIdLists() {
        if (mDeviceSupport == null) {
            try {
                Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl", false, mContext.getClassLoader());
                Constructor<?> constructor;
                constructor = cls.getConstructor();
                mDeviceSupport = (IDeviceSupport) constructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "getDeviceIdLists: e=" + e.toString());
            }
        }
        if (mDeviceSupport != null) {
            if (getDeviceIdListsV2() != null && getDeviceIdListsV2().length > 0) {
                return getDeviceIdListsV2();
            } else {
                return mDeviceSupport.getDeviceIdLists(mContext);
            }
        }
        return new String[0];
    }

    /**
     * Asks the install manager on every call, so it reflects installs made after init; it returns
     * false before init or when disabled.
     */
    public boolean hasFeatureInstalled(String target) {
        if (!isEnabled()) {
            return false;
        }

        if (mInstallManager != null) {
            return mInstallManager.getInstalledModules().contains(target);
        }
        return false;
    }

    /**
     * Requires init, because mLoadedLibrary is created there; a second call with the same name
     * returns without loading again.
     */
    public void loadLibrary(Context context, String target) {
        if (!isEnabled()) {
            return;
        }
        if (mLoadedLibrary.contains(target)) {
            return;
        }
        SplitInstallHelper.loadLibrary(mContext, target);
        mLoadedLibrary.add(target);
    }

    /**
     * Passes the Resources object to Qigsaw; does nothing when disabled.
     */
    public void getResources(Resources resources) {
        if (!isEnabled()) {
            return;
        }
        Qigsaw.onApplicationGetResources(resources);
    }

    /**
     * 在能够加载到class的情况下 才去调用
     */
    private void lunchService(String serviceName) {
        // The class is loaded first only as a check. When the split that holds it is missing,
        // ClassNotFoundException is logged and no start is attempted.
        try {
            Class.forName(serviceName, false, mContext.getClassLoader());

            Intent intent = new Intent();
            // The component is named by string, so this code needs no compile-time reference to
            // the split's service class.
            intent.setClassName(mContext.getPackageName(), serviceName);
            Log.d(TAG, "lunchService: className = " + serviceName);
            mContext.startService(intent);
        } catch (Exception ex) {
            Log.e(TAG, "lunchService failed e = " + ex.toString());
        }
    }

    /**
     * Only clears the session entry, so a later install of the module can be tracked again.
     */
    private void onFailed(String moduleName) {
        Log.e(TAG, "onFailed: " + moduleName);
        mInstallSession.remove(moduleName);
    }

    /**
     * The session entry is cleared and the module recorded before the manager is asked again. If
     * the manager does not list the module yet, the same single-module request is sent again, and
     * failures are only logged.
     */
    private void onInstalled(String moduleName) {
        //安装成功后再启动service
        Log.d(TAG, "onInstalled: " + moduleName);
        mInstallSession.remove(moduleName);
        mInstalledFeature.add(moduleName);

        if (mInstallManager.getInstalledModules().contains(moduleName)) {
            Log.d(TAG, "onInstalled: " + moduleName + " success!");

            // The preload branch loads its JSON and then runs the same flag-writing and
            // service-start steps as initBuildinFeatures uses for an already installed preload
            // split.
            if (moduleName.equals(FEATURE_PRELOAD)) {
                loadPreloadFeatureJson();

                boolean sppCloudFlag = isSupportedFeature("spp_pc_service") || MiuiApplication.isDebugLoggable();
                Log.v(TAG, "onInstalled: SPP_PC_SERVICE = " + sppCloudFlag);
                if (sppCloudFlag) {
                    Settings.Global.putInt(mContext.getContentResolver(),
                            Constants.versionKey + "spp_pc_service_cloud", 1);
                } else {
                    Settings.Global.putInt(mContext.getContentResolver(),
                            Constants.versionKey + "spp_pc_service_cloud", 0);
                }

                boolean cloudFlag = isSupportedFeature("pc_service") || MiuiApplication.isDebugLoggable();
                Log.v(TAG, "onInstalled: PC_SERVICE = " + cloudFlag);
                if (cloudFlag) {
                    lunchService(FEATURE_PC_SERVICE_REAL);
                    Settings.Global.putInt(mContext.getContentResolver(),
                            Constants.versionKey + "pc_service_cloud", 1);
                } else {
                    Settings.Global.putInt(mContext.getContentResolver(),
                            Constants.versionKey + "pc_service_cloud", 0);
                    Settings.Global.putInt(mContext.getContentResolver(),
                            Constants.versionKey + "MiuiPeripheralConnectionService", 0);
                }

                boolean fastConnectFlag = isSupportedFeature("fastconnect_service") || MiuiApplication.isDebugLoggable();
                Log.v(TAG, "onInstalled: FASTCONNECT_SERVICE = " + fastConnectFlag);
                if (fastConnectFlag) {
                    Settings.Global.putInt(mContext.getContentResolver(),
                            Constants.versionKey + "fastconnect_service_cloud", 1);
                } else {
                    Settings.Global.putInt(mContext.getContentResolver(),
                            Constants.versionKey + "fastconnect_service_cloud", 0);
                }

                boolean platformFlag = isSupportedFeature("platform_service");
                if (platformFlag || Log.isLoggable("PLUGIN_PLATFORM_ENABLE", Log.VERBOSE)) {
                    lunchService(FEATURE_PLATFORM_SERVICE);
                }

                try {
                    mContext.startService(new Intent(mContext, MiuiPeripheralConnectionService.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (moduleName.equals(FEATURE_FC)) {
                // The fc branch only loads its JSON, on a background thread.
                loadFCJson();
            }
        } else {
            // 模块仍未安装, 重新发起安装
            SplitInstallRequest request = SplitInstallRequest.newBuilder().addModule(moduleName).build();
            mInstallManager.startInstall(request).addOnFailureListener(new InstallFailureLogger(this));
        }
    }

    /**
     * The cloud query is keyed by the current split info version; the result is false when
     * Qigsaw's SplitInfoManager is not available yet.
     */
    public boolean isSupportedFeature(final String featureId) {
        SplitInfoManager splitInfoManager = SplitInfoManagerService.getInstance();
        if (splitInfoManager != null) {
            String version = splitInfoManager.getCurrentSplitInfoVersion();
            return BluetoothPluginCloud.queryPluginFeatureSupport(mContext, version, featureId);
        }
        return false;
    }

    /**
     * The three cloud flags are always rewritten. Services start only when the preload split is
     * installed: the platform service also starts when Constants.gPlatformServiceRunning is set,
     * and MiuiPeripheralConnectionService starts here only together with the pc service.
     */
    public void checkPlatformFeatures() {
        boolean sppCloudFlag = isSupportedFeature("spp_pc_service") || MiuiApplication.isDebugLoggable();
        Log.v(TAG, "checkPlatformFeatures: SPP_PC_SERVICE = " + sppCloudFlag);
        if (sppCloudFlag) {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.versionKey + "spp_pc_service_cloud", 1);
        } else {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.versionKey + "spp_pc_service_cloud", 0);
        }

        boolean cloudFlag = isSupportedFeature("pc_service") || MiuiApplication.isDebugLoggable();
        Log.v(TAG, "checkPlatformFeatures: PC_SERVICE = " + cloudFlag);
        if (cloudFlag) {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.versionKey + "pc_service_cloud", 1);
        } else {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.versionKey + "pc_service_cloud", 0);
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.versionKey + "MiuiPeripheralConnectionService", 0);
        }

        boolean fastConnectFlag = isSupportedFeature("fastconnect_service") || MiuiApplication.isDebugLoggable();
        Log.v(TAG, "checkPlatformFeatures: FASTCONNECT_SERVICE = " + fastConnectFlag);
        if (fastConnectFlag) {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.versionKey + "fastconnect_service_cloud", 1);
        } else {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Constants.versionKey + "fastconnect_service_cloud", 0);
        }

        // Flags are written before this check, so they stay current even when the preload split is
        // missing.
        if (!hasFeatureInstalled(FEATURE_PRELOAD)) {
            return;
        }
        boolean platformFlag = isSupportedFeature("platform_service") ;
        if (platformFlag || Log.isLoggable("PLUGIN_PLATFORM_ENABLE", Log.VERBOSE) || Constants.gPlatformServiceRunning) {
            lunchService(FEATURE_PLATFORM_SERVICE);
        }
        if (cloudFlag) {
            lunchService(FEATURE_PC_SERVICE_REAL);
            try {
                mContext.startService(new Intent(mContext, MiuiPeripheralConnectionService.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for every configured split as a deferred install, without tracking a session; only
     * success gets a listener.
     */
    public void installAllFeaturesDeferred() {
        if (!isEnabled()) {
            return;
        }

        final List<String> moduleList = Arrays.asList(QigsawConfig.DYNAMIC_FEATURES);
        mInstallManager
                .deferredInstall(moduleList)
                .addOnSuccessListener(new SilentSuccessListener(this));
    }

    /**
     * The deferred uninstall counterpart, covering the whole configured split list.
     */
    public void uninstallAllFeaturesDeferred() {
        if (!isEnabled()) {
            return;
        }
        final List<String> moduleList = Arrays.asList(QigsawConfig.DYNAMIC_FEATURES);
        mInstallManager
                .deferredUninstall(moduleList)
                .addOnSuccessListener(new QuietSuccessListener(this));
    }

    /**
     * The caller picks which modules to remove; success and failure each get their own listener
     * class.
     */
    public void uninstallFeaturesAndKillProgress(final List<String> moduleList) {
        if (!isEnabled()) {
            return;
        }
        Task<Void> voidTask = mInstallManager
                .deferredUninstall(moduleList);
        voidTask.addOnSuccessListener(new UninstallExitSuccessListener(this));
        voidTask.addOnFailureListener(new UninstallExitFailureListener(this));
    }

    /**
     * Returns a new mutable map that callers extend with plugin fields. It returns null when the
     * SplitInfoManager is missing or anything throws, so callers must check for null.
     */
    private HashMap buildParams() {
        try {
            SplitInfoManager splitInfoManager = SplitInfoManagerService.getInstance();
            if (splitInfoManager == null) {
                Log.e(TAG, "buildParams SplitInfoManager is null!");
                return null;
            }
            HashMap params = new HashMap();
            params.put("package_name", "com.xiaomi.bluetooth");
            params.put("version", splitInfoManager.getCurrentSplitInfoVersion());
            return params;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Every exception is swallowed, so a failure in analytics can never interrupt the install flow
     * that calls this.
     */
    private void trackInstalled(final String moduleName) {
        try {
            HashMap params = buildParams();
            if (params == null) {
                Log.e(TAG, "trackInstalled params is null!");
                return;
            }
            params.put("plugin_name", moduleName);
            OneTrackInterfaceUtil.getInstance().track("bt_plugin_install_success", params);
        } catch (Exception ex) {
            //ignore this
        }
    }

    /**
     * Same as trackInstalled but for the failure event, with the install error code added.
     */
    public void trackFailed(final String moduleName, final int error) {
        try {
            HashMap params = buildParams();
            if (params == null) {
                Log.e(TAG, "trackFailed params is null!");
                return;
            }
            params.put("plugin_name", moduleName);
            params.put("error_code", error);
            OneTrackInterfaceUtil.getInstance().track("bt_plugin_install_fail", params);
        } catch (Exception ex) {
            //ignore this
        }
    }

    /**
     * Used for the built-in fc and preload installs: no external listener is set. The request is
     * built here and handed to InstallRequestTask on a new thread, so the caller is never blocked.
     */
    private void installFeatureInternal(final String moduleName) {
        if (!isEnabled()) {
            return;
        }

        if (hasFeatureInstalled(moduleName)) {
            return;
        }
        // The session map is created before the install, so completion handlers and
        // cancelInstallFeature find it.
        if (mInstallSession == null) {
            mInstallSession = new ConcurrentHashMap();
        }
        Log.d(TAG, "startInstall :" + moduleName);

        SplitInstallRequest request = SplitInstallRequest.newBuilder().addModule(moduleName).build();

        new Thread(new InstallRequestTask(this, request)).start();
    }

    /**
     * Needs mInstallSession, which only an install method creates. With a known session id, the
     * install is cancelled and onFailed clears the entry right away, without waiting for a state
     * update.
     */
    public void cancelInstallFeature(String moduleName) {
        if (!isEnabled()) {
            return;
        }
        Integer sessionId = (Integer) mInstallSession.get(moduleName);
        if (sessionId == null) {
            // no session yet: mark it so the pending install gets cancelled
            mInstallSession.put(moduleName, SESSION_ID_PENDING_CANCEL);
            return;
        }
        mInstallManager.cancelInstall(sessionId);
        onFailed(moduleName);
    }

    /**
     * Replaces any earlier external listener, then starts the install on the caller's thread. A
     * module that is already installed returns without touching the listener.
     */
    public void startInstallFeature(final String moduleName, SplitInstallStateUpdatedListener listener) {
        if (!isEnabled()) {
            return;
        }
        if (hasFeatureInstalled(moduleName)) {
            return;
        }
        if (mInstallSession == null) {
            mInstallSession = new ConcurrentHashMap();
        }
        Log.d(TAG, "startInstall :" + moduleName);

        mExternalListener = listener;

        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        builder.addModule(moduleName);
        SplitInstallRequest request = builder.build();

        mInstallManager.startInstall(request);
    }

    /**
     * Only missing modules are added. For example, if the configured list is fc and
     * preloadedFeature and fc is installed, the request holds preloadedFeature alone.
     */
    public void startInstallAllFeature(SplitInstallStateUpdatedListener listener) {
        if (!isEnabled()) {
            return;
        }
        String[] PLUGIN_FEATURE_LIST = QigsawConfig.DYNAMIC_FEATURES;

        // The listener is set before the request is sent, so updates for this request reach it.
        mExternalListener = listener;

        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        for (String moduleName : PLUGIN_FEATURE_LIST) {
            if (!hasFeatureInstalled(moduleName)) {
                builder.addModule(moduleName);
                Log.d(TAG, "startInstall :" + moduleName);
            }
        }
        SplitInstallRequest request = builder.build();


        if (mInstallSession == null) {
            mInstallSession = new ConcurrentHashMap();
        }

        mInstallManager.startInstall(request);
    }

    /**
     * Copies assets/res/NAME.webp into files/plugin_res/NAME.webp. An existing target file is kept
     * as is and never refreshed, and errors are only printed.
     */
    private void copyFileFromAssets(Context context, String fileName) {
        String filePath = context.getApplicationContext().getFilesDir().getAbsolutePath() +
                File.separator + "plugin_res";
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        filePath += File.separator + fileName + ".webp";
        File file = new File(filePath);
        if (file.exists()) {
            return;
        }
        InputStream ins = null;
        FileOutputStream fos = null;
        try {
            ins = context.getApplicationContext().getAssets().open("res/" + fileName + ".webp");
            fos = new FileOutputStream(file);

            // Only the len bytes actually read are written, so the last partial block is copied
            // correctly.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = ins.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed separately in finally, so a failure to close the input still
            // lets the output be closed.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the PF info as a JSON array. An entry matches when its products string contains
     * "[ALL]" or the current product device, and its deviceId equals the argument. For example,
     * [{"products":"[ALL]","deviceId":"X"}] with "X" gives true. An empty info string fails to
     * parse, is caught, and gives false.
     */
    public boolean isPFPluginDeviceSupport(String deviceId) {
        if (!isEnabled()) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(getPFDeviceInfo());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String products = obj.optString("products");
                String id = obj.optString("deviceId");
                // contains is a substring test on the raw products string, not a lookup in a
                // parsed list.
                if (products.contains("[ALL]") || products.contains(DeviceUtils2.getProductDevice())) {
                    if (deviceId.equals(id)) {
                        Log.d(TAG, "isPFPluginDeviceSupport: true id=" + deviceId);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isPFPluginDeviceSupport: e=" + e.toString());
        }
        Log.d(TAG, "isPFPluginDeviceSupport: false");
        return false;
    }

    /**
     * Like isPFPluginDeviceSupport, but uses getDeviceInfo, and also needs the cloud to report the
     * deviceId itself as a supported feature. The cloud is queried once, before the loop.
     */
    public boolean isPluginDeviceSupport(String deviceId) {
        if (!isEnabled()) {
            return false;
        }
        try {
            boolean cloudSupport = isSupportedFeature(deviceId);
            JSONArray array = new JSONArray(getDeviceInfo());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String products = obj.optString("products");
                String id = obj.optString("deviceId");
                if (products.contains("[ALL]") || products.contains(DeviceUtils2.getProductDevice())) {
                    if (deviceId.equals(id) && cloudSupport) {
                        Log.d(TAG, "[checkSupport] deviceinfojson and clouddata check pass id=" + deviceId);
                        return true;
                    }
                }
            }
            Log.d(TAG, "[checkSupport] check deviceinfo json failed " + deviceId + " cloudSupport = " + cloudSupport + " check product and deviceId need");
        } catch (Exception e) {
            Log.e(TAG, "isPluginDeviceSupport: e=" + e.toString());
        }
        return false;
    }

    /**
     * Creates the support object if it is missing and then loads on a new thread; the thread
     * starts even if creation failed.
     */
    public void loadFCJson() {
        if (!isEnabled()) {
            return;
        }
        Log.d(TAG, "loadFCJson");
        if (mDeviceSupport == null) {
            Log.e(TAG, "loadFCJson: mDeviceSupport == null, newInstance");
            try {
                Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.fc.DeviceSupportImpl", false, mContext.getClassLoader());
                Constructor<?> constructor = cls.getConstructor();
                mDeviceSupport = (IDeviceSupport) constructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "loadFCJson: " + e.toString());
            }
        }
        new Thread(new FcJsonLoadTask(this)).start();
    }

    /**
     * Runs the split info update on a new thread and returns at once.
     */
    public void updateSplit() {
        if (!isEnabled()) {
            return;
        }
        Log.d(TAG, "updateSplit:");
        new Thread(new SplitInfoUpdateTask(this)).start();
    }

    /**
     * The PF counterpart of loadFCJson, called from onInstalled after the preload split appears.
     */
    public void loadPreloadFeatureJson() {
        if (!isEnabled()) {
            return;
        }
        Log.d(TAG, "loadPreloadFeatureJson");
        if (mPFDeviceSupport == null) {
            Log.d(TAG, "loadPreloadFeatureJson mPFDeviceSupport is null");
            try {
                Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.pf.pFDeviceSupportImpl", false, mContext.getClassLoader());
                Constructor<?> constructor = cls.getConstructor();
                mPFDeviceSupport = (IPFDeviceSupport) constructor.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "loadPreloadFeatureJson: " + e.toString());
            }
        }
        new Thread(new PreloadFeatureLoadTask(this)).start();
    }

    /**
     * Called from init. It always replaces mPFDeviceSupport with a new instance and loads device
     * info in the background only when the preload split is installed.
     */
    private void loadPFDeviceSupportInfo() {
        try {
            Class<?> cls = Class.forName("com.xiaomi.bluetooth.plugin.pf.pFDeviceSupportImpl", false, mContext.getClassLoader());
            Constructor<?> constructor;
            constructor = cls.getConstructor();
            mPFDeviceSupport = (IPFDeviceSupport) constructor.newInstance();
            if (hasFeatureInstalled(FEATURE_PRELOAD)) {
                new Thread(new PfDeviceInfoLoadTask(this)).start();
            }
        } catch (Exception e) {
            Log.w(TAG, "loadPFDeviceSupportInfo " + e.toString());
        }
    }

    /**
     * Looks up SplitInfo once per name and caches its size and version together. A missing
     * SplitInfo or an IOException caches nothing, so the method returns 0 and tries again on the
     * next call.
     */
    public long getFeatureSize(String featureName) {
        if (mFeatureSize == null) {
            mFeatureSize = new ConcurrentHashMap();
        }
        if (mFeatureVersion == null) {
            mFeatureVersion = new ConcurrentHashMap();
        }

        Log.d(TAG, "getFeatureSize featureName :" + featureName);
        // The lookup happens only when nothing is cached, so the first successful call fixes both
        // values for the process.
        if (mFeatureSize.get(featureName) == null) {
            SplitInfo splitInfo = SplitInfoManagerService.getInstance().getSplitInfo(mContext, featureName);
            if (splitInfo != null) {
                try {
                    mFeatureSize.put(featureName, splitInfo.getApkTotalSize(mContext));
                    mFeatureVersion.put(featureName, splitInfo.getSplitVersion());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Object size = mFeatureSize.get(featureName);
        // The cached value is a boxed long; the cast unboxes it, and a missing entry becomes 0.
        return size == null ? 0L : (long) size;
    }

    /**
     * Returns null until getFeatureSize has cached this feature.
     */
    public String getFeatureVersion(String featureName) {
        if (mFeatureVersion == null) {
            mFeatureVersion = new ConcurrentHashMap();
        }
        return (String) mFeatureVersion.get(featureName);
    }

    /**
     * Joins lines with no separators, so "a\nb" becomes "ab". It returns null for a null stream,
     * reads with the platform default charset, and closes both the stream and the reader.
     */
    static String readInputStreamContent(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();
        String readline = "";
        while ((readline = br.readLine()) != null) {
            sb.append(readline);
        }
        FileUtil.closeQuietly(is);
        FileUtil.closeQuietly(br);

        return sb.toString();
    }

    /** Called when a feature module has been installed. */
    public interface OnModuleInstalled {
        /**
         * registerCallback calls this directly for fc when fc is already installed; other calls
         * depend on the code that iterates mOnModuleInstalledList.
         */
        void onModuleInstalled(String moduleName);
    }

    /**
     * These package-private static accessors let helper classes in this package, such as the
     * listener and tasks built with this manager, reach private state and methods.
     */
    static Context getContext(MultiFeatureManager manager) {
        return manager.mContext;
    }

    static IDeviceSupport getDeviceSupport(MultiFeatureManager manager) {
        return manager.mDeviceSupport;
    }

    static IPFDeviceSupport getPFDeviceSupport(MultiFeatureManager manager) {
        return manager.mPFDeviceSupport;
    }

    static SplitInstallManager getInstallManager(MultiFeatureManager manager) {
        return manager.mInstallManager;
    }

    static SplitInstallStateUpdatedListener getExternalListener(MultiFeatureManager manager) {
        return manager.mExternalListener;
    }

    /**
     * The raw field is returned as a typed map, which is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    static ConcurrentHashMap<String, Integer> getInstallSession(MultiFeatureManager manager) {
        return manager.mInstallSession;
    }

    static void setInstallSession(MultiFeatureManager manager, ConcurrentHashMap<String, Integer> session) {
        manager.mInstallSession = session;
    }

    @SuppressWarnings("unchecked")
    static List<OnModuleInstalled> getOnModuleInstalledList(MultiFeatureManager manager) {
        return manager.mOnModuleInstalledList;
    }

    /**
     * These forwarders expose the private completion and tracking methods to the package's helper
     * classes.
     */
    static void callOnInstalled(MultiFeatureManager manager, String moduleName) {
        manager.onInstalled(moduleName);
    }

    static void callOnFailed(MultiFeatureManager manager, String moduleName) {
        manager.onFailed(moduleName);
    }

    static void callTrackInstalled(MultiFeatureManager manager, String moduleName) {
        manager.trackInstalled(moduleName);
    }
}
