package com.android.bluetooth.ble.app;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MiuiFastConnectService extends Service
        implements BluetoothCallback
{

    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    public void onBluetoothStateChanged(int state)
    {
    }

    public void onActiveDeviceChanged(CachedBluetoothDevice activeDevice, int bluetoothProfile)
    {
    }


    public void onConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state)
    {
    }


    public void onAudioModeChanged()
    {
    }


    public void onScanningStateChanged(boolean started)
    {
    }


    public void onDeviceDeleted(CachedBluetoothDevice cachedDevice)
    {
        if( cachedDevice == null )
            return;

        Log.d("MiuiFastConnectService", "onDeviceDeleted: " + BluetoothUtil.maskMacAddress(
                cachedDevice.getDevice().getAddress()));
    }

    public void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState)
    {
        // The bond state travels in arg1. Earlier queued bond messages are kept, so every
        // transition is processed on the handler thread.
        sendMessageDelayObject(18, bondState, 0, cachedDevice, 0L,
                false);
    }


    public void onDeviceAdded(CachedBluetoothDevice cachedDevice)
    {
        sendMessageDelayObject(19, 0, 0,
                cachedDevice, 0L, false);
    }


    private static final Uri URI_DEVICE_INFO = Uri.parse(
            "content://com.android.bluetooth.ble.app.headsetdata.provider/deviceinfo");

    /**
     * This is static, so the pending flag is shared by every instance in the process.
     */
    private static boolean isPendingCloudControlFile;

    private long mLastFullTimeScanTime;

    private FastConnectBinder mBinder;

    private LocalBluetoothManager mLocalBluetoothManager;

    private ConcurrentMap mCanceledDeviceMapLeft;

    private ConcurrentMap mCanceledDeviceMapRight;

    private BluetoothDevice mCurrentDevice;

    private boolean mK71Enable;

    public MiuiDownloadManager mMiuiDownloadManager;

    private String mPhoneProduct;

    private BluetoothDevice mPeerDevice;

    private boolean mScanning;

    private long mLastSyncCloudDataTime;

    private boolean mScreenOn;

    private boolean mScreenUnlock;

    private long mLastUseHeadsetTime;

    private ContentObserver mCloudObserver;

    private ContentObserver mCloudForceObserver;

    private ContentObserver mDeviceProvisionedObserver;

    private boolean mAmbientScanSupport;

    FastConnectClientCallback mClientCallBackStateMachine;

    private boolean mBalancedModeState;

    private int mProtocolVersion;

    private boolean mTransferring;

    private boolean mEnableFastPair;

    private BluetoothLeScanner mBluetoothLeScanner;

    private FastConnectReceiver mBroadcastActionListener;

    private boolean mWaitForActivityStarted;

    private int mStartId;

    private DeviceIdMap mDeviceIdSets;

    private MiuiFastConnectService mServiceContext;

    boolean mDisableFastConnect;

    private MiuiFastConnectHandler mHandler;
    private String phoneName;
    private Object mHandlerLock;
    private Looper mLooper;
    private CloudControlManager mCloudControl;
    private int mScanMode;
    private int mTemporaryScanMode;
    private boolean VDBG;
    private boolean DBG_TEST;
    private ConcurrentHashMap supportProductForDeviceId;
    private ConcurrentHashMap disSupportProductForDeviceId;
    private ScanCallback mScanCallback;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Checks run in a fixed order. A null deviceId or empty phone name gives false. The disable
     * list wins next, and an "all" entry there disables every phone. A deviceId with no support
     * entry is decided by checkPlugin. Any other case falls through to isSupportV2Feature.
     */
    public boolean isProductEnable(String deviceId) {
        if (deviceId == null) {
            Log.d("MiuiFastConnectService", "deviceId is null, so the product is disable.");
            return false;
        }
        if (TextUtils.isEmpty(this.phoneName)) {
            Log.d("MiuiFastConnectService", "phone name is null, so the product is disable.");
            return false;
        }
        if (this.disSupportProductForDeviceId != null && this.disSupportProductForDeviceId.containsKey(deviceId)) {
            String[] disableProductDevices = (String[]) this.disSupportProductForDeviceId.getOrDefault(deviceId, null);
            if (!(disableProductDevices == null || disableProductDevices.length <= 0 || disableProductDevices == null)) {
                for (String disableProductDevice : disableProductDevices) {
                    if (this.phoneName.equals(disableProductDevice) || "all".equals(disableProductDevice)) {
                        Log.d("MiuiFastConnectService", "this phone exists in the list of disable product.");
                        return false;
                    }
                }
            }
        }
        // supportProductForDeviceId is dereferenced without a null check, so it must already be
        // set when this runs.
        if (!this.supportProductForDeviceId.containsKey(deviceId)) {
            return checkPlugin(deviceId);
        }
        if (this.supportProductForDeviceId.containsKey(deviceId)) {
            String[] productDevices = (String[]) this.supportProductForDeviceId.getOrDefault(deviceId, null);
            if (!(productDevices == null || productDevices.length <= 0 || productDevices == null)) {
                // Only an exact phone-name match enables here; "all" is honoured only in the
                // disable list above.
                for (String productDevice : productDevices) {
                    if (this.phoneName.equals(productDevice)) {
                        Log.d("MiuiFastConnectService", "this phone is enable.");
                        return true;
                    }
                }
            }
        }
        Log.d("MiuiFastConnectService", "this phone is disable.");
        return DeviceNickNameUtils.isSupportV2Feature(this.mServiceContext);
    }

    public boolean isScanning() {
        return this.mScanning;
    }

    public boolean isScreenUnlock() {
        return this.mScreenUnlock;
    }

    /**
     * Unlike isProductEnable, this matches lists against mPhoneProduct, honours "all" only in the
     * enable list, and also accepts ids known to mDeviceIdSets before asking checkPlugin. The
     * advertisement must pass checkAdvData before the id is parsed.
     */
    public boolean isSupportDeviceIdFastPair(byte[] reportData) {
        if (reportData == null) {
            if (this.VDBG) {
                Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair advData null");
            }
            return false;
        } else if (!checkAdvData(reportData, 2)) {
            if (this.VDBG) {
                Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair checkAdvData false");
            }
            return false;
        } else {
            String deviceID = AdvDataUtils.getDeviceId(AdvDataUtils.getServiceData(reportData), AdvDataUtils.getDeviceIdType(reportData));
            // This id ignores both lists and follows mK71Enable alone.
            if (deviceID.equals("0201010000")) {
                if (this.VDBG) {
                    Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair 0201010000");
                }
                return this.mK71Enable;
            }
            // disSupportProductForDeviceId and mPhoneProduct must be non-null here; the disable
            // list is checked before the enable list, so a phone in both is refused.
            String[] disableModels = (String[]) this.disSupportProductForDeviceId.get(deviceID);
            if (disableModels != null) {
                for (String disableModel : disableModels) {
                    if (this.mPhoneProduct.equals(disableModel)) {
                        if (this.VDBG) {
                            Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair false");
                        }
                        return false;
                    }
                }
            }
            String[] enableModels = (String[]) this.supportProductForDeviceId.get(deviceID);
            if (enableModels != null) {
                for (String enableModel : enableModels) {
                    if (this.mPhoneProduct.equals(enableModel) || "all".equals(enableModel)) {
                        if (this.VDBG) {
                            Log.d("MiuiFastConnectService", "isSupportDeviceIdFastPair true");
                        }
                        return true;
                    }
                }
            }
            if (this.mDeviceIdSets.getDeviceIdInfo(deviceID) != null) {
                return true;
            }
            return checkPlugin(deviceID);
        }
    }

    /**
     * There is no plugin fallback here: a deviceId absent from the region's enable map gives
     * false.
     */
    public boolean moreSettingEnable(String deviceId) {
        if (deviceId == null) {
            Log.d("MiuiFastConnectService", "deviceId is null, so the product is disable.");
            return false;
        }
        if (TextUtils.isEmpty(this.phoneName)) {
            Log.d("MiuiFastConnectService", "phone name is null, so the product is disable.");
            return false;
        }
        Log.d("MiuiFastConnectService", "deviceId " + deviceId);
        ConcurrentHashMap disableProductDeviceMap = getMoreSettingMapByRegion(false);
        ConcurrentHashMap productDeviceMap = getMoreSettingMapByRegion(true);
        if (disableProductDeviceMap != null && disableProductDeviceMap.containsKey(deviceId)) {
            String[] disableProductDevices = (String[]) disableProductDeviceMap.getOrDefault(deviceId, null);
            if (!(disableProductDevices == null || disableProductDevices.length <= 0 || disableProductDevices == null)) {
                for (String disableProductDevice : disableProductDevices) {
                    if (this.phoneName.equals(disableProductDevice)) {
                        Log.d("MiuiFastConnectService", "this phone exists in the list of disable product.");
                        return false;
                    }
                }
            }
        }
        // getMoreSettingMapByRegion(true) must not return null, because this map is used without a
        // check.
        if (!productDeviceMap.containsKey(deviceId)) {
            return false;
        }
        if (productDeviceMap.containsKey(deviceId)) {
            String[] productDevices = (String[]) productDeviceMap.getOrDefault(deviceId, null);
            if (!(productDevices == null || productDevices.length <= 0 || productDevices == null)) {
                for (String productDevice : productDevices) {
                    if (this.phoneName.equals(productDevice) || "all".equals(productDevice)) {
                        Log.d("MiuiFastConnectService", "this phone is enable.");
                        return true;
                    }
                }
            }
        }
        Log.d("MiuiFastConnectService", "this phone is disable.");
        return false;
    }

    public void onCreate()
    {
        super.onCreate();
        Log.d("MiuiFastConnectService", "onCreate()");

        // This is set before any early return because onDestroy, which follows stopSelf, writes
        // settings through mServiceContext.
        mServiceContext = this;

        // When another instance is reported running, this one stops before touching the adapter or
        // registering anything. Every early return leaves observers, receiver and handler unset,
        // and onDestroy null-checks each before releasing it.
        if( isServiceRunning(this) )
        {
            Log.d("MiuiFastConnectService", "isServiceRunning()");
            stopSelf();
            return;
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if( mBluetoothAdapter == null )
        {
            Log.e("MiuiFastConnectService", "initService: mBluetoothAdapter null");
            stopSelf();
            return;
        }
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if( mBluetoothLeScanner == null )
        {
            Log.e("MiuiFastConnectService", "initService: mBluetoothLeScanner: " + mBluetoothLeScanner);
            stopSelf();
            return;
        }

        try
        {
            // A null manager surfaces as an exception on the next call and stops the service the
            // same way.
            mLocalBluetoothManager = LocalBluetoothManager.getInstance(mServiceContext, null);
            mLocalBluetoothManager.getEventManager().registerCallback(mServiceContext);
        } catch( Exception e )
        {
            Log.e("MiuiFastConnectService", "Exception: " + e);
            stopSelf();
            return;
        }

        mCloudObserver = new CloudDataObserver(this, null);
        // A failed observer registration is only logged; startup continues without that observer.
        try
        {
            mServiceContext.getContentResolver().registerContentObserver(
                    MiuiSettings.SettingsCloudData.getCloudDataNotifyUri(), true, mCloudObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        // The force observer is only created once per instance.
        if( mCloudForceObserver == null )
        {
            mCloudForceObserver = new CloudDataObserver2(this, null);
        }

        registerForceCloudListener(mServiceContext, mCloudForceObserver);

        mDeviceProvisionedObserver = new ServiceDataObserver(this, null);
        try
        {
            mServiceContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("device_provisioned"), true, mDeviceProvisionedObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        HandlerThread thread = new HandlerThread("FastConnectServiceHandler");
        thread.start();
        mLooper = thread.getLooper();
        // Until mHandler is assigned here, sendMessageDelayObject returns false. Bond and
        // device-added callbacks registered earlier in onCreate are logged and dropped if they
        // arrive before this line.
        mHandler = new MiuiFastConnectHandler(this, mLooper);
        sendMessageDelay(1, 0L);

        // These flags mark the service as alive; onDestroy writes the opposite values only when
        // isServiceRunning reports false.
        Settings.Global.putInt(mServiceContext.getContentResolver(), "miui_disable_fast_connect_bt_off", 0);
        Settings.Secure.putInt(mServiceContext.getContentResolver(),
                "fastconnect_version_control_flag", 1);
    }

    public void onDestroy()
    {
        super.onDestroy();
        Log.d("MiuiFastConnectService", "onDestroy()");

        if( !isServiceRunning(this) )
        {
            Settings.Global.putInt(mServiceContext.getContentResolver(),
                    "miui_disable_fast_connect_bt_off", 1);
            Settings.Global.putInt(mServiceContext.getContentResolver(),
                    "is_fastconnect_scan_enable", 0);
            Settings.Secure.putInt(mServiceContext.getContentResolver(),
                    "fastconnect_version_control_flag", 0);
        }

        // Teardown runs under the same lock as sendMessageDelayObject. A concurrent post either
        // lands before the queue is cleared or sees a null handler and is refused. Pending
        // messages are removed before the looper quits.
        synchronized( mHandlerLock )
        {
            if( mHandler != null )
            {
                mHandler.removeCallbacksAndMessages(null);
                if( mLooper != null )
                {
                    mLooper.quit();
                    mLooper = null;
                }
                mHandler = null;
            }
        }

        if( mBroadcastActionListener != null )
        {
            unregisterReceiver(mBroadcastActionListener);
            mBroadcastActionListener = null;
        }

        try
        {
            if( mMiuiDownloadManager != null )
            {
                mMiuiDownloadManager.onDestroy();
            } else {
                Log.d("MiuiFastConnectService", "MiuiDownloadManager is null!");
            }
        } catch( Exception e )
        {
            e.printStackTrace();
        }
        if( mLocalBluetoothManager != null )
        {
            mLocalBluetoothManager.getEventManager().unregisterCallback(this);
        }

        try
        {
            if( mCloudObserver != null )
                mServiceContext.getContentResolver().unregisterContentObserver(mCloudObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            if( mCloudForceObserver != null )
            {
                unregisterForceListener(mServiceContext, mCloudForceObserver);
                mCloudForceObserver = null;
            }
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            if( mDeviceProvisionedObserver != null )
                mServiceContext.getContentResolver().unregisterContentObserver(
                        mDeviceProvisionedObserver);
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        unregisterInstalledCallback();
        if( mCloudControl != null )
        {
            if( mCloudControl.isProcessExitEnabled() )
            {
                Log.d("MiuiFastConnectService", "process exit!");
                // This ends the whole process, so it runs last, after every receiver, observer and
                // callback has been released.
                System.exit(0);
            }
        }
    }

    /**
     * 1 is START_STICKY. The stored start id gates startBleScan, and the scan-enable flag is reset
     * to 0 in onDestroy.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("MiuiFastConnectService", "onStartCommand: startId: " + startId + ", mStartId: " + mStartId);
        mStartId = startId;
        Settings.Global.putInt(mServiceContext.getContentResolver(), "is_fastconnect_scan_enable", 1);
        return 1;
    }

    /**
     * Both side maps get 1000 for the device and for its TWS+ peer when one exists. Every path
     * returns false.
     */
    public boolean resetCanceledDeviceMap(BluetoothDevice dac)
    {
        if( dac == null )
        {
            return false;
        }
        int timer = 1000;
        mCanceledDeviceMapRight.put(dac.getAddress(), timer);
        mCanceledDeviceMapLeft.put(dac.getAddress(), timer);
        if( dac.getTwsPlusPeerAddress() != null )
        {
            mCanceledDeviceMapRight.put(dac.getTwsPlusPeerAddress(), timer);
            mCanceledDeviceMapLeft.put(dac.getTwsPlusPeerAddress(), timer);
        }
        return false;
    }

    public void saveBattery(ScanResult scanResult)
    {
        ScanRecord scanRecord = scanResult.getScanRecord();
        if( scanRecord == null )
        {
            return;
        }
        byte[] serviceData = scanRecord.getServiceData(AdvDataUtils.SERVICE_UUID);
        BluetoothDevice dac = scanResult.getDevice();
        if( dac != null && serviceData != null && serviceData.length > 14 )
        {
            // The mask turns a signed byte into 0..255. For example, byte -1 becomes 255 and byte
            // 100 stays 100.
            int devLeft = serviceData[13] & 255;
            // Byte 12 is the right earbud, 13 the left and 14 the case. The length check must stay
            // above 14 because index 14 is read.
            int devRight = serviceData[12] & 255;
            int devCase = serviceData[14] & 255;
            Log.d("MiuiFastConnectService",
                    "saveBattery: " + devLeft + "|" + devRight + "|" + devCase + "|" + dac.getAddress());

            putLastBattery(devLeft, devRight, devCase, dac);
        }
    }

    public void saveShowDialogToConnectManager(BluetoothDevice device, boolean ugly)
    {
        try {
            // The dialog state is saved only when the base version check passes, and is keyed by
            // the device from getMasterDeviceForLea rather than the one passed in. Exceptions are
            // logged, not thrown.
            if (device != null && checkBaseVersionForMiuiNotification()) {
                BluetoothDevice btDevice = getMasterDeviceForLea(device);
                if (btDevice != null) {
                    MiuiBluetoothNotificationApi.saveShowDialogToConnectManager(btDevice, ugly);
                } else {
                    Log.d("MiuiFastConnectService", "saveShowDialogToConnectManager: device is null.");
                }
            }
        } catch (Exception e) {
            Log.e("MiuiFastConnectService", "saveShowDialogToConnectManager: Exception " + e);
        }
    }

    /**
     * This returns false only when the handler is gone. With remove set, queued messages with the
     * same what are dropped first, so only the newest is pending. The null check and the post
     * share one lock with onDestroy, so the handler cannot be cleared between them.
     */
    public boolean sendMessageDelayObject(int what, int arg1, int arg2, Object obj, long delay, boolean remove)
    {
        boolean result = true;
        synchronized( mHandlerLock )
        {
            if( mHandler == null )
            {
                Log.e("MiuiFastConnectService", "sendMessageDelayObject handler null");
                return false;
            }
            if( remove )
            {
                if( mHandler.hasMessages(what) )
                    mHandler.removeMessages(what);
            }
            Message message = mHandler.obtainMessage(what, arg1, arg2, obj);
            mHandler.sendMessageDelayed(message, delay);
        }
        return result;
    }

    public void setClientCallBackStateMachine(FastConnectClientCallback stateMachine)
    {
        mClientCallBackStateMachine = stateMachine;
    }

    public void setEnableFastPair(boolean isConnected)
    {
        // DBG_TEST forces fast pair on. Disabling does not stop a running scan; only enabling
        // restarts it after 500 ms.
        mEnableFastPair = isConnected || DBG_TEST;
        Log.d("MiuiFastConnectService", "setEnableFastPair " + mEnableFastPair);

        if( mEnableFastPair )
        {
            stopBleScan();
            startBleScan(500);
        }
    }

    public void setLastUseHeadsetTime(long time)
    {
        mLastUseHeadsetTime = time;
        // Nothing beyond recording the time happens while the screen is off.
        if( mScreenOn )
        {
            // The temporary mode prefers balanced (3), then ambient (4), then 1.
            if( mBalancedModeState )
                mTemporaryScanMode = 3;
            else if( mAmbientScanSupport )
                mTemporaryScanMode = 4;
            else
                mTemporaryScanMode = 1;

            sendMessageDelay(30, -1L);
            Log.d("MiuiFastConnectService", "setLastUseHeadsetTime: TemporaryMode= " + mTemporaryScanMode);

            // Clearing the last full-time scan time before the forced change to mode 1 makes the
            // next evaluation treat the full-time scan as never run.
            mLastFullTimeScanTime = 0;
            changeScanMode(1, true);
        }
    }

    public void setPendingCloudControlFile(boolean value)
    {
        isPendingCloudControlFile = value;
    }

    public void setProtocol(int protocol)
    {
        mProtocolVersion = protocol;
        Log.d("MiuiFastConnectService", "setProtocol " + protocol);
    }

    public void setWaitingForActivityStarted(boolean value)
    {
        mWaitForActivityStarted = value;
    }

    /**
     * A scan is only requested when it is not already running, fast connect is enabled, the start
     * id is not -1 and no transfer is in progress. The scan itself starts later via message 2.
     */
    public void startBleScan(long delay)
    {
        if( !mScanning && !mDisableFastConnect && mStartId != -1 &&
                !mTransferring )
        {
            sendMessageDelay(2, delay);
        }
    }

    /**
     * mScanning is cleared even when the adapter is off. In that case stopScan is skipped, but the
     * flag still reads stopped.
     */
    public void stopBleScan()
    {
        Log.d("MiuiFastConnectService", "stopBleScan: scanning: " + mScanning);

        sendMessageDelay(2, -1L);

        if( mScanning )
        {
            mScanning = false;
            if( !mBluetoothAdapter.isEnabled() )
            {
                Log.d("MiuiFastConnectService", "stopBleScan: bluetooth is off");
                return;
            }
            try
            {
                mBluetoothLeScanner.stopScan(mScanCallback);
            } catch( Exception e )
            {
                Log.e("MiuiFastConnectService", "IllegalStateException: " + e);
            }
        }
    }

    public void updateLastSyncCloudDataTime()
    {
        // The time is also written to a global setting, so it survives a process restart.
        mLastSyncCloudDataTime = System.currentTimeMillis();
        Settings.Global.putLong(mServiceContext.getContentResolver(),
                "mi_fc_last_sync_data_time", mLastSyncCloudDataTime);
    }

    public void updateOrInsert(String deviceMac, String supportFeature, String deviceId)
    {
        try
        {
            ContentResolver resolver = mServiceContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("deviceMac", deviceMac);
            // Empty feature or id values are left out of the values, so an update keeps whatever
            // the row already stores for them.
            if( !TextUtils.isEmpty(supportFeature) )
            {
                values.put("supportfeature", supportFeature);
            }
            if( !TextUtils.isEmpty(deviceId) )
            {
                values.put("deviceid", deviceId);
            }
            // The query decides between insert and update. Any exception from the provider is
            // discarded.
            if( !queryProvider(deviceMac) )
            {
                resolver.insert(URI_DEVICE_INFO, values);
            } else {
                resolver.update(URI_DEVICE_INFO, values, "deviceMac = ? ",
                        new String[] {deviceMac});
            }
        } catch( Exception e )
        {

        }
    }

    /**
     * The window/interval pairs set the scanner duty cycle. Mode 2 uses 200/3000 ms (about 6.7%),
     * mode 1 uses 66/660 ms (10%), and every other mode uses 80/1200 ms (about 6.7%). The scan is
     * restarted after the write, so a running scan does not keep the old parameters.
     */
    private void changeScanMode(int scanMode, boolean forced)
    {
        if( VDBG )
        {
            // This only prints the caller's stack for debugging; nothing is thrown.
            new Exception("this is a log: force" + forced).printStackTrace();
        }
        if( mScanMode != scanMode || forced )
        {
            Log.d("MiuiFastConnectService", "change scan mode: " + scanMode);
            mScanMode = scanMode;
            switch( mScanMode )
            {
                case 2:
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_window_ms", 200);
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_interval_ms", 3000);
                    break;
                case 1:
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "ble_scan_low_power_window_ms", 66);
                    Settings.Global.putInt(mServiceContext.getContentResolver(),
                            "ble_scan_low_power_interval_ms", 660);
                    break;
                default:
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_window_ms", 80);
                    Settings.Global
                            .putInt(mServiceContext.getContentResolver(), "ble_scan_low_power_interval_ms", 1200);
                    break;
            }

            Settings.Global.putInt(mServiceContext.getContentResolver(), "fast_connect_ble_scan_mode", mScanMode);
            stopBleScan();
            startBleScan(500);
        } else if( mTemporaryScanMode == 3 )
        {
            stopBleScan();
            startBleScan(500);
        }
    }

    /**
     * A null device or one unknown to the cache reports state 0.
     */
    public int getDeviceConnectState(BluetoothDevice btDevice)
    {
        if( btDevice == null )
        {
            return 0;
        }
        CachedBluetoothDevice device = getCachedDevice(btDevice);
        if( device == null )
        {
            Log.e("MiuiFastConnectService", "getDeviceConnectState: cachedDevice null");
            return 0;
        }
        return getDeviceConnectState(device);
    }

    /**
     * With checkPeer false this reports the state of mCurrentDevice. With checkPeer true it tries
     * mPeerDevice first, then the TWS+ peer of the current device, and otherwise returns 0. A null
     * mCurrentDevice gives 0 in both modes.
     */
    private int getDeviceConnectState(boolean checkPeer)
    {
        BluetoothDevice device = mCurrentDevice;
        // Despite its name, this local holds the peer BluetoothDevice (mPeerDevice), not a
        // CachedBluetoothDevice.
        BluetoothDevice cachedDevice = mPeerDevice;
        if( device == null )
        {
            return 0;
        }
        CachedBluetoothDevice cachedDevice1 = getCachedDevice(device);
        if( !checkPeer )
        {
            if( cachedDevice1 == null )
            {
                Log.e("MiuiFastConnectService", "getDeviceConnectState: cachedDevice null");
                return 0;
            }
            return getDeviceConnectState(cachedDevice1);
        } else
        {
            CachedBluetoothDevice cachedDevice2;
            // an all-zero address means no peer device is known
            if( cachedDevice != null &&
                    !cachedDevice.getAddress().equals("00:00:00:00:00:00") )
            {
                cachedDevice2 = getCachedDevice(cachedDevice);
                return getDeviceConnectState(cachedDevice2);
            }
            if( cachedDevice1 != null )
            {
                String isTwsOrTwsPlus = getTwsPlusPeerAddress(cachedDevice1.getDevice());
                if( isTwsOrTwsPlus != null )
                {
                    cachedDevice2 = getCachedDevice(
                            this.mBluetoothAdapter.getRemoteDevice(isTwsOrTwsPlus));
                    return getDeviceConnectState(cachedDevice2);
                }
            }
            return 0;
        }
    }

}
