/*
 * Sends an analytics event by reading a static field of a tracking utility class through
 * reflection and invoking track(String, Map) on the object that field holds. A null field skips
 * the event, and any reflection failure is printed and swallowed.
 */
package app.bluetooth.connect;

import android.util.Log;

import com.android.bluetooth.ble.OneTrackUtilForConnectivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class OneTrackReporter {
    public static void trackEvent(String appPackage, Map params) {
        try {
            Log.d("MiuiAudioDataCollect", "collect for " + appPackage + " " + params);
            Field oneTrack = OneTrackUtilForConnectivity.class.getField("sOneTrackInterfaceUtil");
            oneTrack.setAccessible(true);
            Object interfaceUtil = oneTrack.get(null);
            if (interfaceUtil != null) {
                // getDeclaredMethod searches only the runtime class itself, not its superclasses.
                Method trackMethod = interfaceUtil.getClass().getDeclaredMethod("track", new Class[]{String.class, Map.class});
                trackMethod.invoke(interfaceUtil, new Object[]{appPackage, params});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
