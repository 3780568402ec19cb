/*
 * Creates one instance of a caller-supplied codec controller class. Each codec call goes through
 * reflection to that instance's public method with the same name and parameter types.
 */
package com.android.bluetooth.ble.app.virtualCall;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls the Speex codec controller that the base app holds, found by name, through reflection.
 * Without the class, or when a call fails, each method returns -1.
 */
public class SpeexPlugin {
    private static final String TAG = "SpeexPlugin";
    private Object mController;

    public SpeexPlugin(Class<?> controllerClass) {
        if (controllerClass == null) {
            Log.e(TAG, "no speex controller class");
            return;
        }
        try {
            // Needs a public no-argument constructor; if creation fails, mController stays null
            // and every method returns -1.
            mController = controllerClass.getConstructor().newInstance();
        } catch (Throwable e) {
            Log.e(TAG, "create speex controller failed: " + e);
        }
    }

    private int call(String name, Class<?>[] types, Object... args) {
        if (mController == null) {
            return -1;
        }
        try {
            // Looked up on every call; getMethod matches only public methods with exactly these
            // parameter types, with int parameters given as int.class.
            Method method = mController.getClass().getMethod(name, types);
            // The int arguments are boxed for invoke; a result that is not an Integer throws and
            // is reported as -1, like any other failure.
            return (Integer) method.invoke(mController, args);
        } catch (Throwable e) {
            Log.e(TAG, name + " failed: " + e);
            return -1;
        }
    }

    public int open(int quality) {
        return call("open", new Class<?>[]{int.class}, quality);
    }

    public int close() {
        return call("close", new Class<?>[0]);
    }

    public int getFrameSize() {
        return call("getFrameSize", new Class<?>[0]);
    }

    public int decode(byte[] input, short[] output, int size) {
        return call("decode", new Class<?>[]{byte[].class, short[].class, int.class}, input, output, size);
    }

    public int encode(short[] input, int offset, byte[] output, int size) {
        return call("encode", new Class<?>[]{short[].class, int.class, byte[].class, int.class},
                input, offset, output, size);
    }
}
