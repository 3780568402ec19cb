/*
 * Finds nearby devices through two separate paths, a BLE scan and a classic (EDR) adapter
 * discovery, and reports each new device to the engine's Bluetooth base through onDiscovery. A BLE
 * scan starts in startBleScan, and every advertisement goes through scanResultHandle, which parses
 * it, filters it, then either adds a new device or smooths the RSSI of one already known. The
 * refresh runnable prunes devices that stop advertising, and a timeout runnable ends each scan.
 * EDR discovery registers a broadcast receiver whose started, found and finished actions update
 * the EDR list. Scan start and stop times are kept so that too-frequent scanning can be reported
 * as an error.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdkplugin.utils.ParseScanData;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class BluetoothDiscovery {
    private static final String TAG = "BluetoothDiscovery";
    /**
     * Window for the scan-frequency check: a start counts as too frequent when the oldest of the
     * kept scans began less than 30000 ms earlier.
     */
    private static final long EXCESSIVE_SCANNING_PERIOD_MS = 30*1000;
    /**
     * How many completed scans recordScanStop keeps; the frequency check stays silent until this
     * many have been recorded.
     */
    private static final int NUM_SCAN_DURATIONS_KEPT = 5;

    // parameters for the Kalman filter
    private static double kalmanQ = 0.02; // process noise covariance
    /**
     * R is much larger than Q, so the gain stays small and the filtered RSSI moves only a fraction
     * of the way toward each new reading.
     */
    private static double kalmanR = 7;    // measurement noise covariance
    /**
     * Completed scans, oldest first; recordScanStop trims the list to NUM_SCAN_DURATIONS_KEPT
     * entries.
     */
    private List<LastScan> mLastScans = new ArrayList<>(NUM_SCAN_DURATIONS_KEPT);
    /**
     * Every BLE device reported during the current scan; getDiscoveredDevices returns it and the
     * refresh runnable removes stale entries from it.
     */
    private List<BluetoothDeviceExt> mDiscoveredBleDevices = new Vector<>();
    /**
     * Devices seen during the previous refresh window; a device in here but absent from the
     * current window is dropped at the next refresh.
     */
    private List<BluetoothDeviceExt> mDiscoveredBleDevicesCache = new Vector<>();
    /**
     * Devices seen since the last refresh; the refresh runnable moves its contents into the cache
     * and then empties it.
     */
    private List<BluetoothDeviceExt> mDiscoveredBleDevicesCurrent = new Vector<>();
    /**
     * Classic devices found during the current discovery; onEdrDiscoveryStart clears it.
     */
    private List<BluetoothDeviceExt> mDiscoveredEdrDevices = new Vector<>();

    private boolean mIsBleScanning = false;
    private boolean mIsEdrScanning = false;
    private int mScanRefreshTimeout = 11000;
    /**
     * Advertisements with a lower RSSI are ignored; startBleScan replaces this default with the
     * configured value.
     */
    private int mRssiThreshold = -1000;
    private BluetoothEngineImpl mEngineImpl;
    private ScanConfig mScanConfig;
    private BluetoothEdrDiscoveryReceiver mBluetoothEdrDiscoveryReceiver;
    private LastScan mLastScan;
    /**
     * Starting error covariance given to each newly added device; the per-device copy is what the
     * filter then updates.
     */
    private double kalmanPLast = 1; // k-1 time covariance init value.NO modify
    /**
     * Created lazily by getBleRSSICallback and reused, so stopScan receives the same instance that
     * startScan was given.
     */
    private ScanCallback bleScanCallback = null;

    /**
     * Registered with the engine so adapter state changes reach this class; every callback but
     * onAdapterStatus is empty.
     */
    private IBluetoothEventListener discoveryEventLister = new IBluetoothEventListener() {
        @Override public void onBleStatus(BluetoothDeviceExt device, int status) { }
        @Override public void onBondStatus(BluetoothDeviceExt device, int status) { }
        @Override public void onConnection(BluetoothDeviceExt device, int status) { }
        @Override public void onSppStatus(BluetoothDeviceExt device, int status) { }
        @Override public void onHfpStatus(BluetoothDeviceExt device, int status) { }
        @Override public void onA2dpStatus(BluetoothDeviceExt device, int status) { }
        @Override public void onSystemHfpStatus(BluetoothDevice device, int state) { }
        @Override public void onSystemA2dpStatus(BluetoothDevice device, int state) { }
        @Override public void onActiveDeviceChanged(BluetoothDevice device) { }
        @Override public void onDeviceData(BluetoothDeviceExt device, byte[] data) { }
        @Override public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] voiceData) { }
        @Override public void onDeviceCommand(BluetoothDeviceExt device, CommandBase baseCommand) { }
        @Override public void onPowerMode(BluetoothDeviceExt device, int power) { }
        @Override public void onError(BluetoothDeviceExt device, BaseError error) { }

        @Override public void onDiscoveryStatus(boolean discovery, boolean started) { }

        @Override public void onAdapterStatus(boolean adapter, boolean enable) {
            // 蓝牙开关关闭，重置所有扫描状态信息
            if (!adapter) {
                // Stopping first removes the timeout and refresh runnables, so none of them runs
                // against the lists being cleared below.
                stopScan();
                if (mDiscoveredBleDevices != null) {
                    mDiscoveredBleDevices.clear();
                }
                if (mDiscoveredBleDevicesCache != null) {
                    mDiscoveredBleDevicesCache.clear();
                }
                if (mDiscoveredBleDevicesCurrent != null) {
                    mDiscoveredBleDevicesCurrent.clear();
                }
                if (mDiscoveredEdrDevices != null) {
                    mDiscoveredEdrDevices.clear();
                }
            }
        }
        @Override public void onDiscovery(BluetoothDeviceExt device) { }
    };

    /**
     * Registers the listener right away, so adapter events can reset scan state from construction
     * on.
     */
    public BluetoothDiscovery(BluetoothEngineImpl engine) {
        mEngineImpl = engine;
        mEngineImpl.addEventListener(discoveryEventLister);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the EDR receiver and the engine listener when the object is collected, if
        // stopScan or the timeout had not done so already.
        super.finalize();
        unregisterEdrReceiver();
        mEngineImpl.removeEventListener(discoveryEventLister);
    }

    /**
     * Also true while the adapter reports a discovery in progress, even when neither flag of this
     * class is set.
     */
    public boolean isScanning() {
        return this.mIsEdrScanning || this.mIsBleScanning
                || mEngineImpl.getBluetoothBase().isDiscovering();
    }

    public boolean isBleScanning(){return this.mIsBleScanning;}

    /**
     * The config is stored for either type and is attached to each BLE device found; type 1 starts
     * EDR discovery, type 0 a BLE scan, and any other type returns 8194 without starting anything.
     */
    public int startScan(ScanConfig config) {
        mScanConfig = config;
        if (config.getType() == 1) {
            return startEdrScan(config.getTimeout());
        } else if (config.getType() == 0) {
            return startBleScan(config);
        } else {
            return 8194;
        }
    }

    /**
     * Stops both kinds of scan; each stop method returns at once when its scan is not running, so
     * this is safe to call when idle.
     */
    public void stopScan() {
        stopBleScan();
        stopEdrScan();
        // If the adapter still reports discovery after both stops, it is cancelled too, whatever
        // its origin.
        if (mEngineImpl.getBluetoothBase().isDiscovering()) {
            mEngineImpl.getBluetoothBase().cancelDiscovery();
            XLog.i(TAG, "==>Stop System or other app trigger device scan");
        }
    }

    /**
     * BLE takes priority: if both flags were set the result would be 0, and 2 means neither scan
     * is running.
     */
    public int getCurrentScanStatus() {
        if (mIsBleScanning) {
            return 0;
        } else if (mIsEdrScanning) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Returns a copy, so callers can iterate while scans keep changing the lists; EDR results win
     * whenever there are any, otherwise the BLE list is returned.
     */
    public ArrayList<BluetoothDeviceExt> getDiscoveredDevices() {
        if (mDiscoveredEdrDevices.size() != 0) {
            return new ArrayList<>(mDiscoveredEdrDevices);
        } else {
            return new ArrayList<>(mDiscoveredBleDevices);
        }
    }

    /**
     * Converts the advertised address bytes to an address string and attaches the matching remote
     * device; when no device comes back, the extension keeps its EDR fields unchanged.
     */
    private void setDeviceEdrInfo(BluetoothDeviceExt deviceExt, byte edrBytes[] ) {
        String edrAddress = CHexConver.hexDataCovetToAddress(edrBytes);
        BluetoothDevice dev = mEngineImpl.getBluetoothBase().getRemoteDevice(edrAddress);
        if (dev != null) {
            deviceExt.setEdrDevice(dev);
            deviceExt.setEdrAddress(edrAddress);
        }
    }

    /**
     * Entry point for every BLE advertisement from both the legacy and the newer scan callbacks.
     * Each step can drop the result: RSSI threshold, parse failure, name mismatch, adapter off,
     * dual-mode address mismatch, master-to-slave switch or closed box. A first sighting is added
     * to both lists and reported; a repeat only updates the stored item.
     */
    private void scanResultHandle(final BluetoothDevice device,
                                 final int rssi, final byte[] scanRecord) {
        if ( device != null ) {
            // With the default of -1000 every real reading passes; a configured threshold of -80
            // drops a reading of -85.
            if (rssi < mRssiThreshold) {
               return;
            }

            BluetoothDeviceExt deviceExt = null;

            // 此处扫描到不同蓝牙类型的数据需要分别按协议解析
            BleScanMessage scanMsg = new BleScanMessage();
            try {
                // A false result or any exception while parsing ends handling for this
                // advertisement without reporting it.
                boolean parseOK = ParseScanData.parseBleScanMsg(scanRecord, scanMsg);
                if (!parseOK) {
                    return;
                }
                XLog.d(TAG, "Discover Data " + CHexConver.byte2HexStr(scanRecord, scanRecord.length));
            } catch (Exception e) {
                XLog.e(TAG, "parseBleScanMessage exception:" + e.toString());
                return;
            }

            XLog.d(TAG, "Parse ble scan message" + scanMsg.toString());
            String bonderName = scanMsg.getDeviceName();
            String deviceName = device.getName();
            // Rejects only when both names are present and the system name does not contain the
            // advertised one, so "Buds" passes for a device named "Buds Pro" but not for
            // "Speaker"; a missing name on either side passes.
            if (!TextUtils.isEmpty(bonderName) && !TextUtils.isEmpty(deviceName)
                    && !deviceName.contains(bonderName)) {
                XLog.w(TAG, "scanRecord device Name not Match Current Device:" + deviceName);
                return;
            }

            // The third byte of the raw record is passed to the constructor unchanged for all
            // three versions.
            int channels = CHexConver.byteToInt(scanRecord[2]);
            // Version 2 and version 1 both take the EDR address from the advertisement; only
            // version 2 also stores the device virtual address, which is later compared when
            // deciding whether the device is bound elsewhere.
            if (scanMsg.getVersionNum() == 2) {
                byte[] deviceVirtualAddress = scanMsg.getDeviceVirtualAddress();
                deviceExt = new BluetoothDeviceExt(device, scanMsg.getVendorID(), scanMsg.getProductID(),
                        scanMsg.getDeviceEdrAddress(),rssi, channels);
                deviceExt.setDeviceVirtualAddress(deviceVirtualAddress);
                setDeviceEdrInfo(deviceExt, scanMsg.getDeviceEdrAddress());

                if (scanMsg.isEdrConnected() &&
                        BluetoothProfile.STATE_CONNECTED != mEngineImpl.getBluetoothEdr().isConnectedByProfile(deviceExt.getEdrDevice())) {
                    deviceExt.setIsEdrConnectedByOtherDevice(true);
                } else {
                    deviceExt.setIsEdrConnectedByOtherDevice(false);
                }
            } else if (scanMsg.getVersionNum() == 1) {
                deviceExt = new BluetoothDeviceExt(device, scanMsg.getVendorID(), scanMsg.getProductID(),
                        scanMsg.getDeviceEdrAddress(),rssi, channels);
                setDeviceEdrInfo(deviceExt, scanMsg.getDeviceEdrAddress());

                if (scanMsg.isEdrConnected() &&
                        BluetoothProfile.STATE_CONNECTED != mEngineImpl.getBluetoothEdr().isConnectedByProfile(deviceExt.getEdrDevice())) {
                    deviceExt.setIsEdrConnectedByOtherDevice(true);
                } else {
                    deviceExt.setIsEdrConnectedByOtherDevice(false);
                }
            } else {
                // Any other version has no EDR address in the advertisement; it is rebuilt from
                // the BLE address and the phone virtual address.
                byte[] phoneVirtualAddress = scanMsg.getPhoneVirtualAddress();
                if ((scanMsg.getPairedFlag() == 0) && (null != phoneVirtualAddress)) {
                    // The rebuilt address is the first 2 bytes of the BLE address followed by the
                    // 4 bytes of the phone virtual address; for a BLE address AA:BB:CC:DD:EE:FF
                    // the result starts with AA BB.
                    byte[] bleExp = CHexConver.addressCovertToByteArray(device.getAddress());
                    byte[] tmp = new byte[6];
                    System.arraycopy(bleExp, 0, tmp, 0, 2);
                    System.arraycopy(phoneVirtualAddress, 0, tmp, 2, 4);

                    deviceExt = new BluetoothDeviceExt(device, scanMsg.getVendorID(), scanMsg.getProductID(),
                            tmp,rssi, channels);
                    setDeviceEdrInfo(deviceExt, tmp);
                } else {
                    deviceExt = new BluetoothDeviceExt(device, scanMsg.getVendorID(), scanMsg.getProductID(),
                            null,rssi, channels);
                }
            }

            // Checked after the extension is built, so a result arriving while the adapter is off
            // is still parsed but never stored or reported.
            if (!mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
                return;
            }

            String ble_addr = deviceExt.getBleAddress();
            String egr_addr = deviceExt.getEdrAddress();
            // A dual-mode device is expected to use the same address for BLE and EDR; if the two
            // differ it is not reported at all.
            if (deviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL &&
                    !TextUtils.isEmpty(ble_addr) && !ble_addr.equals(egr_addr)) {
                XLog.w(TAG, "Dual mode device report wrong address. "
                        + "ble:" + ble_addr + ", edr:" + egr_addr
                        + ", not report:" + deviceName + " to app. "
                        + "vid:" + Integer.toHexString(deviceExt.getVendorID())+ ", "
                        + "pid:" + Integer.toHexString(deviceExt.getProductID()));
                return;
            }
            /*如果连接状态是丢弃状态，不上报给外部使用者*/
            if (scanMsg.getTwsMaster2Slave() == 1) {
                XLog.w(TAG, "tws master 2 slave connecting.not report : " + device.getName() + " to app");
                return;
            }

            // A box status of 0 hides the device entirely, in the same way as the master-to-slave
            // state above.
            if(scanMsg.getTwsBoxStatus() == 0){
                XLog.w(TAG, "tws box closed. not report : " + device.getName() + " to app");
                return;
            }

            XLog.i(TAG, "onDiscovery: " + device.getName() + ":" + device.getAddress()
                    + ":" + device.getType());
            // Count and color are set only on this new extension; if the device is already known,
            // the stored item keeps its old values.
            deviceExt.setCount(scanMsg.getCount());
            deviceExt.setColorType(scanMsg.getColor());

            // Version 2 compares against the virtual address stored for this device; if none is
            // stored, a paired flag of 1 alone marks it as bound by another device.
            if (scanMsg.getVersionNum() == 2) {
                byte[] bondedVirtualAddress = mEngineImpl.getBluetoothBase().getDeviceVirtualAddress(device.getAddress());
                byte[] scanVirtualAddress = scanMsg.getDeviceVirtualAddress();
                if (bondedVirtualAddress != null) {
                    if ((scanMsg.getPairedFlag() == 1) && (null != scanVirtualAddress) &&
                            (null != bondedVirtualAddress) && (!Arrays.equals(scanVirtualAddress, bondedVirtualAddress))) {
                        XLog.i(TAG, "onDiscovery paired ble device : " + device.getName() + ", is bound by other devices");
                        deviceExt.setIsBoundByOtherDevice(true);
                    }
                } else {
                    if (scanMsg.getPairedFlag() == 1) {
                        deviceExt.setIsBoundByOtherDevice(true);
                    }
                }
            } else {
                // Other versions compare the phone's own virtual address with the one advertised,
                // and flag the device only when both exist and differ.
                byte[] bondedVirtualAddress = mEngineImpl.getBluetoothBase().getPhoneVirtualAddress();
                byte[] scanVirtualAddress = scanMsg.getPhoneVirtualAddress();
                if ((scanMsg.getPairedFlag() == 1) && (null != scanVirtualAddress) &&
                        (null != bondedVirtualAddress) && (!Arrays.equals(scanVirtualAddress, bondedVirtualAddress))) {
                    XLog.i(TAG, "onDiscovery paired ble device : " + device.getName() + ", is bound by other device");
                    deviceExt.setIsBoundByOtherDevice(true);
                }
            }

            // mScanConfig is cleared by stopBleScan, so results arriving after a stop carry no
            // map.
            if (mScanConfig != null) {
                deviceExt.setMap(mScanConfig.getMap());
            }

            // Depends on BluetoothDeviceExt equality; a match means this is a repeat sighting,
            // which updates the stored item instead of being reported again.
            if (mDiscoveredBleDevices.contains(deviceExt)) {
                if (!mDiscoveredBleDevicesCurrent.contains(deviceExt)) {
                    mDiscoveredBleDevicesCurrent.add(deviceExt);
                }
                double RSSI=0;
                for (BluetoothDeviceExt item: mDiscoveredBleDevices) {
                    if(item.equals(deviceExt)){
                        //Kalman filter detail
                        double kalmanGain, measureValue, kalmanPNow;
                        double predictValue;       // 预估值
                        measureValue = rssi;       // measure Value  测量值
                        predictValue = item.getLastKalmanRssi();
                        // One scalar Kalman step: P = Plast + Q, K = P / (P + R), estimate =
                        // prediction + K × (reading − prediction), then Plast = (1 − K) × P. From
                        // Plast 1, P is 1.02 and K about 0.127, so a prediction of -60 and a
                        // reading of -70 give about -61.27, and Plast becomes about 0.89.
                        kalmanPNow = item.getKalmanPLast() + kalmanQ;
                        kalmanGain = kalmanPNow / (kalmanPNow + kalmanR);
                        RSSI = (predictValue+kalmanGain * (measureValue - predictValue));
                        item.setKalmanPLast((1 - kalmanGain) * kalmanPNow);
                        item.setLastKalmanRssi(RSSI);

                        //均值滤波算法
                        int myRssi= (item.getRssi()+rssi)/2;
                        // Integer mean of the stored and new RSSI, truncated toward zero: -60 and
                        // -71 give -131 / 2 = -65.
                        item.setRssi(myRssi);

                        //兼容设备被其他设备的edr实体连接回上报的逻辑
                        item.setIsEdrConnectedByOtherDevice(deviceExt.isEdrConnectedByOtherDevice());
                        // Returns after updating the first matching item, so a repeat sighting is
                        // neither added nor reported through onDiscovery.
                        return;
                    }
                }
            } else {
                // A new device starts its filter at the raw reading, with the shared starting
                // covariance.
                deviceExt.setLastKalmanRssi(rssi);
                deviceExt.setKalmanPLast(kalmanPLast);

                mDiscoveredBleDevices.add(deviceExt);
                mDiscoveredBleDevicesCurrent.add(deviceExt);
                mEngineImpl.getBluetoothBase().onDiscovery(deviceExt);
            }
        } else {
            XLog.e(TAG, "Scan Found device Null or Wrong Type");
        }
    }

    /**
     * Returns 8196 if a BLE scan is already running, 8194 if the scan could not be started, and 0
     * on success. The timeout and refresh runnables are posted before the scan starts and are
     * removed again on failure.
     */
    private int startBleScan(ScanConfig config) {
        if (isBleScanning()) {
            XLog.w(TAG, "startBleScan: is already scanning. config:" + config);
            return 8196;
        }

        boolean bRet = false;
        // Removing first leaves only one pending timeout, so a restart does not end early because
        // of an older post.
        CommonUtil.getMainHandler().removeCallbacks(mBleTimeOut);
        CommonUtil.getMainHandler().postDelayed(mBleTimeOut, config.getTimeout());

        CommonUtil.getMainHandler().removeCallbacks(mBleScanRefreshTimeOut);
        // Low power scanning refreshes every 11000 ms and low latency every 3000 ms; a device must
        // miss a whole window after being seen before it is pruned.
        if (config.isBleLowPowerScan()) {
            mScanRefreshTimeout = 11000;
        } else {
            mScanRefreshTimeout = 3000;
        }
        CommonUtil.getMainHandler().postDelayed(mBleScanRefreshTimeOut, mScanRefreshTimeout);

        // The frequency check runs on every start, but it only reports an error; the scan still
        // goes ahead.
        recordScanStart();

        // The flag is set and the lists are cleared before the platform scan starts, so the first
        // callbacks find a fresh state.
        mIsBleScanning = true;
        mEngineImpl.getBluetoothBase().onDiscoveryStatus(true, true);
        mDiscoveredBleDevices.clear();
        mDiscoveredBleDevicesCurrent.clear();
        mDiscoveredBleDevicesCache.clear();
        mRssiThreshold = config.getRssiThreshold();
        try {
            // Below API 23 the legacy adapter scan with leScanCallback is used; from 23 on, the LE
            // scanner with settings and getBleRSSICallback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                bRet = mEngineImpl.getBluetoothBase().startLeScan(leScanCallback);
            } else {
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(config.isBleLowPowerScan() ?
                        ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY);
                // No filters are passed to startScan, so every advertisement is delivered and the
                // filtering is done in scanResultHandle.
                builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                // A delay above zero makes the platform batch results, which then arrive through
                // onBatchScanResults instead of onScanResult.
                long delayMs = config.getReportDelayMillis();
                if (delayMs > 0) {
                    builder.setReportDelay(delayMs);
                }
                ScanSettings scanSettings = builder.build();

                BluetoothLeScanner scanner = mEngineImpl.getBluetoothBase().getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.startScan(null, scanSettings, getBleRSSICallback());
                    bRet = true;
                } else {
                    bRet = false;
                    XLog.e(TAG, "-startBleScan- cannot get BluetoothLeScanner");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
            XLog.w(TAG, "-startBleScan- failed" + e.getMessage(), e);
        }
        XLog.w(TAG, "-startBleScan- >>>>>> bRet : " + bRet);
        // On failure every step taken above is undone: the flag, both runnables, and a stopped
        // status sent after the started one.
        if (!bRet) {
            mIsBleScanning = false;
            CommonUtil.getMainHandler().removeCallbacks(mBleTimeOut);
            CommonUtil.getMainHandler().removeCallbacks(mBleScanRefreshTimeOut);
            mEngineImpl.getBluetoothBase().onDiscoveryStatus(true, false);
            return 8194;
        } else {
            return 0;
        }
    }

    // LE scan callback used below API level 23
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only registered below API 23; it passes the raw record straight into the shared
            // handler.
            scanResultHandle(device, rssi, scanRecord);
        }
    };

    /**
     * Always returns 0, even when the scanner cannot be obtained or the platform stop throws.
     */
    private int stopBleScan() {
        if (!isBleScanning()) {
            XLog.w(TAG, "stopBleScan: is NOT scanning now.");
            return 0;
        }

        XLog.w(TAG, "-stopBleScan- >>>>>> ");
        // Recorded before the flag is cleared, so each scan that really started contributes
        // exactly one duration.
        recordScanStop();

        mIsBleScanning = false;
        // Must match the API branch used in startBleScan, because the platform stops a scan only
        // for the callback it was started with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BluetoothLeScanner scanner = mEngineImpl.getBluetoothBase().getBluetoothLeScanner();
            if (scanner == null) {
                XLog.e(TAG, "-stopBleScan- cannot get BluetoothLeScanner");
            } else {
                try {
                    scanner.stopScan(getBleRSSICallback());
                } catch (Exception e) {
                    XLog.e(TAG, "stopScan: " + e.toString());
                }
            }
        } else {
            try {
                mEngineImpl.getBluetoothBase().stopLeScan(leScanCallback);
            } catch (Exception e) {
                XLog.e(TAG, "stopScan: " + e.toString());
            }
        }

        // Removing the refresh runnable ends its self-reposting loop.
        CommonUtil.getMainHandler().removeCallbacks(mBleTimeOut);
        CommonUtil.getMainHandler().removeCallbacks(mBleScanRefreshTimeOut);

        mEngineImpl.getBluetoothBase().onDiscoveryStatus(true, false);
        // Clearing the config stops later results from being given its map.
        mScanConfig = null;
        return 0;
    }

    /**
     * Runs config.getTimeout() ms after startBleScan and ends the scan; an error with code 8195 is
     * sent only when no device was found.
     */
    private Runnable mBleTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mIsBleScanning) {
                stopBleScan();
                mIsBleScanning = false;
                // The devices stay in mDiscoveredBleDevices after the stop, so
                // getDiscoveredDevices still returns them.
                if (mDiscoveredBleDevices.size() == 0) {
                    mEngineImpl.getBluetoothBase().onError(null,
                            new BaseError(2, 8195,
                                    "scan ble device timeout." + "nothing found"));
                }
            }
        }
    };

    /**
     * Builds the callback once; below API 23 it stays null, which is fine because only the API 23
     * and later branches call this.
     */
    private ScanCallback getBleRSSICallback() {
        if (bleScanCallback != null) {
            return bleScanCallback;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bleScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothDevice dev = result.getDevice();
                        ScanRecord record = result.getScanRecord();
                        // Results without a scan record are skipped, since the handler needs the
                        // raw bytes.
                        if (record == null) {
                            return;
                        }
                        byte[] scanRecord = record.getBytes();
                        int rssi = result.getRssi();
                        scanResultHandle(dev, rssi, scanRecord);
                    }
                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        // A result without a record ends the loop, so the results after it in the
                        // same batch are not handled.
                        for (ScanResult r : results) {
                            BluetoothDevice dev = r.getDevice();
                            int rssi = r.getRssi();
                            ScanRecord record = r.getScanRecord();
                            if (record == null) {
                                return;
                            }
                            byte[] data = record.getBytes();
                            scanResultHandle(dev, rssi, data);
                        }
                    }
                    @Override
                    public void onScanFailed(int errorCode) {
                        // A platform failure ends the BLE scan and forwards the platform's own
                        // error code.
                        XLog.w(TAG, "--SCAN_MODE_LOW_POWER failed errorCode:" + errorCode);
                        stopBleScan();
                        mEngineImpl.getBluetoothBase().onError(null,
                                new BaseError(2, errorCode, ""));
                    }
                };
            }
        }
        return bleScanCallback;
    }

    /**
     * Prunes devices that stopped advertising: any device seen in the previous window but not in
     * this one is removed, and onDiscovery(null) tells listeners the list changed. Example: A seen
     * in window 1 goes into the cache at refresh 1; if A is silent in window 2, refresh 2 removes
     * it.
     */
    private Runnable mBleScanRefreshTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mIsBleScanning) {
                XLog.d(TAG, "-startDiscovery- >>>>>> refresh scan result");
                boolean shouldCallback = false;
                // Only entries from the cache can be removed, so a device needs one full window in
                // the cache before it can disappear.
                for (BluetoothDeviceExt cache : mDiscoveredBleDevicesCache) {
                    if (!mDiscoveredBleDevicesCurrent.contains(cache)) {
                        mDiscoveredBleDevices.remove(cache);
                        shouldCallback = true;
                    }
                }
                // The current window becomes the cache and a new window starts empty.
                mDiscoveredBleDevicesCache.clear();
                mDiscoveredBleDevicesCache.addAll(mDiscoveredBleDevicesCurrent);
                mDiscoveredBleDevicesCurrent.clear();
                if (shouldCallback) {
                    mEngineImpl.getBluetoothBase().onDiscovery(null);
                }

                // Reposts itself only while scanning, so the loop ends once the flag is cleared.
                CommonUtil.getMainHandler()
                        .postDelayed(mBleScanRefreshTimeOut, mScanRefreshTimeout);
            }
        }
    };

    /**
     * Returns 8194 and sends a stopped status if the adapter refuses to start discovery; otherwise
     * 0, with a timeout posted after the given delay.
     */
    private int startEdrScan(long timeout) {
        // Registered before discovery starts so the started broadcast is received.
        registerEdrReceiver();
        boolean bRet = mEngineImpl.getBluetoothBase().startDiscovery();
        XLog.w(TAG, "-startDiscovery- >>>>>> bRet : " + bRet);
        if (!bRet) {
            unregisterEdrReceiver();
            mEngineImpl.getBluetoothBase().onDiscoveryStatus(false, false);
            return 8194;
        }
        // Set here as well as in onEdrDiscoveryStart, so isScanning is true even before the
        // started broadcast arrives.
        mIsEdrScanning =true;
        CommonUtil.getMainHandler().removeCallbacks(mEdrTimeOut);
        CommonUtil.getMainHandler().postDelayed(mEdrTimeOut, timeout);
        return 0;
    }

    /**
     * Returns 0 when not scanning or when the cancel succeeds, and 8194 when the adapter refuses
     * it. The receiver is left registered so the finished broadcast can still run
     * onEdrDiscoveryStop.
     */
    private int stopEdrScan() {
        if (!mIsEdrScanning){
            return 0;
        }

        boolean bRet = true;
        XLog.w(TAG, "-cancelDiscovery- >>>>>> ");
        mIsEdrScanning = false;
        CommonUtil.getMainHandler().removeCallbacks(mEdrTimeOut);
        // Cancelling makes the adapter send the finished broadcast, which reports the stopped
        // status and unregisters the receiver.
        if (false == mEngineImpl.getBluetoothBase().cancelDiscovery()) {
            bRet = false;
        }
        return bRet ? 0 : 8194;
    }

    /**
     * Runs on the started broadcast for any discovery while the receiver is registered.
     */
    private void onEdrDiscoveryStart(){
        mIsEdrScanning = true;
        // The EDR list is cleared here rather than in startEdrScan, so it is reset at the moment
        // discovery actually begins.
        mDiscoveredEdrDevices.clear();
        mEngineImpl.getBluetoothBase().onDiscoveryStatus(false, true);
    }

    /**
     * Final step of every EDR discovery: clears the flag, reports stopped, cancels the timeout and
     * unregisters the receiver.
     */
    private void onEdrDiscoveryStop(){
        mIsEdrScanning = false;
        mEngineImpl.getBluetoothBase().onDiscoveryStatus(false, false);
        CommonUtil.getMainHandler().removeCallbacks(mEdrTimeOut);
        // After this no more EDR broadcasts are handled until startEdrScan registers again.
        unregisterEdrReceiver();
        if (mDiscoveredEdrDevices.size() == 0) {
            mEngineImpl.getBluetoothBase().onError(null, new BaseError(2,
                    8195, "scan device found nothing."));
        }
    }

    /**
     * Adds a classic device once per discovery and reports it; devices without a name, LE-only
     * devices and results while the adapter is off are ignored.
     */
    private void onEdrDiscoveryFound(final BluetoothDevice device,
                     String tag, final int rssi) {
        if ( device != null && !TextUtils.isEmpty(tag)
                && (device.getType() != BluetoothDevice.DEVICE_TYPE_LE)
                && mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
            // Classic devices carry no advertisement, so vendor and product IDs are filled with
            // 0xffff and no EDR address bytes are given.
            BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device,
                    0xffff, 0xffff, null, rssi);
            // Later found broadcasts for the same device are ignored, so only the first RSSI seen
            // is kept.
            if (!mDiscoveredEdrDevices.contains(deviceExt)) {
                mDiscoveredEdrDevices.add(deviceExt);

                mEngineImpl.getBluetoothBase().onDiscovery(deviceExt);
            }
        }
    }

    /**
     * Runs when the EDR timeout set in startEdrScan expires; an error with code 8195 is sent if
     * the list is still empty.
     */
    private Runnable mEdrTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mIsEdrScanning){
                stopEdrScan();
                mIsEdrScanning = false;

                if (mDiscoveredEdrDevices.size() == 0) {
                    mEngineImpl.getBluetoothBase().onError(null,
                            new BaseError(2, 8195,
                                    "scan edr device timeout." + "nothing found"));
                }
            }
        }
    };

    /**
     * Guarded by the null check, so repeated starts do not register the receiver twice.
     */
    private void registerEdrReceiver() {
        if (mBluetoothEdrDiscoveryReceiver == null) {
            mBluetoothEdrDiscoveryReceiver = new BluetoothEdrDiscoveryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            CommonUtil.getMainContext().registerReceiver(mBluetoothEdrDiscoveryReceiver, intentFilter);
        }
    }


    /**
     * Nulls the field so a later registerEdrReceiver creates and registers a fresh receiver.
     */
    private void unregisterEdrReceiver() {
        if (mBluetoothEdrDiscoveryReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(mBluetoothEdrDiscoveryReceiver);
            mBluetoothEdrDiscoveryReceiver = null;
        }
    }

    /**
     * Sends each of the three discovery actions it is registered for to the matching handler; any
     * other or empty action is ignored.
     */
    private class BluetoothEdrDiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.compareTo(action) == 0) {
                    onEdrDiscoveryStart();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.compareTo(action) == 0) {
                    onEdrDiscoveryStop();
                } else if (BluetoothDevice.ACTION_FOUND.compareTo(action) == 0) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // An RSSI missing from the intent becomes Short.MIN_VALUE.
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    String tag = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    onEdrDiscoveryFound(device, tag, rssi);
                }
            }
        }
    }

    /**
     * Starts a new record but keeps it out of mLastScans until it stops, so the check below looks
     * only at completed scans.
     */
    private void recordScanStart() {
        final long timestamp = SystemClock.elapsedRealtime();
        mLastScan = new LastScan(timestamp);
        // Example: kept scans started at 0, 5, 10, 15 and 20 s; a new start at 25 s is 25000 ms
        // after the oldest, which is below 30000, so the error with code 8214 is sent.
        if (isScanningTooFrequently()) {
            mEngineImpl.getBluetoothBase().onError(null, new BaseError(
                    2,
                    8214, ""));
        }
    }

    /**
     * Does nothing if no scan was ever started; a second stop for the same record would append it
     * again.
     */
    private void recordScanStop() {
        if (mLastScan == null) {
            return;
        }
        // 记录本次扫描时长，限制长度，避免占用过多资源
        final long finishTimestamp = SystemClock.elapsedRealtime();
        mLastScan.duration = finishTimestamp - mLastScan.timestamp;
        // Drops the oldest record when the list is full, so the list holds at most five scans.
        if (mLastScans.size() >= NUM_SCAN_DURATIONS_KEPT) {
            mLastScans.remove(0);
        }
        mLastScans.add(mLastScan);
    }

    // 判断当前扫描频率是否过于频繁
    private boolean isScanningTooFrequently() {
        // 如果还没记录够缓存扫描时长数量，返回不过于频繁
        if (mLastScans.size() < NUM_SCAN_DURATIONS_KEPT) {
            return false;
        }
        // Only the oldest kept start is compared with now; the durations stored in the records are
        // not used here.
        int count = mLastScans.size();
        final long now = SystemClock.elapsedRealtime();
        // 判断距最早一次记录的扫描开始的时长
        final boolean tooFrequently =
                now - mLastScans.get(0).timestamp < EXCESSIVE_SCANNING_PERIOD_MS;
        if (tooFrequently) {
            XLog.e(TAG, "isScanningTooFrequently: time elapsed:" + (now - mLastScans.get(0).timestamp)
                    + ", total scan times:" + count);
        }
        return tooFrequently;
    }

    /**
     * Start time and length of one BLE scan, both in ms from SystemClock.elapsedRealtime; the
     * duration stays 0 until recordScanStop sets it.
     */
    private static class LastScan {
        // 本次扫描时长
        public long duration = 0;
        // 记录本次扫描开始时间
        public long timestamp;

        LastScan(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "LastScan{" +
                    "duration=" + duration +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }
}
