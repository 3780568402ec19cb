/*
 * Runs Bluetooth device discovery in two modes and reports found devices, scan status and errors
 * to the engine's Bluetooth base. BLE scanning goes through the platform LE scanner. Classic (EDR)
 * discovery registers a receiver for the adapter's discovery-started, discovery-finished and
 * device-found broadcasts, and onEdrDiscoveryStart, onEdrDiscoveryFound and onEdrDiscoveryStop
 * maintain the EDR list. startScan picks the mode from the config type; startBleScan posts a
 * timeout task and a refresh task on the main handler. Each LE result runs through
 * scanResultHandle, which parses the advertisement, filters it and builds a BluetoothDeviceExt,
 * then either reports a new device or smooths the RSSI of a known one. The static helpers expose
 * fields and private handlers to the separate callback, receiver and task classes, which all share
 * this one instance's state.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.ParseScanData;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class BluetoothDiscovery {
    private static final String TAG = "BluetoothDiscovery";
    /**
     * Number of finished scans kept in mLastScans; the rate check cannot report anything until
     * this many are stored.
     */
    private static final int NUM_SCAN_DURATIONS_KEPT = 5;
    /**
     * Rate-check window: if the oldest kept scan started less than this many milliseconds ago,
     * scanning counts as too frequent.
     */
    private static final long EXCESSIVE_SCANNING_PERIOD_MS = 30000;
    /**
     * Finished scans, oldest first; recordScanStop removes index 0 before appending once the list
     * is full, so it never holds more than NUM_SCAN_DURATIONS_KEPT entries.
     */
    private final List mLastScans = new ArrayList<>(NUM_SCAN_DURATIONS_KEPT);
    /**
     * Synchronized lists cleared at each BLE start: every distinct device reported in this scan, a
     * cache that this class only clears, and devices seen again in the current period.
     */
    private final List mDiscoveredBleDevices = new Vector<>();
    private final List mDiscoveredBleDevicesCache = new Vector<>();
    private final List mDiscoveredBleDevicesCurrent = new Vector<>();
    private final List mDiscoveredEdrDevices = new Vector<>();
    private BluetoothEngineImpl mEngineImpl;
    private ScanConfig mScanConfig;
    private boolean mIsBleScanning = false;
    private boolean mIsEdrScanning = false;
    /**
     * Delay for the refresh task, set per scan: 11000 ms for low-power scans and 3000 ms
     * otherwise.
     */
    private int mScanRefreshTimeout = 11000;
    private LastScanInfo mLastScan;
    /**
     * RSSI floor copied from the scan config in startBleScan; scanResultHandle drops results below
     * it.
     */
    private int mRssiThreshold = -1000;
    /**
     * Kalman process noise (Q), measurement noise (R) and the starting error covariance that is
     * given to each newly seen device.
     */
    private static double kalmanQ = 0.02;
    private static double kalmanR = 7;
    private double kalmanPLast = 1;
    /**
     * Created on first use so that startScan and stopScan receive the same instance, because the
     * LE scanner identifies a scan by its callback object.
     */
    private ScanCallback bleScanCallback = null;
    private BluetoothAdapter.LeScanCallback leScanCallback = new LeScanResultCallback(this);

    /**
     * discoveryEventLister is an instance-field initializer, so it is already non-null when it is
     * registered here; finalize removes it again.
     */
    public BluetoothDiscovery(BluetoothEngineImpl engineImpl) {
        mEngineImpl = engineImpl;
        mEngineImpl.addEventListener(discoveryEventLister);
    }

    // Accessors used by the helper callback classes
    static Runnable getBleScanRefreshTimeOut(BluetoothDiscovery discovery) {
        return discovery.mBleScanRefreshTimeOut;
    }

    static List getDiscoveredBleDevices(BluetoothDiscovery discovery) {
        return discovery.mDiscoveredBleDevices;
    }

    static List getDiscoveredBleDevicesCache(BluetoothDiscovery discovery) {
        return discovery.mDiscoveredBleDevicesCache;
    }

    static List getDiscoveredBleDevicesCurrent(BluetoothDiscovery discovery) {
        return discovery.mDiscoveredBleDevicesCurrent;
    }

    static List getDiscoveredEdrDevices(BluetoothDiscovery discovery) {
        return discovery.mDiscoveredEdrDevices;
    }

    static BluetoothEngineImpl getEngineImpl(BluetoothDiscovery discovery) {
        return discovery.mEngineImpl;
    }

    static boolean getIsBleScanning(BluetoothDiscovery discovery) {
        return discovery.mIsBleScanning;
    }

    static boolean getIsEdrScanning(BluetoothDiscovery discovery) {
        return discovery.mIsEdrScanning;
    }

    static int getScanRefreshTimeout(BluetoothDiscovery discovery) {
        return discovery.mScanRefreshTimeout;
    }

    static void setIsBleScanning(BluetoothDiscovery discovery, boolean isBleScanning) {
        discovery.mIsBleScanning = isBleScanning;
    }

    static void setIsEdrScanning(BluetoothDiscovery discovery, boolean isEdrScanning) {
        discovery.mIsEdrScanning = isEdrScanning;
    }

    static void handleEdrDiscoveryFound(BluetoothDiscovery discovery, BluetoothDevice device, String name, int rssi) {
        discovery.onEdrDiscoveryFound(device, name, rssi);
    }

    static void handleEdrDiscoveryStart(BluetoothDiscovery discovery) {
        discovery.onEdrDiscoveryStart();
    }

    static void handleEdrDiscoveryStop(BluetoothDiscovery discovery) {
        discovery.onEdrDiscoveryStop();
    }

    static void handleScanResult(BluetoothDiscovery discovery, BluetoothDevice device, int rssi, byte[] scanRecord) {
        discovery.scanResultHandle(device, rssi, scanRecord);
    }

    static int requestStopBleScan(BluetoothDiscovery discovery) {
        return discovery.stopBleScan();
    }

    static int requestStopEdrScan(BluetoothDiscovery discovery) {
        return discovery.stopEdrScan();
    }

    /**
     * Lazily builds and then reuses one ScanCallbackHandler, which stopBleScan needs in order to
     * stop the scan that startBleScan began.
     */
    private ScanCallback getBleRSSICallback() {
        if (bleScanCallback != null) {
            return bleScanCallback;
        }

        bleScanCallback = new ScanCallbackHandler(this);

        return bleScanCallback;
    }

    /**
     * Only finished scans are stored, so the scan being started is not counted. Example: five
     * stored scans, the oldest started at 100000 ms and now is 120000 ms, so 20000 < 30000 and the
     * result is true.
     */
    private boolean isScanningTooFrequently() {
        final int size = mLastScans.size();
        if (size < NUM_SCAN_DURATIONS_KEPT) {
            return false;
        }

        int scanTimes = mLastScans.size();
        long timeElapse = SystemClock.elapsedRealtime() - ((LastScanInfo) mLastScans.get(0)).timestamp;

        boolean tooFrequently = timeElapse < EXCESSIVE_SCANNING_PERIOD_MS;
        if (tooFrequently) {
            XLog.e(TAG, "isScanningTooFrequently: time elapsed:" + timeElapse + ", total scan times:" + scanTimes);
        }
        return tooFrequently;
    }

    /**
     * The String parameter named rssi receives the name argument from handleEdrDiscoveryFound, and
     * an empty one skips the device. LE-only devices are ignored, and classic results get 0xFFFF
     * vendor and product IDs because there is no advertisement to read them from.
     */
    private void onEdrDiscoveryFound(BluetoothDevice device, String rssi, int intRssi) {
        if (device != null && !TextUtils.isEmpty(rssi)) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                return;
            }
            if (mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
                final BluetoothDeviceExt dev = new BluetoothDeviceExt(device, 0xFFFF, 0xFFFF, null, intRssi);
                // contains relies on BluetoothDeviceExt.equals, so only the first of several equal
                // reports reaches onDiscovery.
                if (!mDiscoveredEdrDevices.contains(dev)) {
                    mDiscoveredEdrDevices.add(dev);
                    mEngineImpl.getBluetoothBase().onDiscovery(dev);
                }
            }
        }

    }

    private void onEdrDiscoveryStart() {
        mIsEdrScanning = true;
        // Clearing at start makes the empty check in onEdrDiscoveryStop reflect only this
        // discovery run.
        mDiscoveredEdrDevices.clear();

        mEngineImpl.getBluetoothBase().onDiscoveryStatus(false, true);
    }

    private void onEdrDiscoveryStop() {
        mIsEdrScanning = false;
        mEngineImpl.getBluetoothBase().onDiscoveryStatus(false, false);
        // Cancels the pending EDR timeout and drops the receiver so that a finished run leaves
        // nothing registered; an empty result list is reported as error 8195.
        CommonUtil.getMainHandler().removeCallbacks(mEdrTimeOut);

        unregisterEdrReceiver();

        if (mDiscoveredEdrDevices.size() == 0) {
            mEngineImpl.getBluetoothBase().onError(null,
                    new BaseError(2, 8195, "scan device found nothing."));
        }
    }

    /**
     * The error 8214 is only reported: startBleScan goes on to start the scan anyway. mLastScan
     * joins the history only when recordScanStop runs.
     */
    private void recordScanStart() {
        final long now = SystemClock.elapsedRealtime();
        mLastScan = new LastScanInfo(now);
        if (isScanningTooFrequently()) {
            mEngineImpl.getBluetoothBase().onError(null,
                    new BaseError(2, 8214, ""));
        }
    }

    /**
     * The null guard covers a stop with no recorded start. Appending only here means a failed
     * start, which resets the flag without calling this method, is never counted.
     */
    private void recordScanStop() {
        if (mLastScan == null) {
            return;
        }
        final long now = SystemClock.elapsedRealtime();
        mLastScan.duration = now - mLastScan.timestamp;
        if (mLastScans.size() >= NUM_SCAN_DURATIONS_KEPT) {
            mLastScans.remove(0);
        }
        mLastScans.add(mLastScan);
    }

    private DiscoveryReceiver mBluetoothEdrDiscoveryReceiver;

    /**
     * The null check keeps the receiver from being registered twice; RECEIVER_NOT_EXPORTED makes
     * it accept broadcasts only from the system or this app.
     */
    private void registerEdrReceiver() {
        if (mBluetoothEdrDiscoveryReceiver == null) {
            mBluetoothEdrDiscoveryReceiver = new DiscoveryReceiver(BluetoothDiscovery.this);
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            CommonUtil.getMainContext().registerReceiver(mBluetoothEdrDiscoveryReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        }
    }

    private IBluetoothEventListener discoveryEventLister = new DiscoveryEventAdapter(this);

    /**
     * Result path: RSSI filter, advertisement parse, name check, build the device by protocol
     * version, adapter, address and TWS filters, bound-by-other flags, then report it if new or
     * update the stored copy.
     */
    private void scanResultHandle(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null ) {
            if (rssi < mRssiThreshold) { // reject low rssi
                return;
            }

            final BleScanMessage msg = new BleScanMessage();

            try {
                // A false return means the record is not in the expected format. A null or
                // malformed record throws here, including at scanRecord.length in the log line,
                // and is dropped by the catch.
                if (!ParseScanData.parseBleScanMsg(scanRecord, msg)) {
                    return;
                }
                XLog.d(TAG, "Discover Data " + CHexConver.byte2HexStr(scanRecord, scanRecord.length));
            } catch (Exception e) {
                XLog.e(TAG, "parseBleScanMessage exception:" + e.toString());
                return;
            }
            XLog.d(TAG, "Parse ble scan message" + msg);

            final String bleScanName = msg.getDeviceName();
            final String bleName = device.getName();
            // The name check applies only when both names are present: an advertised "Buds" passes
            // for a system name of "Buds Pro" but rejects "Earphone".
            if (!TextUtils.isEmpty(bleScanName) && (!TextUtils.isEmpty(bleName)) && !bleName.contains(bleScanName)) {
                XLog.w(TAG, "scanRecord device Name not Match Current Device:" + bleName);
                return;
            }
            BluetoothDeviceExt dev;
            // Reaching this line means the parse and log above succeeded, so scanRecord is
            // non-null here; the channel is read from its third byte.
            final int channel = CHexConver.byteToInt(scanRecord[2]);
            // Version 2 and version 1 both take the EDR address from the message, and only version
            // 2 also stores the device virtual address. Other versions derive the address below or
            // leave it null.
            if (msg.getVersionNum() == 2) {
                byte[] phoneVirtualAddress = msg.getDeviceVirtualAddress();

                dev = new BluetoothDeviceExt(device, msg.getVendorID(), msg.getProductID(), msg.getDeviceEdrAddress(), rssi, channel);
                dev.setDeviceVirtualAddress(phoneVirtualAddress);
                setDeviceEdrInfo(dev, msg.getDeviceEdrAddress());
                // The device is marked as connected to another host when it advertises an EDR
                // connection that this phone does not hold through its profiles.
                if (msg.isEdrConnected() &&
                        (BluetoothProfile.STATE_CONNECTED != mEngineImpl.getBluetoothEdr().isConnectedByProfile(dev.getEdrDevice()))) {
                    dev.setIsEdrConnectedByOtherDevice(true);
                } else {
                    dev.setIsEdrConnectedByOtherDevice(false);
                }
            } else if (msg.getVersionNum() == 1) {
                dev = new BluetoothDeviceExt(device, msg.getVendorID(), msg.getProductID(), msg.getDeviceEdrAddress(), rssi, channel);
                setDeviceEdrInfo(dev, msg.getDeviceEdrAddress());
                if (msg.isEdrConnected() &&
                        (BluetoothProfile.STATE_CONNECTED != mEngineImpl.getBluetoothEdr().isConnectedByProfile(dev.getEdrDevice()))) {
                    dev.setIsEdrConnectedByOtherDevice(true);
                } else {
                    dev.setIsEdrConnectedByOtherDevice(false);
                }
            } else {
                byte[] phoneVirtualAddress = msg.getPhoneVirtualAddress();
                // Unpaired device with a phone virtual address: the EDR address is the first two
                // BLE address bytes followed by four virtual address bytes, for example
                // AA:BB:CC:DD:EE:FF with 11 22 33 44 gives AA:BB:11:22:33:44.
                if (msg.getPairedFlag() == 0 && phoneVirtualAddress != null) {
                    byte[] edrAddr = new byte[6];
                    byte[] bleAddr = CHexConver.addressCovertToByteArray(device.getAddress());
                    System.arraycopy(bleAddr, 0, edrAddr, 0, 2);
                    System.arraycopy(phoneVirtualAddress, 0, edrAddr, 2, 4);
                    dev = new BluetoothDeviceExt(device, msg.getVendorID(), msg.getProductID(), edrAddr, rssi, channel);
                    setDeviceEdrInfo(dev, edrAddr);
                } else {
                    dev = new BluetoothDeviceExt(device, msg.getVendorID(), msg.getProductID(), null, rssi, channel);
                }
            }

            // If the adapter is disabled, the result is dropped even though it has already been
            // parsed and built.
            if (!mEngineImpl.getBluetoothBase().isBluetoothEnabled()) {
                return;
            }
            final String bleAddress = dev.getBleAddress();
            final String edrAddress = dev.getEdrAddress();
            // A dual-mode device must report the same BLE and EDR address; if they differ, the
            // device is logged and not reported.
            if (dev.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                if (!TextUtils.isEmpty(bleAddress) && !bleAddress.equals(edrAddress)) {
                    XLog.w(TAG, "Dual mode device report wrong address. ble:" + bleAddress + ", edr:" + edrAddress
                            + ", not report:" + bleName + " to app. vid:" + Integer.toHexString(dev.getVendorID()) + ", pid:" + Integer.toHexString(dev.getProductID()));
                    return;
                }
            }

            // Devices whose TWS fields indicate a master-to-slave switch, or a box status of 0
            // (logged as closed), are hidden from the app.
            if (msg.getTwsMaster2Slave() == 1) {
                XLog.w(TAG, "tws master 2 slave connecting.not report : " + device.getName() +
                        " to app");
                return;
            }

            if (msg.getTwsBoxStatus() == 0) {
                XLog.w(TAG, "tws box closed. not report : " + device.getName() + " to app");
                return;
            }

            XLog.i(TAG, "onDiscovery: " + device.getName() + ":" + device.getAddress() + ":" + device.getType());

            dev.setCount(msg.getCount());
            dev.setColorType(msg.getColor());

            // Version 2 looks up the virtual address stored for this device's address. A paired
            // device counts as bound elsewhere when no address is stored, or when the advertised
            // address differs from the stored one.
            if (msg.getVersionNum() == 2) {
                byte[] selfVirtualAddress = mEngineImpl.getBluetoothBase().getDeviceVirtualAddress(device.getAddress());
                byte[] anotherPhoneVirtualAddress = msg.getDeviceVirtualAddress();
                if (selfVirtualAddress != null) {
                    if (msg.getPairedFlag() == 1) { // is paired device
                        if (anotherPhoneVirtualAddress != null && !Arrays.equals(anotherPhoneVirtualAddress, selfVirtualAddress)) {
                            XLog.i(TAG, "onDiscovery paired ble device : " + device.getName() + ", is bound by other devices");
                            dev.setIsBoundByOtherDevice(true);
                        }
                    }
                } else {
                    if (msg.getPairedFlag() == 1) { // is paired device
                        dev.setIsBoundByOtherDevice(true);
                    }
                }
            } else {
                // Other versions compare against the phone-wide virtual address, and flag the
                // device only when both addresses exist and differ.
                byte[] selfVirtualAddress = mEngineImpl.getBluetoothBase().getPhoneVirtualAddress();
                byte[] anotherPhoneVirtualAddress = msg.getPhoneVirtualAddress();
                if (msg.getPairedFlag() == 1) { // is paired device
                    if (anotherPhoneVirtualAddress != null && selfVirtualAddress != null && !Arrays.equals(anotherPhoneVirtualAddress, selfVirtualAddress)) {
                        XLog.i(TAG, "onDiscovery paired ble device : " + device.getName() + ", is bound by other device");
                        dev.setIsBoundByOtherDevice(true);
                    }
                }
            }

            if (mScanConfig != null) {
                dev.setMap(mScanConfig.getMap());
            }

            // For a known device only the stored object is updated, with filtered RSSI, averaged
            // RSSI and the EDR-connected flag. The other fields of the newly built dev, such as
            // count and color, are discarded.
            if (mDiscoveredBleDevices.contains(dev)) {
                if (!mDiscoveredBleDevicesCurrent.contains(dev)) {
                    mDiscoveredBleDevicesCurrent.add(dev);
                }

                for (Object obj : mDiscoveredBleDevices) {
                    BluetoothDeviceExt tmpDev = (BluetoothDeviceExt) obj;
                    if (tmpDev.equals(dev)) {
                        // Kalman filter smoothing of the rssi value
                        double R = kalmanR;
                        double Q = kalmanQ;
                        double kgLast = tmpDev.getLastKalmanRssi();
                        double kpLast = tmpDev.getKalmanPLast();
                        kpLast += Q;
                        double kg = kpLast / (kpLast + R);
                        kgLast += kg * (rssi - kgLast);
                        kpLast = (1 - kg) * kpLast;
                        tmpDev.setKalmanPLast(kpLast);
                        tmpDev.setLastKalmanRssi(kgLast);

                        // Integer average of the stored and new RSSI, truncated toward zero: (-60
                        // + -71) / 2 = -65.
                        tmpDev.setRssi((tmpDev.getRssi() + rssi) / 2);
                        tmpDev.setIsEdrConnectedByOtherDevice(dev.isEdrConnectedByOtherDevice());
                        break;
                    }
                }

            } else {
                // A new device seeds the filter with its first reading and the default covariance
                // before it is reported.
                dev.setLastKalmanRssi(rssi);
                dev.setKalmanPLast(kalmanPLast);
                mDiscoveredBleDevices.add(dev);
                mDiscoveredBleDevicesCurrent.add(dev);
                mEngineImpl.getBluetoothBase().onDiscovery(dev);
            }
        } else {
            XLog.e(TAG, "Scan Found device Null or Wrong Type");
        }
    }

    /**
     * The EDR device and address are set only when getRemoteDevice returns a device; otherwise dev
     * keeps whatever its constructor set.
     */
    private void setDeviceEdrInfo(BluetoothDeviceExt dev, byte[] edrBytes) {
        String edrAddress = CHexConver.hexDataCovetToAddress(edrBytes);
        BluetoothDevice remoteEdr = mEngineImpl.getBluetoothBase().getRemoteDevice(edrAddress);
        if (remoteEdr != null) {
            dev.setEdrDevice(remoteEdr);
            dev.setEdrAddress(edrAddress);
        }
    }

    /**
     * Tasks posted on the main handler: the BLE scan timeout, the periodic refresh, and the EDR
     * discovery timeout.
     */
    private Runnable mBleTimeOut = new BleScanTimeoutTask(this);

    private Runnable mBleScanRefreshTimeOut = new ScanResultRefreshTask(this);

    private Runnable mEdrTimeOut = new EdrScanTimeoutTask(this);

    /**
     * Returns 8196 when already scanning, 8194 when the scanner is missing or throws, and 0 on
     * success. The timers are posted before the scan starts and are removed again if starting
     * fails.
     */
    private int startBleScan(ScanConfig config) {
        if (isBleScanning()) {
            XLog.w(TAG, "startBleScan: is already scanning. config:" + config);
            return 8196;
        }
        CommonUtil.getMainHandler().removeCallbacks(mBleTimeOut);
        CommonUtil.getMainHandler().postDelayed(mBleTimeOut, config.getTimeout());

        CommonUtil.getMainHandler().removeCallbacks(mBleScanRefreshTimeOut);
        if (config.isBleLowPowerScan()) {
            mScanRefreshTimeout = 11000;
        } else {
            mScanRefreshTimeout = 3000;
        }
        CommonUtil.getMainHandler().postDelayed(mBleScanRefreshTimeOut, mScanRefreshTimeout);

        recordScanStart();

        mIsBleScanning = true;

        mEngineImpl.getBluetoothBase().onDiscoveryStatus(true, true);

        mDiscoveredBleDevices.clear();
        mDiscoveredBleDevicesCurrent.clear();
        mDiscoveredBleDevicesCache.clear();
        // The lists and the threshold are reset only after the status callback, so a listener
        // reacting to it still sees the previous scan's devices.
        mRssiThreshold = config.getRssiThreshold();
        boolean bRet = false;
        try {
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
            settingsBuilder.setScanMode(config.isBleLowPowerScan() ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            long reportDelayMs = config.getReportDelayMillis();
            if (reportDelayMs > 0) {
                settingsBuilder.setReportDelay(reportDelayMs);
            }
            ScanSettings settings = settingsBuilder.build();

            BluetoothLeScanner mBluetoothLeScanner = mEngineImpl.getBluetoothBase().getBluetoothLeScanner();
            if (mBluetoothLeScanner != null) {
                // A null filter list delivers every advertisement. With a positive report delay,
                // the platform batches results instead of delivering each one immediately.
                mBluetoothLeScanner.startScan(null, settings, getBleRSSICallback());
                bRet = true;
            } else {
                XLog.e(TAG, "-startBleScan- cannot get BluetoothLeScanner");
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.w(TAG, "-startBleScan- failed" + e.getMessage(), e);
        }

        XLog.w(TAG, "-startBleScan- >>>>>> bRet : " + bRet);

        if (!bRet) {
            mIsBleScanning = false;
            CommonUtil.getMainHandler().removeCallbacks(mBleTimeOut);
            CommonUtil.getMainHandler().removeCallbacks(mBleScanRefreshTimeOut);
            mEngineImpl.getBluetoothBase().onDiscoveryStatus(true, false);
            return 8194;
        }
        return 0;
    }

    /**
     * The receiver is registered before startDiscovery so that the discovery-started broadcast is
     * not missed, and it is unregistered again if discovery fails to start (8194).
     */
    private int startEdrScan(long timeout) {
        registerEdrReceiver();

        boolean bRet = mEngineImpl.getBluetoothBase().startDiscovery();

        XLog.w(TAG, "-startDiscovery- >>>>>> bRet : " + bRet);

        if (!bRet) {
            unregisterEdrReceiver();
            mEngineImpl.getBluetoothBase().onDiscoveryStatus(false, false);
            return 8194;
        }

        mIsEdrScanning = true;


        CommonUtil.getMainHandler().removeCallbacks(mEdrTimeOut);
        CommonUtil.getMainHandler().postDelayed(mEdrTimeOut, timeout);

        return 0;
    }

    /**
     * Returns 0 even when no scan is running. It clears mScanConfig, so the next result no longer
     * gets its map.
     */
    private int stopBleScan() {
        if (!isBleScanning()) {
            XLog.w(TAG, "stopBleScan: is NOT scanning now.");
            return 0;
        }

        XLog.w(TAG, "-stopBleScan- >>>>>> ");

        recordScanStop();

        mIsBleScanning = false;

        BluetoothLeScanner mBluetoothLeScanner = mEngineImpl.getBluetoothBase().getBluetoothLeScanner();
        if (mBluetoothLeScanner == null) {
            XLog.e(TAG, "-stopBleScan- cannot get BluetoothLeScanner");
        } else {
            try {
                mBluetoothLeScanner.stopScan(getBleRSSICallback());
            } catch (Exception e) {
                XLog.e(TAG, "stopScan: " + e.toString());
            }
        }

        CommonUtil.getMainHandler().removeCallbacks(mBleTimeOut);
        CommonUtil.getMainHandler().removeCallbacks(mBleScanRefreshTimeOut);

        mEngineImpl.getBluetoothBase().onDiscoveryStatus(true, false);
        mScanConfig = null;
        return 0;
    }

    /**
     * The receiver stays registered here; it is removed by onEdrDiscoveryStop or finalize. The
     * flag is cleared before cancelDiscovery, so a 8194 return leaves it false anyway.
     */
    private int stopEdrScan() {
        if (!mIsEdrScanning) {
            return 0;
        }

        XLog.w(TAG, "-cancelDiscovery- >>>>>> ");

        mIsEdrScanning = false;

        CommonUtil.getMainHandler().removeCallbacks(mEdrTimeOut);

        boolean bRet = mEngineImpl.getBluetoothBase().cancelDiscovery();
        if (!bRet) {
            return 8194;
        }

        return 0;
    }

    /**
     * The null check avoids unregistering twice, which the platform rejects with
     * IllegalArgumentException.
     */
    private void unregisterEdrReceiver() {
        if (mBluetoothEdrDiscoveryReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(mBluetoothEdrDiscoveryReceiver);
            mBluetoothEdrDiscoveryReceiver = null;
        }


    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unregisterEdrReceiver();

        mEngineImpl.removeEventListener(discoveryEventLister);
    }

    /**
     * Returns 0 while BLE scanning, 1 while EDR scanning and 2 when idle; BLE wins if both flags
     * are set.
     */
    public int getCurrentScanStatus() {
        if (mIsBleScanning) {
            return 0;
        }

        if (mIsEdrScanning) {
            return 1;
        }

        return 2;
    }

    /**
     * Returns a copy; the EDR list takes precedence whenever it holds any device.
     */
    public ArrayList getDiscoveredDevices() {
        ArrayList devices;
        if (mDiscoveredEdrDevices.size() != 0) {
            devices = new ArrayList<>(mDiscoveredEdrDevices);
        } else {
            devices = new ArrayList<>(mDiscoveredBleDevices);
        }
        return devices;
    }

    public boolean isBleScanning() {
        return mIsBleScanning;
    }

    /**
     * Also reports adapter discovery that was started outside this class.
     */
    public boolean isScanning() {
        return mIsEdrScanning || mIsBleScanning || mEngineImpl.getBluetoothBase().isDiscovering();
    }

    /**
     * The config is stored before the type is checked, even for an unsupported type (8194). For
     * EDR it stays set, and scanResultHandle still copies its map.
     */
    public int startScan(ScanConfig config) {
        mScanConfig = config;

        if (config.getType() == 1) {
            return startEdrScan(config.getTimeout());
        } else if (config.getType() == 0) {
            return startBleScan(config);
        }

        return 8194;
    }

    /**
     * After both stops, this also cancels adapter discovery that is still running, including
     * discovery started by the system or by other apps.
     */
    public void stopScan() {
        stopBleScan();
        stopEdrScan();
        if (mEngineImpl.getBluetoothBase().isDiscovering()) {
            mEngineImpl.getBluetoothBase().cancelDiscovery();
            XLog.i(TAG, "==>Stop System or other app trigger device scan");
        }
    }
}
