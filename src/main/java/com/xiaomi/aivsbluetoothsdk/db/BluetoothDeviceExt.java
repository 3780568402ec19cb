/*
 * Wraps one or two Android Bluetooth handles for the same peripheral, a BLE one and a classic
 * (EDR) one, together with cached addresses and names, vendor and product ids, RSSI and Kalman
 * state, update flags and a TrackPoint record. The constructors pass each handle through
 * initBaseDevice, which puts it in the BLE slot, the EDR slot or both, and records the matching
 * type in mCurrentOpType. getAddress, getName and getDeviceByChannel then pick a slot from
 * mCurrentOpType and mChannelType. writeToParcel and the Parcel constructor must handle the fields
 * in the same fixed order.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Apart from the constructors, nearly every member is a plain accessor; the logic lies in the slot
 * selection, equality and parceling.
 */
public class BluetoothDeviceExt implements Parcelable {
    private static String TAG = "BluetoothDeviceExt";

    //Set android bluetooth device
    private BluetoothDevice mBleDevice;
    /**
     * For a dual-mode device both mBleDevice and mEdrDevice refer to the same BluetoothDevice
     * object.
     */
    private BluetoothDevice mEdrDevice;

    public static final int CONNECTION_BLE_MATCH_EDR = 0x1;
    public static final int CONNECTION_NORMAL = 0x0;
    //连接类型， 0：普通蓝牙地址绑定；1：通过Ble广播获取公有地址
    private int mConnectType;

    //当前设备在用地址类型，参考：BluetoothDevice
    private int mCurrentOpType;

    //Bluetooth address
    private String mBleAddress;
    /**
     * Cached from the device handles during initBaseDevice and replaceable through setters;
     * getAddress chooses between them.
     */
    private String mEdrAddress;

    //Bluetooth name
    private String mBleName;
    private String mEdrName;

    //Used in bond to transmit the vendor ID
    private int mVendorID = 0xFFFF;

    //Used in bond to transmit the product ID
    private int mProductID = 0xFFFF;

    //设备是否备份太强制升级标识
    private int mBackUpMode = -1;

    //设备电量信息
    private int mPowerMode = 0;

    private boolean mIsMandatoryUpgrade = false;

    private boolean mIsUpdateMode = false;
    private boolean mIsWaitingForUpdate = false;

    //设备信号强度
    private int mRssi = -9999;

    //kalman filter 数据
    private double lastKalmanRssi = -9999;
    /**
     * Only storage lives here: the accessors let a caller carry the filter estimate and its error
     * term from one RSSI reading to the next; -9999 marks that no estimate exists yet.
     */
    private double kalmanPLast = 1;

    /**
     * The scan constructors always make this six bytes long, all zeros when no address was given;
     * setPairedAddress stores whatever array it receives.
     */
    private byte[] mPairedAddress;

    /**
     * -1 means unset; getDeviceByChannel treats 1 as EDR, isUseBleType treats any other set value
     * as BLE, and getAddress uses BLE for a dual device only when the value is 0.
     */
    private int mChannelType = -1;           // 连接的通道信息

    private boolean mIsBoundByOtherDevice = false;

    private boolean mIsDirectlyConnectSpp = false;

    private boolean mIsEdrConnectedByOtherDevice = false;

    private boolean mIsConnectWithPair;

    private int mColorType;

    private GetTargetInfoResponse mTargetInfoResponse;

    // 记录bond时候的埋点信息
    private TrackPoint trackPoint = new TrackPoint();

    //设备的唯一标识
    private byte[] mDeviceVirtualAddress;

    /**
     * Only stored and read back through its accessors.
     */
    private boolean mIsBleStatus133 = false;

    /**
     * Only stored, read back and printed in toString.
     */
    private int mCount;

    /**
     * For example -1 gives false, 0 gives true, 1 gives false, and 2 gives true.
     */
    public boolean isUseBleType() {
        return mChannelType != -1 && mChannelType != 1;
    }

    /**
     * Uses the handle's own reported type with no fallback, so a device reporting
     * DEVICE_TYPE_UNKNOWN fills neither slot and ends with mCurrentOpType 0.
     */
    public BluetoothDeviceExt(BluetoothDevice bluetoothDevice) {
        mIsConnectWithPair = true;
        mColorType = 0;

        if (bluetoothDevice != null) {
            initBaseDevice(bluetoothDevice, bluetoothDevice.getType());
        }
    }

    /**
     * Addresses and names are re-read from the source's device handles, not copied from its
     * fields; fields not assigned here keep their defaults, such as mRssi at -9999 and a null
     * paired address.
     */
    public BluetoothDeviceExt(BluetoothDeviceExt deviceExt) {
        mIsConnectWithPair = true;
        mColorType = 0;

        if (deviceExt.getBleDevice() != null) {
            int type = deviceExt.getBleDevice().getType();
            // DEVICE_TYPE_UNKNOWN is 0, so a BLE handle of unknown type is treated as LE and one
            // in the EDR slot as CLASSIC.
            initBaseDevice(deviceExt.getBleDevice(), type == 0 ? BluetoothDevice.DEVICE_TYPE_LE : type);
        }
        if (deviceExt.getEdrDevice() != null) {
            int type = deviceExt.getEdrDevice().getType();
            initBaseDevice(deviceExt.getEdrDevice(), type == 0 ? BluetoothDevice.DEVICE_TYPE_CLASSIC : type);
        }
        mProductID = deviceExt.getProductID();
        mVendorID = deviceExt.getVendorID();
        // Overrides whatever type the initBaseDevice calls above left behind, so the copy keeps
        // the source's current op type.
        mCurrentOpType = deviceExt.getType();
        mConnectType = deviceExt.getConnectType();
        mDeviceVirtualAddress = deviceExt.getDeviceVirtualAddress();
        mChannelType = deviceExt.getChannelType();
        mIsDirectlyConnectSpp = deviceExt.isDirectlyConnectSpp();
        mColorType = deviceExt.getColorType();
        setMap(deviceExt.getMap());
    }

    /**
     * The BLE handle is processed first and the EDR handle second, so when both are given,
     * mCurrentOpType ends as the EDR handle's type, e.g. CLASSIC, and getAddress returns the EDR
     * address.
     */
    public BluetoothDeviceExt(BluetoothDevice bluetoothDevice, BluetoothDevice bluetoothDeviceEdr) {
        mIsConnectWithPair = true;
        mColorType = 0;

        if (bluetoothDevice != null) {
            initBaseDevice(bluetoothDevice, bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ?
                    BluetoothDevice.DEVICE_TYPE_LE : bluetoothDevice.getType());
        }
        if (bluetoothDeviceEdr != null) {
            initBaseDevice(bluetoothDeviceEdr, bluetoothDeviceEdr.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ?
                    BluetoothDevice.DEVICE_TYPE_CLASSIC : bluetoothDeviceEdr.getType());
        }
    }

    /**
     * Scan-result constructor; advFlag lets a handle of unknown or classic type be classified by
     * the three-argument initBaseDevice.
     */
    public BluetoothDeviceExt(BluetoothDevice bluetoothDevice, int vid, int pid, byte[] pairedAddress, int rssi, int advFlag) {
        mIsConnectWithPair = true;
        mColorType = 0;

        if (bluetoothDevice != null) {
            initBaseDevice(bluetoothDevice, bluetoothDevice.getType(), advFlag);
        }
        mRssi = rssi;
        mProductID = pid;
        mVendorID = vid;
        // A fresh array is already zero, so a null pairedAddress leaves six zero bytes; a non-null
        // one must hold at least six bytes or arraycopy throws.
        mPairedAddress = new byte[6];
        Arrays.fill(mPairedAddress, (byte) 0);
        if (pairedAddress != null) {
            System.arraycopy(pairedAddress, 0, mPairedAddress, 0, 6);
        }
    }

    /**
     * Same as the scan constructor above but without advFlag, so a handle of unknown type fills no
     * slot and records mCurrentOpType 0.
     */
    public BluetoothDeviceExt(BluetoothDevice bluetoothDevice, int vid, int pid, byte[] pairedAddress, int rssi) {
        mIsConnectWithPair = true;
        mColorType = 0;

        if (bluetoothDevice != null) {
            initBaseDevice(bluetoothDevice, bluetoothDevice.getType());
        }
        mRssi = rssi;
        mProductID = pid;
        mVendorID = vid;
        mPairedAddress = new byte[6];
        Arrays.fill(mPairedAddress, (byte) 0);
        if (pairedAddress != null) {
            System.arraycopy(pairedAddress, 0, mPairedAddress, 0, 6);
        }
    }


    /**
     * The annotation suppresses the lint warning for getName, which needs the Bluetooth connect
     * permission.
     */
    @SuppressLint("MissingPermission")
    private void initBaseDevice(BluetoothDevice bluetoothDevice, int deviceType, int advFlag) {
        if (bluetoothDevice == null) {
            return;
        }
        // Because && binds tighter than ||, the second branch means DUAL on its own, or CLASSIC or
        // UNKNOWN together with flag 10 or 26. So CLASSIC with flag 10 becomes dual, CLASSIC with
        // flag 3 stays classic, and UNKNOWN with flag 6 becomes LE.
        if ((deviceType == BluetoothDevice.DEVICE_TYPE_LE || (deviceType == BluetoothDevice.DEVICE_TYPE_UNKNOWN && advFlag == 6))) {
            mBleDevice = bluetoothDevice;
            mBleAddress = bluetoothDevice.getAddress();
            mBleName = bluetoothDevice.getName();

            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_LE;
        } else if (deviceType == BluetoothDevice.DEVICE_TYPE_DUAL || (deviceType == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                deviceType == BluetoothDevice.DEVICE_TYPE_UNKNOWN) && (advFlag == 10 || advFlag == 26)) {
            mBleDevice = bluetoothDevice;
            mEdrDevice = bluetoothDevice;
            mBleAddress = bluetoothDevice.getAddress();
            mEdrAddress = bluetoothDevice.getAddress();
            mBleName = bluetoothDevice.getName();
            mEdrName = mBleName;

            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_DUAL;
        } else if (deviceType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            mEdrDevice = bluetoothDevice;
            mEdrAddress = bluetoothDevice.getAddress();
            mEdrName = bluetoothDevice.getName();

            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_CLASSIC;
        } else {
            XLog.e(TAG, "initBaseDevice: UnSupport device type:" + deviceType + ", device:" + bluetoothDevice
                    + ", adv flag:" + advFlag);
        }
    }

    /**
     * Classification by reported type alone; an unsupported type is logged and still stored as
     * mCurrentOpType, which makes getAddress return null later.
     */
    private void initBaseDevice(BluetoothDevice bluetoothDevice, int deviceType) {
        if (bluetoothDevice == null) {
            return;
        }
        if (deviceType == BluetoothDevice.DEVICE_TYPE_LE) {
            mBleDevice = bluetoothDevice;
            mBleAddress = bluetoothDevice.getAddress();
            mBleName = bluetoothDevice.getName();

            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_LE;
        } else if (deviceType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            mEdrDevice = bluetoothDevice;
            mEdrAddress = bluetoothDevice.getAddress();
            mEdrName = bluetoothDevice.getName();

            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_CLASSIC;
        } else if (deviceType == BluetoothDevice.DEVICE_TYPE_DUAL) {
            mBleDevice = bluetoothDevice;
            mEdrDevice = bluetoothDevice;
            mBleAddress = bluetoothDevice.getAddress();
            mEdrAddress = bluetoothDevice.getAddress();
            mBleName = bluetoothDevice.getName();
            mEdrName = mBleName;

            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_DUAL;
        } else {
            XLog.e(TAG, "initBaseDevice: UnSupport device type:" + deviceType + ", device:" + bluetoothDevice);
            // the unsupported type is still recorded
            mCurrentOpType = deviceType;
        }
    }

    public GetTargetInfoResponse getTargetInfoResponse() {
        return mTargetInfoResponse;
    }

    public void setTargetInfoResponse(GetTargetInfoResponse targetInfoResponse) {
        mTargetInfoResponse = targetInfoResponse;
    }

    public boolean isConnectWithPair() {
        return mIsConnectWithPair;
    }

    public void setIsConnectWithPair(boolean isConnectWithPair) {
        mIsConnectWithPair = isConnectWithPair;
    }

    public String getBleName() {
        return mBleName;
    }

    public void setBleName(String mBleName) {
        this.mBleName = mBleName;
    }

    public String getEdrName() {
        return mEdrName;
    }

    public void setEdrName(String mEdrName) {
        this.mEdrName = mEdrName;
    }

    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }

    public void setBleDevice(BluetoothDevice mBleDevice) {
        this.mBleDevice = mBleDevice;
    }

    public BluetoothDevice getEdrDevice() {
        return mEdrDevice;
    }

    public void setEdrDevice(BluetoothDevice mEdrDevice) {
        this.mEdrDevice = mEdrDevice;
    }

    public String getEdrAddress() {
        return mEdrAddress;
    }

    public void setEdrAddress(String mEdrAddress) {
        this.mEdrAddress = mEdrAddress;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    public String setBleAddress(String mBleAddress) {
        this.mBleAddress = mBleAddress;
        return mBleAddress;
    }

    /**
     * LE returns the BLE address and CLASSIC the EDR address. DUAL returns the BLE address only
     * for channel 0, and the EDR address for -1, 1 or any other value. Any other op type is logged
     * and gives null.
     */
    public String getAddress() {
        if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_LE) {
            return mBleAddress;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mEdrAddress;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_DUAL) {
            if (mChannelType == 0) {
                return mBleAddress;
            }else {
                return mEdrAddress;
            }
        } else {
            XLog.e(TAG, "getAddress: UnSupport device type, cur op type:" + mCurrentOpType);
        }
        return null;
    }

    /**
     * Every type except LE yields the EDR name, including DUAL, where both names are the same
     * after initBaseDevice, and unknown types, where it may be null.
     */
    public String getName() {
        if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_LE) {
            return mBleName;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mEdrName;
        }
        return mEdrName;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    public int getType() {
        return mCurrentOpType;
    }

    public void setType(int mCurrentOpType) {
        this.mCurrentOpType = mCurrentOpType;
    }

    public int getConnectType() {
        return mConnectType;
    }

    public void setConnectType(int mConnectType) {
        this.mConnectType = mConnectType;
    }


    public int getVendorID() {
        return mVendorID;
    }

    public void setVendorID(int mVendorID) {
        this.mVendorID = mVendorID;
    }

    public int getProductID() {
        return mProductID;
    }

    public void setProductID(int mProductID) {
        this.mProductID = mProductID;
    }

    public int getBackUpMode() {
        return mBackUpMode;
    }

    public void setBackUpMode(int mBackUpMode) {
        this.mBackUpMode = mBackUpMode;
    }

    public int getPowerMode() {
        return mPowerMode;
    }

    public void setPowerMode(int mPowerMode) {
        this.mPowerMode = mPowerMode;
    }


    public boolean getMandatoryUpgrade() {
        return mIsMandatoryUpgrade;
    }

    public void setMandatoryUpgrade(boolean isMandatoryUpgrade) {
        this.mIsMandatoryUpgrade = isMandatoryUpgrade;
    }

    public boolean getIsUpdateMode() {
        return mIsUpdateMode;
    }

    public void setIsUpdateMode(boolean isUpdateMode) {
        this.mIsUpdateMode = isUpdateMode;
    }

    public boolean getIsWaitingForUpdate() {
        return mIsWaitingForUpdate;
    }

    public void setIsWaitingForUpdate(boolean isWaitingForUpdate) {
        this.mIsWaitingForUpdate = isWaitingForUpdate;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public double getKalmanPLast() {
        return kalmanPLast;
    }

    public void setKalmanPLast(double kalmanPLast) {
        this.kalmanPLast = kalmanPLast;
    }

    public double getLastKalmanRssi() {
        return lastKalmanRssi;
    }

    public void setLastKalmanRssi(double lastKalmanRssi) {
        this.lastKalmanRssi = lastKalmanRssi;
    }

    public int getChannelType() {
        return mChannelType;
    }

    public void setChannelType(int channelType) {
        this.mChannelType = channelType;
    }

    public byte[] getPairedAddress() {
        return mPairedAddress;
    }

    public void setPairedAddress(byte[] pairedAddress) {
        this.mPairedAddress = pairedAddress;
    }

    public boolean isBoundByOtherDevice() {
        return mIsBoundByOtherDevice;
    }

    public void setIsBoundByOtherDevice(boolean isBoundByOtherDevice) {
        this.mIsBoundByOtherDevice = isBoundByOtherDevice;
    }

    public boolean isDirectlyConnectSpp() {
        return mIsDirectlyConnectSpp;
    }

    public void setIsDirectlyConnectSpp(boolean mIsDirectlyConnectSpp) {
        this.mIsDirectlyConnectSpp = mIsDirectlyConnectSpp;
    }

    public boolean isEdrConnectedByOtherDevice() {
        return mIsEdrConnectedByOtherDevice;
    }

    public void setIsEdrConnectedByOtherDevice(boolean mIsEdrConnectedByOtherDevice) {
        this.mIsEdrConnectedByOtherDevice = mIsEdrConnectedByOtherDevice;
    }

    /**
     * Channel 1 prefers the EDR handle and every other value prefers BLE; each falls back to the
     * other slot, so null comes back only when both slots are empty.
     */
    public BluetoothDevice getDeviceByChannel() {
        if (mChannelType == 1) {
            if (mEdrDevice == null) return mBleDevice;
            return mEdrDevice;
        } else {

            if (mBleDevice == null) return mEdrDevice;
            return mBleDevice;
        }
    }

    public byte[] getDeviceVirtualAddress() {
        return mDeviceVirtualAddress;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    public byte[] setDeviceVirtualAddress(byte[] deviceVirtualAddress) {
        this.mDeviceVirtualAddress = deviceVirtualAddress;
        return deviceVirtualAddress;
    }

    /**
     * Each TrackPoint accessor recreates an empty TrackPoint if the field is null, so callers
     * never hit a null record.
     */
    public void setFailedReason(int reason) {
        if (trackPoint == null){
            trackPoint = new TrackPoint();
        }
        trackPoint.setFailedReason(reason);
    }

    public int getFailedReason() {
        if (trackPoint == null){
            trackPoint = new TrackPoint();
        }
        return trackPoint.getFailedReason();
    }

    public HashMap getMap() {
        if (trackPoint == null){
            trackPoint = new TrackPoint();
        }
        return trackPoint.getMap();
    }

    public void setMap(HashMap mHashMap) {
        if (trackPoint == null){
            trackPoint = new TrackPoint();
        }
        trackPoint.setMap(mHashMap);
    }

    public int getBondReason() {
        if (trackPoint == null){
            trackPoint = new TrackPoint();
        }
        return trackPoint.getBondReason();
    }

    public void setBondReason(int reason) {
        if (trackPoint == null){
            trackPoint = new TrackPoint();
        }
        trackPoint.setBondReason(reason);
    }

    public boolean isBleStatus133() {
        return mIsBleStatus133;
    }

    public void setIsBleStatus133(boolean isBleStatus133) {
        this.mIsBleStatus133 = isBleStatus133;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getColorType() {
        return mColorType;
    }

    public void setColorType(int colorType) {
        mColorType = colorType;
    }

    /**
     * Keyed on the EDR address first, then the BLE address, with identity hashing when both are
     * empty; e.g. with both set, only the EDR address determines the hash.
     */
    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(mEdrAddress)){
            return mEdrAddress.hashCode();
        }else if (!TextUtils.isEmpty(mBleAddress)){
            return mBleAddress.hashCode();
        }
        return super.hashCode();
    }

    /**
     * Equal means same vendor and product ids and both addresses matching, with null matching only
     * null. Example: this BLE "A" with EDR null against BLE "A" with EDR "B" fails because
     * "B".equals(null) is false, and the reverse pairing fails on the null check.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }

        if (obj instanceof BluetoothDeviceExt){
            BluetoothDeviceExt objExt = (BluetoothDeviceExt)obj;
            if (objExt.getVendorID() != getVendorID() || objExt.getProductID() != getProductID()){
                return false;
            }
            // Covers the case where this object has an address and the other lacks it; the two
            // checks below cover the opposite case and value mismatches.
            if ((objExt.getBleAddress() == null && getBleAddress() != null) ||
                    (objExt.getEdrAddress() == null && getEdrAddress() != null)){
                return false;
            }

            if (objExt.getBleAddress() != null){
                if (!objExt.getBleAddress().equals(getBleAddress())){
                    return false;
                }
            }
            if (objExt.getEdrAddress() != null){
                if (!objExt.getEdrAddress().equals(getEdrAddress())){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        String basicInfo = "bluetoothDeviceExt{"
                + " mCurrentOpType: " + mCurrentOpType;

        if (getBleDevice() != null) {
            basicInfo += ", Device Ble='" + getBleDevice().getName() + "; " + getBleDevice().getAddress();
        }
        if (getEdrDevice() != null) {
            basicInfo += ", Device Edr ='" + getEdrDevice().getName() + "; " + getEdrDevice().getAddress();
        }
        basicInfo += ", vid:0x" + Integer.toHexString(mVendorID) + ", pid:0x" + Integer.toHexString(mProductID);

        StringBuilder builder = new StringBuilder();
        builder.append(basicInfo);
        builder.append(", Status : MandatoryUpgrade:").append(mIsMandatoryUpgrade);
        builder.append(", PowerMode:").append(mPowerMode);
        builder.append(", mChannelType:").append(mChannelType);
        builder.append(", DualBackupFlag:").append(mBackUpMode);
        builder.append(", mRssi:").append(mRssi);
        builder.append(", mConnectType:").append(mConnectType);
        builder.append(", mIsBoundByOtherDevice:").append(mIsBoundByOtherDevice);
        builder.append(", mIsDirectlyConnectSpp:").append(mIsDirectlyConnectSpp);
        builder.append(", mIsEdrConnectedByOtherDevice:").append(mIsEdrConnectedByOtherDevice);
        builder.append(", color type:").append(mColorType);
        builder.append(", count:").append(mCount);
        builder.append(", mFailedReason:0x");
        // The failed reason is printed in hex, or as Invalid when there is no TrackPoint.
        builder.append(trackPoint == null ? "Invalid" : Integer.toHexString(trackPoint.getFailedReason()));
        builder.append("}");
        return builder.toString();
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor; a field added or moved
     * must change in both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mBleDevice, flags);
        dest.writeParcelable(this.mEdrDevice, flags);
        dest.writeInt(this.mCurrentOpType);
        dest.writeString(this.mBleAddress);
        dest.writeString(this.mEdrAddress);
        dest.writeString(this.mBleName);
        dest.writeString(this.mEdrName);
        dest.writeInt(this.mVendorID);
        dest.writeInt(this.mProductID);
        dest.writeInt(this.mBackUpMode);
        dest.writeInt(this.mPowerMode);
        dest.writeByte((byte) (this.mIsMandatoryUpgrade ? 1 : 0));
        dest.writeByte((byte) (this.mIsUpdateMode ? 1 : 0));
        dest.writeByte((byte) (this.mIsWaitingForUpdate ? 1 : 0));
        dest.writeInt(this.mRssi);
        dest.writeDouble(this.lastKalmanRssi);
        dest.writeDouble(this.kalmanPLast);
        // writeByteArray records a null array so that createByteArray on the reading side returns
        // null.
        dest.writeByteArray(this.mPairedAddress);
        dest.writeInt(this.mChannelType);
        dest.writeInt((byte) (this.mIsBoundByOtherDevice ? 1 : 0));
        dest.writeInt((byte) (this.mIsDirectlyConnectSpp ? 1 : 0));
        dest.writeInt((byte) (this.mIsEdrConnectedByOtherDevice ? 1 : 0));
        dest.writeParcelable(this.trackPoint, flags);
        dest.writeInt((byte) (this.mIsConnectWithPair ? 1 : 0));
        dest.writeInt(this.mColorType);
        dest.writeParcelable(this.mTargetInfoResponse, flags);
    }

    /**
     * The two defaults set first are overwritten by the values read from the parcel; everything
     * else follows the order used by writeToParcel.
     */
    protected BluetoothDeviceExt(Parcel in) {
        mIsConnectWithPair = true;
        mColorType = 0;
        this.mBleDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.mEdrDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.mCurrentOpType = in.readInt();
        this.mBleAddress = in.readString();
        this.mEdrAddress = in.readString();
        this.mBleName = in.readString();
        this.mEdrName = in.readString();
        this.mVendorID = in.readInt();
        this.mProductID = in.readInt();
        this.mBackUpMode = in.readInt();
        this.mPowerMode = in.readInt();
        this.mIsMandatoryUpgrade = in.readByte() != 0;
        this.mIsUpdateMode = in.readByte() != 0;
        this.mIsWaitingForUpdate = in.readByte() != 0;
        this.mRssi = in.readInt();
        this.lastKalmanRssi = in.readDouble();
        this.kalmanPLast = in.readDouble();
        this.mPairedAddress = in.createByteArray();
        this.mChannelType = in.readInt();
        this.mIsBoundByOtherDevice = in.readByte() != 0;
        this.mIsDirectlyConnectSpp = in.readByte() != 0;
        this.mIsEdrConnectedByOtherDevice = in.readByte() != 0;
        this.trackPoint = in.readParcelable(TrackPoint.class.getClassLoader());
        this.mIsConnectWithPair = in.readByte() != 0;
        this.mColorType = in.readInt();
        // A parcel written with a null TrackPoint yields null here, so it is replaced to keep the
        // lazy-creation rule of the TrackPoint accessors.
        if (trackPoint == null){
            trackPoint = new TrackPoint();
        }
        // Loads the target info with this class's class loader.
        this.mTargetInfoResponse = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android finds this static field by name when rebuilding the object from a Parcel.
     */
    public static final Creator CREATOR = new BluetoothDeviceExtCreator();

}
