/*
 * Reads two codec constants from the platform BluetoothCodecConfig class by reflection when this
 * class loads. It also builds new codec configs through the class's nine-argument public
 * constructor. Each new config copies codec type, bits per sample, channel mode and codec-specific
 * value 2 from an existing config, and takes priority, sample rate and codec-specific values 1, 3
 * and 4 from the caller.
 */
package com.android.bluetooth.ble.app.utils;

import android.bluetooth.BluetoothCodecConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class BluetoothCodecConfigUtils {

    /**
     * These are non-final statics, so the static block below can overwrite them before any other
     * code in the class runs.
     */
    public static int SOURCE_CODEC_TYPE_APTX_ADAPTIVE = -1;
    public static int SOURCE_CODEC_TYPE_MAX = 10;

    // Reads the hidden codec constants by reflection; the defaults above stay on failure.
    static {
        try {
            Class bluetoothCodecConfigCls = Class.forName("android.bluetooth.BluetoothCodecConfig");
            Field SOURCE_CODEC_TYPE_MAX = bluetoothCodecConfigCls.getDeclaredField("SOURCE_CODEC_TYPE_MAX");
            Object max = SOURCE_CODEC_TYPE_MAX.get(null);
            // Each value is parsed from its toString form, so a field of any type that prints as
            // an integer works. If the max field is missing, the exception also skips the read of
            // the adaptive field.
            BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_MAX = Integer.parseInt(max.toString());

            Field apdapt = bluetoothCodecConfigCls.getDeclaredField("SOURCE_CODEC_TYPE_APTX_ADAPTIVE");
            Object ada = apdapt.get(null);
            BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_APTX_ADAPTIVE = Integer.parseInt(ada.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the constructor is not found or throws. The exception is printed, not
     * rethrown, so callers must check for null and cast the Object result.
     */
    public static Object getNewCodecConfig(BluetoothCodecConfig bluetoothCodecConfig, int codecPriority, int sampleRate, long mCodecSpecific1, long mCodecSpecific3, long mCodecSpecific4) {
        Object codecConfig = null;
        try {
            Class bluetoothCodecConfigCls = Class.forName("android.bluetooth.BluetoothCodecConfig");
            // The parameter order is codec type, priority, sample rate, bits per sample, channel
            // mode, then four long codec-specific values. The newInstance arguments below must
            // follow that order exactly.
            Constructor constructor = bluetoothCodecConfigCls.getConstructor(int.class, int.class, int.class, int.class, int.class, long.class, long.class, long.class, long.class);
            codecConfig = constructor.newInstance(bluetoothCodecConfig.getCodecType(), codecPriority, sampleRate, bluetoothCodecConfig.getBitsPerSample(), bluetoothCodecConfig.getChannelMode(),
                    mCodecSpecific1, bluetoothCodecConfig.getCodecSpecific2(),
                    mCodecSpecific3,
                    mCodecSpecific4);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return codecConfig;
    }
}
