/*
 * Switches the active A2DP codec between 96 kHz and 48 kHz through BluetoothReflect helpers,
 * acting on a weakly held BluetoothA2dp proxy. onBluetoothServiceConnected must run first, or
 * every lookup finds no proxy and fails. setSamplerate96K parses a "type|flag" request and stores
 * the flag per device. It then lets setCodecValue compare the live codec with the request and push
 * a new codec preference, and reports the outcome through ResultCallback. updateCodecConfig later
 * reapplies the stored flag to a codec config. getFunctionStatus and isSupportCodecType report the
 * current state as -1, 0 or 1. The requested codec type, flag, device and callback live in fields
 * that each request overwrites.
 */
package com.android.bluetooth.ble.app.headset.control.plugin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.utils.BluetoothCodecConfigUtils;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Switches the LHDC codec of an A2DP device between 96 kHz and the default sample rate.
 */
public class MiuiHDAudioSampleRate {
    /**
     * Keys under which the requested flag and codec type are stored per device with
     * setSpecificCodecStatus. updateCodecConfig reads them back.
     */
    private static final String STORE_DEVICE_CODEC_HD_STATUS = "STORE_DEVICE_CODEC_HD_STATUS";
    private static final String STORE_DEVICE_CODEC_HD_CODECTYPE = "STORE_DEVICE_CODEC_HD_CODECTYPE";
    public static final long BIT_RATE_500_KBPS = 0x8002;//500Kbps
    private static final int NOT_SUPPORT = -1;
    private static final int ENABLED = 1;
    private static final int DISENABLED = 0;
    private String TAG = "MiuiHDAudioSampleRate";
    /**
     * Holds -1 until a request or updateCodecConfig assigns a codec type number.
     */
    private int mCurrentCodecType = -1;
    /**
     * Holds the requested state: 1 for 96 kHz, 0 for 48 kHz, and -1 until set. It uses the same
     * scale as the result of isSupportCodecType, so the two compare directly.
     */
    private int mIs96K = -1;
    private BluetoothDevice mDevice = null;
    int mHdAudioValue = -1;
    /**
     * The proxy is held weakly, so getBluetoothA2dp returns null if it has been collected.
     */
    private WeakReference<BluetoothA2dp> mBluetoothA2dpWeakReference = null;
    private static final int ERROR_CODE_DEFAULT = 0;
    private ResultCallback mCallback = null;

    public interface ResultCallback {
        void functionSuccess(BluetoothDevice device, int codecType, int value);

        void functionError(BluetoothDevice device, int codecType, int errorCode);
    }

    /**
     * Returns true only when setCodecValue found a change to make. The callback fires on both
     * success and failure, but not when the input is rejected early or parsing throws. In those
     * cases the caught exception only logs, and false is returned.
     */
    public boolean setSamplerate96K(BluetoothDevice device, String value, ResultCallback callback) {
        boolean isSuccess = false;
        try {
            if (TextUtils.isEmpty(value)) {
                return isSuccess;
            }
            // The pipe is escaped because split takes a regex. A request "X|1" yields ["X", "1"].
            // "X|" drops its trailing empty part, leaving length 1, and is rejected. "|1" passes
            // with an empty first part.
            String[] valueArray = value.split("\\|");
            if (valueArray == null || valueArray.length != 2) {
                return isSuccess;
            }
            // The callback and device are stored before parsing, so a number that fails to parse
            // still leaves them replaced. An empty part keeps the previous field value, so "|1"
            // reuses the last codec type.
            mCallback = callback;
            mDevice = device;
            if (!TextUtils.isEmpty(valueArray[0])) {
                mCurrentCodecType = Integer.parseInt(valueArray[0]);
            }
            if (!TextUtils.isEmpty(valueArray[1])) {
                mIs96K = Integer.parseInt(valueArray[1]);
            }
            //存储上一次的状态
            BluetoothReflect.setSpecificCodecStatus(mDevice, STORE_DEVICE_CODEC_HD_STATUS, mIs96K);
            // The stored codec type is always LHDCV3, whatever type was parsed. As a result,
            // updateCodecConfig only reapplies the flag to LHDCV3 configs.
            BluetoothReflect.setSpecificCodecStatus(mDevice, STORE_DEVICE_CODEC_HD_CODECTYPE, Constant.SOURCE_CODEC_TYPE_LHDCV3);
            // setCodecValue reads mCurrentCodecType and mIs96K rather than parameters, which is
            // why they are assigned first.
            isSuccess = setCodecValue(device);
            if (isSuccess) {
                if (mCallback != null) {
                    mCallback.functionSuccess(mDevice, mCurrentCodecType, mIs96K);
                }
            } else {
                if (mCallback != null) {
                    mCallback.functionError(device, mCurrentCodecType, ERROR_CODE_DEFAULT);
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "error: " + e);
        }
        return isSuccess;
    }

    /**
     * 检测支持这个功能吗
     *
     * @param device
     * @return "1" if 96 kHz is enabled, "0" if not, "-1" if unsupported
     */
    public String getLHDC4Status(BluetoothDevice device) {
        return getFunctionStatus(device, Constant.SOURCE_CODEC_TYPE_LHDCV3);
    }

    /**
     * Returns null when the device or proxy is missing, and "" if anything throws. That includes a
     * null codec config reaching toString. Otherwise it returns "1", "0" or "-1". "-1" also covers
     * a missing codec status or an active codec of another type.
     */
    public String getFunctionStatus(BluetoothDevice device, int codecType) {
        BluetoothCodecConfig codecConfig = null;
        int result = -1;
        BluetoothA2dp mBluetoothA2dp = getBluetoothA2dp();
        if (device == null || mBluetoothA2dp == null) {
            Log.e(TAG, "key or device, bluetoothA2dp null");
            return null;
        }
        try {
            BluetoothCodecStatus codecStatus = (BluetoothCodecStatus) BluetoothReflect.getCodecStatus(mBluetoothA2dp, device);
            if (codecStatus != null) {
                codecConfig = codecStatus.getCodecConfig();
                Log.d(TAG, "current " + codecConfig.toString());
                // isSupportCodecType inspects only the active config, not the selectable
                // capabilities.
                result = isSupportCodecType(codecConfig, codecType);
            }
            Log.d(TAG, "getCodecValue: " + result);
        } catch (Exception e) {
            Log.d(TAG, "error: " + e);
            return "";
        }
        return "" + result;

    }

    /**
     * Returns true whenever the active state differs from mIs96K. For example, an active codec of
     * another type gives -1. With a request of 0, that differs, so a 48 kHz preference is built.
     * If the active LHDCV3 is already at 96 kHz and 1 is requested, the method returns false and
     * the caller reports an error.
     */
    private boolean setCodecValue(BluetoothDevice device) {
        boolean isSuccess = false;
        try {
            BluetoothA2dp mBluetoothA2dp = getBluetoothA2dp();
            if (mBluetoothA2dp == null || device == null) {
                Log.e(TAG, "setCodecValue(): bluetoothA2dp or null");
                return false;
            }
            BluetoothCodecStatus codecStatus = (BluetoothCodecStatus) BluetoothReflect.getCodecStatus(mBluetoothA2dp, device);
            if (codecStatus == null) {
                Log.e(TAG, "codecStatus null");
                return false;
            }
            BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
            if (codecConfig == null) {
                return false;
            }
            Log.d(TAG, "current codecConfig value:" + codecConfig);
            int result = isSupportCodecType(codecConfig, mCurrentCodecType);
            // 48 kHz is the default target. Only a request of exactly 1 selects 96 kHz.
            int sampleRate = BluetoothCodecConfig.SAMPLE_RATE_48000;
            if (result != mIs96K) {
                Log.d(TAG, "enable status: " + mIs96K);
                if (mIs96K == ENABLED) {
                    sampleRate = BluetoothCodecConfig.SAMPLE_RATE_96000;
                }
                //update
                BluetoothCodecConfig configSelectable = getSupportSelectableCodec(codecStatus, mCurrentCodecType);
                // The base comes from a selectable capability that advertises 96 kHz, not from the
                // active config. The new config raises priority to highest, so the stack prefers
                // it.
                if (configSelectable != null) {
                    BluetoothCodecConfig updateConfig = updateLHDCSampleRateAndPriorityConfig(configSelectable, BluetoothCodecConfig.CODEC_PRIORITY_HIGHEST, sampleRate, mCurrentCodecType);
                    Log.d(TAG, "enable updateConfig: " + updateConfig);
                    if (updateConfig != null)
                        BluetoothReflect.setCodecConfigPreference(mBluetoothA2dp, device, updateConfig);
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "error: " + e);
        }
        return isSuccess;
    }

    /**
     * Selectable capabilities carry a bitmask of supported rates, hence the bitwise test. The
     * first capability that matches both the codec type and the 96 kHz bit wins. The result is
     * null if the list is null or none matches.
     */
    private BluetoothCodecConfig getSupportSelectableCodec(BluetoothCodecStatus codecStatus, int codecType) {
        if (codecStatus == null) {
            return null;
        }
        BluetoothCodecConfig result = null;
        List<BluetoothCodecConfig> codecs = BluetoothReflect.getCodecsSelectableCapabilities(codecStatus);
        if (codecs != null) {
            for (BluetoothCodecConfig codec : codecs) {
                Log.d(TAG, "Selectable" + codec.toString());
                if (codec.getCodecType() == codecType && (codec.getSampleRate() & BluetoothCodecConfig.SAMPLE_RATE_96000) != 0) {
                    result = codec;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Must be called once the A2DP proxy is available. Every later lookup depends on it.
     */
    public void onBluetoothServiceConnected(BluetoothA2dp proxy) {
        mBluetoothA2dpWeakReference = new WeakReference<>(proxy);
    }

    /**
     * Returns null before onBluetoothServiceConnected, or after the proxy has been collected.
     * Callers treat null as failure.
     */
    public BluetoothA2dp getBluetoothA2dp() {
        BluetoothA2dp bluetoothA2dp = null;
        try {
            if (mBluetoothA2dpWeakReference != null) {
                bluetoothA2dp = mBluetoothA2dpWeakReference.get();
            }
        } catch (Exception e) {
            Log.e(TAG, "get BluetoothA2dp failed " + e);
        }
        return bluetoothA2dp;
    }

    /**
     * If anything throws, the config passed in is returned unchanged.
     */
    public BluetoothCodecConfig updateCodecConfig(BluetoothDevice device, BluetoothCodecConfig codecConfig) {
        try {
            if (codecConfig != null) {
                // Only a config whose type equals the stored type, which setSamplerate96K always
                // sets to LHDCV3, is rewritten. Configs of other types pass through untouched.
                int codecType = BluetoothReflect.getSpecificCodecStatus(device, STORE_DEVICE_CODEC_HD_CODECTYPE);
                if (codecType == codecConfig.getCodecType()) {
                    // A stored flag of 1 forces 96 kHz and 0 forces 48 kHz. Any other value keeps
                    // the config's own rate. This call also overwrites mCurrentCodecType and
                    // mIs96K.
                    int controlStatus = BluetoothReflect.getSpecificCodecStatus(device, STORE_DEVICE_CODEC_HD_STATUS);
                    mCurrentCodecType = codecType;
                    mIs96K = controlStatus;
                    int sampleRate = codecConfig.getSampleRate();
                    if (controlStatus == ENABLED) {
                        sampleRate = BluetoothCodecConfig.SAMPLE_RATE_96000;
                    } else if (controlStatus == DISENABLED) {
                        sampleRate = BluetoothCodecConfig.SAMPLE_RATE_48000;
                    }
                    codecConfig = updateLHDCSampleRateConfig(codecConfig, sampleRate, codecType);
                    Log.d(TAG, "CodecsSelectable" + " SOURCE_CODEC_TYPE_LHDCV3: " + codecConfig);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "set codec failed " + e);
        }
        return codecConfig;
    }

    /**
     * Keeps the current priority. The method below differs only in taking the priority as an
     * argument.
     */
    public BluetoothCodecConfig updateLHDCSampleRateConfig(BluetoothCodecConfig curConfig, int sampleRate, int type) {
        if (curConfig == null)
            return null;
        long newCodecSpecific1 = curConfig.getCodecSpecific1();
        long newCodecSpecific3 = curConfig.getCodecSpecific3();
        // For LHDCV3 only, a codec-specific-3 value of 1 is cleared to 0. At 96 kHz,
        // codec-specific-1 becomes BIT_RATE_500_KBPS. Other types keep both values, and
        // codec-specific-4 is always copied.
        if (type == Constant.SOURCE_CODEC_TYPE_LHDCV3) {
            if (newCodecSpecific3 == 1) {
                newCodecSpecific3 = 0;
            }
            if (sampleRate == BluetoothCodecConfig.SAMPLE_RATE_96000) {
                newCodecSpecific1 = BIT_RATE_500_KBPS;
            }
        }
        return (BluetoothCodecConfig) BluetoothCodecConfigUtils.getNewCodecConfig(curConfig, curConfig.getCodecPriority(), sampleRate,
                newCodecSpecific1, newCodecSpecific3,
                curConfig.getCodecSpecific4());
    }

    /**
     * setCodecValue uses this with the highest priority, so the rebuilt config outranks the
     * others.
     */
    public BluetoothCodecConfig updateLHDCSampleRateAndPriorityConfig(BluetoothCodecConfig curConfig, int priority, int sampleRate, int type) {
        if (curConfig == null)
            return null;
        long newCodecSpecific1 = curConfig.getCodecSpecific1();
        long newCodecSpecific3 = curConfig.getCodecSpecific3();
        if (type == Constant.SOURCE_CODEC_TYPE_LHDCV3) {
            if (newCodecSpecific3 == 1) {
                newCodecSpecific3 = 0;
            }
            if (sampleRate == BluetoothCodecConfig.SAMPLE_RATE_96000) {
                newCodecSpecific1 = BIT_RATE_500_KBPS;
            }
        }
        return (BluetoothCodecConfig) BluetoothCodecConfigUtils.getNewCodecConfig(curConfig, priority, sampleRate,
                newCodecSpecific1, newCodecSpecific3,
                curConfig.getCodecSpecific4());
    }

    /**
     * Returns -1 for a null config or a different codec type. Otherwise it tests the 96 kHz bit: a
     * rate of SAMPLE_RATE_96000 gives 1 and SAMPLE_RATE_48000 gives 0.
     */
    public int isSupportCodecType(BluetoothCodecConfig codecConfig, int codecType) {
        int result = NOT_SUPPORT;
        if (codecConfig != null && codecConfig.getCodecType() == codecType) {
            result = ((codecConfig.getSampleRate() & BluetoothCodecConfig.SAMPLE_RATE_96000) != 0) ? ENABLED : DISENABLED;
        }
        return result;
    }

    /**
     * A null or empty value, such as getFunctionStatus returns on failure, leaves msg untouched,
     * including its what field. Otherwise the value is placed in a fresh Bundle under
     * "HD_AUDIO_VALUE", which replaces any earlier data.
     */
    public Message assembleMessage(Message msg, int what, String assembleValue) {
        if (!TextUtils.isEmpty(assembleValue)) {
            msg.what = what;
            Bundle bundle = new Bundle();
            bundle.putString("HD_AUDIO_VALUE", assembleValue);
            msg.setData(bundle);
        }
        return msg;
    }
}
