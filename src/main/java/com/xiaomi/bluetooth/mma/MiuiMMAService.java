/*
 * Reports and switches HD audio for a Bluetooth device, and forwards feature registration,
 * activation and data to a register manager. A2DP state sits in static fields set by the A2DP
 * service listener, and the plugin interface sits in a static field set by the plugin connection.
 * An HD audio switch goes from setFunctionStatus2 to setHdAudioCodec. That method either reports
 * the current state to the stored callback at once or posts a CodecMessage, which CodecHandler
 * applies 200 ms later. The manager-backed methods do nothing, or return false, while the register
 * manager is null, as after shutdown or onDestroy.
 */
package com.xiaomi.bluetooth.mma;

import com.android.bluetooth.ble.app.utils.BluetoothReflect;

import bluetooth.mma.MiuiMmaManager;
import bluetooth.mma.MmaCallback;
import bluetooth.mma.MmaEventListener;
import bluetooth.mma.MmaPlugin;
import bluetooth.mma.MmaRegisterManager;
import bluetooth.mma.MmaServiceEventCallback;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.android.bluetooth.ble.app.broadcast.BluetoothPluginHelperService;
import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps its live instance in a static field so other classes can reach it through getInstance.
 */
public class MiuiMMAService extends Service {
  /**
   * Read by CodecHandler through getA2dp; it stays set after the profile disconnects, because only
   * the connected flag is cleared then.
   */
  private static BluetoothA2dp a2dp = null;
  private static BluetoothPluginHelperService pluginHelper = null;
  private static MiuiMMAService instance = null;
  private static MmaPlugin pluginService = null;
  /**
   * getCodecValue and setHdAudioCodec refuse to act while this is false, even if a2dp still holds
   * a proxy.
   */
  private static boolean a2dpConnected = false;
  private MmaRegisterManager registerManager;
  /**
   * Static, so the A2DP proxy is requested at most once per process; bindA2dpProxy skips the
   * request while this is set.
   */
  private static BluetoothProfile.ServiceListener a2dpListener;
  private MiuiMMAServiceBinder binder;

  /**
   * The latest setFunctionStatus2 call overwrites callback, key and device, and setHdAudioCodec
   * reports to them, so a newer call takes over every later report.
   */
  MmaCallback callback = null;
  private String key = null;
  private BluetoothDevice device = null;
  /**
   * Read and written in the shown code only through the static accessors below.
   */
  private int deviceState = 0;

  /**
   * Holds the last hdAudioValue parsed by setFunctionStatus2, stored even when that request is
   * then rejected; -1 until the first parse.
   */
  int hdAudioValue = -1;
  int connectionState = 0;

  /**
   * Set from outside through setHeadsetService. While it is null, onCreate starts
   * BluetoothHeadsetService and isPluginSupported returns false.
   */
  private static BluetoothHeadsetService headsetService = null;

  CodecHandler codecHandler = null;

  private final String bluetoothPackage = "com.xiaomi.bluetooth";

  /**
   * Its callbacks set pluginService, and unbindPlugin passes it to unbindService.
   */
  private ServiceConnection pluginConnection = new MiuiMMAServiceConnection(this);

  /**
   * Registered in onCreate for connection state changes and unregistered in onDestroy.
   */
  private final BroadcastReceiver a2dpConnectionReceiver = new A2dpConnectionReceiver(this);

  /**
   * Registered in onCreate for codec config changes and unregistered in onDestroy.
   */
  private final BroadcastReceiver a2dpCodecReceiver = new A2dpCodecReceiver(this);

  /**
   * A null argument is ignored, so the stored instance can only be replaced by a live service.
   */
  private static synchronized void setInstance(MiuiMMAService service) {
    Log.d("MiuiMMAService", "setNearbyService() - trying to set service to " + service);
    if (service == null)
      return;
    instance = service;
  }

  private static synchronized void clearInstance(MiuiMMAService service) {
    instance = null;
  }

  /**
   * Returns null until onCreate has run and again after onDestroy; it is synchronized with the
   * setter and clearer, so callers see the latest value.
   */
  public static synchronized MiuiMMAService getInstance() {
    Log.d("MiuiMMAService", "getMMAService() - returning " + instance);
    return instance;
  }

  public static void setHeadsetService(BluetoothHeadsetService service) {
    headsetService = service;
    return;
  }

  /**
   * These static accessors take the service instance, so other classes in the package can read and
   * update its private state.
   */
  static int getDeviceState(MiuiMMAService service) {
    return service.deviceState;
  }

  static BluetoothDevice getDevice(MiuiMMAService service) {
    return service.device;
  }

  static String getKey(MiuiMMAService service) {
    return service.key;
  }

  static MiuiMMAServiceBinder getBinder(MiuiMMAService service) {
    return service.binder;
  }

  static void setDeviceState(MiuiMMAService service, int state) {
    service.deviceState = state;
  }

  static BluetoothCodecConfig findHdCodecConfigFor(MiuiMMAService service, BluetoothCodecStatus codecStatus) {
    return service.findHdCodecConfig(codecStatus);
  }

  static BluetoothA2dp getA2dp() {
    return a2dp;
  }

  static BluetoothPluginHelperService getPluginHelper() {
    return pluginHelper;
  }

  static MmaPlugin getPluginService() {
    return pluginService;
  }

  static void setA2dp(BluetoothA2dp proxy) {
    a2dp = proxy;
  }

  static void setPluginHelper(BluetoothPluginHelperService helper) {
    pluginHelper = helper;
  }

  static void setA2dpConnected(boolean connected) {
    a2dpConnected = connected;
  }

  static void setPluginService(MmaPlugin plugin) {
    pluginService = plugin;
  }

  /**
   * The proxy arrives asynchronously in the listener's onServiceConnected, so a2dp stays null and
   * a2dpConnected stays false until then.
   */
  private void bindA2dpProxy() {
    BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if ((localBluetoothAdapter != null) && (a2dpListener == null)) {
      Log.d("MiuiMMAService", "getProfileProxy");
      a2dpListener = new A2dpServiceListener(this);
      // profile 2 is A2DP
      localBluetoothAdapter.getProfileProxy(getApplicationContext(), this.a2dpListener, BluetoothProfile.A2DP);
    }else {
      // Also reached when there is no default adapter; then no proxy is requested and the codec
      // methods keep failing their checks.
      Log.e("MiuiMMAService", "mBluetoothA2dpServiceListener exist");
    }
  }

  /**
   * Returns the JSON built by queryCodecValue, or null when the profile is disconnected, the key
   * or device is null, or no proxy is stored.
   */
  public String getCodecValue(BluetoothDevice device, String key) {
    String value = null;
    if ((a2dpConnected) && (key != null) && (device != null) && (a2dp != null)) {
      value = queryCodecValue(device, key);
      Log.d("MiuiMMAService", String.valueOf(value));
    }else{
      Log.e("MiuiMMAService", "mOnServiceDisconnected, key or device, mBluetoothA2dp null");
    }
    return value;
  }

  /**
   * Lazily fetches the shared manager, so it also works after shutdown or onDestroy has nulled the
   * field.
   */
  public MmaRegisterManager getRegisterManager() {
    if (registerManager == null) {
      this.registerManager = MmaRegisterManager.getInstance(getApplicationContext());
      Log.d("MiuiMMAService", "new MiuiMMARegisterManager " + registerManager);
    }
    return this.registerManager;
  }

  /**
   * Without a register manager the callback is simply not registered, and the caller gets no sign
   * of it.
   */
  public void registerFeatureListener(BluetoothDevice device, int vid, int pid, int serviceRoleType, MmaServiceEventCallback callback) {
    if (this.registerManager != null)
      this.registerManager.registerService(device, vid, pid, serviceRoleType, callback);
    return;
  }

  public void registerSessionListener(BluetoothDevice device, int vid, int pid, int serviceRoleType, MmaEventListener listener) {
    if (this.registerManager != null)
      this.registerManager.registerLegacyService(device, vid, pid, serviceRoleType, listener);
    return;
  }

  /**
   * Returns false when no register manager exists; otherwise it returns the manager's own result.
   */
  public boolean sendData(BluetoothDevice device, byte[] data, int deviceKey) {
    boolean bool = false;
    if (this.registerManager != null)
      bool = this.registerManager.sendData(device, data, deviceKey);
    return bool;
  }

  /**
   * Every client gets the single binder created in onCreate.
   */
  public IBinder onBind(Intent intent) {
    return this.binder;
  }

  public void onCreate() {
    super.onCreate();
    Log.d("MiuiMMAService", "onCreate 2");
    MiuiMmaManager.getInstance(this);
    this.binder = new MiuiMMAServiceBinder(this);
    // The instance is published before the headset service is started below, which uses it as the
    // context.
    setInstance(this);
    bindA2dpProxy();
    this.codecHandler = new CodecHandler();
    this.registerManager = MmaRegisterManager.getInstance(getApplicationContext());
    // If no headset service has registered itself yet, one is started; otherwise the existing one
    // is notified through onMmaStart.
    if (headsetService == null) {
      instance.startService(new Intent(instance, BluetoothHeadsetService.class));
    }else{
      headsetService.onMmaStart();
    }
    // Codec config changes and connection state changes go to separate receivers, and onDestroy
    // must unregister both.
    IntentFilter localIntentFilter2 = new IntentFilter();
    localIntentFilter2.addAction("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
    registerReceiver(this.a2dpCodecReceiver, localIntentFilter2, 2);
    IntentFilter localIntentFilter1 = new IntentFilter();
    localIntentFilter1.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
    registerReceiver(a2dpConnectionReceiver, localIntentFilter1, 2);
    Settings.Global.putString(getContentResolver(), "mi_mma_service_enable", Boolean.toString(true));
    // isPluginSupported returns false while headsetService is null, so after the start above the
    // helper is fetched only if the headset service has registered by now.
    if ((isPluginSupported()) && (pluginHelper == null)){
      pluginHelper = BluetoothPluginHelperService.getPluginHelperService();
    }
  }

  public void onDestroy() {
    Log.e("MiuiMMAService", "onDestroy");

    // A single try covers every step, so an exception skips the rest of the cleanup, but
    // super.onDestroy still runs.
    try {
      if (this.a2dpCodecReceiver != null) {
        unregisterReceiver(this.a2dpCodecReceiver);
      }
      if (this.a2dpConnectionReceiver != null) {
        unregisterReceiver(this.a2dpConnectionReceiver);
      }
      if (this.codecHandler != null) {
        // Pending codec changes are dropped so none is applied after the service is gone.
        this.codecHandler.removeCallbacksAndMessages(null);
        this.codecHandler = null;
      }
      clearInstance(this);
      if (this.registerManager != null) {
        this.registerManager.destroy();
        this.registerManager = null;
      }

      // This also clears pluginService, even if unbinding throws.
      unbindPlugin();

      if (pluginHelper != null)
        pluginHelper = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  /**
   * Restores the handler and the register manager when they are null, for example after shutdown
   * has destroyed the manager.
   */
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("MiuiMMAService", "onStartCommand(): " + a2dp + " startId:" + startId);
    if (this.codecHandler == null) {
      this.codecHandler = new CodecHandler();
    }
    if (this.registerManager == null) {
      this.registerManager = MmaRegisterManager.getInstance(getApplicationContext());
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Sends status 0 with a null device, then drops the stored registrations; errors are only
   * printed.
   */
  public void resetRegister() {
    try {
      if (this.registerManager != null) {
        this.registerManager.notifyServiceStatus(null, 0);
        this.registerManager.clearRegisterConfigs();
      }
      return;
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * stopSelf only requests the stop, while the manager is destroyed at once; onDestroy later finds
   * it null and skips its own destroy.
   */
  public void shutdown() {
    stopSelf();
    if (this.registerManager != null) {
      this.registerManager.destroy();
      this.registerManager = null;
    }
    return;
  }

  /**
   * Calls deactivate for the service role on the device and passes disconnect through; returns
   * false without a manager.
   */
  public boolean setDeviceFeature(BluetoothDevice device, int serviceRoleType, boolean disconnect) {
    boolean bool = false;
    if (this.registerManager != null) {
      bool = this.registerManager.deactivate(device, serviceRoleType, disconnect);
    }
    return bool;
  }

  /**
   * Calls activate for the service role on the device; returns false without a manager.
   */
  public boolean queryDeviceFeature(BluetoothDevice device, int serviceRoleType) {
    boolean bool = false;
    if (this.registerManager != null) {
      bool = this.registerManager.activate(device, serviceRoleType);
    }
    return bool;
  }

  /**
   * Returns false when no headset service is known or when the check throws.
   */
  public boolean isPluginSupported() {
    boolean bool = false;
    try {
      if (headsetService != null) {
        bool = headsetService.isPluginServiceEnabled();
      }else {
        Log.e("MiuiMMAService", "mBluetoothHeadsetService is null");
      }
    }catch (Exception e) {
      Log.e("MiuiMMAService", "checkMmaPluginSupport error");
      e.printStackTrace();
    }
    return bool;
  }

  // Returns the first selectable config of codec type 8 that supports sample rate bit 0x8.
  private BluetoothCodecConfig findHdCodecConfig(BluetoothCodecStatus codecStatus) {
    BluetoothCodecConfig localBluetoothCodecConfig = null;
    if (codecStatus == null) {
      return null;
    }
    List localList = codecStatus.getCodecsSelectableCapabilities();
    // A null selectable list also yields null.
    if (localList != null) {
      localBluetoothCodecConfig = null;

      Iterator localIterator = localList.iterator();
      while (localIterator.hasNext()) {
        BluetoothCodecConfig localBluetoothCodecConfig1 = (BluetoothCodecConfig)localIterator.next();
        Log.d("MiuiMMAService", "Selectable" + localBluetoothCodecConfig1.toString());
        // Example: with selectable configs of type 8 at sample rates 0x4 and then 0xC, the first
        // fails (0x4 & 0x8 = 0) and the second matches (0xC & 0x8 = 0x8) and is returned.
        if ((localBluetoothCodecConfig1.getCodecType() == 8) && ((0x8 & localBluetoothCodecConfig1.getSampleRate()) != 0)) {
          localBluetoothCodecConfig = localBluetoothCodecConfig1;
          break;
        }
      }
    }
    return localBluetoothCodecConfig;
  }

  /**
   * Expects value to be JSON such as {"key":"hd_audio","hdAudioValue":1}; the fields set first
   * make every later report, including errors from setHdAudioCodec, go to this call's callback and
   * key.
   */
  public boolean setFunctionStatus2(BluetoothDevice device, String key, String value, MmaCallback callback)
  {
    this.callback = callback;
    this.key = key;
    this.device = device;
    try
    {
      // Missing arguments report result 2 and return false.
      if ((key == null) || (value == null) || (device == null)) {
        Log.e("MiuiMMAService", "setFunctionStatus()" + key + value);
        if (this.callback != null) {
          this.callback.onFunctionResult(device, key, 2);
        }
        return false;
      }

      // Invalid JSON throws here and is caught below, so false is returned with no callback.
      JSONObject localJSONObject = new JSONObject(value);
      String str = localJSONObject.optString("key");
      // optInt gives 0 when hdAudioValue is absent, which selects the switch-off path; optString
      // gives an empty string for a missing key, which fails the hd_audio check below.
      int i = localJSONObject.optInt("hdAudioValue");
      this.hdAudioValue = i;
      // Both settings are written before the request is validated, so they are also written for
      // requests rejected just after.
      BluetoothReflect.setSpecificCodecStatus(this.device, "STORE_AA_HD", this.hdAudioValue);
      BluetoothReflect.setSpecificCodecStatus(this.device, "STORE_DEVICE_CODEC", 8);
      // Example: {"key":"hd_audio","hdAudioValue":1} passes here and switches on, while
      // hdAudioValue 2 passes here but reaches the error report further down.
      if ((!"hd_audio".equals(str)) || (i == -1)) {
        Log.e("MiuiMMAService", "keyValue hdAudioValue" + str + i);
        if (this.callback != null) {
          this.callback.onFunctionResult(device, key, 2);
        }
        return false;
      }
      if (i == 0) {
        Log.d("MiuiMMAService", "hdAudioValue = " + i);
        return setHdAudioCodec(device, "00");
      }

      if (i == 1) {
        Log.d("MiuiMMAService", "hdAudioValue" + i);
        return setHdAudioCodec(device, "01");
      }

      // Reached for any hdAudioValue other than -1, 0 and 1.
      Log.d("MiuiMMAService", "setFunctionStatus() error");
      if (this.callback != null) {
        this.callback.onFunctionResult(device, key, 2);
      }
      return false;
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    return false;
  }

  // Copies the config with the given priority and sample rate, keeping only bit 0x1000 of codec-specific 4.
  public BluetoothCodecConfig buildCodecConfig(BluetoothCodecConfig config, int priority, int sampleRate) {
    long l = 0;
    BluetoothCodecConfig localBluetoothCodecConfig = null;
    // A null input gives null, which setHdAudioCodec treats as a failure.
    if (config == null)
      return localBluetoothCodecConfig;
    // Example: codec-specific 4 of 0x3001 becomes 0x3001 & 0x1000 = 0x1000, and every other bit is
    // dropped.
    l = config.getCodecSpecific4() & 0x1000;
    localBluetoothCodecConfig = new BluetoothCodecConfig.Builder().setCodecType(config.getCodecType()).setCodecPriority(priority).setSampleRate(sampleRate).setBitsPerSample(config.getBitsPerSample()).setChannelMode(config.getChannelMode()).setCodecSpecific1(config.getCodecSpecific1()).setCodecSpecific2(config.getCodecSpecific2()).setCodecSpecific3(config.getCodecSpecific3()).setCodecSpecific4(l).build();
    return localBluetoothCodecConfig;
  }

  // "00" switches HD audio off, "01" switches it on; the codec change is applied by codecHandler after 200 ms.
  private boolean setHdAudioCodec(BluetoothDevice device, String value)
  {
    try
    {
      // A missing profile connection, proxy or device reports result 1; a missing codec status or
      // current config below reports result 3.
      if ((!a2dpConnected) || (a2dp == null) || (device == null)) {
        Log.e("MiuiMMAService", "setCodecValue(): mOnServiceDisconnected or mBluetoothA2dp is null");
        if (this.callback != null) {
          this.callback.onFunctionResult(device, this.key, 1);
        }
        return false;
      }
      BluetoothCodecStatus localBluetoothCodecStatus = a2dp.getCodecStatus(device);
      if (localBluetoothCodecStatus == null) {
        Log.e("MiuiMMAService", "codecStatus null");
        if (this.callback != null) {
          this.callback.onFunctionResult(device, this.key, 3);
        }
        return false;
      }

      BluetoothCodecConfig localBluetoothCodecConfig1 = localBluetoothCodecStatus.getCodecConfig();
      if (localBluetoothCodecConfig1 == null) {
        Log.e("MiuiMMAService", "codecConfig null");
        if (this.callback != null) {
          this.callback.onFunctionResult(device, this.key, 3);
        }
        return false;
      }

      // The status JSON repeats the key stored by the latest setFunctionStatus2 call.
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("key", this.key);
      if ("00".equals(value))
      {
        // Already off, so nothing is changed: the status reports 0 when an HD config could be
        // selected and -1 when none is offered.
        if (localBluetoothCodecConfig1.getCodecType() != 8 || (0x8 & localBluetoothCodecConfig1.getSampleRate()) == 0)
        {
          Log.e("MiuiMMAService", "APTX adaptive 96k disabled");
          if (findHdCodecConfig(localBluetoothCodecStatus) != null) {
            localJSONObject.put("hdAudioValue", 0);
          }else {
            localJSONObject.put("hdAudioValue", -1);
          }
          if (this.callback != null) {
            this.callback.onFunctionStatus(this.device, this.key, localJSONObject.toString());
          }
          return true;
        }
        // Switches off by keeping the current codec but requesting sample rate 2 in place of the
        // current rate.
        BluetoothCodecConfig localBluetoothCodecConfig2 = buildCodecConfig(localBluetoothCodecConfig1, 1000000, 2);
        if (localBluetoothCodecConfig2 != null) {
          Log.d("MiuiMMAService", "to disenable ");

          // True is returned whether or not a message was queued, and no status goes to the
          // callback on this path.
          if (this.codecHandler != null) {
            Message localMessage2 = Message.obtain();
            localMessage2.what = 0;
            localMessage2.obj = new CodecMessage(device, localBluetoothCodecConfig2);
            // what is 0 for switching off and 1 for switching on, but CodecHandler only logs it.
            this.codecHandler.sendMessageDelayed(localMessage2, 200L);
          }
          return true;
        }
      }
      else if ("01".equals(value)) {
        // Already on when the current codec is type 8 with sample-rate bit 0x8, so the status
        // reports 1 and nothing is changed.
        if (localBluetoothCodecConfig1.getCodecType() == 8 && (0x8 & localBluetoothCodecConfig1.getSampleRate()) != 0)
        {
          Log.d("MiuiMMAService", "has enable ");
          localJSONObject.put("hdAudioValue", 1);
          if (this.callback != null) {
            this.callback.onFunctionStatus(this.device, this.key, localJSONObject.toString());
          }
          return true;
        }
        Log.d("MiuiMMAService", "to enable,  handler= " + this.codecHandler);
        BluetoothCodecConfig localBluetoothCodecConfig3 = findHdCodecConfig(localBluetoothCodecStatus);
        if (localBluetoothCodecConfig3 != null) {
          // Sample rate 8 is bit 0x8, so the requested config is one that the check above would
          // accept as on.
          BluetoothCodecConfig localBluetoothCodecConfig4 = buildCodecConfig(localBluetoothCodecConfig3, 1000000, 8);
          Log.d("MiuiMMAService", "to enable,  updateConfig= " + localBluetoothCodecConfig4);
          if (localBluetoothCodecConfig4 != null) {
            if (this.codecHandler != null) {
              Message localMessage1 = Message.obtain();
              localMessage1.what = 1;
              localMessage1.obj = new CodecMessage(device, localBluetoothCodecConfig4);
              this.codecHandler.sendMessageDelayed(localMessage1, 200L);
            }
            return true;
          }
        }
      }
      // Reached when no HD config is selectable for switching on, or when value is neither "00"
      // nor "01".
      Log.d("MiuiMMAService", "Function Error");
      if (this.callback != null) {
        this.callback.onFunctionResult(device, this.key, 3);
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Builds JSON such as {"key":"hd_audio","hdAudioValue":0}. The value is 1 when the current codec
   * is type 8 with bit 0x8, 0 when such a config is only selectable, and -1 for another key, no
   * selectable HD config or no codec status. Failed guards and exceptions return null.
   */
  private String queryCodecValue(BluetoothDevice device, String key)
  {
    if ((!a2dpConnected) || (device == null) || (key == null) || (a2dp == null))
      return null;
    try
    {
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("key", key);
      if (!"hd_audio".equals(key)) {
        Log.e("MiuiMMAService", "key != hd_audio");
        localJSONObject.put("hdAudioValue", -1);
        return localJSONObject.toString();
      }
      BluetoothCodecStatus localBluetoothCodecStatus = a2dp.getCodecStatus(device);
      if (localBluetoothCodecStatus != null) {
        BluetoothCodecConfig localBluetoothCodecConfig = localBluetoothCodecStatus.getCodecConfig();
        Log.d("MiuiMMAService", "current " + localBluetoothCodecConfig.toString());
        if (localBluetoothCodecConfig.getCodecType() == 8 && (0x8 & localBluetoothCodecConfig.getSampleRate()) != 0)
        {
          localJSONObject.put("hdAudioValue", 1);
          return localJSONObject.toString();
        }
        if (findHdCodecConfig(localBluetoothCodecStatus) != null) {
          localJSONObject.put("hdAudioValue", 0);
        }else {
          localJSONObject.put("hdAudioValue", -1);
        }
        return localJSONObject.toString();
      }
      Log.e("MiuiMMAService", "getCodecValue: error");
      localJSONObject.put("hdAudioValue", -1);
      return localJSONObject.toString();
    }catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Unbinds only after a plugin has connected, because pluginService is set by the connection
   * callback.
   */
  private void unbindPlugin() {
    try {
      if ((pluginService != null) && (pluginConnection != null)) {
        Log.d("MiuiMMAService", "unbind plugin miui mma service");
        unbindService(this.pluginConnection);
      }
    }catch (Exception localException) {
      localException.printStackTrace();
    }
    // Cleared even when unbinding threw or was skipped.
    pluginService = null;
  }
}
