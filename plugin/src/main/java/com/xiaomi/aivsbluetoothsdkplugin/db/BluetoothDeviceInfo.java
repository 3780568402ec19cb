/*
 * Holds the state of one remote Bluetooth device while it connects and talks: status codes for the
 * BLE, A2DP, HFP, SPP and data-channel links, plus the socket, streams, GATT handle, receive
 * thread and two send handlers. Identity and configuration, such as devices, addresses, type,
 * vendor and product IDs, upgrade, power and backup modes, bond and failure reasons, are not
 * stored here but forwarded to the wrapped BluetoothDeviceExt. Replacing that ext with
 * setDeviceExt therefore changes all of them at once. The ext's type decides which address and
 * name getAddress and getName report. Equality looks only at IDs and addresses, and one counter
 * shared by all instances hands out one-byte sequence numbers.
 */
package com.xiaomi.aivsbluetoothsdkplugin.db;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMADataHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-device connection state. Link statuses, socket, streams, GATT and send handlers are held
 * here. Identity, addresses, modes and reasons are read and written through mDeviceExt.
 */
public class BluetoothDeviceInfo {

    /**
     * Both reconnect limits are 1. The counters reconnectCountBle and reconnectCountEdr are only
     * stored by this class and never compared with these limits here.
     */
    public static final int MAX_RECONNECT_COUNT_BLE = 1;
    public static final int MAX_RECONNECT_COUNT_EDR = 1;
    private static String TAG = "BluetoothDeviceInfo";
    /**
     * Starts at 0 and changes only through setAuthStage, which stores any value without a range
     * check.
     */
    private int authStage = 0;
    /**
     * These three link statuses are stored exactly as given, unlike mSppStatus and mChannelStatus,
     * which their setters normalize.
     */
    private int mBleStatus = 0;
    private int mA2dpStatus = 0;
    private int mHfpStatus = 0;
    private int mSppStatus = 0;
    private int mChannelStatus = 0;
    private BluetoothDeviceExt mDeviceExt;
    /**
     * Starts true, and setChannelStatus sets it back to true on every reset to 0. Only
     * setNeedGetTargetInfo can clear it.
     */
    private boolean isNeedGetTargetInfo = true;
    private int mCodecType = 0;
    /**
     * The SPP socket and its two streams are only held here. This class never opens, reads, writes
     * or closes them.
     */
    private BluetoothSocket bluetoothSocket;
    private InputStream bluetoothInputStream;
    private OutputStream bluetoothOutputStream;
    private BluetoothGatt mGatt;
    private Thread mReceiveSppDataThread;
    /**
     * Two separate send handlers of different types. Each has its own getter and setter, and
     * setting one leaves the other untouched.
     */
    private DataHandler mSendDataHandler;

    private MiuiMMADataHandler mNewSendDataHandler;
    /**
     * This is static, so one counter is shared by every BluetoothDeviceInfo and sequence numbers
     * are not kept per device.
     */
    private static AtomicInteger mSequenceNo;
    /**
     * Both reconnect counters start at 0 and change only through their setters. Nothing in this
     * class resets them.
     */
    private int reconnectCountBle;
    private int reconnectCountEdr;
    private boolean isEnableNotification;
    private boolean isEdrConnectedByOtherDevice;
    private boolean isReconnectEdr;
    /**
     * Starts false and is changed only by setDeviceInfoUpdated. toString prints it.
     */
    private boolean isDeviceInfoUpdated=false;
    private boolean mIsAuthWithCommand=false;

    /**
     * The ext argument itself is not kept; a new BluetoothDeviceExt is built from it.
     * setDeviceExt, by contrast, stores the object it is given.
     */
    public BluetoothDeviceInfo(BluetoothDeviceExt ext) {
        mDeviceExt = new BluetoothDeviceExt(ext);
    }

    /**
     * Builds the ext straight from a platform device instead of copying an existing ext.
     */
    @Deprecated
    public BluetoothDeviceInfo(BluetoothDevice device) {
        mDeviceExt = new BluetoothDeviceExt(device);
    }

    /**
     * The GATT handle is only stored here. This class does not connect, disconnect or close it.
     */
    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.mGatt = gatt;
    }

    /**
     * Device objects are held by the ext, so the BLE and EDR devices follow any later
     * setDeviceExt.
     */
    public BluetoothDevice getBleDevice() {
        return mDeviceExt.getBleDevice();
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.mDeviceExt.setBleDevice(bleDevice);
    }
    public BluetoothDevice getEdrDevice() {
        return mDeviceExt.getEdrDevice();
    }
    public void setEdrDevice(BluetoothDevice edrDevice) {
        this.mDeviceExt.setEdrDevice(edrDevice);
    }

    /**
     * Returns the live ext, not a copy, so changes made through it show up in every forwarding
     * getter of this info.
     */
    public BluetoothDeviceExt getDeviceExt() {
        return mDeviceExt;
    }

    /**
     * The argument must not be null, because almost every getter and setter below dereferences
     * mDeviceExt.
     */
    public void setDeviceExt(BluetoothDeviceExt ext) {
        mDeviceExt = ext;
    }

    /**
     * Returns the address of the link in use. Type 2 gives the BLE address, type 1 the EDR
     * address, and type 3 chooses by channel type. Any other type logs an error and returns null,
     * so callers must handle null.
     */
    public String getAddress() {
        if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return mDeviceExt.getBleAddress();
        } else if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mDeviceExt.getEdrAddress();
        } else if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            // channel type 0 is BLE
            if (mDeviceExt.getChannelType() == 0) {
                return mDeviceExt.getBleAddress();
            } else {
                return mDeviceExt.getEdrAddress();
            }
        }
        XLog.e(TAG, "UnSupport device type");
        return null;
    }

    /**
     * Vendor and product IDs live in the ext and are the only non-address fields that equals
     * compares.
     */
    public int getVendorID() {
        return mDeviceExt.getVendorID();
    }

    public void setVendorID(int vendorID) {
        this.mDeviceExt.setVendorID(vendorID);
    }

    public int getProductID() {
        return mDeviceExt.getProductID();
    }

    public void setProductID(int productID) {
        this.mDeviceExt.setProductID(productID);
    }

    public int getType() {
        return mDeviceExt.getType();
    }

    /**
     * Only types 1, 2 and 3 are accepted. Any other value is ignored without notice and the
     * previous type stays.
     */
    public void setType(int type) {
        if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                type == BluetoothDevice.DEVICE_TYPE_DUAL ||
                type == BluetoothDevice.DEVICE_TYPE_LE) {
            this.mDeviceExt.setType(type);
        }
    }

    public int getAuthStage() {
        return authStage;
    }

    public void setAuthStage(int authStage) {
        this.authStage = authStage;
    }

    public int getBleStatus() {
        return mBleStatus;
    }

    /**
     * Stores the raw code. Unlike setSppStatus, no value is mapped or rejected.
     */
    public void setBleStatus(int mBLEStatus) {
        this.mBleStatus = mBLEStatus;
    }

    public int getA2dpStatus() {
        return mA2dpStatus;
    }

    public void setA2dpStatus(int mA2dpStatus) {
        this.mA2dpStatus = mA2dpStatus;
    }

    public int getHfpStatus() {
        return mHfpStatus;
    }

    public void setHfpStatus(int mHFPStatus) {
        this.mHfpStatus = mHFPStatus;
    }

    public int getSppStatus() {
        return mSppStatus;
    }

    /**
     * Status 5 is stored as 0, so getSppStatus never returns 5.
     */
    public void setSppStatus(int sppStatus) {
        if (sppStatus == 0 ||
                sppStatus == 5) {
            this.mSppStatus = 0;
        } else {
            this.mSppStatus = sppStatus;
        }
    }

    public int getChannelStatus() {
        return mChannelStatus;
    }

    /**
     * Incoming values are folded into three states. 0 and 5 become 0 and request the target info
     * again, 1 stays 1, and 2 and 4 become 2. Any other value, such as 3, is ignored and the
     * previous status is kept.
     */
    public void setChannelStatus(int mChannelStatus) {
        if (mChannelStatus == 0 || mChannelStatus == 5) {
            this.mChannelStatus = 0;
            // Only the reset to 0 asks for target info again. Moving to 1 or 2 leaves the flag as
            // it was.
            setNeedGetTargetInfo(true);
        } else if (mChannelStatus == 1) {
            this.mChannelStatus = 1;
        } else if (mChannelStatus == 2 || mChannelStatus == 4) {
            this.mChannelStatus = 2;
        }
    }

    public boolean getNeedGetTargetInfo() {
        return isNeedGetTargetInfo;
    }

    public void setNeedGetTargetInfo(boolean needGetTargetInfo) {
        isNeedGetTargetInfo = needGetTargetInfo;
    }

    /**
     * Power, upgrade and backup modes are forwarded to the ext unchanged, with no validation here.
     */
    public int getPowerMode() {
        return mDeviceExt.getPowerMode();
    }

    public void setPowerMode(int powerMode) {
        this.mDeviceExt.setPowerMode(powerMode);
    }

    public String getBleAddress() {
        return mDeviceExt.getBleAddress();
    }

    public void setBleAddress(String bleAddress) {
        this.mDeviceExt.setBleAddress(bleAddress);
    }

    public String getEdrAddress() {
        return mDeviceExt.getEdrAddress();
    }

    public void setEdrAddress(String edrAddress) {
        this.mDeviceExt.setEdrAddress(edrAddress);
    }

    /**
     * Unlike getAddress, type 3 always gives the EDR name whatever the channel type is.
     * Unsupported types also give the EDR name.
     */
    public String getName() {
        if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return mDeviceExt.getBleName();
        } else if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mDeviceExt.getEdrName();
        }
        return mDeviceExt.getEdrName();
    }

    public boolean getMandatoryUpgrade() {
        return mDeviceExt.getMandatoryUpgrade();
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        this.mDeviceExt.setMandatoryUpgrade(mandatoryUpgrade);
    }

    public boolean getIsUpdateMode() {
        return mDeviceExt.getIsUpdateMode();
    }

    public void setIsUpdateMode(boolean isUpdateMode) {
        this.mDeviceExt.setIsUpdateMode(isUpdateMode);
    }

    public boolean getIsWaitingForUpdate() {
        return mDeviceExt.getIsWaitingForUpdate();
    }

    public void setIsWaitingForUpdate(boolean waitingForUpdate) {
        this.mDeviceExt.setIsWaitingForUpdate(waitingForUpdate);
    }

    public int getBackUpMode() {
        return mDeviceExt.getBackUpMode();
    }

    public void setBackUpMode(int mode) {
        this.mDeviceExt.setBackUpMode(mode);
    }

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

    public InputStream getBluetoothInputStream() {
        return bluetoothInputStream;
    }

    public void setBluetoothInputStream(InputStream bluetoothInputStream) {
        this.bluetoothInputStream = bluetoothInputStream;
    }

    public OutputStream getBluetoothOutputStream() {
        return bluetoothOutputStream;
    }

    public void setBluetoothOutputStream(OutputStream bluetoothOutputStream) {
        this.bluetoothOutputStream = bluetoothOutputStream;
    }

    public Thread getReceiveSppDataThread() {
        return mReceiveSppDataThread;
    }

    public void setReceiveSppDataThread(Thread receiveSppDataThread) {
        this.mReceiveSppDataThread = receiveSppDataThread;
    }

    public DataHandler getSendDataHandler() {
        return mSendDataHandler;
    }

    public void setSendDataHandler(DataHandler sendDataHandler) {
        this.mSendDataHandler = sendDataHandler;
    }

    public MiuiMMADataHandler getNewSendDataHandler() {
        return mNewSendDataHandler;
    }

    public void setNewSendDataHandler(MiuiMMADataHandler sendDataHandler) {
        this.mNewSendDataHandler = sendDataHandler;
    }

    public byte[] getPairedAddress() {
        return mDeviceExt.getPairedAddress();
    }

    public void setPairedAddress(byte[] pairedAddress) {
        this.mDeviceExt.setPairedAddress(pairedAddress);
    }

    /**
     * The codec type starts at 0 and is stored as given.
     */
    public int getCodecType() {
        return mCodecType;
    }

    public void setCodecType(int codecType) {
        this.mCodecType = codecType;
    }

    public boolean getIsReconnectEdr() {
        return isReconnectEdr;
    }

    /**
     * This flag is kept in this class, while the similar EDR-connected-by-other-device flag goes
     * to the ext.
     */
    public void setIsReconnectEdr(boolean isReconnectEdr) {
        this.isReconnectEdr = isReconnectEdr;
    }

    /**
     * Returns values in 0..255 and wraps after 255. Example: at 255 the call returns 255 and the
     * counter moves to 256. The next call reads 256, resets the counter, returns 0 and leaves the
     * counter at 1.
     */
    public int getSequenceNo() {
        // The counter is created on the first call from any instance and then shared by all of
        // them.
        if (mSequenceNo == null) {
            mSequenceNo = new AtomicInteger(0);
        }
        // getAndIncrement returns the value before the increment, so the first call after creation
        // returns 0.
        int ret = mSequenceNo.getAndIncrement();
        // 0x100 is 256, the first value that does not fit in one unsigned byte.
        if (ret >= 0x100) {
            // Resetting and then taking the next value makes the wrapped result 0 and leaves the
            // counter at 1, so values stay within 0..255.
            mSequenceNo.set(0);
            ret = mSequenceNo.getAndIncrement();
        }
        return ret;
    }

    public boolean isUseBleType() {
        return mDeviceExt.isUseBleType();
    }

    public int getChannelType() {
        return mDeviceExt.getChannelType();
    }

    public void setChannelType(int channelType) {
        this.mDeviceExt.setChannelType(channelType);
    }

    /**
     * The connect config is the ext's connect type under another name. Both accessors read and
     * write that same ext field.
     */
    public int getConnectConfig() {
        return mDeviceExt.getConnectType();
    }

    public void setConnectConfig(int config) {
        mDeviceExt.setConnectType(config);
    }

    public int getReconnectCountBle() {
        return reconnectCountBle;
    }

    public void setReconnectCountBle(int reconnectCount) {
        this.reconnectCountBle = reconnectCount;
    }

    public int getReconnectCountEdr() {
        return reconnectCountEdr;
    }

    public void setReconnectCountEdr(int reconnectCount) {
        this.reconnectCountEdr = reconnectCount;
    }

    /**
     * Starts false and is changed only through setEnableNotification.
     */
    public boolean isEnableNotification() {
        return isEnableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        isEnableNotification = enableNotification;
    }

    public int getBondReason() {
        return mDeviceExt.getBondReason();
    }

    public void setBondReason(int bondReason) {
        mDeviceExt.setBondReason(bondReason);
    }

    public int getFailedReason() {
        return mDeviceExt.getFailedReason();
    }

    public void setFailedReason(int failedReason) {
        mDeviceExt.setFailedReason(failedReason);
    }

    public boolean isDirectlyConnectSpp() {
        return mDeviceExt.isDirectlyConnectSpp();
    }

    public void setIsDirectlyConnectSpp(boolean directlyConnectSpp) {
        this.mDeviceExt.setIsDirectlyConnectSpp(directlyConnectSpp);
    }

    public boolean isEdrConnectedByOtherDevice() {
        return mDeviceExt.isEdrConnectedByOtherDevice();
    }

    public void setIsEdrConnectedByOtherDevice(boolean edrConnectedByOtherDevice) {
        this.mDeviceExt.setIsEdrConnectedByOtherDevice(edrConnectedByOtherDevice);
    }

    public boolean isBleStatus133() {
        return mDeviceExt.isBleStatus133();
    }

    public void setIsBleStatus133(boolean bleStatus133) {
        this.mDeviceExt.setIsBleStatus133(bleStatus133);
    }

    public boolean isConnectWithPair() {
        return mDeviceExt.isConnectWithPair();
    }

    public void setIsConnectWithPair(boolean connectWithPair) {
        this.mDeviceExt.setIsConnectWithPair(connectWithPair);
    }

    public boolean isDeviceInfoUpdated() {
        return isDeviceInfoUpdated;
    }

    public void setDeviceInfoUpdated(boolean deviceInfoUpdated) {
        isDeviceInfoUpdated = deviceInfoUpdated;
    }


    /**
     * Starts false. Only setAuthWithCommand changes it.
     */
    public boolean isAuthWithCommand() {
        return mIsAuthWithCommand;
    }

    public void setAuthWithCommand(boolean authWithCommand) {
        mIsAuthWithCommand = authWithCommand;
    }

    /**
     * Two infos are equal when vendor ID and product ID match and each address is either null on
     * both sides or equal on both. Type, statuses and other state are not compared.
     * BluetoothDeviceManager relies on this for contains and remove.
     */
    @Override
    public boolean equals(Object obj) {
        // The same instance is always equal to itself, before any field is read.
        if (this == obj)
            return true;
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof BluetoothDeviceInfo) {
            BluetoothDeviceInfo other = (BluetoothDeviceInfo) obj;
            // Example: two infos with equal IDs, both BLE addresses null and equal EDR addresses
            // are equal. If only one of them has a BLE address, they are not.
            if (other.getVendorID() == getVendorID() &&
                    other.getProductID() == getProductID()) {
                // If the other address is null, this one must be null too. The next check covers a
                // non-null other address, where String.equals also rejects a null on this side.
                if (other.getBleAddress() == null && getBleAddress() != null) {
                    return false;
                }
                if (other.getBleAddress() != null && !other.getBleAddress().equals(getBleAddress())) {
                    return false;
                }
                // EDR addresses follow the same null-or-equal rule as the BLE addresses above.
                if (other.getEdrAddress() == null && getEdrAddress() != null) {
                    return false;
                }
                if (other.getEdrAddress() != null && !other.getEdrAddress().equals(getEdrAddress())) {
                    return false;
                }
                // Reached only when both address pairs are each null on both sides or equal.
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // The mCurrentOpType label prints the ext's type code, the same value getType returns.
        String info = "BluetoothDeviceInfo{" +
                " mCurrentOpType: " + mDeviceExt.getType();
        // Each device section is added only when that device is set. A BLE-only info prints no EDR
        // part.
        if (getBleDevice() != null) {
            info +=
                    " Device Ble='" + getBleDevice().getName() + "; " + getBleDevice().getAddress();
        }
        if (getEdrDevice() != null) {
            info +=
                    " Device Edr ='" + getEdrDevice().getName() + "; " + getEdrDevice().getAddress();
        }
        // IDs and the failure reason print as lowercase hex without padding. Example: vendor ID
        // 255 prints as vid:0xff.
        info += " vid:0x" + Integer.toHexString(getVendorID()) + " pid:0x" +
                Integer.toHexString(getProductID()) + " MandatoryUpgrade:" +
                getMandatoryUpgrade() +
                " channelStatus:" + mChannelStatus +
                "bleStatus:" + mBleStatus +
                " sppStatus:" + mSppStatus +
                " authStage:" + authStage +
                " PowerMode:" + getPowerMode() +
                " mBackUpMode:" + getBackUpMode()
                + " isDeviceInfoUpdated:" + isDeviceInfoUpdated
                + " authCmd:" + mIsAuthWithCommand
                + " FailedReason:0x" + Integer.toHexString(mDeviceExt.getFailedReason())
                + "}";
        return info;
    }


}
