/*
 * Calls a system Bluetooth helper service through reflection to get and submit authentication data
 * and a link key. Each Auth method loads the same class by name, reads its static mInstance field,
 * invokes one declared method on that instance and converts the result: a boolean, an int, or a
 * byte array copied by toByteArray. Any exception, including a missing class or method or a null
 * result, is logged and gives a fallback value of false, -1 or null. No state is kept between
 * calls, so they can be made in any order.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BluetoothReflectHelper {
    private static String TAG = "BluetoothReflectHelper";

    /**
     * The boolean comes from the result's toString via Boolean.parseBoolean, so only a
     * case-insensitive "true" gives true.
     */
    public static boolean AuthNativeInit() {
        boolean ret = false;
        try {
            Class testClass = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Field field = testClass.getDeclaredField("mInstance");
            Object obj_field = field.get(null);
            Method nativeInitPlugin = testClass.getDeclaredMethod("nativeInitPlugin");
            Object obj_method = nativeInitPlugin.invoke(obj_field);
            ret = Boolean.parseBoolean(obj_method.toString());
            Log.d(TAG, "AuthNativeInit "+ret);
        } catch (Exception e) {
            Log.e(TAG, "helper error "+e );
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null if the call fails or the result is not an array.
     */
    public static byte[] AuthGetRandomAuthData() {
        byte[] ret = null;
        try {
            Class testClass = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Field field = testClass.getDeclaredField("mInstance");
            Object obj_field = field.get(null);
            Method nativeInitPlugin = testClass.getDeclaredMethod("getRandomAuthDataPlugin");
            Object obj_method = nativeInitPlugin.invoke(obj_field);
            ret = toByteArray(obj_method);
        } catch (Exception e) {
            Log.e(TAG, "helper error "+e );
        }
        return ret;
    }
    public static byte[] AuthGetRandomAuthCheckData() {
        byte[] ret = null;
        try {
            Class testClass = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Field field = testClass.getDeclaredField("mInstance");
            Object obj_field = field.get(null);
            Method nativeInitPlugin = testClass.getDeclaredMethod("getRandomAuthCheckDataPlugin");
            Object obj_method = nativeInitPlugin.invoke(obj_field);
            ret = toByteArray(obj_method);
        } catch (Exception e) {
            Log.e(TAG, "helper error "+e);
        }
        return ret;
    }

    /**
     * The int comes from parsing the result's toString. A non-numeric result throws
     * NumberFormatException, which is caught and gives -1, the same value as any other failure.
     */
    public static int AuthSetLinkKey(byte[] data) {
        int ret = -1;
        try {
            Class testClass = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Field field = testClass.getDeclaredField("mInstance");
            Object obj_field = field.get(null);
            Method nativeInitPlugin = testClass.getDeclaredMethod("setLinkKeyPlugin",byte[].class);
            Object obj_method = nativeInitPlugin.invoke(obj_field,data);
            ret = Integer.parseInt(obj_method.toString());
        } catch (Exception e) {
            Log.e(TAG, "helper error "+e);
            ret = -1;
        }
        return ret;
    }


    /**
     * data is passed to the service unchanged. The result is converted like the other byte-array
     * methods, so a failure gives null.
     */
    public static byte[] AuthGetEncryptedAuthData(byte[] data) {
        byte[] ret = null;
        try {
            Class testClass = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Field field = testClass.getDeclaredField("mInstance");
            Object obj_field = field.get(null);
            Method nativeInitPlugin = testClass.getDeclaredMethod("getEncryptedAuthDataPlugin",byte[].class);
            Object obj_method = nativeInitPlugin.invoke(obj_field,data);
            ret = toByteArray(obj_method);
        } catch (Exception e) {
            Log.e(TAG, "helper error "+e );
        }
        return ret;
    }

    public static byte[] AuthGetEncryptedAuthCheckData(byte[] data) {
        byte[] ret = null;
        try {
            Class testClass = Class.forName("com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService");
            Field field = testClass.getDeclaredField("mInstance");
            Object obj_field = field.get(null);
            Method nativeInitPlugin = testClass.getDeclaredMethod("getEncryptedAuthCheckDataPlugin",byte[].class);
            Object obj_method = nativeInitPlugin.invoke(obj_field,data);
            ret = toByteArray(obj_method);
        } catch (Exception e) {
            Log.e(TAG, "helper error "+e );
        }
        return ret;
    }

    /**
     * Copies an array element by element with Array.getByte. A byte[] copies directly; other array
     * types give null because getByte throws, which is caught. A non-array gives null, and so does
     * a null input, because getClass throws, which is caught.
     */
    public static byte[] toByteArray(Object obj){
        int size;
        byte[] bytes = null;
        try {
            if (obj.getClass().isArray()) {
                size = Array.getLength(obj);
                bytes = new byte[size];
                Log.d(TAG,"value len: "+bytes.length);
                for (int i=0; i<size; i++) {
                    bytes[i] = Array.getByte(obj, i);
                }
                return bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
