/*
 * Holds process-wide static state, the app context set by the host and a lazily made main-looper
 * Handler, and declares the two callback types for sending frames and for feeding received bytes
 * to a parser.
 */
package com.xiaomi.aivsbluetoothsdkplugin.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceInfo;

/**
 * The SDK's shared context and main-thread handler, and the two hooks through which frames leave
 * (sendAndReceiverTools) and received bytes come in (AddDataToParse).
 */
public class CommonUtil {
    /**
     * Null until setMainContext is called; getMainContext returns whatever was set last.
     */
    private static Context sMainContext;
    private static Handler sMainHandler;

    /** Writes one packed frame to a device over the given channel. */
    public interface sendAndReceiverTools {
        void sendData(BluetoothDevice device, byte[] data, int channel);
    }

    /** Hands bytes received from a device to its parser. */
    public interface AddDataToParse {
        void addData(BluetoothDeviceInfo deviceInfo, byte[] data);
    }

    public static void setMainContext(Context context) {
        sMainContext = context;
    }

    public static Context getMainContext() {
        return sMainContext;
    }

    /**
     * Synchronized so that concurrent first calls still create a single Handler bound to the main
     * looper.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Throws a NullPointerException with no message for null; otherwise returns the reference
     * unchanged so it can be used inline.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
