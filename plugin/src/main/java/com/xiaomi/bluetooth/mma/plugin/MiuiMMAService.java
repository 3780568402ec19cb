/*
 * Runs a bound Android service whose binder does two jobs: it forwards MMA registration, data and
 * active-device calls to MiuiMMARegisterManager, and it reads or toggles an "hd_audio" feature.
 * That feature counts as on when the A2DP codec is aptX Adaptive with the 96 kHz sample-rate bit
 * set. A set request is parsed from JSON and leaves its callback, key and device in fields that
 * later calls share, with the newest request winning. A change is posted to DelayedHandler, which
 * applies it 200 ms later through the A2DP proxy, and the result reaches the caller through the
 * codec-changed broadcast. onStartCommand must run first, since without the proxy every read
 * returns null and every set reports an error.
 */
package com.xiaomi.bluetooth.mma.plugin;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.headset.plugin.BluetoothHeadsetServicePlugin;
import com.android.bluetooth.ble.app.utils.BluetoothCodecConfigUtils;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.xiaomi.bluetooth.mma.IMMAServiceEventCallback;
import com.xiaomi.bluetooth.mma.IMMAServiceFunctionStatusCallback;
import com.xiaomi.bluetooth.mma.IMMAServicePlugin;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class MiuiMMAService extends Service {
    private static final String TAG = "MiuiMMAService_Plugin";
    private MiuiMMARegisterManager mMMARegisterManager;
    private MMAServiceBinder mMMABinder;
    /**
     * Process-wide handle to the running instance: onCreate sets it, onDestroy clears it, and
     * getMMAService reads it under the class lock.
     */
    public static MiuiMMAService sMMAService;
    /**
     * mCallback, mKey and mDevice hold the newest setFunctionStatus request. The delayed codec
     * change and both receivers read them, so a second request replaces the target of any pending
     * report.
     */
    IMMAServiceFunctionStatusCallback mCallback = null;
    private String mKey = null;
    private BluetoothDevice mDevice = null;
    //设备A2dp连接状态
    private static final int A2DP_DISCONNECTED = 0;
    private static final int A2DP_CONNECTED = 1;
    /**
     * Tracks A2DP connection only for mDevice; events for other devices leave it unchanged.
     */
    private int a2dpState = A2DP_DISCONNECTED;
    // aptX HQ bit kept from codec specific 4
    private static final int APTX_HQ = 4096;
    private static final String CODEC_CHANGED_ACTION = "com.xiaomi.bluetooth.mma.CODEC_CONFIG_CHANGED";
    private static final String JSON = "json";
    private static final String JSON_KEY = "key";
    private static final String HD_AUDIO = "hd_audio";
    private static final String HD_AUDIO_VALUE = "hdAudioValue";
    // codec开关是否开启
    private static final String ENABLED = "01";
    private static final String DISENABLED = "00";
    /**
     * Holds the last hdAudioValue parsed from a request, including values that are later rejected.
     */
    int mHdAudioValue = -1;
    private static final String MMA_STATE = "mi_mma_service_enable";
    //delay cmd to bt
    DelayedHandler mDHandler = null;
    static private final String STORE_AA_HD = "STORE_AA_HD";
    static private final String STORE_DEVICE_CODEC = "STORE_DEVICE_CODEC";
    /**
     * Last connection state seen for any A2DP device, not only mDevice; the codec receiver ignores
     * events while it is CONNECTING.
     */
    int mCurrentState = BluetoothProfile.STATE_DISCONNECTED;
    BluetoothA2dp mBluetoothA2dp = null;
    /**
     * Set from outside through setStartCallback; onCreate checks it to decide between starting the
     * headset plugin service and notifying the running one.
     */
    private static BluetoothHeadsetServicePlugin mBluetoothHeadsetService;
    public static synchronized MiuiMMAService getMMAService() {
        Log.d(TAG, "getMMAService() - returning " + sMMAService);
        return sMMAService;
    }
    public MiuiMMARegisterManager getMMARegisterManager() {
        return mMMARegisterManager;
    }
    /**
     * A null instance is ignored, so the stored singleton cannot be cleared through this path.
     */
    private static synchronized void setMMAService(MiuiMMAService instance) {
        Log.d(TAG, "setNearbyService() - trying to set service to " + instance);
        if (instance == null) {
            return;
        } else {
            sMMAService = instance;
        }
    }
    private static synchronized void clearMMAService(MiuiMMAService instance) {
        sMMAService = null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Creates the manager singletons before the static handle is published, so getMMAService
        // callers see a service whose manager is ready.
        MiuiMMAManager.getInstance(this);
        mMMABinder = new MMAServiceBinder(this);
        mMMARegisterManager = MiuiMMARegisterManager.getInstance(getApplicationContext());
        MiuiMMAService.setMMAService(this);
        // When no headset plugin has registered itself, the service starts it; otherwise the
        // registered plugin is told that MMA has started.
        if (mBluetoothHeadsetService == null) {
            sMMAService.startService(new Intent(sMMAService,
                    BluetoothHeadsetServicePlugin.class));
        } else {
            mBluetoothHeadsetService.onMmaStart();
        }
        // Two receivers are registered: one for codec-config changes, which report set results,
        // and one for connection changes, which track mDevice.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CODEC_CONFIG_CHANGED);
        registerReceiver(mBluetoothA2dpReceiver, filter, Context.RECEIVER_EXPORTED);
        final IntentFilter filter1 = new IntentFilter();
        filter1.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mA2DPConnectionReceiver, filter1, Context.RECEIVER_EXPORTED);
        // Publishes the MMA-enabled flag as the string "true" in Settings.Global under
        // mi_mma_service_enable.
        Settings.Global.putString(getContentResolver(),MMA_STATE, Boolean.toString(true));
    }
    public static void setStartCallback(BluetoothHeadsetServicePlugin service) {
        mBluetoothHeadsetService = service;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mMMABinder;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getProfileProxy returns early when the adapter is missing or off, so the proxy may still
        // be null here; a later start command tries again.
        if (mBluetoothA2dp == null) {
            getProfileProxy();
        }
        if (mDHandler == null) {
            mDHandler = new DelayedHandler();
        }
        Log.d(TAG,"onStartCommand(): " +mBluetoothA2dp);
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Returns the JSON built by getCodecValue, or null when any argument or the A2DP proxy is
     * missing.
     */
    public String getFunctionStatus(BluetoothDevice device, String key) {
        if (key == null || device == null || mBluetoothA2dp == null) {
            Log.e(TAG,"key or device, mBluetoothA2dp null");
            return null;
        }
        String keyValue = getCodecValue(device, key);
        Log.d(TAG, String.valueOf(keyValue));
        return keyValue;
    }
    /**
     * Error code 2 is reported for missing arguments or an unusable key and value, while
     * setCodecValue reports codes 1 and 3. A failure after JSON parsing only prints the stack
     * trace, so the callback gets no reply.
     */
    public boolean setFunctionStatus(BluetoothDevice device, String key, String keyValue, IMMAServiceFunctionStatusCallback callback) {
        mCallback = callback;
        mKey = key;
        mDevice = device;
        try {
            if (key == null || keyValue == null || device == null) {
                Log.e(TAG,"setFunctionStatus()"+ key+keyValue );
                if (mCallback != null) {
                    mCallback.functionError(device, key, 2);
                }
                return false;
            }
            // org.json optString returns "" and optInt returns 0 for missing fields. A body
            // without hdAudioValue therefore takes the disable path, and one without key fails the
            // hd_audio check.
            JSONObject jsonObject = new JSONObject(keyValue);
            String keyJson = jsonObject.optString(JSON_KEY);
            int hdAudioVal = jsonObject.optInt(HD_AUDIO_VALUE);
            mHdAudioValue = hdAudioVal;
            // Both values are stored through reflection before the key and value are validated, so
            // they persist even when the request is then rejected.
            BluetoothReflect.setSpecificCodecStatus(mDevice,STORE_AA_HD,hdAudioVal);
            BluetoothReflect.setSpecificCodecStatus(mDevice, STORE_DEVICE_CODEC, BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_APTX_ADAPTIVE);
            // The only accepted request is {"key":"hd_audio","hdAudioValue":0 or 1}; 0 maps to
            // "00", 1 to "01", and any other value reaches the error callback below.
            if (HD_AUDIO.equals(keyJson) && hdAudioVal != -1) {
                if (hdAudioVal == 0) {
                    Log.d(TAG, "hdAudioValue = " + hdAudioVal);
                    return setCodecValue(device, DISENABLED);
                } else if (hdAudioVal == 1) {
                    Log.d(TAG, "hdAudioValue" + hdAudioVal);
                    return setCodecValue(device, ENABLED);
                } else {
                    Log.d(TAG, "setFunctionStatus() error");
                }
            } else {
                Log.e(TAG, "keyValue hdAudioValue" +keyJson +hdAudioVal);
            }
            if (mCallback != null) {
                mCallback.functionError(device, key, 2);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    private void getProfileProxy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An adapter that is off gives no proxy; onStartCommand checks for a null proxy and calls
        // this again.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        adapter.getProfileProxy(getApplicationContext(), mBluetoothA2dpServiceListener,
                BluetoothProfile.A2DP);
    }
    private void closeProfileProxy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // Nulling the proxy after closing makes getFunctionStatus and setCodecValue fail fast
        // until a new proxy connects.
        if (mBluetoothA2dp != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            mBluetoothA2dp = null;
        }
    }
    private final Object mBluetoothA2dpLock = new Object();
    /**
     * Returns true when the request is satisfied at once or a change has been queued; for a queued
     * change the callback fires only when the codec-changed broadcast arrives. Code 1 means the
     * proxy or device is missing, and code 3 means codec status is missing or no fitting config
     * exists.
     */
    private boolean setCodecValue(BluetoothDevice device, String keyValue) {
        try {
            if (mBluetoothA2dp == null || device == null) {
                Log.e(TAG, "setCodecValue(): mBluetoothA2dp or " + ("null"));
                if (mCallback != null) {
                    mCallback.functionError(device, mKey, 1);
                }
                return false;
            }
            BluetoothCodecStatus codecStatus = (BluetoothCodecStatus) BluetoothReflect
                    .getCodecStatus(mBluetoothA2dp, device);
            if (codecStatus == null) {
                Log.e(TAG, "codecStatus null");
                if (mCallback != null) {
                    mCallback.functionError(device, mKey, 3);
                }
                return false;
            }
            BluetoothCodecConfig CodecConfig = codecStatus.getCodecConfig();
            if (CodecConfig == null) {
                Log.e(TAG, "codecConfig null");
                if (mCallback != null) {
                    mCallback.functionError(device, mKey, 3);
                }
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_KEY, mKey);
            // Disabling only acts when the current codec is aptX Adaptive with the 96 kHz bit. In
            // that case it queues the same codec at 48 kHz and highest priority.
            if (DISENABLED.equals(keyValue)) {
                if (CodecConfig.getCodecType() == BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_APTX_ADAPTIVE
                        && (CodecConfig.getSampleRate() & BluetoothCodecConfig
                                .SAMPLE_RATE_96000) != 0) {
                    BluetoothCodecConfig config = updateSampleRateConfig(CodecConfig,
                            BluetoothCodecConfig.CODEC_PRIORITY_HIGHEST,
                            BluetoothCodecConfig.SAMPLE_RATE_48000);
                    // When no 48 kHz config can be built, control falls through to the code 3
                    // error below.
                    if (config != null) {
                        //try set 48k
                        Log.d(TAG, "to disenable ");
                        if (mDHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = new CodecData(device, config);
                            // The 200 ms delay gives the preference change to DelayedHandler
                            // instead of applying it on this call.
                            mDHandler.sendMessageDelayed(msg, 200);
                        }
                        return true;
                    }
                } else {
                    // When 96 kHz is already off, success is reported at once: hdAudioValue 0 if
                    // the sink could still select aptX Adaptive at 96 kHz, otherwise -1.
                    Log.e(TAG, "APTX adaptive 96k disabled");
                    if (getSupportSelectableCodec(codecStatus) != null) {
                        jsonObject.put(HD_AUDIO_VALUE, 0);
                    } else {
                        jsonObject.put(HD_AUDIO_VALUE, -1);
                    }
                    if (mCallback != null) {
                        mCallback.functionSuccess(mDevice, mKey, jsonObject.toString());
                    }
                    return true;
                }
            } else if (ENABLED.equals(keyValue)) {
                // Enabling is a no-op success with value 1 when the current codec already runs
                // aptX Adaptive at 96 kHz.
                if (CodecConfig.getCodecType() == BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_APTX_ADAPTIVE
                        && (CodecConfig.getSampleRate() & BluetoothCodecConfig
                        .SAMPLE_RATE_96000) != 0) {
                    Log.d(TAG, "has enable ");
                    jsonObject.put(HD_AUDIO_VALUE, 1);
                    if (mCallback != null) {
                        mCallback.functionSuccess(mDevice, mKey, jsonObject.toString());
                    }
                    return true;
                } else {
                    Log.d(TAG, "to enable ");
                    // The 96 kHz config is built from the sink's selectable capability rather than
                    // the current config; if there is none, the result is error 3.
                    BluetoothCodecConfig selectableCodec = getSupportSelectableCodec(codecStatus);
                    if (selectableCodec != null) {
                        BluetoothCodecConfig config = updateSampleRateConfig(selectableCodec,
                                BluetoothCodecConfig.CODEC_PRIORITY_HIGHEST,
                                BluetoothCodecConfig.SAMPLE_RATE_96000);
                        if (config != null) {
                            if (mDHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = new CodecData(device, config);
                                mDHandler.sendMessageDelayed(msg, 200);
                            }
                            return true;
                        }
                    }
                }
            }
            Log.d(TAG, "Function Error");
            if (mCallback != null) {
                mCallback.functionError(device, mKey, 3);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    private BluetoothProfile.ServiceListener mBluetoothA2dpServiceListener = new BluetoothProfile
            .ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "onA2dpServiceConnected()");
            // Holds the proxy lock while storing the proxy and handing it to the handler, so both
            // see the same instance.
            synchronized (mBluetoothA2dpLock) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
                // A proxy that connects before onStartCommand creates the handler is never given
                // to the handler.
                if (mDHandler != null) {
                    mDHandler.setBluetoothA2dp(mBluetoothA2dp);
                }
            }
        }
        @Override
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "onA2dpServiceDisconnected()");
            synchronized (mBluetoothA2dpLock) {
                // Closing here nulls mBluetoothA2dp, so reads fail until the next onStartCommand
                // asks for a new proxy.
                closeProfileProxy();
            }
        }
    };
    /**
     * Applies queued codec preferences on the looper of the thread that created it. message.what,
     * 0 for 48 kHz and 1 for 96 kHz, is only logged; both cases run the same path.
     */
    static class DelayedHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the proxy alive after the service drops
         * it.
         */
        WeakReference<BluetoothA2dp> mA2dp = null;
        void setBluetoothA2dp(BluetoothA2dp A2dp) {
            mA2dp = new WeakReference<>(A2dp);
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            CodecData codecCdat = (CodecData) message.obj;
            BluetoothA2dp bluetoothA2dp = mA2dp.get();
            Log.d(TAG, "handle " + message.what + " " + bluetoothA2dp + " " + codecCdat);
            // A cleared reference or a missing payload drops the message silently, and a
            // reflection failure is only printed; in these cases no callback is made.
            if (bluetoothA2dp != null && codecCdat != null) {
                try {
                    Log.d(TAG, "handle " + codecCdat.deviceMember + " " + codecCdat.updateConfigMember);
                    BluetoothReflect
                            .setCodecConfigPreference(bluetoothA2dp, codecCdat.deviceMember, codecCdat.updateConfigMember);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private final BroadcastReceiver mA2DPConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mA2DPConnectionReceiver.onReceive intent=" + intent);
            String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing state extra counts as DISCONNECTED, and the value is stored before the
                // device check, so events for any device change mCurrentState.
                mCurrentState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                Log.d(TAG, "current state: " + mCurrentState + " " + device);
                if (device == null) {
                    return;
                }
                // Only transitions of the device from the newest set request change a2dpState;
                // intermediate states keep the previous value.
                if (mCurrentState == BluetoothProfile.STATE_CONNECTED
                        && device.equals(mDevice)) {
                    a2dpState = A2DP_CONNECTED;
                } else if (mCurrentState == BluetoothProfile.STATE_DISCONNECTED
                        && device.equals(mDevice)) {
                    a2dpState = A2DP_DISCONNECTED;
                }
            }
        }
    };
    /**
     * Turns codec-changed broadcasts for mDevice into functionSuccess calls, which finish requests
     * that setCodecValue queued.
     */
    private final BroadcastReceiver mBluetoothA2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mBluetoothA2dpReceiver.onReceive intent=" + intent);
            String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CODEC_CONFIG_CHANGED.equals(action)) {
                BluetoothCodecStatus codecStatus =
                        intent.getParcelableExtra(BluetoothCodecStatus.EXTRA_CODEC_STATUS);
                BluetoothDevice device = (BluetoothDevice)
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (codecStatus == null || device == null) {
                    return;
                }
                if (device.equals(mDevice)) {
                    Log.d(TAG, "state: " + mCurrentState + " " + a2dpState);
                    // While a connection is still being set up, the codec reported then is not
                    // treated as a result.
                    if (mCurrentState == BluetoothProfile.STATE_CONNECTING) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(JSON_KEY, mKey);
                        BluetoothCodecConfig codecConfig = codecStatus.getCodecConfig();
                        Log.d(TAG, "current " + codecConfig.toString());
                        // The same three-way mapping as getCodecValue: 1 when aptX Adaptive runs
                        // at 96 kHz, 0 when it is only selectable, -1 otherwise.
                        if (codecConfig.getCodecType() == BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_APTX_ADAPTIVE
                                && (codecConfig.getSampleRate() & BluetoothCodecConfig
                                .SAMPLE_RATE_96000) != 0) {
                            jsonObject.put(HD_AUDIO_VALUE, 1);
                            if (mCallback != null && mDevice != null
                                    && mDevice.equals(device)) {
                                Log.d(TAG, "functionSuccess 1 ");
                                mCallback.functionSuccess(mDevice, mKey, jsonObject.toString());
                            }
                        } else {
                            if (getSupportSelectableCodec(codecStatus) != null) {
                                jsonObject.put(HD_AUDIO_VALUE, 0);
                                if (mCallback != null && mDevice != null
                                        && mDevice.equals(device)) {
                                    Log.d(TAG, "functionSuccess 0 ");
                                    mCallback.functionSuccess(mDevice, mKey, jsonObject.toString());
                                }
                            } else {
                                jsonObject.put(HD_AUDIO_VALUE, -1);
                                if (mCallback != null && mDevice != null
                                        && mDevice.equals(device)) {
                                    Log.d(TAG, "functionSuccess -1 ");
                                    mCallback.functionSuccess(mDevice, mKey, jsonObject.toString());
                                }
                            }
                        }

                        Log.d(TAG, " " + jsonObject.toString() + " " + mDevice);

                        // The intent carries the device, the hd_audio key and the JSON result
                        // built above.
                        Intent cIntent = new Intent(CODEC_CHANGED_ACTION);
                        cIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                        cIntent.putExtra(JSON_KEY, HD_AUDIO);
                        cIntent.putExtra(JSON, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Immutable-by-use payload pairing the target device with the codec config to apply; sent as
     * Message.obj to DelayedHandler.
     */
    static class CodecData {
        BluetoothDevice deviceMember = null;
        BluetoothCodecConfig updateConfigMember = null;
        CodecData(BluetoothDevice device, BluetoothCodecConfig updateConfig) {
            deviceMember = device;
            updateConfigMember = updateConfig;
        }
    }
    /**
     * Builds {"key":key,"hdAudioValue":n}. A key other than hd_audio always gets n = -1. A device
     * whose codec status cannot be read also gets -1, for example
     * {"key":"hd_audio","hdAudioValue":-1}. Null is returned only for null inputs or when a JSON
     * or reflection call throws.
     */
    private String getCodecValue(BluetoothDevice device,String key){
        if (device == null || key == null || mBluetoothA2dp == null) {
             return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_KEY,key);
            if (!HD_AUDIO.equals(key)) {
                Log.e(TAG, "key != hd_audio");
                jsonObject.put(HD_AUDIO_VALUE,-1);
                return jsonObject.toString();
            }
            BluetoothCodecStatus codecStatus = (BluetoothCodecStatus) BluetoothReflect
                    .getCodecStatus(mBluetoothA2dp, device);
            // A null codecStatus means the device has no reported A2DP codec, and it is reported
            // as -1 like an unsupported sink.
            if (codecStatus != null) {
                BluetoothCodecConfig config = codecStatus.getCodecConfig();
                Log.d(TAG, "current " + config.toString());
                if (config.getCodecType() == BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_APTX_ADAPTIVE
                        && (config.getSampleRate() & BluetoothCodecConfig
                        .SAMPLE_RATE_96000) != 0) {
                    jsonObject.put(HD_AUDIO_VALUE, 1);
                } else {
                    if (getSupportSelectableCodec(codecStatus) != null) {
                        jsonObject.put(HD_AUDIO_VALUE, 0);
                    } else {
                        jsonObject.put(HD_AUDIO_VALUE, -1);
                    }
                }
                return jsonObject.toString();
            } else {
                Log.e(TAG, "getCodecValue: error");
                jsonObject.put(HD_AUDIO_VALUE, -1);
                return jsonObject.toString();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Scans the sink's selectable capabilities in order and returns the first aptX Adaptive entry
     * with the 96 kHz bit; returns null for a null status, a null list or no match.
     */
    private BluetoothCodecConfig getSupportSelectableCodec(BluetoothCodecStatus codecStatus) {
        if (codecStatus == null) {
            return null;
        }
        List<BluetoothCodecConfig> selectableCodecConfigList = BluetoothReflect.getCodecsSelectableCapabilities(codecStatus);
        if (selectableCodecConfigList != null) {
            for (int i = 0; i < selectableCodecConfigList.size(); i++) {
                BluetoothCodecConfig config = selectableCodecConfigList.get(i);
                Log.d(TAG, "Selectable"+config.toString());
                // Sample rates are bit flags, so the AND test passes for a capability that
                // advertises 96 kHz among other rates.
                if (config.getCodecType() == BluetoothCodecConfigUtils.SOURCE_CODEC_TYPE_APTX_ADAPTIVE
                        && (config.getSampleRate() & BluetoothCodecConfig
                        .SAMPLE_RATE_96000) != 0) {
                    return config;
                }
            }
        }
        return null;
    }
    /**
     * Keeps the source config's priority; the overload below replaces it. Both keep codec-specific
     * fields 1 and 3 and reduce field 4 to the aptX HQ bit.
     */
    public BluetoothCodecConfig updateSampleRateConfig(BluetoothCodecConfig ConfigToSet,
                                                       int sampleRate) {
        if (ConfigToSet == null) {
            return null;
        }
        long CodecSpecific4 =
                ConfigToSet.getCodecSpecific4() & (APTX_HQ);
        return (BluetoothCodecConfig) BluetoothCodecConfigUtils.getNewCodecConfig(ConfigToSet,
                ConfigToSet.getCodecPriority(), sampleRate, ConfigToSet.getCodecSpecific1(),
                ConfigToSet.getCodecSpecific3(), CodecSpecific4);
    }
    public BluetoothCodecConfig updateSampleRateConfig(BluetoothCodecConfig ConfigToSet,
                                                       int priority, int sampleRate) {
        if (ConfigToSet == null) {
            return null;
        }
        long CodecSpecific4 =
                ConfigToSet.getCodecSpecific4() & (APTX_HQ);
        return (BluetoothCodecConfig) BluetoothCodecConfigUtils.getNewCodecConfig(ConfigToSet,
                priority, sampleRate, ConfigToSet.getCodecSpecific1(),
                ConfigToSet.getCodecSpecific3(), CodecSpecific4);
    }

    /**
     * This overload and the one below take a binder callback or a local callback, and both forward
     * unchanged to the register manager.
     */
    public void registerMMAService(BluetoothDevice device, int service, int conn_type, int role, IMMAServiceEventCallback cb) {
        mMMARegisterManager.registerMMAService(device, service, conn_type, role, cb);
    }

    public void registerMMAService(BluetoothDevice device, int service,
                                          int conn_type, int role, MiuiMMARegisterManager.MMAServiceEventLocalCallback localCallback) {
        mMMARegisterManager.registerMMAService(device, service, conn_type, role, localCallback);
    }

    public boolean sendMMAServiceData(BluetoothDevice device, byte[] bytes, int packetCnt) {
        return mMMARegisterManager.sendMMAServiceData(device, bytes, packetCnt);
    }
    public boolean setActiveDevice(BluetoothDevice device, int service) {
        return mMMARegisterManager.setActiveDevice(device, service);
    }
    public boolean setDeactiveDevice(BluetoothDevice device, int service, boolean disableAllDevice) {
        return mMMARegisterManager.setDeactiveDevice(device, service, disableAllDevice);
    }
    /**
     * Reports status 0 with no device to registered parties before their registrations are
     * removed.
     */
    public void clearAllRegister() {
        mMMARegisterManager.onMMAServiceStatus(null, 0x00);
        mMMARegisterManager.clearAllRegister();
    }
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        closeProfileProxy();
        if (mBluetoothA2dpReceiver != null) {
            unregisterReceiver(mBluetoothA2dpReceiver);
        }
        if (mA2DPConnectionReceiver != null) {
            unregisterReceiver(mA2DPConnectionReceiver);
        }
        if (mDHandler != null) {
            mDHandler.removeCallbacksAndMessages(null);
            mDHandler = null;
        }
        clearMMAService(this);
        mMMARegisterManager.cleanUp();
        mMMARegisterManager = null;
        super.onDestroy();
    }
    /**
     * Binder stub handed out by onBind; each call goes through getService, and after cleanup() it
     * returns false or null or reports an error instead of reaching the service.
     */
    private static class MMAServiceBinder extends IMMAServicePlugin.Stub {
        private MiuiMMAService mService;
        MMAServiceBinder(MiuiMMAService service) {
            mService = service;
        }
        public void cleanup() {
            mService = null;
        }
        public MiuiMMAService getService() {
            if (mService != null) {
                return mService;
            }
            return null;
        }
        @Override
        public void registerMMAService(BluetoothDevice device, int service, int conn_type, int role, IMMAServiceEventCallback cb) {
            Log.d(TAG, "plugin register");
            // Apps targeting API 30 (R) or lower must hold the legacy BLUETOOTH and
            // BLUETOOTH_ADMIN permissions; SecurityException propagates to the caller otherwise.
            if(mService.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.R) {
                mService.enforceCallingOrSelfPermission(
                        MiuiMMAService.BLUETOOTH_PERM, "Need BLUETOOTH permission");
                mService.enforceCallingOrSelfPermission(
                        MiuiMMAService.BLUETOOTH_ADMIN_PERM, "Need BLUETOOTH_ADMIN permission");
            }
            MiuiMMAService service2 = getService();
            if (service2 != null) {
                service2.registerMMAService(device, service, conn_type, role, cb);
            } else {
                try {
                    // A RemoteException from a dead caller is only logged.
                    cb.onError(5, 4112, "MMAService is null");
                } catch (RemoteException e) {
                    Log.e(TAG, "registerMMAService RemoteException: " + e.toString());
                }
            }
        }
        @Override
        public boolean sendMMAServiceData(BluetoothDevice device, byte[] bytes, int packetCnt) {
            MiuiMMAService service = getService();
            if (service != null) {
                return service.sendMMAServiceData(device, bytes, packetCnt);
            }
            return false;
        }

        @Override
        public boolean setActiveDevice(BluetoothDevice device, int service) {
            MiuiMMAService servic = getService();
            if (servic != null) {
                return servic.setActiveDevice(device, service);
            }
            return false;
        }

        @Override
        public boolean setDeactiveDevice(BluetoothDevice device, int service, boolean disableAllDevice) {
            MiuiMMAService servic = getService();
            if (servic != null) {
                return servic.setDeactiveDevice(device, service, disableAllDevice);
            }
            return false;
        }

        @Override
        public String getFunctionStatus(BluetoothDevice device , String key) {
            Log.d(TAG, "Binder getFunctionStatus");
            MiuiMMAService service = getService();
            // Null device or key returns null here, before the service is asked.
            if (service != null  && device != null && key != null) {
                return  service.getFunctionStatus(device, key);
            }
            return null;
        }
        @Override
        public void setFunctionStatus(BluetoothDevice device , String key , String keyValue, IMMAServiceFunctionStatusCallback cb) {
            Log.d(TAG, "Binder setFunctionStatus");
            MiuiMMAService service = getService();
            // Without a live service the caller still gets an answer: functionError with code 3,
            // with any exception from the callback swallowed.
            if (service == null) {
                try {
                    cb.functionError(device, key, 3);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            service.setFunctionStatus(device, key, keyValue, cb);
        }
    }
    /**
     * These permission strings are the ones checked in the binder's registerMMAService.
     */
    public static final String BLUETOOTH_ADMIN_PERM = "android.permission.BLUETOOTH_ADMIN";
    public static final String BLUETOOTH_PERM = "android.permission.BLUETOOTH";
    public static final int RECEIVER_EXPORTED = 2;
}
