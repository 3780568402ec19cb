/*
 * Forwards an analytics event name and its parameter map, by reflection, to the track(String, Map)
 * method of a static tracker object held in a public field of another class. If that field is
 * null, the call returns quietly. Any lookup or invoke failure is printed and swallowed.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class MiuiAudioDataCollect {
    private static final String TAG = "MiuiAudioDataCollect";


    public static void getDatCollect(String eventName, Map<String, Object> params) {


        try {
            Log.d(TAG, "collect for " + eventName + " " + params);
            Class sClass = Class.forName("com.android.bluetooth.ble.OneTrackUtilForConnectivity");
            Field sOneTrackInterfaceUtil = sClass.getField("sOneTrackInterfaceUtil");
            sOneTrackInterfaceUtil.setAccessible(true);
            Object sOneTrackInterfaceUtilObject = sOneTrackInterfaceUtil.get(null);
            if (sOneTrackInterfaceUtilObject == null) {
                return;
            }

            Class classSingle = sOneTrackInterfaceUtilObject.getClass();
            // getDeclaredMethod searches only the tracker's own runtime class, so track must be
            // declared there and not merely inherited.
            Method getInstance = classSingle.getDeclaredMethod("track", String.class, Map.class);
            getInstance.invoke(sOneTrackInterfaceUtilObject, eventName, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
