/*
 * Turns the HD sample rate of an A2DP codec on or off for a device, and reports or restores that
 * choice. updateHdAudioStatus parses a "type|status" string into the shared codecType and hdStatus
 * fields and stores the status on the device through BluetoothReflect. applyCodecSettings then
 * compares that status with the live codec and pushes a rebuilt config, and the callback hears the
 * outcome. restoreCodecConfig reads the stored values back to rebuild a saved config. setA2dp must
 * be called first, because every A2DP access goes through the weak reference it sets.
 */
package app.bluetooth.util;

import com.android.bluetooth.ble.app.utils.BluetoothReflect;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class HdAudioCodecManager {

    private String logTag = "MiuiHDAudioSampleRate";
    /**
     * codecType and hdStatus hold the last parsed or restored values and stay -1 until one is set.
     * updateHdAudioStatus and restoreCodecConfig write them and applyCodecSettings reads them, so
     * calls on one instance share them.
     */
    private int codecType = -1;
    private int hdStatus = -1;
    private BluetoothDevice bluetoothDevice = null;
    int lastState = -1;
    /**
     * Does not keep the proxy reachable; once the proxy is collected, getA2dp returns null and
     * every A2DP call reports failure.
     */
    private WeakReference a2dpRef = null;
    private CodecChangeCallback codecChangeCallback = null;


    /**
     * Returns the first selectable capability whose type equals codecType and whose sample-rate
     * mask has bit 8 set, or null. A mask of 10 passes because 10 & 8 = 8; a mask of 2 fails.
     */
    private BluetoothCodecConfig findSelectableConfig(BluetoothCodecStatus codecStatus, int codecType) {
        if (codecStatus == null) return null;
        List<BluetoothCodecConfig> selectable = codecStatus.getCodecsSelectableCapabilities();
        if (selectable != null) {
            for (BluetoothCodecConfig cfg : selectable) {
                Log.d(logTag, "Selectable" + cfg.toString());
                if (cfg.getCodecType() == codecType && (cfg.getSampleRate() & 8) != 0) {
                    return cfg;
                }
            }
        }
        return null;
    }


    /**
     * Pushes a new preference only when the live state differs from hdStatus, at rate 8 for
     * hdStatus 1 and rate 2 otherwise. Returns true once the states differ, even if no selectable
     * config is found. Returns false when they match, when A2DP or the device is missing, or on an
     * exception. Example: live type 13 with mask 8 gives state 1, and hdStatus 0 differs, so rate
     * 2 is requested.
     */
    private boolean applyCodecSettings(BluetoothDevice device) {
        try {
            BluetoothA2dp a2dp = this.getA2dp();
            if (a2dp != null && device != null) {
                BluetoothCodecStatus codecStatus = a2dp.getCodecStatus(device);
                if (codecStatus == null) {
                    Log.e(this.logTag, "codecStatus null");
                    return false;
                }

                BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
                if (codecConfig == null) {
                    return false;
                }
                Log.d(this.logTag, "current codecConfig value:" + codecConfig);
                int oldEnabledState = this.getCodecEnabledState(codecConfig, codecType);
                if (oldEnabledState != hdStatus) {
                    Log.d(this.logTag, "enable status: " + hdStatus);
                    int updateRate = hdStatus == 1 ? 8 : 2;
                    BluetoothCodecConfig matchForTarget = this.findSelectableConfig(codecStatus, codecType);
                    if (matchForTarget != null) {
                        BluetoothCodecConfig updateConfig = buildConfigWithPriority(matchForTarget, 1000000, updateRate, codecType);
                        Log.d(this.logTag, "enable updateConfig: " + updateConfig);
                        if (updateConfig != null) a2dp.setCodecConfigPreference(device, updateConfig);
                    }
                    return true;
                }
            } else {
                Log.e(this.logTag, "setCodecValue(): bluetoothA2dp or null");
                return false;
            }
        } catch (Exception e) {
            Log.d(this.logTag, "error: " + e);
        }
        return false;
    }

    /**
     * Sets what and the "HD_AUDIO_VALUE" entry only for a non-empty config; an empty or null
     * config returns the message unchanged.
     */
    public Message fillHdAudioMessage(Message message, int msgWhat, String btHdAudioConfig) {
        if (!TextUtils.isEmpty(btHdAudioConfig)) {
            message.what = msgWhat;
            Bundle bundle = new Bundle();
            bundle.putString("HD_AUDIO_VALUE", btHdAudioConfig);
            message.setData(bundle);
        }
        return message;
    }

    public BluetoothA2dp getA2dp() {
        try {
            if (this.a2dpRef != null) {
                return (BluetoothA2dp) this.a2dpRef.get();
            }
        } catch (Exception e) {
            Log.e(this.logTag, "get BluetoothA2dp failed " + e);
        }
        return null;
    }


    /**
     * Returns the state for expectType as a string. "1" or "0" comes from the sample-rate bit,
     * "-1" means no codec status or a different type, null means no A2DP or no device, and ""
     * means an exception occurred.
     */
    public String getCodecValue(BluetoothDevice device, int expectType) {
        BluetoothA2dp a2dp = this.getA2dp();
        if (device == null || a2dp == null) {
            Log.e(this.logTag, "key or device, bluetoothA2dp null");
            return null;
        } else {
            try {
                int enabledState = -1;
                BluetoothCodecStatus codecStatus = a2dp.getCodecStatus(device);
                if (codecStatus != null) {
                    BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
                    Log.d(this.logTag, "current " + codecConfig.toString());
                    enabledState = this.getCodecEnabledState(codecConfig, expectType);
                }
                Log.d(this.logTag, "getCodecValue: " + enabledState);
                return "" + enabledState;
            } catch (Exception e) {
                Log.d(this.logTag, "error: " + e);
                return "";
            }
        }
    }

    /**
     * Asks about type 13, the type this class's comments call LHDC V3.
     */
    public String getHdCodecValue(BluetoothDevice device) {
        return this.getCodecValue(device, 13);
    }

    /**
     * Returns -1 for a null config or a different codec type, 1 when the sample-rate mask has bit
     * 8 set, and 0 otherwise. Type 13 with mask 2 gives 2 & 8 = 0, so the result is 0.
     */
    public int getCodecEnabledState(BluetoothCodecConfig codecConfig, int expectType) {
        int enabledState = -1;
        if (codecConfig != null && codecConfig.getCodecType() == expectType) {
            enabledState = (codecConfig.getSampleRate() & 8) != 0 ? 1 : 0;
        }
        return enabledState;
    }


    public void setA2dp(BluetoothA2dp bluetoothA2dp) {
        this.a2dpRef = new WeakReference(bluetoothA2dp);
    }

    /**
     * Expects "codecType|hdStatus": "13|1" sets codecType 13 and hdStatus 1. "|1" keeps the
     * previous codecType. split drops a trailing empty part, so "13|" has one part and returns
     * false without calling back. A non-numeric part throws inside the try, so false is returned
     * and no callback fires.
     */
    public boolean updateHdAudioStatus(BluetoothDevice device, String value, CodecChangeCallback codecChangeCallback) {
        boolean isOk = false;
        try {
            if (TextUtils.isEmpty(value)) return  false;

            String[] valueConfig = value.split("\\|");
            if (valueConfig == null || valueConfig.length != 2) {
                return false;
            }
            this.codecChangeCallback = codecChangeCallback;
            this.bluetoothDevice = device;
            if (!TextUtils.isEmpty(valueConfig[0])) {
                this.codecType = Integer.parseInt(valueConfig[0]);
            }
            if (!TextUtils.isEmpty(valueConfig[1])) {
                this.hdStatus = Integer.parseInt(valueConfig[1]);
            }

            // Saves the status and the fixed type 13 on the device before applying;
            // restoreCodecConfig uses them only when a saved config's type equals that stored
            // type.
            BluetoothReflect.setSpecificCodecStatus(this.bluetoothDevice, "STORE_DEVICE_CODEC_HD_STATUS", this.hdStatus);
            BluetoothReflect.setSpecificCodecStatus(this.bluetoothDevice, "STORE_DEVICE_CODEC_HD_CODECTYPE", 13);
            isOk = applyCodecSettings(device);
          // onCodecFailed always receives 0 as its error. It also fires when the live state
          // already matched hdStatus, because applyCodecSettings returns false in that case.
          if (isOk) {
                if (this.codecChangeCallback != null) {
                    this.codecChangeCallback.onCodecUpdated(this.bluetoothDevice, this.codecType, this.hdStatus);
                }
            } else {
              if (this.codecChangeCallback != null) {
                  this.codecChangeCallback.onCodecFailed(device, this.codecType,0);
              }
          }
        } catch (Exception e) {
            Log.d(logTag, "error: " + e);
        }
        return isOk;
    }


    /**
     * Rewrites a saved config when the stored type equals its codec type. A flag of 1 sets rate 8,
     * 0 sets rate 2, and any other value keeps the saved rate; both stored values are copied into
     * codecType and hdStatus. With a different type, a null config or an exception, the input is
     * returned as is.
     */
    public BluetoothCodecConfig restoreCodecConfig(BluetoothDevice device, BluetoothCodecConfig storeDeviceCodecConfig) {
        if (storeDeviceCodecConfig != null) {
            try {
                int storedCodecType = BluetoothReflect.getSpecificCodecStatus(device, "STORE_DEVICE_CODEC_HD_CODECTYPE");
                //判断如果编码一致才可使用HDAudio标识
                if (storedCodecType == storeDeviceCodecConfig.getCodecType()) {
                    int _hdStatus = BluetoothReflect.getSpecificCodecStatus(device, "STORE_DEVICE_CODEC_HD_STATUS");
                    this.codecType = storedCodecType;
                    this.hdStatus = _hdStatus;
                    int updateRate = storeDeviceCodecConfig.getSampleRate();
                    //有HDAudio标识时使用HD采样率，标识为0时恢复普通采样率
                    if (_hdStatus == 1) {
                        updateRate = 8;
                    } else if (_hdStatus == 0) {
                        updateRate = 2;
                    }
                    storeDeviceCodecConfig = this.buildConfigWithSampleRate(storeDeviceCodecConfig, updateRate, storedCodecType);
                    Log.d(this.logTag, "CodecsSelectable SOURCE_CODEC_TYPE_LHDCV3: " + storeDeviceCodecConfig);
                }

            } catch (Exception e) {
                Log.e(this.logTag, "set codec failed " + e);
            }
        }
        return storeDeviceCodecConfig;
    }

    /**
     * Copies each field of the matched capability except priority and sample rate, which come from
     * the arguments; codecType only selects the type-13 adjustments. For type 13, a codecSpecific3
     * of 1 becomes 0 and rate 8 sets codecSpecific1 to 32770, so specific3 1 at rate 2 gives
     * specific3 0 with specific1 unchanged.
     */
    public BluetoothCodecConfig buildConfigWithPriority(BluetoothCodecConfig matchForTarget, int codecConfig, int updateRate, int codecType){
        if (matchForTarget == null) return null;
        long codecSpecific1 = matchForTarget.getCodecSpecific1();
        long codecSpecific3 = matchForTarget.getCodecSpecific3();
        //LHDC V3 编码的特殊参数
        if (codecType == 13) {

            if (codecSpecific3 == 1) {
                codecSpecific3 = 0L;
            }
            if (updateRate == 8) {
                codecSpecific1 = 32770;
            }
        }
        BluetoothCodecConfig construct = (new BluetoothCodecConfig.Builder())
                .setCodecType(matchForTarget.getCodecType())
                .setCodecPriority(codecConfig)
                .setSampleRate(updateRate)
                .setBitsPerSample(matchForTarget.getBitsPerSample())
                .setChannelMode(matchForTarget.getChannelMode())
                .setCodecSpecific1(codecSpecific1)
                .setCodecSpecific2(matchForTarget.getCodecSpecific2())
                .setCodecSpecific3(codecSpecific3)
                .setCodecSpecific4(matchForTarget.getCodecSpecific4()).build();
        return  construct;
    }
    /**
     * Performs the same rebuild as buildConfigWithPriority, except that the priority is kept from
     * the saved config.
     */
    public BluetoothCodecConfig buildConfigWithSampleRate(BluetoothCodecConfig storeDeviceCodecConfig, int updateRate, int storedCodecType){
        if (storeDeviceCodecConfig == null) return null;
        long codecSpecific1 = storeDeviceCodecConfig.getCodecSpecific1();
        long codecSpecific3 = storeDeviceCodecConfig.getCodecSpecific3();
        //LHDC V3 编码的特殊参数
        if (storedCodecType == 13) {

            if (codecSpecific3 == 1) {
                codecSpecific3 = 0L;
            }
            if (updateRate == 8) {
                codecSpecific1 = 32770;
            }
        }
        BluetoothCodecConfig construct = (new BluetoothCodecConfig.Builder())
                .setCodecType(storeDeviceCodecConfig.getCodecType())
                .setCodecPriority(storeDeviceCodecConfig.getCodecPriority())
                .setSampleRate(updateRate)
                .setBitsPerSample(storeDeviceCodecConfig.getBitsPerSample())
                .setChannelMode(storeDeviceCodecConfig.getChannelMode())
                .setCodecSpecific1(codecSpecific1)
                .setCodecSpecific2(storeDeviceCodecConfig.getCodecSpecific2())
                .setCodecSpecific3(codecSpecific3)
                .setCodecSpecific4(storeDeviceCodecConfig.getCodecSpecific4()).build();
        return  construct;
    }
}
