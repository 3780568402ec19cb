/*
 * Forwards fast-connect UI calls and connection-bookkeeping calls to objects held in public static
 * fields of host Bluetooth classes. It reaches those objects only through reflection, by class,
 * field and method name. Each public method reads its target static field and skips the call if
 * the field holds null; otherwise it finds the named method declared on the target's runtime class
 * with exact parameter types and invokes it. The show and status-bar methods use the headset
 * service class's notification field, the add/remove methods use its service field, and the
 * dialog-state methods use the notification class's own field through getService. Every Throwable
 * is caught and logged, so callers get false, 0 or null instead of an exception.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiBluetoothNotificationApi {
    public static final String TAG = "plgin_MiuiBluetoothNotificationApi";

    /**
     * Resolved with Class.forName, so these classes must be visible to this class's class loader
     * at run time; nothing here refers to them at compile time.
     */
    private static final String FC_CLASS_BL_HEADSET_SERVICE =
            "com.android.bluetooth.ble.app.headset.BluetoothHeadsetService";
    private static final String FC_CLASS_BL_NOTIFICATION = "com.android.bluetooth.ble.app.MiuiBluetoothNotification";
    /**
     * Read with getField, which finds only public fields, and then with get(null), which works
     * only for static fields; the notification field name is looked up on both host classes.
     */
    private static final String FC_FIELD_NOTIFICATION = "mMiuiBluetoothNotification";
    private static final String FC_FIELD_HEADSET_SERVICE = "mBluetoothHeadsetService";
    private static final String FC_FIELD_VERSION = "version";
    /**
     * Looked up with getDeclaredMethod on the target's runtime class, so each method must be
     * declared on that exact class, not only inherited, with the parameter types given at each
     * call site.
     */
    private static final String FC_METHOD_SHOW_NEW_CONNECT_NOTIFICATION = "showConnectNotification";
    private static final String FC_METHOD_SHOW_NEW_CONNECTING_TOAST = "showConnectingToast";
    private static final String FC_METHOD_SHOW_NEW_CONNECTED_TOAST = "showConnectedToast";
    private static final String FC_METHOD_SHOW_NEW_DISCONNECTED_TOAST = "showDisConnectedToast";
    private static final String FC_METHOD_SHOW_NEW_CONNECTED_FAILED_TOAST = "showConnectedFailedToast";
    private static final String FC_METHOD_SET_SHOW_STATUS_BAR = "setShowStatusBar";
    /**
     * Invoked on the object held in the headset service class's service field.
     */
    private static final String FC_ADD_CONNECTION_MANAGER = "addConnectManager";
    private static final String FC_REMOVE_CONNECTION_MANAGER = "removeConnectManager";
    /**
     * Invoked on the object that getService reads from the notification class.
     */
    private static final String FC_SAVE_STOP_DIALOG = "saveStopDialogToConnectManager";
    private static final String FC_SAVE_SHOW_DIALOG = "saveShowDialogToConnectManager";
    private static final String FC_GET_SHOW_DIALOG = "getShowDialogFromConnectManager";
    private static final String FC_SAVE_STOP_SHOW_DIALOG_TIME = "saveStopShowDialogTimeToConnectManager";
    private static final String FC_GET_STOP_SHOW_DIALOG_TIME = "getStopShowDialogTimeFromConnectManager";
    /**
     * Matched character for character against the target's method name, so a rename on either side
     * breaks the lookup.
     */
    private static final String FC_GET_ALREADLY_SHOW_DIALOG = "getAlreadyShowDiaologFromConnectManager";

    /**
     * Passes the three strings through unchanged and in order; none of them is checked here.
     */
    public static void showNewConnectNotification (String deviceId, String firstMatchPidAddr, String secondMatchPidAddr) {
        Log.d(TAG, "showNewConnectNotification");
        try {
            // Reads the notification object from a static field of the headset service class, not
            // from the notification class that getService uses further down.
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_NOTIFICATION);
            headsetServiceField.setAccessible(true);
            Object notification = headsetServiceField.get(null);
            Log.d(TAG, "notification: " + notification);
            // A null field makes the call a silent no-op, apart from the debug logs.
            if (notification != null) {
                // The signature must be exactly (String, String, String); a mismatch throws
                // NoSuchMethodException, which is logged and swallowed below.
                Method showNewConnectNotification = notification.getClass().getDeclaredMethod(
                        FC_METHOD_SHOW_NEW_CONNECT_NOTIFICATION, String.class, String.class, String.class);
                showNewConnectNotification.invoke(notification, deviceId, firstMatchPidAddr, secondMatchPidAddr);
            }
        } catch (Throwable e) {
            // Catching Throwable also swallows a missing class, an Error, and exceptions thrown
            // inside the target, which arrive wrapped in InvocationTargetException; the logged
            // message can therefore be null.
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showNewConnectNotification : end");
    }

    /**
     * Same lookup path as showNewConnectNotification. isConnectSuccess is boxed for invoke and
     * matched against a primitive boolean parameter.
     */
    public static void showNewConnectingToast (String deviceId, boolean isConnectSuccess, String stringpkgName) {
        Log.d(TAG, "showNewConnectingToast");
        try {
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_NOTIFICATION);
            headsetServiceField.setAccessible(true);
            Object notification = headsetServiceField.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method showNewConnectingToast = notification.getClass().getDeclaredMethod(
                        FC_METHOD_SHOW_NEW_CONNECTING_TOAST, String.class, boolean.class, String.class);
                showNewConnectingToast.invoke(notification, deviceId, isConnectSuccess, stringpkgName);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showNewConnectingToast : end");
    }

    /**
     * The target signature must be four ints, then a BluetoothDevice, then a String, in this
     * order. invoke unboxes the boxed ints back to primitives.
     */
    public static void showNewConnectedToast (int pid, int stringID, int connectAddrIndex, int headsetAddrIndex, BluetoothDevice device, String stringpkgName) {
        Log.d(TAG, "showNewConnectedToast");
        try {
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_NOTIFICATION);
            headsetServiceField.setAccessible(true);
            Object notification = headsetServiceField.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method showNewConnectedToast = notification.getClass().getDeclaredMethod(
                        FC_METHOD_SHOW_NEW_CONNECTED_TOAST, int.class, int.class, int.class, int.class, BluetoothDevice.class,
                        String.class);
                showNewConnectedToast.invoke(notification, pid, stringID, connectAddrIndex, headsetAddrIndex, device, stringpkgName);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showNewConnectedToast : end");
    }


    /**
     * Same reflective path as the methods above, with a (String, String) signature.
     */
    public static void showNewDisConnectedToast (String deviceId, String stringpkgName) {
        Log.d(TAG, "showNewDisConnectedToast");
        try {
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_NOTIFICATION);
            headsetServiceField.setAccessible(true);
            Object notification = headsetServiceField.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method showNewDisConnectedToast = notification.getClass().getDeclaredMethod(
                        FC_METHOD_SHOW_NEW_DISCONNECTED_TOAST, String.class, String.class);
                showNewDisConnectedToast.invoke(notification, deviceId, stringpkgName);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showNewDisConnectedToast : end");
    }

    /**
     * Identical to showNewDisConnectedToast except for the target method name.
     */
    public static void showNewConnectedFailedToast (String deviceId, String stringpkgName) {
        Log.d(TAG, "showNewConnectedFailedToast");
        try {
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_NOTIFICATION);
            headsetServiceField.setAccessible(true);
            Object notification = headsetServiceField.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method showNewConnectedFailedToast = notification.getClass().getDeclaredMethod(
                        FC_METHOD_SHOW_NEW_CONNECTED_FAILED_TOAST, String.class, String.class);
                showNewConnectedFailedToast.invoke(notification, deviceId, stringpkgName);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "showNewConnectedFailedToast : end");
    }

    /**
     * Forwards a single boolean to the notification object. Like the show methods, it does not
     * call setAccessible on the Method, so the target method must already be accessible from this
     * class.
     */
    public static void setShowStatusBar (boolean bShowStatusBar) {
        Log.d(TAG, "setShowStatusBar");
        try {
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_NOTIFICATION);
            headsetServiceField.setAccessible(true);
            Object notification = headsetServiceField.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method setShowStatusBar = notification.getClass().getDeclaredMethod(FC_METHOD_SET_SHOW_STATUS_BAR, boolean.class);
                setShowStatusBar.invoke(notification, bShowStatusBar);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "setShowStatusBar : end");
    }

    /**
     * Reads the headset service field instead of the notification field, and calls setAccessible
     * on the method so a non-public addConnectManager can still be invoked. It returns the
     * target's boolean, or false when the field is null or any step throws.
     */
    static public boolean addConnectManager(BluetoothDevice newDevice, int newState, int retryCount) {
        Log.d(TAG, "addConnectManager");
        boolean ret = false;
        try {
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_HEADSET_SERVICE);
            headsetServiceField.setAccessible(true);
            Object service = headsetServiceField.get(null);
            Log.d(TAG, "service: " + service);
            if (service != null) {
                Method addConnectManager = service.getClass().getDeclaredMethod(FC_ADD_CONNECTION_MANAGER, BluetoothDevice.class,
                        int.class, int.class);
                addConnectManager.setAccessible(true);
                // The cast unboxes the Boolean that invoke returns. A null return, such as from a
                // void method, throws here, and ret stays false.
                ret = (boolean) addConnectManager.invoke(service, newDevice, newState, retryCount);
                Log.d(TAG, "addConnectManager : ret = " + ret);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "addConnectManager : end");
        return ret;
    }

    /**
     * Removal counterpart of addConnectManager. It returns nothing, so a failure shows up only in
     * the log.
     */
    static public void removeConnectManager(BluetoothDevice device) {
        Log.d(TAG, "removeConnectManager");
        try {
            Field headsetServiceField = Class.forName(FC_CLASS_BL_HEADSET_SERVICE).getField(FC_FIELD_HEADSET_SERVICE);
            headsetServiceField.setAccessible(true);
            Object service = headsetServiceField.get(null);
            Log.d(TAG, "service: " + service);
            if (service != null) {
                Method removeConnectManager = service.getClass().getDeclaredMethod(FC_REMOVE_CONNECTION_MANAGER,
                        BluetoothDevice.class);
                removeConnectManager.setAccessible(true);
                removeConnectManager.invoke(service, device);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "removeConnectManager : end");
    }

    /**
     * Reads a public static field named version from the notification class and returns its
     * toString(); the field may hold any type. Any exception in the lookup is logged and null is
     * returned, so callers must handle null.
     */
    static public String getVersion() {
        Log.d(TAG, "getVersion");
        String strVersion = null;
        try {
            Field notificationField = Class.forName(FC_CLASS_BL_NOTIFICATION).getField(FC_FIELD_VERSION);
            notificationField.setAccessible(true);
            Object version = notificationField.get(null);
            Log.d(TAG, "version: " + version + ", "+ version.toString());
            strVersion = version.toString();
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "getVersion : end");
        return strVersion;
    }

    /**
     * Gets the target through getService from the notification class's own static field. The show
     * methods instead read that field from the headset service class.
     */
    public static void saveStopDialogToConnectManager(BluetoothDevice device, boolean bStop) {
        Log.d(TAG, "saveStopDialogToConnectManager");
        try {
            Object service = getService(FC_CLASS_BL_NOTIFICATION, FC_FIELD_NOTIFICATION);
            if (service != null) {
                Method saveStopDialogToConnectManager =
                        service.getClass().getDeclaredMethod(FC_SAVE_STOP_DIALOG, BluetoothDevice.class,
                                boolean.class);
                saveStopDialogToConnectManager.setAccessible(true);
                saveStopDialogToConnectManager.invoke(service, device, bStop);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "saveStopDialogToConnectManager: end");
    }

    public static void saveShowDialogToConnectManager(BluetoothDevice device, boolean bShow) {
        Log.d(TAG, "saveShowDialogToConnectManager");
        try {
            Object service = getService(FC_CLASS_BL_NOTIFICATION, FC_FIELD_NOTIFICATION);
            if (service != null) {
                Method saveShowDialogToConnectManager =
                        service.getClass().getDeclaredMethod(FC_SAVE_SHOW_DIALOG, BluetoothDevice.class, boolean.class);
                saveShowDialogToConnectManager.setAccessible(true);
                saveShowDialogToConnectManager.invoke(service, device, bShow);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "saveShowDialogToConnectManager: end");
    }

    /**
     * Returns false both when the stored flag is false and when the lookup fails, so callers
     * cannot tell these two cases apart.
     */
    public static boolean getShowDialogFromConnectManager(BluetoothDevice device) {
        Log.d(TAG, "getShowDialogFromConnectManager");
        boolean isShowDialog = false;
        try {
            Object service = getService(FC_CLASS_BL_NOTIFICATION, FC_FIELD_NOTIFICATION);
            if (service != null) {
                Method getShowDialogFromConnectManager = service.getClass().getDeclaredMethod(FC_GET_SHOW_DIALOG, BluetoothDevice.class);
                getShowDialogFromConnectManager.setAccessible(true);
                isShowDialog = (boolean) getShowDialogFromConnectManager.invoke(service, device);
            }
         } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "getShowDialogFromConnectManager: end. isShowDialog = " + isShowDialog);
        return isShowDialog;
    }

    /**
     * lTime is boxed to Long for invoke and matched against a primitive long parameter. The value
     * is passed through with no conversion.
     */
    public static void saveStopShowDialogTimeToConnectManager(BluetoothDevice device, long lTime) {
        Log.d(TAG, "saveStopShowDialogTimeToConnectManager");
        try {
            Object service = getService(FC_CLASS_BL_NOTIFICATION, FC_FIELD_NOTIFICATION);
            if (service != null) {
                Method saveStopShowDialogTimeToConnectManager =
                        service.getClass().getDeclaredMethod(FC_SAVE_STOP_SHOW_DIALOG_TIME, BluetoothDevice.class, long.class);
                saveStopShowDialogTimeToConnectManager.setAccessible(true);
                saveStopShowDialogTimeToConnectManager.invoke(service, device, lTime);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "saveStopShowDialogTimeToConnectManager: end");
    }

    /**
     * Returns 0 when the target is absent or any step fails, which looks the same as a stored
     * value of 0.
     */
    public static long getStopShowDialogTimeFromConnectManager(BluetoothDevice device) {
        Log.d(TAG, "getStopShowDialogTimeFromConnectManager");
        long lTime = 0;
        try {
            Object service = getService(FC_CLASS_BL_NOTIFICATION, FC_FIELD_NOTIFICATION);
            if (service != null) {
                Method getStopShowDialogTimeFromConnectManager
                        = service.getClass().getDeclaredMethod(FC_GET_STOP_SHOW_DIALOG_TIME, BluetoothDevice.class);
                getStopShowDialogTimeFromConnectManager.setAccessible(true);
                lTime = (long) getStopShowDialogTimeFromConnectManager.invoke(service, device);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "getStopShowDialogTimeFromConnectManager: end");
        return lTime;
    }

    /**
     * Same pattern as getShowDialogFromConnectManager against a different target method; it
     * returns false on any failure.
     */
    public static boolean getAlreadyShowDiaologFromConnectManager(BluetoothDevice device) {
        Log.d(TAG, "getAlreadyShowDiaologFromConnectManager");
        boolean alreadyShowDialog = false;
        try {
            Object service = getService(FC_CLASS_BL_NOTIFICATION, FC_FIELD_NOTIFICATION);
            if (service != null) {
                Method getAlreadyShowDiaologFromConnectManager =
                        service.getClass().getDeclaredMethod(FC_GET_ALREADLY_SHOW_DIALOG, BluetoothDevice.class);
                getAlreadyShowDiaologFromConnectManager.setAccessible(true);
                alreadyShowDialog = (boolean) getAlreadyShowDiaologFromConnectManager.invoke(service, device);
            }
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "getAlreadyShowDiaologFromConnectManager: end. alreadyShowDialog = " + alreadyShowDialog);
        return alreadyShowDialog;
    }

    /**
     * Shared lookup for the dialog-state methods. It resolves className, reads the public static
     * field fieldName and returns its value. It returns null both when the field holds null and
     * when the class or field is missing, so callers test only for null.
     */
    private static Object getService(String className, String fieldName) {
        try {
            Field notificationField = Class.forName(className).getField(fieldName);
            notificationField.setAccessible(true);
            // get(null) needs a static field; on an instance field it throws NullPointerException,
            // which is caught below.
            Object object = notificationField.get(null);
            Log.d(TAG, "service: " + object);
            return object;
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage(), e);
        }
        return null;
    }
}
