/*
 * Static checks for request parameters. The checkParamNeed overloads report whether an optional
 * value is present. The checkParamValid overloads log the name and value, then throw
 * UnretriableException for a value that is zero, negative, empty or null, depending on its type.
 * An argument whose type has no overload of its own falls through to the Object version.
 */
package com.xiaomi.micloudsdk.request.utils;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.opensdk.exception.UnretriableException;

public class ParamChecker {
    private static final String TAG = "ParamChecker";

    /**
     * Zero and negatives count as absent: 0 gives false and 5 gives true.
     */
    public static boolean checkParamNeed(long aValue) {
        return aValue > 0;
    }

    public static void checkParamValid(String aParamName, Integer aParamValue) throws UnretriableException {
        Log.d(TAG, "checkParamValid() paramName:" + aParamName + " paramValue:" + aParamValue);
        // Zero is rejected along with negative values, so a value of 0 throws.
        if (aParamValue <= 0) {
            throw new UnretriableException("Invalid Int Param:" + aParamName + " Value:" + aParamValue);
        }
    }

    public static boolean checkParamNeed(int aValue) {
        return aValue > 0;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as absent.
     */
    public static boolean checkParamNeed(String aValue) {
        return !TextUtils.isEmpty(aValue);
    }

    public static void checkParamValid(String aParamName, Long aParamValue) throws UnretriableException {
        Log.d(TAG, "checkParamValid() paramName:" + aParamName + " paramValue:" + aParamValue);
        if (aParamValue <= 0) {
            throw new UnretriableException("Invalid Long Param:" + aParamName + " Value:" + aParamValue);
        }
    }

    public static void checkParamValid(String aParamName, String aParamValue) throws UnretriableException {
        Log.d(TAG, "checkParamValid() paramName:" + aParamName + " paramValue:" + aParamValue);
        // Null and "" both throw, and the message names only the parameter.
        if (TextUtils.isEmpty(aParamValue)) {
            throw new UnretriableException("Invalid Empty String Param:" + aParamName);
        }
    }

    /**
     * Only null is rejected here, so any non-null object passes.
     */
    public static void checkParamValid(String aParamName, Object aParamValue) throws UnretriableException {
        Log.d(TAG, "checkParamValid() paramName:" + aParamName + " paramValue:" + aParamValue);
        if (aParamValue == null) {
            throw new UnretriableException("Invalid Null Param:" + aParamName);
        }
    }
}
