/*
 * Builds status-bar guide toasts for earphone connecting, connected, disconnected and failed
 * events. It picks video clips, battery text and colors for each toast and keeps per-device
 * bookkeeping that decides whether a connected toast may appear. Most public entry points build a
 * StatusBarGuideParams or a request object and post it to a NotificationHandler on the given
 * looper, while addConnectManager and removeConnectManager dispatch in the caller's thread.
 * initLocalMiuiNotificationSource copies clips from raw resources into files/my_internal_files,
 * and getResourceUri turns those files, or device-specific copies, into readable content Uris. A
 * device-to-ScanState map carries the flags and counters read by the toast logic, static maps hold
 * LE audio wear bytes and disconnect lists, and clear tears all of this down.
 */
package com.android.bluetooth.ble.app;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import androidx.core.content.FileProvider;

import com.android.bluetooth.ble.app.headset.AntiLostState;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.LeAudioProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;


import app.bluetooth.plugin.ProvisionUtil2;
import app.bluetooth.util.AudioDeviceUtils;
import storage.SharedPrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor publishes each new instance in the static mMiuiBluetoothNotification field and
 * stores its service in a static weak reference, so those statics always reflect the last instance
 * built.
 */
public class MiuiBluetoothNotification {
    private static final String TAG = "MiuiBluetoothNotification";
    private static final int BATTERY_VALUE_FULL = 100;
    private static final int LOW_BATTERY_VALUE = 20;
    /**
     * Seed for AntiLostState ids. setDeviceInEarOrBoxStateInfoForLea takes it and increments it on
     * every call, so the first state created gets 10018 and the next gets 10019.
     */
    private int mInitNotifyID = 10018;
    private static final long TOAST_DEFAULT_DURATION_TIME = 3000;
    private static final long TOAST_MAX_DURATION_TIME = 10000;
    private static final long CONNECTED_TOAST_DURATION_TIME = 5000;
    private Context mContext;
    /**
     * Static and weak, so this class does not keep the service alive. get() yields null once the
     * service is collected, and clear() sets the reference itself to null, which affects every
     * instance that reads it.
     */
    private static WeakReference mBluetoothHeadsetService;

    private static final int MSG_SHOW_NOTIFICATION_FOR_FITNESS = 111;
    private static final int MSG_INIT_LOCAL_SOURCE = 101;
    private static final int MSG_SHOW_CONNECT_NOTIFICATION = 102;
    private static final int MSG_SHOW_CONNECTING_TOAST = 103;
    private static final int MSG_SHOW_CONNECTED_TOAST = 104;
    private static final int MSG_SHOW_DISCONNECTED_TOAST = 105;
    private static final int MSG_SHOW_CONNECTED_FAILED_TOAST = 106;
    private static final int MSG_SET_IS_SHOW_STATUS_BAR = 107;
    private static final int MSG_SCREEN_STATE_CHANGED = 108;
    private static final int MSG_HFP_CHANGED_FOR_LEA = 109;
    private static final int MSG_LEA_CHANGED = 110;
    private static final int MSG_ADD_CONNECT_MANAGER_TO_LIST = 112;
    private static final int MSG_REMOVE_CONNECT_MANAGER_FROM_LIST = 113;
    private static final int MSG_HANDLE_SHOW_CONNECTED_TOAST_EVENT = 114;
    /**
     * Equals the 10000 ms delay that is written as a literal wherever MSG_SET_IS_SHOW_STATUS_BAR
     * is scheduled.
     */
    private static final int SET_NOT_SHOW_STATUS_BAR_TIME = 10000;
    private static final int NOTIFI_PENDINGINTENT_REQUEST_CODE_CONNECT = 1;
    private static final int NOT_NEED_SET_STOP_SHOW_FC_DIALOG = 0;
    /**
     * These two static lists are read and replaced only through the static accessors below.
     * clearMap empties them and sets them to null, and the getters then return null until a setter
     * installs a new map.
     */
    private static ConcurrentHashMap mHfpDisconnectedList = new ConcurrentHashMap();
    private static ConcurrentHashMap mLeaDisconnectedList = new ConcurrentHashMap();
    /**
     * Holds the most recently constructed instance, because the constructor assigns it
     * unconditionally.
     */
    public static MiuiBluetoothNotification mMiuiBluetoothNotification = null;
    private NotificationScreenReceiver mNotificationReceiver;
    private Handler mHandler = null;
    /**
     * Address of the device behind the latest connect notification or built connected toast. It is
     * written just before those are posted and is exposed through getAddress.
     */
    private String mAddress = null;
    private DisplayManager mDisplayManager;
    /**
     * Single gate for connected toasts across all devices. While it is false,
     * handleShowConnectedToast returns before building anything. A flag 1 toast and
     * setShowStatusBar both change it and restart the delayed MSG_SET_IS_SHOW_STATUS_BAR message.
     */
    private boolean mIsShowStatusBar = true;
    // If the screen off, we need the information to pop up when the screen is in light.
    private boolean mScreenOn;
    /**
     * Keys are devices, or their LE audio master device when one resolves. Each value is an
     * AntiLostState whose alertLevel holds the last wear byte. The synchronized wrapper serializes
     * single get and put calls on this shared static map.
     */
    private static Map mDeviceLostStateForLea = Collections.synchronizedMap(new HashMap());
    /*
    * 0: no earphone is worn.
    * 1: both earphones are worn.
    * 2: only the left earphone is worn.
    * 3: only the right earphone is worn.
    * */
    private static final int WEAR_NONE = 0;
    private static final int WEAR_BOTH = 1;
    private static final int WEAR_LEFT = 2;
    private static final int WEAR_RIGHT = 3;
    private static final int WEAR_NO_SUPPORT = 4;

    private static final long LEADISC_TO_ACLCON_TIME = 5 * 1000;
    private static final long ACLDISC_TO_LEACON_TIME = 15 * 1000;
    /**
     * Maps a device to its ScanState entry. In this class the scan count holds the last request
     * flag, mode is a connected-toast counter, isConnected is the show-dialog flag, isScanning is
     * a one-shot already-shown flag, isEnabled is the stop-dialog flag and timeout is a stop time.
     * clearMap sets it to null, and the map is recreated lazily.
     */
    private HashMap mConnectManager;
    /**
     * Holds connected-toast requests made while the screen was off, one per device. A newer
     * request for the same device replaces the older one.
     */
    private ConcurrentHashMap mPendingConnect;
    public static final int RECEIVER_EXPORTED;

    static {
        // The value 2 is passed as the flags argument of registerReceiver. The platform defines
        // Context.RECEIVER_EXPORTED with that same value.
        RECEIVER_EXPORTED = 2;
    }

    public static String version = "1.0.1";

    /**
     * The static accessors from here to supportsLea let same-package classes reach private fields
     * and methods without widening their visibility. This includes the handler and the screen
     * receiver, both of which are given this instance.
     */
    static Context getContext(MiuiBluetoothNotification miuiBluetoothNotification) {
        return miuiBluetoothNotification.mContext;
    }

    static Handler getHandler(MiuiBluetoothNotification miuiBluetoothNotification) {
        return miuiBluetoothNotification.mHandler;
    }

    static String getAddress(MiuiBluetoothNotification miuiBluetoothNotification) {
        return miuiBluetoothNotification.mAddress;
    }

    static void setScreenOn(MiuiBluetoothNotification miuiBluetoothNotification, boolean screenOn) {
        miuiBluetoothNotification.mScreenOn = screenOn;
    }

    static void setIsShowStatusBar(MiuiBluetoothNotification miuiBluetoothNotification, boolean isShowStatusBar) {
        miuiBluetoothNotification.mIsShowStatusBar = isShowStatusBar;
    }

    static boolean getScreenOn(MiuiBluetoothNotification miuiBluetoothNotification) {
        return miuiBluetoothNotification.mScreenOn;
    }

    static void setConnectManager(MiuiBluetoothNotification miuiBluetoothNotification, HashMap hashMap) {
        miuiBluetoothNotification.mConnectManager = hashMap;
    }

    static ConcurrentHashMap getPendingConnect(MiuiBluetoothNotification miuiBluetoothNotification) {
        return miuiBluetoothNotification.mPendingConnect;
    }

    /**
     * Delegates to checkIsShowDialog, which first turns the address string into a BluetoothDevice.
     */
    static boolean isShowDialog(MiuiBluetoothNotification miuiBluetoothNotification, String str) {
        return miuiBluetoothNotification.checkIsShowDialog(str);
    }

    static void initLocalSource(MiuiBluetoothNotification miuiBluetoothNotification, Context context) {
        miuiBluetoothNotification.initLocalMiuiNotificationSource(context);
    }

    static void showStatusBar(MiuiBluetoothNotification miuiBluetoothNotification, Context context, String str, Bundle bundle) {
        miuiBluetoothNotification.invokeStatusBar(context, str, bundle);
    }

    static boolean isCurrentUserMain(MiuiBluetoothNotification miuiBluetoothNotification) {
        return miuiBluetoothNotification.isMainUser();
    }

    /**
     * Returns the static reference itself, which is null after clear().
     */
    static WeakReference getBluetoothHeadsetService() {
        return mBluetoothHeadsetService;
    }

    static Map getDeviceLostStateForLea() {
        return mDeviceLostStateForLea;
    }

    static ConcurrentHashMap getHfpDisconnectedList() {
        return mHfpDisconnectedList;
    }

    static ConcurrentHashMap getLeaDisconnectedList() {
        return mLeaDisconnectedList;
    }

    static void setHfpDisconnectedList(ConcurrentHashMap concurrentHashMap) {
        mHfpDisconnectedList = concurrentHashMap;
    }

    static void setLeaDisconnectedList(ConcurrentHashMap concurrentHashMap) {
        mLeaDisconnectedList = concurrentHashMap;
    }

    static boolean supportsLea(BluetoothDevice bluetoothDevice) {
        return isSupportLea(bluetoothDevice);
    }

    /**
     * The headset service also serves as the Context, so the context stays valid only as long as
     * the service does.
     */
    public MiuiBluetoothNotification(Looper looper, BluetoothHeadsetService bluetoothHeadsetService) {
        this.mContext = bluetoothHeadsetService;
        mBluetoothHeadsetService = new WeakReference(bluetoothHeadsetService);
        mMiuiBluetoothNotification = this;
        // The handler is created first because the next step posts MSG_INIT_LOCAL_SOURCE (101) to
        // it. That message is processed on the given looper, not inside this constructor.
        this.mHandler = new NotificationHandler(looper, this);
        this.mConnectManager = new HashMap();
        this.mPendingConnect = new ConcurrentHashMap();
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(101));
        }
        // This is fetched before the final isScreenOn call, because isScreenOn reports false while
        // mDisplayManager is null.
        this.mDisplayManager = (DisplayManager) this.mContext.getSystemService(Context.DISPLAY_SERVICE);
        if (mDisplayManager == null) {
            Log.e(TAG, "mDisplayManager: " + mDisplayManager);
        }
        // In a new instance the receiver field is still null, so registration always runs here.
        // The receiver is handed this instance and listens for SCREEN_ON and SCREEN_OFF.
        if (this.mNotificationReceiver == null) {
            registerNotificationReceiver(this);
        }
        // Seeds the screen state, so a connected toast that arrives before the first screen
        // broadcast still sees the real state.
        mScreenOn = isScreenOn();
    }

    private void initLocalMiuiNotificationSource(Context context) {
        Log.d(TAG, "initLocalMiuiNotificationSource");
        // This is the same directory that getResourceUri reads generic clips from, so each name
        // copied here must equal resName plus ".mp4" there. For example, resName "earphone_static"
        // finds earphone_static.mp4.
        File file = new File(context.getFilesDir(), "my_internal_files");
        if (!file.exists()) {
            file.mkdirs();
        }
        saveToLocal(file, context, "earphone.mp4");
        saveToLocal(file, context, "earphone_left_inear.mp4");
        saveToLocal(file, context, "earphone_left_no_inear.mp4");
        saveToLocal(file, context, "earphone_right_inear.mp4");
        saveToLocal(file, context, "earphone_right_no_inear.mp4");
        saveToLocal(file, context, "earphone_static.mp4");
    }

    private void saveToLocal(File file, Context context, String str) {
        Log.d(TAG, "saveToLocal sourceName :" + str);
        File file2 = new File(file, str);
        // An existing file is left as it is, whatever its contents, so repeat calls cost only an
        // exists check.
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (Exception e4) {
                // A failure to create the file is rethrown unchecked. The exception leaves
                // initLocalMiuiNotificationSource, so the clips after this one in its list are not
                // copied.
                throw new RuntimeException(e4);
            }
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // Each known name maps to the raw resource with the same base name, opened through
                // an android.resource Uri built from the resource id.
                if (str != null && str.equals("earphone.mp4")) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse("android.resource://com.xiaomi.bluetooth/" + R.raw.earphone));
                } else if (str != null && str.equals("earphone_left_inear.mp4")) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse("android.resource://com.xiaomi.bluetooth/" + R.raw.earphone_left_inear));
                } else if (str != null && str.equals("earphone_left_no_inear.mp4")) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse("android.resource://com.xiaomi.bluetooth/" + R.raw.earphone_left_no_inear));
                } else if (str != null && str.equals("earphone_right_inear.mp4")) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse("android.resource://com.xiaomi.bluetooth/" + R.raw.earphone_right_inear));
                } else if (str != null && str.equals("earphone_right_no_inear.mp4")) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse("android.resource://com.xiaomi.bluetooth/" + R.raw.earphone_right_no_inear));
                } else if (str != null && str.equals("earphone_static.mp4")) {
                    inputStream = context.getContentResolver().openInputStream(Uri.parse("android.resource://com.xiaomi.bluetooth/" + R.raw.earphone_static));
                }
                fileOutputStream = new FileOutputStream(file2);
                // Copies one byte per read call until read returns -1 at the end of the stream.
                while (true) {
                    int read = inputStream.read();
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed again here. Closing an already closed Closeable has no
                // effect, and any exception raised at this point is only printed.
                try {
                    fileOutputStream.close();
                    inputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "file has been created " + str);
        }
    }

    private void invokeStatusBar(Context context, String str, Bundle bundle) {
        // bundle.toString runs outside the try, so a null bundle throws to the caller instead of
        // being logged.
        Log.d(TAG, "params :" + bundle.toString());
        try {
            // "statusbar" is the platform status bar service name. setStatus(int, String, Bundle)
            // is looked up by reflection on the service's runtime class and called with 1 as its
            // first argument.
            Object systemService = context.getSystemService("statusbar");
            Method method = systemService.getClass().getMethod("setStatus", Integer.TYPE, String.class, Bundle.class);
            Log.d(TAG, bundle.toString());
            method.invoke(systemService, 1, str, bundle);
        } catch (Exception e) {
            // Any lookup or invoke failure, including the method being absent, is logged at info
            // level, and nothing is shown.
            Log.i(TAG, e.getMessage(), e);
        }
    }

    private boolean isMainUser() {
        try {
            // getCurrentUser is a static method, so invoking it with the class object as receiver
            // works. User id 0 counts as main; any other id, or any exception, gives false.
            Class<?> cls = Class.forName("android.app.ActivityManager");
            Method declaredMethod = cls.getMethod("getCurrentUser", new Class[0]);
            int intValue = ((Integer) declaredMethod.invoke(cls, new Object[0])).intValue();
            Log.d(TAG, "isMainUser: getCurrentUser = " + intValue);
            if (intValue == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isMainUser: current is not main user.");
        return false;
    }

    static boolean isScreenOn(MiuiBluetoothNotification notification) {
        return notification.isScreenOn();
    }

    /**
     * Reports false when the display manager or its display list is missing, so an unknown state
     * counts as screen off.
     */
    private boolean isScreenOn() {
        DisplayManager displayManager = mDisplayManager;
        if (displayManager == null) {
            Log.e(TAG, "DisplayManager null");
            return false;
        }
        Display[] displays = displayManager.getDisplays();
        if (displays == null) {
            Log.e(TAG, "displays null");
            return false;
        }
        for (Display display : displays) {
            // 2 is Display.STATE_ON. Any single display in that state counts, so one active
            // secondary display is enough for true.
            if (display.getState() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the fast connect service is running and fastconnect_version_control_flag is
     * 0 or less. Otherwise it returns 1 or 0 from the stored stop-dialog flag. For example,
     * service running with the setting at 3 and the stop flag true gives 1, and service not
     * running gives 1 or 0 whatever the setting is.
     */
    private int checkIfSetStopShowDialog(BluetoothDevice bluetoothDevice) {
        int i = Settings.Secure.getInt(this.mContext.getContentResolver(), "fastconnect_version_control_flag", 0);
        boolean stopDialogFromConnectManager = getStopDialogFromConnectManager(bluetoothDevice);
        Log.d(TAG, "checkIfSetStopShowDialog check: " + i + ", setStopDialog: " + stopDialogFromConnectManager);
        if (isServiceRunning(this.mContext)) {
            return i > 0 ? stopDialogFromConnectManager ? 1 : 0 : -1;
        }
        return stopDialogFromConnectManager ? 1 : 0;
    }

    private static boolean isServiceRunning(Context context) {
        // Lists at most 200 running services. A match needs both the fast connect service class
        // name and this process's uid, so a same-named service in another app does not count.
        List runningServices = ((ActivityManager) context.getSystemService("activity")).getRunningServices(200);
        if (runningServices.size() <= 0) {
            return false;
        }
        Iterator it = runningServices.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) it.next();
            if (runningServiceInfo.service.getClassName().equals("com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService") && runningServiceInfo.uid == Process.myUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null address yields false before any lookup. With the fast connect service
     * running, the setting must also be above 0; without it, the stored show-dialog flag decides
     * alone.
     */
    private boolean checkIsShowDialog(String str) {
        int i = Settings.Secure.getInt(this.mContext.getContentResolver(), "fastconnect_version_control_flag", 0);
        boolean showDialogFromConnectManager = !TextUtils.isEmpty(str) ? getShowDialogFromConnectManager(getBluetoothDevice(str)) : false;
        Log.d(TAG, "checkIsShowDialog check: " + i + ", isShowDialog: " + showDialogFromConnectManager);
        return isServiceRunning(this.mContext) ? i > 0 && showDialogFromConnectManager : showDialogFromConnectManager;
    }

    private BluetoothDevice getBluetoothDevice(String str) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null || str == null) {
            Log.d(TAG, "getBluetoothDevice: adapter is null.");
            return null;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and nothing in
        // this path catches it.
        return defaultAdapter.getRemoteDevice(str);
    }

    /**
     * Resolves a clip named resName plus ".mp4" to a content Uri that the status bar can read. A
     * device-specific clip overrides the generic one. For resName "earphone_static" and device id
     * "ab12", the path is
     * files/my_internal_files/target/ab12/ab12/ldi_ab12_tws_earphone_static.mp4. If that file is
     * absent, a sync broadcast is sent and the generic Uri, or null, is returned.
     */
    private Uri getResourceUri(String resName, String deviceId) {
        Log.d(TAG, "getResourceUri name = " + resName + ", deviceId = " + deviceId);
        Uri uri = null;
        try {
            File file = new File(this.mContext.getFilesDir(), "my_internal_files");
            if (file.exists()) {
                String localPath = resName + ".mp4";
                Log.d(TAG, "getResourceUri localPath = " + localPath);
                File sourceFile = new File(file, localPath);
                if (sourceFile.exists()) {
                    // getUriForFile needs this authority to match the app's FileProvider
                    // declaration and the file to lie under one of its configured paths, otherwise
                    // it throws. Read permission goes to systemui because it renders the
                    // clip.
                    uri = FileProvider.getUriForFile(this.mContext, "com.xiaomi.bluetooth.fileprovider", sourceFile);
                    this.mContext.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Log.e(TAG, "source file is not exist.");
                }
            } else {
                Log.e(TAG, "root file is not exist.");
            }
            // An empty or null deviceId skips the device lookup and the broadcast, so only the
            // generic clip can be returned.
            if (!TextUtils.isEmpty(deviceId)) {
                String filesDir = String.valueOf(this.mContext.getFilesDir());
                String separator = File.separator;
                String fileName = "ldi_" + deviceId + "_tws_" + resName + ".mp4";
                File targetFile = new File(filesDir + separator + "my_internal_files" + separator + "target" + separator + deviceId + separator + deviceId + separator + fileName);
                if (targetFile.exists()) {
                    uri = FileProvider.getUriForFile(this.mContext, "com.xiaomi.bluetooth.fileprovider", targetFile);
                    this.mContext.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Log.d(TAG, "source is not exist, send message to sync video source.");
                    Intent intent = new Intent("com.xiaomi.bluetooth.fastconnect.video");
                    intent.putExtra("android.intent.extra.PACKAGE_NAME", "com.xiaomi.bluetooth");
                    intent.putExtra("DeviceId", deviceId);
                    // This broadcast goes to all users every time a device clip is missing. A call
                    // that asks for several clips can send several broadcasts; the connected toast
                    // asks for three.
                    this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
                }
            }
        } catch (Exception e) {
            // An exception, such as getUriForFile rejecting a path, leaves uri at whatever was set
            // before it. That may be the generic Uri, or null.
            e.printStackTrace();
        }
        Log.d(TAG, "getResourceUri uri = " + uri);
        return uri;
    }

    /**
     * Returns true only when the cached device lists a LeAudioProfile among its connectable
     * profiles. A null device, a missing manager, an unknown device or any exception all give
     * false.
     */
    private static boolean isSupportLea(BluetoothDevice bluetoothDevice) {
        LocalBluetoothManager localBluetoothManager;
        CachedBluetoothDeviceManager cachedDeviceManager;
        CachedBluetoothDevice findDevice;
        if (bluetoothDevice != null) {
            try {
                // The context comes from the static weak reference. After clear() that reference
                // is null, so this line throws, and the catch below turns it into false.
                localBluetoothManager = LocalBluetoothManager.getInstance((Context) mBluetoothHeadsetService.get(), null);
                if (localBluetoothManager != null) {
                    Log.d(TAG, "localBluetoothManager != null");
                    cachedDeviceManager = localBluetoothManager.getCachedDeviceManager();
                    if (cachedDeviceManager != null) {
                        Log.d(TAG, "cachedDeviceManager != null");
                        findDevice = cachedDeviceManager.findDevice(bluetoothDevice);
                        if (findDevice != null) {
                            Log.d(TAG, "cachedDevice != null");
                            Iterator it = findDevice.getConnectableProfiles().iterator();
                            while (it.hasNext()) {
                                LocalBluetoothProfile localBluetoothProfile = (LocalBluetoothProfile) it.next();
                                Log.d(TAG, "profile = " + localBluetoothProfile);
                                if (localBluetoothProfile instanceof LeAudioProfile) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Alias for saveStopDialogToConnectManager, which creates the device's entry when none exists.
     */
    private void setIsStopShowDialog(BluetoothDevice bluetoothDevice, boolean stopDialog) {
        saveStopDialogToConnectManager(bluetoothDevice, stopDialog);
    }

    /**
     * The argument is the instance handed to the receiver. Registration always goes through
     * this.mContext, and a failure is only logged.
     */
    public void registerNotificationReceiver(MiuiBluetoothNotification miuiBluetoothNotification) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            this.mNotificationReceiver = new NotificationScreenReceiver(miuiBluetoothNotification);
            this.mContext.registerReceiver(this.mNotificationReceiver, intentFilter, RECEIVER_EXPORTED);
        } catch (Exception e) {
            Log.e(TAG, "register receiver failed " + e);
        }
    }

    /**
     * isStatic selects the static clip. On tablets the static clip is added as a center icon only when it
     * resolves. Nothing is posted when the main clip is missing.
     */
    public void showConnectingToast(String text, boolean isStatic, String deviceId) {
        Log.d(TAG, "showConnectingToast");
        Context context = this.mContext;
        if (context == null) {
            Log.e(TAG, "showConnectingToast : context is null.");
            return;
        }
        try {
            // Each toast builder in this class, and showConnectNotification, returns early when
            // ProvisionUtil2 reports fast connect as off.
            if (!ProvisionUtil2.isFastConnectEnabled(context)) {
                Log.d(TAG, "showConnectingToast: Fast connect state is off.");
                return;
            }
            String resName = "earphone";
            if (isStatic) {
                resName = "earphone_static";
            }
            Log.d(TAG, "text: " + text + ", resName: " + resName + ", isTablet = " + isTablet());
            // Both clips are resolved up front even on phones, where the static one goes unused. A
            // missing device clip can therefore trigger two sync broadcasts here.
            Uri resourceUri = getResourceUri(resName, deviceId);
            Uri resourceUri2 = getResourceUri("earphone_static", deviceId);
            if (resourceUri != null) {
                StatusBarGuideParams build = (isTablet() && resourceUri2 != null) ? new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setRightText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_text)))).setCenterIcon(new StatusBarGuideParams.IconParams(resourceUri2.toString(), 1, "mp4", "raw")).create() : new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setRightText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_text)))).create();
                Handler handler = this.mHandler;
                if (handler != null) {
                    // The built params travel as the message object, and they are shown later on
                    // the handler's looper.
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_CONNECTING_TOAST, build));
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showConnectingToast : end");
    }

    public void showDisConnectedToast(String text, String deviceId) {
        Log.d(TAG, "showDisConnectedToast");
        Context context = this.mContext;
        if (context == null) {
            Log.e(TAG, "showDisConnectedToast : context is null.");
            return;
        }
        try {
            if (!ProvisionUtil2.isFastConnectEnabled(context)) {
                Log.d(TAG, "showDisConnectedToast: Fast connect state is off.");
                return;
            }
            // Always uses the animated earphone clip. The static clip becomes the tablet center
            // icon only when it resolves.
            Uri resourceUri = getResourceUri("earphone", deviceId);
            Uri resourceUri2 = getResourceUri("earphone_static", deviceId);
            if (resourceUri != null) {
                StatusBarGuideParams build = (isTablet() && resourceUri2 != null) ? new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setRightText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_text)))).setCenterIcon(new StatusBarGuideParams.IconParams(resourceUri2.toString(), 1, "mp4", "raw")).create() : new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setRightText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_text)))).create();
                Handler handler = this.mHandler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_DISCONNECTED_TOAST, build));
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showDisConnectedToast : end");
    }

    /**
     * The failure toast uses color R.color.notification_battery_low_text and the static clip for both icons on tablets.
     */
    public void showConnectedFailedToast(String text, String deviceId) {
        Log.d(TAG, "showConnectedFailedToast");
        Context context = this.mContext;
        if (context == null) {
            Log.e(TAG, "showConnectedFailedToast : context is null.");
            return;
        }
        try {
            if (!ProvisionUtil2.isFastConnectEnabled(context)) {
                Log.d(TAG, "showConnectedFailedToast: Fast connect state is off.");
                return;
            }
            // Only one clip is resolved, so on tablets the same Uri fills both the left and center
            // icons with no further check.
            Uri resourceUri = getResourceUri("earphone_static", deviceId);
            if (resourceUri != null) {
                StatusBarGuideParams build = isTablet() ? new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setRightText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_battery_low_text)))).setCenterIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).create() : new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setRightText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_battery_low_text)))).create();
                Handler handler = this.mHandler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_CONNECTED_FAILED_TOAST, build));
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showConnectedFailedToast : end");
    }

    /**
     * Sets the gate read by handleShowConnectedToast directly in the caller's thread. It then
     * replaces any pending MSG_SET_IS_SHOW_STATUS_BAR, so only one is queued, firing 10 s after
     * the latest call.
     */
    public void setShowStatusBar(boolean isShowStatusBar) {
        Log.d(TAG, "setShowStatusBar isShowStatusBar = " + isShowStatusBar);
        if (this.mContext == null) {
            Log.e(TAG, "setShowStatusBar : context is null.");
            return;
        }
        try {
            Log.d(TAG, "setShowStatusBar  mIsShowStatusBar = " + this.mIsShowStatusBar);
            this.mIsShowStatusBar = isShowStatusBar;
            Handler handler = this.mHandler;
            if (handler != null) {
                if (handler.hasMessages(MSG_SET_IS_SHOW_STATUS_BAR)) {
                    this.mHandler.removeMessages(MSG_SET_IS_SHOW_STATUS_BAR);
                }
                Handler handler2 = this.mHandler;
                handler2.sendMessageDelayed(handler2.obtainMessage(MSG_SET_IS_SHOW_STATUS_BAR), 10000L);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "setShowStatusBar : end");
    }

    /**
     * Posts asynchronously, with the profile state in arg1 and the device as obj. A null device is
     * rejected before anything is posted.
     */
    public void handleLeaChanged(BluetoothDevice bluetoothDevice, int i) {
        Log.d(TAG, "handleLeaChanged leaDevice = " + bluetoothDevice + ", state = " + i);
        if (bluetoothDevice == null) {
            Log.e(TAG, "handleLeaChanged : leaDevice is null.");
            return;
        }
        try {
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_LEA_CHANGED, i, 0, bluetoothDevice));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "handleLeaChanged : end");
    }

    /**
     * Same shape as handleLeaChanged but posts MSG_HFP_CHANGED_FOR_LEA. arg2 is unused and set to
     * 0.
     */
    public void handleHfpChangedForLea(BluetoothDevice bluetoothDevice, int i) {
        Log.d(TAG, "handleHfpChangedForLea device = " + bluetoothDevice + ", state = " + i);
        if (bluetoothDevice == null) {
            Log.e(TAG, "handleHfpChangedForLea : device is null.");
            return;
        }
        try {
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_HFP_CHANGED_FOR_LEA, i, 0, bluetoothDevice));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "handleHfpChangedForLea : end");
    }

    /**
     * requestFlag goes in arg1 and count in arg2. Like the save*ToConnectManager methods, the
     * entry changes in the caller's thread, so a caller that reads it next (the fast connect
     * service asks isShowDialog right after its add) finds this connection's entry.
     */
    public void addConnectManager(BluetoothDevice bluetoothDevice, int requestFlag, int count) {
        Log.d(TAG, "addConnectManager device = " + bluetoothDevice + ", requestFlag = " + requestFlag);
        if (bluetoothDevice == null) {
            Log.e(TAG, "addConnectManager : device is null.");
            return;
        }
        try {
            Handler handler = this.mHandler;
            if (handler != null) {
                // dispatchMessage runs the handler's handling immediately on this thread, skipping
                // the queue. The entry is therefore in place ahead of any messages already queued,
                // such as a pending toast event.
                handler.dispatchMessage(handler.obtainMessage(MSG_ADD_CONNECT_MANAGER_TO_LIST, requestFlag, count, bluetoothDevice));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "addConnectManager : end");
    }

    /**
     * Removal also runs synchronously through dispatchMessage, with both arg1 and arg2 set to 0.
     */
    public void removeConnectManager(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "removeConnectManager device = " + bluetoothDevice);
        if (bluetoothDevice == null) {
            Log.e(TAG, "removeConnectManager : device is null.");
            return;
        }
        try {
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.dispatchMessage(handler.obtainMessage(MSG_REMOVE_CONNECT_MANAGER_FROM_LIST, 0, 0, bluetoothDevice));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "removeConnectManager : end");
    }

    /**
     * Packs the arguments into a ShowConnectedToastRequest and posts
     * MSG_HANDLE_SHOW_CONNECTED_TOAST_EVENT. When mHandler is null, as it is after clear(), the
     * event is dropped silently.
     */
    public void showConnectedToast(int requestFlag, int leftBattery, int rightBattery, int wearState, BluetoothDevice bluetoothDevice, String deviceId) {
        try {
            if (this.mHandler != null) {
                ShowConnectedToastRequest showConnectedToastRequest = new ShowConnectedToastRequest(requestFlag, leftBattery, rightBattery, wearState, bluetoothDevice, deviceId);
                Handler handler = this.mHandler;
                handler.sendMessage(handler.obtainMessage(MSG_HANDLE_SHOW_CONNECTED_TOAST_EVENT, showConnectedToastRequest));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
    }

    /**
     * Runs the connected-toast decision on the handler thread. flag is the request flag (1, 2 or 3),
     * wearState holds a WEAR_* value and
     * deviceId is the device id used for clip lookup and NotifyFlagReader. Each early return below
     * means no toast for this event.
     */
    public void handleShowConnectedToast(int flag, int leftBattery, int rightBattery, int wearState, BluetoothDevice bluetoothDevice, String deviceId) {
        Log.d(TAG, "showConnectedToast");
        if (this.mContext == null) {
            Log.e(TAG, "showConnectedToast : context is null.");
            return;
        }
        Log.d(TAG, "showConnectedToast  flag = " + flag + ", mIsShowStatusBar = " + this.mIsShowStatusBar);
        try {
            if (!ProvisionUtil2.isFastConnectEnabled(this.mContext)) {
                Log.d(TAG, "showConnectedToast: Fast connect state is off.");
                return;
            }
            // This may be null once the service is collected. It is dereferenced only further
            // down, and any resulting exception ends in the outer catch.
            BluetoothHeadsetService bluetoothHeadsetService = (BluetoothHeadsetService) mBluetoothHeadsetService.get();
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter == null) {
                return;
            }
            // When neither HEADSET nor A2DP is connected and LE audio is not connected either, the
            // device's bookkeeping entry is dropped, so a later event for it finds no entry and
            // shows nothing.
            if (defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED && defaultAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED && !bluetoothHeadsetService.isLeaConnected(bluetoothDevice, false)) {
                Log.w(TAG, "showConnectedToast: profile disconnected not need showToast");
                HashMap hashMap = this.mConnectManager;
                if (hashMap != null && hashMap.size() > 0 && this.mConnectManager.containsKey(bluetoothDevice)) {
                    this.mConnectManager.remove(bluetoothDevice);
                }
                return;
            }
            // A missing device entry, or an empty or missing map, means no prior addConnectManager
            // or save call for this device, so nothing is shown. A missing map is recreated on the
            // way.
            HashMap hashMap2 = this.mConnectManager;
            ScanState scanState2;
            if (hashMap2 != null && hashMap2.size() > 0) {
                if (this.mConnectManager.containsKey(bluetoothDevice)) {
                    scanState2 = (ScanState) this.mConnectManager.get(bluetoothDevice);
                } else {
                    scanState2 = null;
                }
            } else {
                if (this.mConnectManager == null) {
                    this.mConnectManager = new HashMap();
                }
                scanState2 = null;
            }
            if (scanState2 == null) {
                Log.e(TAG, "showConnectedToast : connectManager is null.");
                return;
            }
            // The names are crossed relative to ScanState. The scan count field carries the last
            // request flag, and mode carries a counter that grows at each toast and at the flag 3
            // skip below.
            int requestFlag = scanState2.getScanCount();
            int connectCount = scanState2.getMode();
            Log.d(TAG, "showConnectedToast  requestFlag = " + requestFlag + ", connectCount = " + connectCount);
            // Flag 2 is dropped when the stored flag is 1. Flag 3 is dropped when the counter is 0
            // or less, and it is also dropped once when the counter is 1 after a flag 1, which
            // bumps the counter to 2. Example: flag 1 is shown (counter 0 to 1), the next flag 3
            // is skipped (counter 1 to 2), and a later flag 3 goes on.
            if (flag == 2) {
                if (requestFlag == 1) {
                    Log.e(TAG, "showConnectedToast : 2 Do not repeat pop-up.");
                    return;
                }
            } else if (flag == 3) {
                if (connectCount == 1 && requestFlag == 1) {
                    scanState2.setMode(connectCount + 1);
                    addConnectManagerList(bluetoothDevice, scanState2);
                    Log.e(TAG, "showConnectedToast : 3 Do not repeat pop-up.");
                    return;
                }
                if (connectCount <= 0) {
                    Log.e(TAG, "showConnectedToast : 3 Do not repeat pop-up.");
                    return;
                }
            }
            // The gate is checked after the flag rules, so the flag 3 counter bump above happens
            // even while the gate is closed.
            if (!this.mIsShowStatusBar) {
                Log.e(TAG, "showConnectedToast : 1 Do not repeat pop-up.");
                return;
            }
            // Because mIsShowStatusBar is one field, a flag 1 toast closes the gate for every
            // device. Later toasts return at the gate check until something sets the field true
            // again.
            if (flag == 1) {
                this.mIsShowStatusBar = false;
                Handler handler = this.mHandler;
                if (handler != null) {
                    if (handler.hasMessages(MSG_SET_IS_SHOW_STATUS_BAR)) {
                        this.mHandler.removeMessages(MSG_SET_IS_SHOW_STATUS_BAR);
                    }
                    Handler handler2 = this.mHandler;
                    handler2.sendMessageDelayed(handler2.obtainMessage(MSG_SET_IS_SHOW_STATUS_BAR), 10000L);
                }
            }
            String rightResName = "earphone_right_inear";
            Integer valueOf = Integer.valueOf(this.mContext.getColor(R.color.notification_text));
            Integer valueOf2 = Integer.valueOf(this.mContext.getColor(R.color.notification_text));
            Log.d(TAG, "showConnectedToast  getAddress = " + bluetoothDevice.getAddress());
            // Levels above 100, or both at 0, are treated as unknown and replaced from the cached
            // "left,right" preference when it parses. Each cached value is masked to its low seven
            // bits with 127, so 178 becomes 50 and 60 stays 60. A non-numeric cached value throws
            // NumberFormatException into the outer catch.
            if ((leftBattery > 100 || rightBattery > 100 || (leftBattery == 0 && rightBattery == 0)) && bluetoothDevice.getAddress() != null) {
                String stringPref = SharedPrefsUtils.getStringPref(this.mContext, "DeviceIdCached", "BATTERY_LEVEL_CACHED_CONFIG" + bluetoothDevice.getAddress());
                if (!TextUtils.isEmpty(stringPref)) {
                    String[] split = stringPref.split("\\,");
                    if (split != null && split.length > 1 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
                        leftBattery = Integer.valueOf(split[0]).intValue() & 127;
                        rightBattery = Integer.valueOf(split[1]).intValue() & 127;
                    }
                }
            }
            // LOW_BATTERY_VALUE is 20, so a level of 20 or less is drawn in color R.color.notification_battery_low_text
            // instead of R.color.notification_text, separately for each side.
            if (leftBattery <= 20) {
                valueOf = Integer.valueOf(this.mContext.getColor(R.color.notification_battery_low_text));
            }
            if (rightBattery <= 20) {
                valueOf2 = Integer.valueOf(this.mContext.getColor(R.color.notification_battery_low_text));
            }
            StatusBarGuideParams.TextParams textParams = new StatusBarGuideParams.TextParams(leftBattery + "%", valueOf);
            StatusBarGuideParams.TextParams textParams2 = new StatusBarGuideParams.TextParams(rightBattery + "%", valueOf2);
            // This check runs before the entry is updated at the end, so a refused device keeps
            // its entry unchanged. A flag 1 request, however, has already closed the gate above.
            if (!NotifyFlagReader.getNotifyFlags(deviceId, this.mContext)) {
                Log.d(TAG, "showConnectedToast : Not support show new notification.");
                return;
            }
            // A caller value of 0 is re-read from the service, and 0 again means nothing is worn,
            // so no toast is shown. Values 1 to 3 are used as given.
            if (wearState == 0) {
                wearState = bluetoothHeadsetService.getWearStateValue(bluetoothDevice);
                if (wearState == 0) {
                    Log.d(TAG, "showConnectedToast : Not wearing headset.");
                    return;
                }
            } else if (wearState == 4) {
                wearState = bluetoothHeadsetService.getWearStateValue(bluetoothDevice);
                boolean hasWearStateInfo = bluetoothHeadsetService.hasWearStateInfo(bluetoothDevice);
                int checkIfSetStopShowDialog = checkIfSetStopShowDialog(bluetoothDevice);
                Log.d(TAG, "showConnectedToast :  support wear state: " + hasWearStateInfo + ", setShowFastConnectDialog: " + checkIfSetStopShowDialog);
                if (checkIfSetStopShowDialog == -1) {
                    if (wearState == 0) {
                        if (hasWearStateInfo) {
                            Log.d(TAG, "showConnectedToast : From fastconnect: Not wearing headset.");
                            return;
                        }
                        wearState = 4;
                    }
                } else if (hasWearStateInfo) {
                    setIsStopShowDialog(bluetoothDevice, false);
                    Log.d(TAG, "showConnectedToast : From fastconnect: Do not repeat pop-up.");
                    return;
                } else if (checkIfSetStopShowDialog <= 0) {
                    setIsStopShowDialog(bluetoothDevice, false);
                    Log.d(TAG, "showConnectedToast : From fastconnect: FCDialog is displayed first.");
                    return;
                } else {
                    saveStopShowDialogTimeToConnectManager(bluetoothDevice, System.currentTimeMillis());
                    setIsStopShowDialog(bluetoothDevice, false);
                    wearState = 4;
                }
            }
            Log.d(TAG, "text_left: " + leftBattery + ", text_right: " + rightBattery + ", wearState: " + wearState + ", isTablet = " + isTablet());
            String leftResName;
            // State 2 shows the left in-ear and right out-of-ear clips and hides the right level.
            // State 3 shows the left out-of-ear clip and hides the left level while the right clip
            // stays in-ear. State 1, 4 or any other value shows both in-ear clips with both
            // levels.
            if (wearState == 2) {
                rightResName = "earphone_right_no_inear";
                leftResName = "earphone_left_inear";
                textParams2 = null;
            } else if (wearState == 3) {
                leftResName = "earphone_left_no_inear";
                textParams = null;
            } else {
                leftResName = "earphone_left_inear";
            }
            // These hides apply to the levels as they stand after the cache fallback. For example,
            // 0 and 0 with no usable cache hides both texts, and 120 on the left hides only the
            // left text.
            if (leftBattery == 0 && rightBattery == 0) {
                textParams = null;
                textParams2 = null;
            }
            if (leftBattery > 100) {
                textParams = null;
            }
            if (rightBattery > 100) {
                textParams2 = null;
            }
            // The bookkeeping is written before the clips are resolved, so a missing clip still
            // counts as a shown toast for the flag rules. The stored flag becomes this flag, and
            // the counter grows by one.
            scanState2.setScanCount(flag);
            scanState2.setLastScanTime(System.currentTimeMillis());
            scanState2.setMode(connectCount + 1);
            addConnectManagerList(bluetoothDevice, scanState2);
            Uri resourceUri = getResourceUri(leftResName, deviceId);
            Uri resourceUri2 = getResourceUri(rightResName, deviceId);
            Uri resourceUri3 = getResourceUri("earphone_static", deviceId);
            // Both side clips are required, while the static clip only adds the tablet center
            // icon. mAddress changes only when a toast is actually built.
            if (resourceUri != null && resourceUri2 != null) {
                this.mAddress = bluetoothDevice.getAddress();
                StatusBarGuideParams build = (isTablet() && resourceUri3 != null) ? new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setLeftText(textParams).setRightText(textParams2).setRightIcon(new StatusBarGuideParams.IconParams(resourceUri2.toString(), 1, "mp4", "raw")).setCenterIcon(new StatusBarGuideParams.IconParams(resourceUri3.toString(), 1, "mp4", "raw")).create() : new StatusBarGuideParams.Builder().setLeftIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).setLeftText(textParams).setRightText(textParams2).setRightIcon(new StatusBarGuideParams.IconParams(resourceUri2.toString(), 1, "mp4", "raw")).create();
                Log.d(TAG, "showConnectedToast screenOn: " + this.mScreenOn);
                // With the screen off, only flag 2 and flag 3 requests are kept, keyed by device.
                // A flag 1 request with the screen off is dropped after its bookkeeping and gate
                // changes.
                if (this.mScreenOn) {
                    Handler handler3 = this.mHandler;
                    if (handler3 != null) {
                        handler3.sendMessage(handler3.obtainMessage(MSG_SHOW_CONNECTED_TOAST, wearState, 0, build));
                    }
                } else if (flag == 3 || flag == 2) {
                    if (this.mPendingConnect == null) {
                        this.mPendingConnect = new ConcurrentHashMap();
                    }
                    ShowConnectedToastRequest showConnectedToastRequest = new ShowConnectedToastRequest(flag, leftBattery, rightBattery, wearState, bluetoothDevice, deviceId);
                    this.mPendingConnect.put(bluetoothDevice, showConnectedToastRequest);
                    Log.d(TAG, "showConnectedToast mPendingConnect: " + this.mPendingConnect);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showConnectedToast : end");
    }

    private boolean isTablet() {
        // This is a substring test, so any characteristics value that contains "tablet", such as a
        // comma-separated list, qualifies.
        return SystemProperties.get("ro.build.characteristics").contains("tablet");
    }

    /**
     * For an LE audio connection, the event is rerouted to the master device when one resolves,
     * and the wear byte is stored. Otherwise the byte is ignored and only the device is posted.
     */
    public void showMiuiNoTificationForFitness(BluetoothDevice bluetoothDevice, byte b) {
        try {
            Log.d(TAG, "showMiuiNoTificationForFitness device = " + bluetoothDevice);
            BluetoothHeadsetService bluetoothHeadsetService = (BluetoothHeadsetService) mBluetoothHeadsetService.get();
            Log.d(TAG, "showMiuiNoTificationForFitness bluetoothHeadsetService = " + bluetoothHeadsetService);
            if (bluetoothHeadsetService == null) {
                return;
            }
            if (bluetoothHeadsetService.isLeaConnected(bluetoothDevice, false)) {
                BluetoothDevice bluetoothDevice2 = bluetoothDevice;
                BluetoothDevice masterDevice = AudioDeviceUtils.getMasterDevice(bluetoothHeadsetService, bluetoothDevice2, bluetoothHeadsetService.getDeviceIdByAddress(bluetoothDevice2.getAddress()));
                if (masterDevice != null) {
                    bluetoothDevice = masterDevice;
                }
                setDeviceInEarOrBoxStateInfoForLea(bluetoothDevice, b);
            }
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_NOTIFICATION_FOR_FITNESS, bluetoothDevice));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
    }

    /**
     * Unlike the toasts, this posts even when the clip is missing, because the phone layout needs
     * only text and the drawable connect button. The clip decides only the tablet center icon.
     * mAddress is set only when fast connect is on.
     */
    public void showConnectNotification(String text, String address, String deviceId) {
        Log.d(TAG, "showConnectNotification");
        if (this.mContext == null) {
            Log.e(TAG, "showConnectNotification : context is null.");
            return;
        }
        Log.d(TAG, "text: " + text + ", isTablet = " + isTablet());
        try {
            if (!ProvisionUtil2.isFastConnectEnabled(this.mContext)) {
                Log.d(TAG, "showConnectNotification: Fast connect state is off.");
                return;
            }
            this.mAddress = address;
            Uri resourceUri = getResourceUri("earphone_static", deviceId);
            StatusBarGuideParams build = (isTablet() && resourceUri != null) ? new StatusBarGuideParams.Builder().setLeftText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_text)))).setRightIcon(new StatusBarGuideParams.IconParams("statebar_connect_button", 2, "svg", "drawable")).setCenterIcon(new StatusBarGuideParams.IconParams(resourceUri.toString(), 1, "mp4", "raw")).create() : new StatusBarGuideParams.Builder().setLeftText(new StatusBarGuideParams.TextParams(text, Integer.valueOf(this.mContext.getColor(R.color.notification_text)))).setRightIcon(new StatusBarGuideParams.IconParams("statebar_connect_button", 2, "svg", "drawable")).create();
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_CONNECT_NOTIFICATION, build));
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showConnectNotification : end");
    }

    /**
     * Returns the entry's show-dialog flag. A missing entry, a null device (whose getAddress call
     * throws) or any exception gives false.
     */
    public boolean getShowDialogFromConnectManager(BluetoothDevice bluetoothDevice) {
        try {
            Log.d(TAG, "getShowDialogFromConnectManager: device = " + bluetoothDevice.getAddress());
            HashMap connectManagerList = getConnectManagerList();
            if (connectManagerList.size() > 0 && connectManagerList.containsKey(bluetoothDevice)) {
                return ((ScanState) connectManagerList.get(bluetoothDevice)).isConnected();
            }
            Log.d(TAG, "getShowDialogFromConnectManager: There is no " + bluetoothDevice.getAddress() + " in connectManagerList.");
            return false;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Read-and-clear: returns the already-shown flag and resets it. After
     * saveShowDialogToConnectManager(device, true), the first call returns true and the next
     * returns false.
     */
    public boolean getAlreadyShowDiaologFromConnectManager(BluetoothDevice bluetoothDevice) {
        try {
            Log.d(TAG, "getAlreadyShowDiaologFromConnectManager: device = " + bluetoothDevice.getAddress());
            HashMap connectManagerList = getConnectManagerList();
            if (connectManagerList.size() > 0 && connectManagerList.containsKey(bluetoothDevice)) {
                boolean isScanning = ((ScanState) connectManagerList.get(bluetoothDevice)).isScanning();
                ((ScanState) connectManagerList.get(bluetoothDevice)).setScanning(false);
                return isScanning;
            }
            Log.d(TAG, "getAlreadyShowDiaologFromConnectManager: There is no " + bluetoothDevice.getAddress() + " in connectManagerList.");
            return false;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Every public method that posts checks mHandler, so after it is nulled they post nothing.
     * Nulling the static service reference affects every reader of that static, and clearMap then
     * empties the maps.
     */
    public void clear() {
        if (this.mHandler != null) {
            this.mHandler = null;
        }
        if (this.mNotificationReceiver != null) {
            this.mContext.unregisterReceiver(this.mNotificationReceiver);
            this.mNotificationReceiver = null;
        }
        if (mBluetoothHeadsetService != null) {
            mBluetoothHeadsetService = null;
        }
        clearMap();
    }

    /**
     * Each map is emptied and set to null. mConnectManager comes back through
     * getConnectManagerList or addConnectManagerList, and mDeviceLostStateForLea through
     * setDeviceInEarOrBoxStateInfoForLea. mPendingConnect comes back only through
     * handleShowConnectedToast, and the two disconnect lists only through their setters.
     */
    public void clearMap() {
        HashMap hashMap = this.mConnectManager;
        if (hashMap != null) {
            hashMap.clear();
            this.mConnectManager = null;
        }
        ConcurrentHashMap concurrentHashMap = this.mPendingConnect;
        if (concurrentHashMap != null) {
            concurrentHashMap.clear();
            this.mPendingConnect = null;
        }
        ConcurrentHashMap concurrentHashMap2 = mHfpDisconnectedList;
        if (concurrentHashMap2 != null) {
            concurrentHashMap2.clear();
            mHfpDisconnectedList = null;
        }
        ConcurrentHashMap concurrentHashMap3 = mLeaDisconnectedList;
        if (concurrentHashMap3 != null) {
            concurrentHashMap3.clear();
            mLeaDisconnectedList = null;
        }
        Map map = mDeviceLostStateForLea;
        if (map != null) {
            map.clear();
            mDeviceLostStateForLea = null;
        }
    }

    /**
     * Creates the entry if it is absent. Passing true sets both the show-dialog and already-shown
     * flags. Passing false clears only show-dialog and leaves an existing already-shown flag as it
     * was.
     */
    public void saveShowDialogToConnectManager(BluetoothDevice bluetoothDevice, boolean showDialog) {
        try {
            Log.d(TAG, "saveShowDialogToConnectManager: device = " + bluetoothDevice.getAddress() + ", " + showDialog);
            HashMap connectManagerList = getConnectManagerList();
            if (connectManagerList.size() > 0 && connectManagerList.containsKey(bluetoothDevice)) {
                ScanState scanState2 = (ScanState) connectManagerList.get(bluetoothDevice);
                scanState2.setConnected(showDialog);
                if (showDialog) {
                    scanState2.setScanning(true);
                }
                addConnectManagerList(bluetoothDevice, scanState2);
                return;
            }
            Log.d(TAG, "saveShowDialogToConnectManager: There is no " + bluetoothDevice.getAddress() + " in connectManagerList.");
            ScanState scanState = new ScanState();
            if (showDialog) {
                scanState.setScanning(true);
            }
            scanState.setConnected(showDialog);
            addConnectManagerList(bluetoothDevice, scanState);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
    }

    /**
     * Stores the stop-dialog flag that checkIfSetStopShowDialog reads, creating the entry when
     * absent. An entry created here also lets handleShowConnectedToast find the device.
     */
    public void saveStopDialogToConnectManager(BluetoothDevice bluetoothDevice, boolean stopDialog) {
        try {
            Log.d(TAG, "saveStopDialogToConnectManager: device = " + bluetoothDevice.getAddress() + ", " + stopDialog);
            HashMap connectManagerList = getConnectManagerList();
            if (connectManagerList.size() > 0 && connectManagerList.containsKey(bluetoothDevice)) {
                ScanState scanState2 = (ScanState) connectManagerList.get(bluetoothDevice);
                scanState2.setEnabled(stopDialog);
                addConnectManagerList(bluetoothDevice, scanState2);
                return;
            }
            Log.d(TAG, "saveStopDialogToConnectManager: There is no " + bluetoothDevice.getAddress() + " in connectManagerList.");
            ScanState scanState = new ScanState();
            scanState.setEnabled(stopDialog);
            addConnectManagerList(bluetoothDevice, scanState);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
    }

    public boolean getStopDialogFromConnectManager(BluetoothDevice bluetoothDevice) {
        try {
            Log.d(TAG, "getStopDialogFromConnectManager: device = " + bluetoothDevice.getAddress());
            HashMap connectManagerList = getConnectManagerList();
            if (connectManagerList.size() > 0 && connectManagerList.containsKey(bluetoothDevice)) {
                return ((ScanState) connectManagerList.get(bluetoothDevice)).isEnabled();
            }
            Log.d(TAG, "getStopDialogFromConnectManager: There is no " + bluetoothDevice.getAddress() + " in connectManagerList.");
            return false;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Stores a wall-clock time in milliseconds. handleShowConnectedToast writes it when it lets a
     * stop-flagged fast connect toast through.
     */
    public void saveStopShowDialogTimeToConnectManager(BluetoothDevice bluetoothDevice, long j) {
        try {
            Log.d(TAG, "saveStopShowDialogTimeToConnectManager: device = " + bluetoothDevice.getAddress() + ", time = " + j);
            HashMap connectManagerList = getConnectManagerList();
            if (connectManagerList.size() > 0 && connectManagerList.containsKey(bluetoothDevice)) {
                ScanState scanState2 = (ScanState) connectManagerList.get(bluetoothDevice);
                scanState2.setTimeout(j);
                addConnectManagerList(bluetoothDevice, scanState2);
                return;
            }
            Log.d(TAG, "saveStopShowDialogTimeToConnectManager: There is no " + bluetoothDevice.getAddress() + " in connectManagerList.");
            ScanState scanState = new ScanState();
            scanState.setTimeout(j);
            addConnectManagerList(bluetoothDevice, scanState);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns 0 for a missing entry or any failure, so callers cannot tell that apart from a
     * stored time of 0.
     */
    public long getStopShowDialogTimeFromConnectManager(BluetoothDevice bluetoothDevice) {
        try {
            Log.d(TAG, "getStopShowDialogTimeFromConnectManager: device = " + bluetoothDevice.getAddress());
            HashMap connectManagerList = getConnectManagerList();
            if (connectManagerList.size() > 0 && connectManagerList.containsKey(bluetoothDevice)) {
                return ((ScanState) connectManagerList.get(bluetoothDevice)).getTimeout();
            }
            Log.d(TAG, "getStopShowDialogTimeFromConnectManager: There is no " + bluetoothDevice.getAddress() + " in connectManagerList.");
            return 0L;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
            return 0L;
        }
    }

    /**
     * Never returns null, because a map nulled by clearMap is recreated empty here.
     */
    public HashMap getConnectManagerList() {
        if (this.mConnectManager == null) {
            Log.d(TAG, "getConnectManagerList mConnectManager is null.");
            this.mConnectManager = new HashMap();
        }
        return this.mConnectManager;
    }

    /**
     * Unconditional put, which replaces any existing entry for the device and recreates the map if
     * needed.
     */
    public void addConnectManagerList(BluetoothDevice bluetoothDevice, ScanState scanState) {
        if (this.mConnectManager == null) {
            Log.d(TAG, "addConnectManagerList mConnectManager is null.");
            this.mConnectManager = new HashMap();
        }
        this.mConnectManager.put(bluetoothDevice, scanState);
    }

    /**
     * Does nothing when the map was cleared to null or the device has no entry.
     */
    public void removeConnectManagerList(BluetoothDevice bluetoothDevice) {
        HashMap hashMap = this.mConnectManager;
        if (hashMap == null) {
            Log.d(TAG, "removeConnectManagerList mConnectManager is null.");
        } else {
            hashMap.remove(bluetoothDevice);
        }
    }

    /**
     * Matches the address string against the key devices one by one. Any entry counts, including
     * one created only by a save call; a null address or a missing map gives false.
     */
    public boolean checkDeviceConnectState(String str) {
        Log.d(TAG, "checkDeviceConnectState mConnectManager :" + this.mConnectManager + ", address = " + str);
        if (str != null) {
            HashMap hashMap = this.mConnectManager;
            if (hashMap != null) {
                Iterator it = hashMap.keySet().iterator();
                while (it.hasNext()) {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) it.next();
                    if (str.equals(bluetoothDevice.getAddress())) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the stored alertLevel byte. It returns 0 when the map was cleared or the device has
     * no entry, so 0 also covers the unknown case.
     */
    public byte getDeviceWearStateForLea(BluetoothDevice bluetoothDevice) {
        try {
            Map map = mDeviceLostStateForLea;
            if (map != null) {
                AntiLostState antiLostState = (AntiLostState) map.get(bluetoothDevice);
                if (antiLostState != null) {
                    return antiLostState.alertLevel;
                }
            }
            Log.d(TAG, "Cann't get wear state!");
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        return 0;
    }

    /**
     * When LE audio is connected, the key becomes the master device that AudioDeviceUtils
     * resolves, so a device and its master update one shared entry.
     */
    public void setDeviceInEarOrBoxStateInfoForLea(BluetoothDevice bluetoothDevice, byte b) {
        try {
            Log.d(TAG, "setDeviceInEarOrBoxStateInfoForLea()" + (mDeviceLostStateForLea != null));
            BluetoothHeadsetService bluetoothHeadsetService = (BluetoothHeadsetService) mBluetoothHeadsetService.get();
            if (mDeviceLostStateForLea == null) {
                mDeviceLostStateForLea = Collections.synchronizedMap(new HashMap());
            }
            if (bluetoothHeadsetService != null && bluetoothHeadsetService.isLeaConnected(bluetoothDevice, false)) {
                BluetoothDevice masterDevice = AudioDeviceUtils.getMasterDevice(bluetoothHeadsetService, bluetoothDevice, bluetoothHeadsetService.getDeviceIdByAddress(bluetoothDevice.getAddress()));
                if (masterDevice != null) {
                    bluetoothDevice = masterDevice;
                }
            }
            // A new AntiLostState is built before the lookup, so the id counter advances even when
            // an existing entry is reused and only its level changes.
            AntiLostState antiLostState = new AntiLostState(this.mInitNotifyID++, b);
            if (!mDeviceLostStateForLea.isEmpty() && mDeviceLostStateForLea.get(bluetoothDevice) != null) {
                antiLostState = (AntiLostState) mDeviceLostStateForLea.get(bluetoothDevice);
                antiLostState.setAlertLevel(b);
            }
            mDeviceLostStateForLea.put(bluetoothDevice, antiLostState);
            Log.d(TAG, "save device id: " + antiLostState.alertType + " state: " + ((int) antiLostState.alertLevel) + " save device: " + bluetoothDevice);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
    }
}
