/*
 * Static bridge that reaches objects held by other classes of the app through reflection and
 * forwards calls to them, so callers need no compile-time link to those methods. Each public
 * method follows one path: read a public static field with field.get(null), and if the value is
 * non-null, look up a declared method by name and exact parameter types and invoke it.
 * Connect-manager registration goes to the object in
 * BluetoothHeadsetService.mBluetoothHeadsetService. Dialog state goes to
 * MiuiBluetoothNotification.mMiuiBluetoothNotification through getService. Toasts, notifications
 * and the status bar go to BluetoothHeadsetService.mMiuiBluetoothNotification. Failures in the
 * reflective path are caught as Throwable and logged, and getters fall back to false, 0 or null.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiBluetoothNotificationApi {
    public static final String TAG = "MiuiBluetoothNotificationApi";

    /**
     * Returns the target's boolean result, or false when the class or field is missing, the field
     * holds null, the method is absent or the call throws, so callers cannot tell a refusal from a
     * failure. requestFlag and count are boxed but matched against Integer.TYPE, so the target
     * must declare primitive int parameters, not Integer.
     */
    public static boolean addConnectManager(BluetoothDevice bluetoothDevice, int requestFlag, int count) {
        Log.d(TAG, "addConnectManager");
        boolean result = false;
        try {
            // getField finds only public fields, and get(null) reads the field as static; if it
            // were an instance field, get(null) would throw NullPointerException and the catch
            // would leave result false.
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mBluetoothHeadsetService");
            field.setAccessible(true);
            Object service = field.get(null);
            Log.d(TAG, "service: " + service);
            if (service != null) {
                // getDeclaredMethod searches only the runtime class of service, not its superclasses.
                // If the method is inherited, the lookup throws and the result stays false.
                Method declaredMethod = service.getClass().getDeclaredMethod("addConnectManager", BluetoothDevice.class, Integer.TYPE, Integer.TYPE);
                declaredMethod.setAccessible(true);
                // If the target returns null, unboxing the Boolean throws, and the catch turns
                // that into false.
                result = ((Boolean) declaredMethod.invoke(service, bluetoothDevice, Integer.valueOf(requestFlag), Integer.valueOf(count))).booleanValue();
                Log.d(TAG, "addConnectManager : ret = " + result);
            }
        } catch (Throwable th) {
            // Catching Throwable also covers errors such as ClassCastException from the cast; an
            // exception thrown inside the target arrives wrapped in InvocationTargetException.
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "addConnectManager : end");
        return result;
    }

    /**
     * Reads the flag from the instance returned by getService; false means either the flag is
     * false or the instance or method could not be reached.
     */
    public static boolean getAlreadyShowDiaologFromConnectManager(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "getAlreadyShowDiaologFromConnectManager");
        boolean alreadyShowDialog = false;
        try {
            Object service = getService("com.android.bluetooth.ble.app.MiuiBluetoothNotification", "mMiuiBluetoothNotification");
            if (service != null) {
                Method declaredMethod = service.getClass().getDeclaredMethod("getAlreadyShowDiaologFromConnectManager", BluetoothDevice.class);
                declaredMethod.setAccessible(true);
                alreadyShowDialog = ((Boolean) declaredMethod.invoke(service, bluetoothDevice)).booleanValue();
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "getAlreadyShowDiaologFromConnectManager: end. alreadyShowDialog = " + alreadyShowDialog);
        return alreadyShowDialog;
    }

    /**
     * Shared lookup for the dialog-state methods: returns the value of a public static field named
     * by class and field, or null after logging when the class or field is missing or the read
     * fails. Because failure also yields null, callers need only one null check for both an unset
     * field and a failed lookup.
     */
    private static Object getService(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getField(fieldName);
            field.setAccessible(true);
            Object value = field.get(null);
            Log.d(TAG, "service: " + value);
            return value;
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
            return null;
        }
    }

    /**
     * Same path as getAlreadyShowDiaologFromConnectManager but calls
     * getShowDialogFromConnectManager; the explicit Object[] passes the single argument just as
     * varargs would.
     */
    public static boolean getShowDialogFromConnectManager(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "getShowDialogFromConnectManager");
        boolean isShowDialog = false;
        try {
            Object service = getService("com.android.bluetooth.ble.app.MiuiBluetoothNotification", "mMiuiBluetoothNotification");
            if (service != null) {
                Method declaredMethod = service.getClass().getDeclaredMethod("getShowDialogFromConnectManager", BluetoothDevice.class);
                declaredMethod.setAccessible(true);
                isShowDialog = ((Boolean) declaredMethod.invoke(service, new Object[]{bluetoothDevice})).booleanValue();
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "getShowDialogFromConnectManager: end. isShowDialog = " + isShowDialog);
        return isShowDialog;
    }

    /**
     * Returns 0 when the instance or method is unavailable, so a stored time of 0 and a failed
     * lookup look the same to callers. A return value that is not a Long fails the cast and also
     * yields 0.
     */
    public static long getStopShowDialogTimeFromConnectManager(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "getStopShowDialogTimeFromConnectManager");
        long stopTime = 0;
        try {
            Object service = getService("com.android.bluetooth.ble.app.MiuiBluetoothNotification", "mMiuiBluetoothNotification");
            if (service != null) {
                Method declaredMethod = service.getClass().getDeclaredMethod("getStopShowDialogTimeFromConnectManager", BluetoothDevice.class);
                declaredMethod.setAccessible(true);
                stopTime = ((Long) declaredMethod.invoke(service, bluetoothDevice)).longValue();
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "getStopShowDialogTimeFromConnectManager: end");
        return stopTime;
    }

    /**
     * Reads the static field version straight from the class, so no instance is needed. If the
     * field holds null, value.toString() in the log line throws before version is assigned, and the
     * method returns null.
     */
    public static String getVersion() {
        Log.d(TAG, "getVersion");
        String version = null;
        try {
            int receiverExported = MiuiBluetoothNotification.RECEIVER_EXPORTED;
            // getField also finds public fields inherited from supertypes, so version may be
            // declared on MiuiBluetoothNotification or on a superclass.
            Field field = MiuiBluetoothNotification.class.getField("version");
            field.setAccessible(true);
            Object value = field.get(null);
            Log.d(TAG, "version: " + value + ", " + value.toString());
            version = value.toString();
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "getVersion : end");
        return version;
    }

    /**
     * Mirror of addConnectManager on the same headset service object; any return value of the
     * target is discarded and failures are only logged.
     */
    public static void removeConnectManager(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "removeConnectManager");
        try {
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mBluetoothHeadsetService");
            field.setAccessible(true);
            Object service = field.get(null);
            Log.d(TAG, "service: " + service);
            if (service != null) {
                Method declaredMethod = service.getClass().getDeclaredMethod("removeConnectManager", BluetoothDevice.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(service, bluetoothDevice);
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "removeConnectManager : end");
    }

    /**
     * getShowDialogFromConnectManager reads from the same instance that this writes to; showDialog
     * is boxed and matched against a primitive boolean parameter.
     */
    public static void saveShowDialogToConnectManager(BluetoothDevice bluetoothDevice, boolean showDialog) {
        Log.d(TAG, "saveShowDialogToConnectManager");
        try {
            Object service = getService("com.android.bluetooth.ble.app.MiuiBluetoothNotification", "mMiuiBluetoothNotification");
            if (service != null) {
                Method declaredMethod = service.getClass().getDeclaredMethod("saveShowDialogToConnectManager", BluetoothDevice.class, Boolean.TYPE);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(service, bluetoothDevice, Boolean.valueOf(showDialog));
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "saveShowDialogToConnectManager: end");
    }

    /**
     * Same lookup as saveShowDialogToConnectManager; stopDialog must match a primitive boolean
     * parameter on the target.
     */
    public static void saveStopDialogToConnectManager(BluetoothDevice bluetoothDevice, boolean stopDialog) {
        Log.d(TAG, "saveStopDialogToConnectManager");
        try {
            Object service = getService("com.android.bluetooth.ble.app.MiuiBluetoothNotification", "mMiuiBluetoothNotification");
            if (service != null) {
                Method declaredMethod = service.getClass().getDeclaredMethod("saveStopDialogToConnectManager", BluetoothDevice.class, Boolean.TYPE);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(service, bluetoothDevice, Boolean.valueOf(stopDialog));
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "saveStopDialogToConnectManager: end");
    }

    /**
     * getStopShowDialogTimeFromConnectManager reads from the same instance; stopTime is matched
     * against Long.TYPE, so the target must take a primitive long.
     */
    public static void saveStopShowDialogTimeToConnectManager(BluetoothDevice bluetoothDevice, long stopTime) {
        Log.d(TAG, "saveStopShowDialogTimeToConnectManager");
        try {
            Object service = getService("com.android.bluetooth.ble.app.MiuiBluetoothNotification", "mMiuiBluetoothNotification");
            if (service != null) {
                Method declaredMethod = service.getClass().getDeclaredMethod("saveStopShowDialogTimeToConnectManager", BluetoothDevice.class, Long.TYPE);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(service, bluetoothDevice, Long.valueOf(stopTime));
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "saveStopShowDialogTimeToConnectManager: end");
    }

    /**
     * The notification object here is read from BluetoothHeadsetService.mMiuiBluetoothNotification
     * rather than through getService, so these UI calls depend on that field being set,
     * independently of the field used by the dialog-state methods.
     */
    public static void setShowStatusBar(boolean isShowStatusBar) {
        Log.d(TAG, "setShowStatusBar");
        try {
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mMiuiBluetoothNotification");
            field.setAccessible(true);
            Object notification = field.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method declaredMethod = notification.getClass().getDeclaredMethod("setShowStatusBar", Boolean.TYPE);
                // No setAccessible call is made on the method, so invoke works only when the
                // target method is accessible from this class; otherwise IllegalAccessException is
                // caught and logged.
                declaredMethod.invoke(notification, Boolean.valueOf(isShowStatusBar));
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "setShowStatusBar : end");
    }

    /**
     * The public name differs from the target: this calls showConnectNotification with the three
     * strings in the same order.
     */
    public static void showNewConnectNotification(String text, String address, String deviceId) {
        Log.d(TAG, "showNewConnectNotification");
        try {
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mMiuiBluetoothNotification");
            field.setAccessible(true);
            Object notification = field.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method declaredMethod = notification.getClass().getDeclaredMethod("showConnectNotification", String.class, String.class, String.class);
                declaredMethod.invoke(notification, text, address, deviceId);
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "showNewConnectNotification : end");
    }

    public static void showNewConnectedFailedToast(String text, String deviceId) {
        Log.d(TAG, "showNewConnectedFailedToast");
        try {
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mMiuiBluetoothNotification");
            field.setAccessible(true);
            Object notification = field.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method declaredMethod = notification.getClass().getDeclaredMethod("showConnectedFailedToast", String.class, String.class);
                declaredMethod.invoke(notification, text, deviceId);
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "showNewConnectedFailedToast : end");
    }

    /**
     * The four ints are boxed and matched to four primitive int parameters followed by
     * BluetoothDevice and String, in exactly this order.
     */
    public static void showNewConnectedToast(int requestFlag, int leftBattery, int rightBattery, int wearState, BluetoothDevice bluetoothDevice, String deviceId) {
        Log.d(TAG, "showNewConnectedToast");
        try {
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mMiuiBluetoothNotification");
            field.setAccessible(true);
            Object notification = field.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method declaredMethod = notification.getClass().getDeclaredMethod("showConnectedToast", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, BluetoothDevice.class, String.class);
                declaredMethod.invoke(notification, Integer.valueOf(requestFlag), Integer.valueOf(leftBattery), Integer.valueOf(rightBattery), Integer.valueOf(wearState), bluetoothDevice, deviceId);
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "showNewConnectedToast : end");
    }

    /**
     * Forwards to showConnectingToast; isStatic is matched against a primitive boolean parameter.
     */
    public static void showNewConnectingToast(String text, boolean isStatic, String deviceId) {
        Log.d(TAG, "showNewConnectingToast");
        try {
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mMiuiBluetoothNotification");
            field.setAccessible(true);
            Object notification = field.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method declaredMethod = notification.getClass().getDeclaredMethod("showConnectingToast", String.class, Boolean.TYPE, String.class);
                declaredMethod.invoke(notification, text, Boolean.valueOf(isStatic), deviceId);
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "showNewConnectingToast : end");
    }

    /**
     * Forwards to showDisConnectedToast with text and deviceId; like the other show methods, it
     * does nothing when the notification field is null.
     */
    public static void showNewDisConnectedToast(String text, String deviceId) {
        Log.d(TAG, "showNewDisConnectedToast");
        try {
            Field field = Class.forName("com.android.bluetooth.ble.app.headset.BluetoothHeadsetService").getField("mMiuiBluetoothNotification");
            field.setAccessible(true);
            Object notification = field.get(null);
            Log.d(TAG, "notification: " + notification);
            if (notification != null) {
                Method declaredMethod = notification.getClass().getDeclaredMethod("showDisConnectedToast", String.class, String.class);
                declaredMethod.invoke(notification, text, deviceId);
            }
        } catch (Throwable th) {
            Log.i(TAG, th.getMessage(), th);
        }
        Log.d(TAG, "showNewDisConnectedToast : end");
    }
}
