package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The device facts that events carry. No IMEI is read: the app holds no phone permission, so it is empty. */
public class DeviceInfo {
    public static String getImei(Context context) {
        return "";
    }

    public static String getEncryptedImei(Context context) {
        return "";
    }

    /** An id of this app's install on the device. */
    public static String getInstanceId(Context context) {
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceType() {
        return Build.DEVICE;
    }
}
