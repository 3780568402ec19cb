/*
 * Holds one Bluetooth peripheral that may be reachable over BLE, classic (EDR) or both, and
 * carries its scan and connection attributes between Android components as a Parcelable. The
 * constructors sort the given BluetoothDevice objects into BLE and EDR slots through
 * initBaseDevice, which also records mCurrentOpType. getAddress, getName and getDeviceByChannel
 * then choose between those slots using mCurrentOpType and mChannelType. Bond and failure reasons
 * and the extra map live in a TrackPoint, which every accessor re-creates if null. Parcel writing
 * and reading rely on the same field order, and equals and hashCode key on the BLE and EDR
 * addresses.
 */
package com.xiaomi.aivsbluetoothsdkplugin.db;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 扩展的bluetoothdeviceExt
 */
public class BluetoothDeviceExt implements Parcelable {

    /**
     * Default for mConnectType; the code here only stores, copies and prints the connect type, and
     * never branches on it.
     */
    public static final int CONNECTION_NORMAL = 0;

    public static final int CONNECTION_BLE_MATCH_EDR = 1;

    private static String TAG = "BluetoothDeviceExt";

    private BluetoothDevice mBleDevice;

    private BluetoothDevice mEdrDevice;

    private int mCurrentOpType;

    private String mBleAddress;

    private String mEdrAddress;

    private String mBleName;

    private String mEdrName;

    /**
     * Vendor and product IDs start at 0xFFFF until a constructor or setter supplies real values;
     * equals requires both to match.
     */
    private int mVendorID = 0xFFFF;

    private int mProductID = 0xFFFF;

    private int mBackUpMode = -1;

    private int mPowerMode = 0;

    private boolean mIsMandatoryUpgrade = false;

    private boolean mIsUpdateMode = false;

    private boolean mIsWaitingForUpdate = false;

    /**
     * Starts at -9999 so a device built without a scan result has a placeholder RSSI, which
     * toString prints as is.
     */
    private int mRssi = -9999;

    /**
     * This and kalmanPLast are only stored, parcelled and exposed through setters here; no
     * calculation in this class reads them.
     */
    private double lastKalmanRssi = -9999;

    private double kalmanPLast = 1;

    /**
     * Exactly six bytes when built by the vendor/product constructors; setPairedAddress can
     * replace it with an array of any length or null.
     */
    private byte[] mPairedAddress;

    private byte[] mDeviceVirtualAddress;

    // 通道类型 -1 未设置, 1 edr, 其他 ble
    private int mChannelType;

    private int mConnectType = CONNECTION_NORMAL;

    private boolean mIsBoundByOtherDevice = false;

    /**
     * 是否直接连接spp
     */
    private boolean mIsDirectlyConnectSpp;

    // 用于记录edr是否被其他设备连接上了
    private boolean mIsEdrConnectedByOtherDevice = false;

    // 打点字段
    private TrackPoint trackPoint = new TrackPoint();

    private boolean mIsBleStatus133 = false;
    private boolean mIsConnectWithPair = true;

    private int mColorType;

    /**
     * Only stored and printed by toString; it is neither parcelled nor copied by the copy
     * constructor.
     */
    private int mCount;

    private GetTargetInfoResponse mTargetInfoResponse;

    /**
     * Sorts the device by its own reported type; an unknown type is logged and still stored as
     * mCurrentOpType, so getAddress then returns null.
     */
    public BluetoothDeviceExt(BluetoothDevice device) {
        mChannelType = -1;
        mColorType = 0;
        if (device != null) {
            initBaseDevice(device, device.getType());
        }
    }

    /**
     * Scan-result constructor: the device is placed by its reported type, then RSSI, IDs and the
     * paired address are recorded.
     */
    public BluetoothDeviceExt(BluetoothDevice device, int vendorID, int productID, byte[] pairedAddress, int rssi) {
        mChannelType = -1;
        mColorType = 0;
        if (device != null) {
            initBaseDevice(device, device.getType());
        }
        mRssi = rssi;
        mProductID = productID;
        mVendorID = vendorID;
        // A non-null pairedAddress must hold at least six bytes or System.arraycopy throws; longer
        // arrays are cut to their first six, and null leaves six zero bytes.
        mPairedAddress = new byte[6];
        Arrays.fill(mPairedAddress, (byte) 0);
        if (pairedAddress != null) {
            System.arraycopy(pairedAddress, 0, mPairedAddress, 0, mPairedAddress.length);
        }
    }

    /**
     * Same as the previous constructor, but the advertising flag lets a device whose type is
     * unknown or classic be classed as BLE or dual.
     */
    public BluetoothDeviceExt(BluetoothDevice device, int vendorID, int productID, byte[] pairedAddress, int rssi, int advFlag) {
        mChannelType = -1;
        mColorType = 0;
        if (device != null) {
            initBaseDevice(device, device.getType(), advFlag);
        }
        mRssi = rssi;
        mProductID = productID;
        mVendorID = vendorID;
        mPairedAddress = new byte[6];
        Arrays.fill(mPairedAddress, (byte) 0);
        if (pairedAddress != null) {
            System.arraycopy(pairedAddress, 0, mPairedAddress, 0, mPairedAddress.length);
        }
    }

    /**
     * Unknown types are forced to LE for the first device and CLASSIC for the second, so each
     * lands in its own slot. Order matters: if bleDevice reports DUAL it fills both slots and the
     * classic device then overwrites only the EDR fields, leaving mCurrentOpType as the classic
     * device's type.
     */
    public BluetoothDeviceExt(BluetoothDevice bleDevice, BluetoothDevice classicDevice) {
        mChannelType = -1;
        mColorType = 0;
        if (bleDevice != null) {
            int type = bleDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_LE : bleDevice.getType();
            initBaseDevice(bleDevice, type);
        }
        if (classicDevice != null) {
            int type = classicDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_CLASSIC : classicDevice.getType();
            initBaseDevice(classicDevice, type);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored in the other or later fields are read from the wrong offsets.
     */
    protected BluetoothDeviceExt(Parcel in) {
        mChannelType = -1;
        mColorType = 0;
        mBleDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mEdrDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mCurrentOpType = in.readInt();
        mBleAddress = in.readString();
        mEdrAddress = in.readString();
        mBleName = in.readString();
        mEdrName = in.readString();
        mVendorID = in.readInt();
        mProductID = in.readInt();
        mBackUpMode = in.readInt();
        mPowerMode = in.readInt();
        mIsMandatoryUpgrade = in.readByte() != 0;
        mIsUpdateMode = in.readByte() != 0;
        mIsWaitingForUpdate = in.readByte() != 0;
        mRssi = in.readInt();
        lastKalmanRssi = in.readDouble();
        kalmanPLast = in.readDouble();
        mPairedAddress = in.createByteArray();

        mChannelType = in.readInt();

        mIsBoundByOtherDevice = in.readByte() != 0;

        mIsDirectlyConnectSpp = in.readByte() != 0;

        mIsEdrConnectedByOtherDevice = in.readByte() != 0;

        trackPoint = in.readParcelable(TrackPoint.class.getClassLoader());

        mIsConnectWithPair = in.readByte() != 0;
        mColorType = in.readInt();
        // Guards against a parcel that carried a null TrackPoint, so the bond, failure and map
        // accessors have an object to work on.
        if (null == trackPoint) {
            trackPoint = new TrackPoint();
        }

        // mTargetInfoResponse is read last, matching its position as the final write in
        // writeToParcel.
        mTargetInfoResponse = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Copies identity and connection settings from another instance. Devices are re-sorted through
     * initBaseDevice, so names and addresses come from the BluetoothDevice objects rather than the
     * source's stored strings; RSSI, paired address, update flags and mCount keep this object's
     * defaults.
     */
    public BluetoothDeviceExt(BluetoothDeviceExt bluetoothDeviceExt) {
        mChannelType = -1;
        mColorType = 0;
        if (bluetoothDeviceExt.getBleDevice() != null) {
            int type = bluetoothDeviceExt.getBleDevice().getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_LE :
                    bluetoothDeviceExt.getBleDevice().getType();
            initBaseDevice(bluetoothDeviceExt.getBleDevice(), type);
        }
        if (bluetoothDeviceExt.getEdrDevice() != null) {
            int type = bluetoothDeviceExt.getEdrDevice().getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ? BluetoothDevice.DEVICE_TYPE_CLASSIC :
                    bluetoothDeviceExt.getEdrDevice().getType();
            initBaseDevice(bluetoothDeviceExt.getEdrDevice(), type);
        }
        mProductID = bluetoothDeviceExt.getProductID();
        mVendorID = bluetoothDeviceExt.getVendorID();
        mCurrentOpType = bluetoothDeviceExt.getType();
        mConnectType = bluetoothDeviceExt.getConnectType();
        mDeviceVirtualAddress = bluetoothDeviceExt.getDeviceVirtualAddress();
        mChannelType = bluetoothDeviceExt.getChannelType();
        mIsDirectlyConnectSpp = bluetoothDeviceExt.isDirectlyConnectSpp();
        mColorType = bluetoothDeviceExt.getColorType();

        // Hands the source's TrackPoint map to this object's own TrackPoint; bond and failure
        // reasons are not carried over.
        setMap(bluetoothDeviceExt.getMap());
    }

    /**
     * Fills the BLE slot, the EDR slot or both from one device. DUAL puts the same object and
     * address in both slots, so getAddress returns the same string whichever channel is chosen.
     */
    private void initBaseDevice(BluetoothDevice device, int type) {
        if (device == null) {
            return;
        }
        if (type == BluetoothDevice.DEVICE_TYPE_LE) {
            mBleDevice = device;
            mBleAddress = device.getAddress();
            mBleName = device.getName();
        } else if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            mEdrDevice = device;
            mEdrAddress = device.getAddress();
            mEdrName = device.getName();
        } else if (type == BluetoothDevice.DEVICE_TYPE_DUAL) {
            mBleDevice = device;
            mEdrDevice = device;
            mBleAddress = device.getAddress();
            mEdrAddress = device.getAddress();
            mBleName = mEdrName = device.getName();
        } else {
            XLog.e(TAG, "initBaseDevice: UnSupport device type:" + type + ", device:" + device);
        }
        // Set even for unsupported types, so such an object keeps that type value and getAddress
        // falls to its null branch.
        mCurrentOpType = type;
    }

    // 设备类型未知或为edr时，根据广播flag判断是否为ble或双模设备
    private void initBaseDevice(BluetoothDevice device, int type, int advFlag) {
        if (device == null) {
            return;
        }
        // Example: type UNKNOWN with advFlag 6 is stored as BLE only and mCurrentOpType becomes
        // LE.
        if (type == BluetoothDevice.DEVICE_TYPE_LE ||
                (type == BluetoothDevice.DEVICE_TYPE_UNKNOWN && advFlag == 6)) {
            mBleDevice = device;
            mBleAddress = device.getAddress();
            mBleName = device.getName();
            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_LE;
        } else if (type == BluetoothDevice.DEVICE_TYPE_DUAL ||
                ((type == BluetoothDevice.DEVICE_TYPE_CLASSIC || type == BluetoothDevice.DEVICE_TYPE_UNKNOWN) &&
                        (advFlag == 26 || advFlag == 10))) {
            // Example: a device reporting CLASSIC with advFlag 26 or 10 is promoted to dual and
            // appears in both slots.
            mBleDevice = device;
            mEdrDevice = device;
            mBleAddress = device.getAddress();
            mEdrAddress = device.getAddress();
            mBleName = mEdrName = device.getName();
            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_DUAL;
        } else if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            mEdrDevice = device;
            mEdrAddress = device.getAddress();
            mEdrName = device.getName();
            mCurrentOpType = BluetoothDevice.DEVICE_TYPE_CLASSIC;
        } else {
            // Unlike the two-argument version, this path leaves mCurrentOpType untouched, so it
            // keeps whatever value it already held.
            XLog.e(TAG, "initBaseDevice: UnSupport device type:" + type + ", device:" + device + ", adv flag:" + advFlag);
        }
    }

    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        mBleDevice = bleDevice;
    }

    public BluetoothDevice getEdrDevice() {
        return mEdrDevice;
    }

    public void setEdrDevice(BluetoothDevice edrDevice) {
        mEdrDevice = edrDevice;
    }

    /**
     * Channel 1 prefers the EDR device and falls back to BLE; any other value, including the unset
     * -1, prefers BLE and falls back to EDR. Returns null only when both slots are empty.
     */
    public BluetoothDevice getDeviceByChannel() {
        if (mChannelType == 1) {
            if (null == mEdrDevice) {
                return mBleDevice;
            } else {
                return mEdrDevice;
            }
        } else {
            if (null == mBleDevice) {
                return mEdrDevice;
            } else {
                return mBleDevice;
            }
        }
    }

    public String getBleName() {
        return mBleName;
    }

    public void setBleName(String bleName) {
        mBleName = bleName;
    }

    public String getEdrName() {
        return mEdrName;
    }

    public void setEdrName(String edrName) {
        mEdrName = edrName;
    }

    /**
     * Picks the address slot from mCurrentOpType; for dual devices only mChannelType 0 selects
     * BLE.
     */
    public String getAddress() {
        if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_LE) {
            return mBleAddress;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mEdrAddress;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_DUAL) {
            // Example: a dual device with mChannelType -1 or 1 returns the EDR address, and only 0
            // returns the BLE address.
            if (mChannelType == 0) {
                return mBleAddress;
            } else {
                return mEdrAddress;
            }
        } else {
            XLog.e(TAG, "getAddress: UnSupport device type, cur op type:" + mCurrentOpType);
            return null;
        }
    }

    public int getVendorID() {
        return mVendorID;
    }

    public void setVendorID(int vendorID) {
        mVendorID = vendorID;
    }

    public int getProductID() {
        return mProductID;
    }

    public void setProductID(int productID) {
        mProductID = productID;
    }

    public int getType() {
        return mCurrentOpType;
    }

    public void setType(int type) {
        mCurrentOpType = type;
    }

    public int getPowerMode() {
        return mPowerMode;
    }

    public void setPowerMode(int powerMode) {
        mPowerMode = powerMode;
    }

    public byte[] getDeviceVirtualAddress() {
        return mDeviceVirtualAddress;
    }

    /**
     * Stores the array by reference and returns it, so later changes by the caller show through
     * here.
     */
    public byte[] setDeviceVirtualAddress(byte[] setDeviceVirtualAddress) {
        mDeviceVirtualAddress = setDeviceVirtualAddress;
        return mDeviceVirtualAddress;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    /**
     * Returns the value just stored, so callers can assign and use it in one expression.
     */
    public String setBleAddress(String bleAddress) {
        mBleAddress = bleAddress;
        return mBleAddress;
    }

    public String getEdrAddress() {
        return mEdrAddress;
    }

    public void setEdrAddress(String edrAddress) {
        mEdrAddress = edrAddress;
    }

    /**
     * Only an LE-typed device reports its BLE name; classic, dual and any other type report the
     * EDR name, which may be null for a BLE-only slot layout.
     */
    public String getName() {
        if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_LE) {
            return mBleName;
        } else if (mCurrentOpType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mEdrName;
        } else {
            return mEdrName;
        }
    }

    public boolean getMandatoryUpgrade() {
        return mIsMandatoryUpgrade;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        mIsMandatoryUpgrade = mandatoryUpgrade;
    }

    public boolean getIsUpdateMode() {
        return mIsUpdateMode;
    }

    public void setIsUpdateMode(boolean updateMode) {
        mIsUpdateMode = updateMode;
    }

    public boolean getIsWaitingForUpdate() {
        return mIsWaitingForUpdate;
    }

    public void setIsWaitingForUpdate(boolean waitingForUpdate) {
        mIsWaitingForUpdate = waitingForUpdate;
    }

    public int getBackUpMode() {
        return mBackUpMode;
    }

    public void setBackUpMode(int backUpMode) {
        mBackUpMode = backUpMode;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public double getLastKalmanRssi() {
        return lastKalmanRssi;
    }

    public void setLastKalmanRssi(double lastKalmanRssi) {
        this.lastKalmanRssi = lastKalmanRssi;
    }

    public double getKalmanPLast() {
        return kalmanPLast;
    }

    public void setKalmanPLast(double kalmanPLast) {
        this.kalmanPLast = kalmanPLast;
    }

    public byte[] getPairedAddress() {
        return mPairedAddress;
    }

    public void setPairedAddress(byte[] pairedAddress) {
        mPairedAddress = pairedAddress;
    }

    /**
     * True for every channel value except the unset -1 and EDR 1; for example 0 and 2 both count
     * as BLE.
     */
    public boolean isUseBleType() {
        return mChannelType != -1 && mChannelType != 1;
    }

    public int getChannelType() {
        return mChannelType;
    }

    public void setChannelType(int channelType) {
        mChannelType = channelType;
    }

    public int getConnectType() {
        return mConnectType;
    }

    public void setConnectType(int connectType) {
        mConnectType = connectType;
    }

    public boolean isBoundByOtherDevice() {
        return mIsBoundByOtherDevice;
    }

    public void setIsBoundByOtherDevice(boolean boundByOtherDevice) {
        mIsBoundByOtherDevice = boundByOtherDevice;
    }

    public boolean isDirectlyConnectSpp() {
        return mIsDirectlyConnectSpp;
    }

    public void setIsDirectlyConnectSpp(boolean directlyConnectSpp) {
        mIsDirectlyConnectSpp = directlyConnectSpp;
    }

    /**
     * This and the following TrackPoint accessors each re-create trackPoint when it is null, so
     * callers never need to check it.
     */
    public int getBondReason() {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        return trackPoint.getBondReason();
    }

    public void setBondReason(int bondReason) {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        trackPoint.setBondReason(bondReason);
    }

    public int getFailedReason() {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        return trackPoint.getFailedReason();
    }

    public void setFailedReason(int failedReason) {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        trackPoint.setFailedReason(failedReason);
    }

    public HashMap<String, Object> getMap() {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        return trackPoint.getMap();
    }

    public void setMap(HashMap<String, Object> map) {
        if (trackPoint == null) {
            trackPoint = new TrackPoint();
        }
        trackPoint.setMap(map);
    }

    public boolean isEdrConnectedByOtherDevice() {
        return mIsEdrConnectedByOtherDevice;
    }

    public void setIsEdrConnectedByOtherDevice(boolean edrConnectedByOtherDevice) {
        mIsEdrConnectedByOtherDevice = edrConnectedByOtherDevice;
    }

    public boolean isBleStatus133() {
        return mIsBleStatus133;
    }

    public void setIsBleStatus133(boolean isBleStatus133) {
        mIsBleStatus133 = isBleStatus133;
    }

    public boolean isConnectWithPair() {
        return mIsConnectWithPair;
    }

    public void setIsConnectWithPair(boolean connectWithPair) {
        mIsConnectWithPair = connectWithPair;
    }

    public int getColorType() {
        return mColorType;
    }

    public void setColorType(int colorType) {
        mColorType = colorType;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public GetTargetInfoResponse getTargetInfoResponse() {
        return mTargetInfoResponse;
    }

    public void setTargetInfoResponse(GetTargetInfoResponse mTargetInfoResponse) {
        this.mTargetInfoResponse = mTargetInfoResponse;
    }

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<BluetoothDeviceExt> CREATOR = new Creator<BluetoothDeviceExt>() {
        @Override
        public BluetoothDeviceExt createFromParcel(Parcel in) {
            return new BluetoothDeviceExt(in);
        }

        @Override
        public BluetoothDeviceExt[] newArray(int size) {
            return new BluetoothDeviceExt[size];
        }
    };

    /**
     * Equality needs the same vendor and product IDs plus null-safe equality of both the BLE and
     * the EDR address; names, RSSI and channel are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BluetoothDeviceExt) {
            BluetoothDeviceExt secondDeviceExt = (BluetoothDeviceExt) obj;
            if (secondDeviceExt.getVendorID() != this.getVendorID() || secondDeviceExt.getProductID() != this.getProductID()) {
                return false;
            }
            // Rejects the case where the other object lacks an address this one has; the check
            // below covers the reverse, because equals(null) on a non-null address is false.
            if ((secondDeviceExt.getBleAddress() == null && null != this.getBleAddress())
                    || (secondDeviceExt.getEdrAddress() == null && null != this.getEdrAddress())) {
                return false;
            }
            // A null address on the other side passes here only because the check above already
            // required this side to be null too.
            return (secondDeviceExt.getBleAddress() == null || secondDeviceExt.getBleAddress().equals(this.getBleAddress()))
                    && (secondDeviceExt.getEdrAddress() == null || secondDeviceExt.getEdrAddress().equals(this.getEdrAddress()));
        }
        return false;
    }

    /**
     * Uses the EDR address when it is non-empty, otherwise the BLE address, so two objects with
     * the same addresses share a hash; with both addresses empty it falls back to the identity
     * hash.
     */
    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(mEdrAddress)) {
            return mEdrAddress.hashCode();
        } else if (!TextUtils.isEmpty(mBleAddress)) {
            return mBleAddress.hashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * Builds a one-line debug description; device names and addresses are read from the
     * BluetoothDevice objects rather than the stored strings.
     */
    @Override
    public String toString() {
        String name = "bluetoothDeviceExt{ mCurrentOpType: " + mCurrentOpType;
        if (null != getBleDevice()) {
            name += ", Device Ble='" + getBleDevice().getName() + "; " + getBleDevice().getAddress();
        }
        if (null != getEdrDevice()) {
            name += ", Device Edr ='" + getEdrDevice().getName() + "; " + getEdrDevice().getAddress();
        }
        // IDs and the failure reason are printed in hex, for example the default vendor ID shows
        // as 0xffff; a missing TrackPoint prints as Invalid.
        name += ", vid:0x" + Integer.toHexString(mVendorID) + ", pid:0x" + Integer.toHexString(mProductID)
                + ", Status : MandatoryUpgrade:" + mIsMandatoryUpgrade + ", PowerMode:" + mPowerMode
                + ", mChannelType:" + mChannelType
                + ", DualBackupFlag:" + mBackUpMode + ", mRssi:" + mRssi + ", mConnectType:" + mConnectType
                + ", mIsBoundByOtherDevice:" + mIsBoundByOtherDevice + ", mIsDirectlyConnectSpp:" + mIsDirectlyConnectSpp
                + ", mIsEdrConnectedByOtherDevice:" + mIsEdrConnectedByOtherDevice + ", color type:" + mColorType
                + ", count:" + mCount + ", mFailedReason:0x"
                + (trackPoint == null ? "Invalid" : Integer.toHexString(trackPoint.getFailedReason()))
                + "}";
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the sequence the Parcel constructor reads them back. mConnectType,
     * mDeviceVirtualAddress, mIsBleStatus133 and mCount are not written, so a device read from the
     * parcel gets their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBleDevice, flags);
        dest.writeParcelable(mEdrDevice, flags);
        dest.writeInt(mCurrentOpType);
        dest.writeString(mBleAddress);
        dest.writeString(mEdrAddress);
        dest.writeString(mBleName);
        dest.writeString(mEdrName);
        dest.writeInt(mVendorID);
        dest.writeInt(mProductID);
        dest.writeInt(mBackUpMode);
        dest.writeInt(mPowerMode);
        dest.writeByte((byte) (mIsMandatoryUpgrade ? 1 : 0));
        dest.writeByte((byte) (mIsUpdateMode ? 1 : 0));
        dest.writeByte((byte) (mIsWaitingForUpdate ? 1 : 0));
        dest.writeInt(mRssi);
        dest.writeDouble(lastKalmanRssi);
        dest.writeDouble(kalmanPLast);
        dest.writeByteArray(mPairedAddress);
        dest.writeInt(mChannelType);
        dest.writeInt((byte) (mIsBoundByOtherDevice ? 1 : 0));
        dest.writeInt((byte) (mIsDirectlyConnectSpp ? 1 : 0));
        dest.writeInt((byte) (mIsEdrConnectedByOtherDevice ? 1 : 0));
        dest.writeParcelable(trackPoint, flags);
        dest.writeInt((byte) (mIsConnectWithPair ? 1 : 0));
        dest.writeInt(mColorType);
        dest.writeParcelable(mTargetInfoResponse, flags);
    }
}
