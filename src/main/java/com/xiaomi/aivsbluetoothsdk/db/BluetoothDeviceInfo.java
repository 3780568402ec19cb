/*
 * Holds the per-connection state of one Bluetooth device. Addresses, IDs, device type and channel
 * type live in a wrapped BluetoothDeviceExt, and most accessors simply forward to it. Link
 * statuses, handshake stage, the GATT handle, socket streams, data handlers and the receive thread
 * are kept as fields here. getAddress and getName pick the BLE or EDR side from the device type,
 * and dual-mode devices are further split by channel type. setChannelStatus and setSppStatus fold
 * several raw codes into fewer stored values. BluetoothDeviceManager relies on equals, which
 * compares vendor ID, product ID and both addresses, to detect duplicates.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import bluetooth.mma.MmaDataHandler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;

import com.xiaomi.aivsbluetoothsdk.protocol.DataHandler;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class BluetoothDeviceInfo {

    private static String TAG = BluetoothDeviceInfo.class.getSimpleName();

    public static final int MAX_RECONNECT_COUNT_EDR = 1;
    public final static int MAX_RECONNECT_COUNT_BLE = 1;
    private int authStage = 0; // 握手状态

    private int mBleStatus = 0; // Ble状态

    private int mA2dpStatus = 0;

    private int mHfpStatus = 0;

    private int mSppStatus = 0; // SPP状态

    private int mChannelStatus = 0; // channel状态

    /**
     * Static, so one counter is shared by every instance and all devices draw from the same
     * sequence; it is created lazily in getSequenceNo.
     */
    private static AtomicInteger mSequenceNo;
    private boolean isReconnectEdr;
    private boolean isEdrConnectedByOtherDevice;

    /**
     * Held only as a reference; nothing in this class connects or closes it.
     */
    private BluetoothGatt mGatt;

    private DataHandler mSendDataHandler;
    private MmaDataHandler mNewSendDataHandler;

    /**
     * Starts true and is forced back to true whenever setChannelStatus receives 0 or 5.
     */
    private boolean isNeedGetTargetInfo = true;

    /**
     * Only stored here; this class never starts or stops the thread.
     */
    private Thread mReceiveSppDataThread;

    private boolean isEnableNotification;

    private int reconnectCountEdr;
    private int reconnectCountBle;

    public void setNeedGetTargetInfo(boolean needGetTargetInfo){
        isNeedGetTargetInfo = needGetTargetInfo;
    }

    public boolean getNeedGetTargetInfo(){
        return isNeedGetTargetInfo;
    }

    private int mCodecType = 0;
    /**
     * 当前设备是否更新过deviceInfo信息.
     */
    private boolean isDeviceInfoUpdated = false;
    /**
     * 是否使用命令方式进行认证
     */
    private boolean mIsAuthWithCommand = false;

    /**
     * Backing store for most device properties; setDeviceExt replaces it wholesale.
     */
    private BluetoothDeviceExt mDeviceExt;

    public BluetoothDeviceInfo(BluetoothDeviceExt deviceExt) {
        // Builds a fresh BluetoothDeviceExt from the argument, so the field is not the caller's
        // reference, unlike setDeviceExt, which stores the argument as is.
        mDeviceExt = new BluetoothDeviceExt(deviceExt);
    }

    @Deprecated
    public BluetoothDeviceInfo(BluetoothDevice device) {
        mDeviceExt = new BluetoothDeviceExt(device);
    }

    /**
     * 对比VID、PID以及EDR地址、BLE地址
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (other instanceof BluetoothDeviceInfo) {
            BluetoothDeviceInfo otherDevice = (BluetoothDeviceInfo) other;

            // Vendor and product IDs must match before any address is examined.
            if (otherDevice.getVendorID() != this.getVendorID() || otherDevice.getProductID() != this.getProductID()) {
                return false;
            }

            // If this object has an address on a side where the other has none, that is a
            // mismatch; if both lack it, the check passes.
            if (otherDevice.getBleAddress() == null && this.getBleAddress() != null) {
                return false;
            }

            if (otherDevice.getEdrAddress() == null && this.getEdrAddress() != null) {
                return false;
            }

            // When the other object has an address, it must equal this one's, so a null on this
            // side yields false. Example: same VID and PID, both BLE addresses null and equal EDR
            // addresses gives true.
            if (otherDevice.getBleAddress() != null) {
                if (!otherDevice.getBleAddress().equals(this.getBleAddress())) {
                    return false;
                }
            }

            if (otherDevice.getEdrAddress() != null) {
                if (!otherDevice.getEdrAddress().equals(this.getEdrAddress())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 按设备类型返回地址；双模设备按通道类型选择BLE或EDR地址
     */
    public String getAddress() {
        // Type values are the platform constants: classic 1, LE 2, dual 3.
        if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return mDeviceExt.getBleAddress();
        }
        if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mDeviceExt.getEdrAddress();
        }
        if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            // For a dual-mode device, channel type 0 selects BLE and any other channel type
            // selects EDR.
            if (mDeviceExt.getChannelType() == 0) {
                return mDeviceExt.getBleAddress();
            }
            return mDeviceExt.getEdrAddress();
        }
        // Reached only when the stored type is none of the three platform constants, for example
        // DEVICE_TYPE_UNKNOWN.
        XLog.e(TAG, "UnSupport device type");
        return null;
    }

    public String getEdrAddress() {
        return mDeviceExt.getEdrAddress();
    }

    public void setEdrAddress(String edrAddress) {
        mDeviceExt.setEdrAddress(edrAddress);
    }

    public BluetoothDevice getEdrDevice() {
        return mDeviceExt.getEdrDevice();
    }

    public void setEdrDevice(BluetoothDevice bluetoothDevice) {
        mDeviceExt.setEdrDevice(bluetoothDevice);
    }

    public String getBleAddress() {
        return mDeviceExt.getBleAddress();
    }

    public void setBleAddress(String bleAddress) {
        mDeviceExt.setBleAddress(bleAddress);
    }

    public BluetoothDevice getBleDevice() {
        return mDeviceExt.getBleDevice();
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        mDeviceExt.setBleDevice(bleDevice);
    }

    public int getReconnectCountEdr() {
        return reconnectCountEdr;
    }

    public void setReconnectCountEdr(int reconnectCountEdr) {
        this.reconnectCountEdr = reconnectCountEdr;
    }

    public int getReconnectCountBle() {
        return reconnectCountBle;
    }

    public void setReconnectCountBle(int reconnectCountBle) {
        this.reconnectCountBle = reconnectCountBle;
    }

    /**
     * Returns 0 through 255 in turn from the counter shared by all instances, then wraps back to
     * 0.
     */
    public int getSequenceNo() {
        if (mSequenceNo == null) {
            mSequenceNo = new AtomicInteger(0);
        }
        int seq = mSequenceNo.getAndIncrement();
        // Trace: once 0..255 have been handed out, getAndIncrement returns 256, so the counter is
        // reset and 0 is returned, leaving the counter at 1 for the next call.
        if (seq >= 256) {
            mSequenceNo.set(0);
            seq = mSequenceNo.getAndIncrement();
        }
        return seq;
    }

    public int getBackUpMode() {
        return mDeviceExt.getBackUpMode();
    }

    public void setBackUpMode(int backMode) {
        mDeviceExt.setBackUpMode(backMode);
    }

    public int getType() {
        return mDeviceExt.getType();
    }

    /**
     * 仅接受类型1、2、3，其他值忽略
     */
    public void setType(int type) {
        // Only the platform classic (1), LE (2) and dual (3) codes are stored; any other value
        // leaves the current type unchanged.
        if (type == 1 || type == 3 || type == 2) {
            mDeviceExt.setType(type);
        }
    }

    public int getChannelType() {
        return mDeviceExt.getChannelType();
    }

    public void setChannelType(int channelType) {
        mDeviceExt.setChannelType(channelType);
    }

    public String getName() {
        // LE devices report the BLE name; classic, dual and any other type fall back to the EDR
        // name.
        if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return mDeviceExt.getBleName();
        } else if (mDeviceExt.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            return mDeviceExt.getEdrName();
        }
        return mDeviceExt.getEdrName();
    }

    public int getProductID() {
        return mDeviceExt.getProductID();
    }

    public void setProductID(int pid) {
        mDeviceExt.setProductID(pid);
    }

    public int getVendorID() {
        return mDeviceExt.getVendorID();
    }

    public void setVendorID(int vid) {
        mDeviceExt.setVendorID(vid);
    }

    public int getBleStatus() {
        return mBleStatus;
    }

    public int getA2dpStatus(){
        return mA2dpStatus;
    }

    public void setA2dpStatus(int status){
        mA2dpStatus = status;
    }

    public int getHfpStatus(){
        return mHfpStatus;
    }

    public void setHfpStatus(int status){
        mHfpStatus = status;
    }

    public void setBleStatus(int mBleStatus) {
        this.mBleStatus = mBleStatus;
    }

    public int getSppStatus() {
        return mSppStatus;
    }

    public void setSppStatus(int mSppStatus) {
        // Codes 0 and 5 are both stored as 0; every other value is stored unchanged.
        if (mSppStatus == 0 || mSppStatus == 5) {
            this.mSppStatus = 0;
        } else {
            this.mSppStatus = mSppStatus;
        }
    }

    public int getChannelStatus() {
        return mChannelStatus;
    }

    /**
     * 1置为1；2、4置为2；0、5置为0并需重新获取目标信息；其他值忽略<br/>
     */
    public void setChannelStatus(int channelStatus) {
        // Values outside 0, 1, 2, 4 and 5, for example 3, match no case and leave the current
        // status unchanged.
        switch (channelStatus) {
            case 1: {
                // Status 1 is the value BluetoothDeviceManager.isConnecting looks for.
                mChannelStatus = 1;
                break;
            }
            case 2:
            case 4: {
                mChannelStatus = 2;
                break;
            }
            case 0:
            case 5: {
                mChannelStatus = 0;

                // Dropping to 0 also raises the flag that getNeedGetTargetInfo reports, so target
                // info is marked as needing to be fetched again.
                setNeedGetTargetInfo(true);
                break;
            }
        }
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        mGatt = gatt;
    }

    public int getPowerMode() {
        return mDeviceExt.getPowerMode();
    }

    public void setPowerMode(int powerMode) {
        mDeviceExt.setPowerMode(powerMode);
    }

    public InputStream getBluetoothInputStream() {
        return bluetoothInputStream;
    }

    public void setBluetoothInputStream(InputStream bluetoothInputStream) {
        this.bluetoothInputStream = bluetoothInputStream;
    }

    public void setDeviceExt(BluetoothDeviceExt deviceExt){
        // Stores the given object itself, so later changes the caller makes to it are seen here.
        this.mDeviceExt = deviceExt;
    }

    /**
     * Like the output stream and socket below, this is a plain reference; this class never opens
     * or closes it.
     */
    private InputStream bluetoothInputStream;

    public OutputStream getBluetoothOutputStream() {
        return bluetoothOutputStream;
    }

    public void setBluetoothOutputStream(OutputStream bluetoothOutputStream) {
        this.bluetoothOutputStream = bluetoothOutputStream;
    }

    private OutputStream bluetoothOutputStream;

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

    private BluetoothSocket bluetoothSocket;

    public int getAuthStage() {
        return authStage;
    }

    public void setAuthStage(int authStage) {
        this.authStage = authStage;
    }

    public void setFailedReason(int failedReason) {
        mDeviceExt.setFailedReason(failedReason);
    }

    public int getFailedReason() {
        return mDeviceExt.getFailedReason();
    }

    public byte[] getPairedAddress() {
        return mDeviceExt.getPairedAddress();
    }

    public void setPairedAddress(byte[] pairedAddress) {
        mDeviceExt.setPairedAddress(pairedAddress);
    }

    public int getConnectConfig() {
        // The connect config exposed here is the ext's connect type under another name.
        return mDeviceExt.getConnectType();
    }

    public void setConnectConfig(int connectConfig) {
        mDeviceExt.setConnectType(connectConfig);
    }

    public boolean getMandatoryUpgrade() {
        return mDeviceExt.getMandatoryUpgrade();
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        mDeviceExt.setMandatoryUpgrade(mandatoryUpgrade);
    }

    /**
     * 当前设备是否正在进行升级
     */
    public boolean getIsUpdateMode() {
        return mDeviceExt.getIsUpdateMode();
    }

    public void setIsUpdateMode(boolean isUpdateMode) {
        mDeviceExt.setIsUpdateMode(isUpdateMode);
    }

    public boolean getIsWaitingForUpdate() {
        return mDeviceExt.getIsWaitingForUpdate();
    }

    public void setIsWaitingForUpdate(boolean isWaitingForUpdate) {
        mDeviceExt.setIsWaitingForUpdate(isWaitingForUpdate);
    }

    public int getCodecType() {
        return mCodecType;
    }

    public void setCodecType(int mCodecType) {
        this.mCodecType = mCodecType;
    }

    public boolean isDeviceInfoUpdated() {
        return isDeviceInfoUpdated;
    }

    public void setDeviceInfoUpdated(boolean deviceInfoUpdated) {
        isDeviceInfoUpdated = deviceInfoUpdated;
    }

    public void setIsConnectWithPair(boolean isConnectWhenScanned) {
        mDeviceExt.setIsConnectWithPair(isConnectWhenScanned);
    }

    public boolean isConnectWithPair() {
        return mDeviceExt.isConnectWithPair();
    }

    public boolean isUseBleType() {
        return mDeviceExt.isUseBleType();
    }

    public boolean isBleStatus133(){
        return mDeviceExt.isBleStatus133();
    }

    public void setIsBleStatus133(boolean isBleStatus133){
        mDeviceExt.setIsBleStatus133(isBleStatus133);
    }

    public boolean isEdrConnectedByOtherDevice(){
        return mDeviceExt.isEdrConnectedByOtherDevice();
    }

    public void setIsEdrConnectedByOtherDevice(boolean isEdrConnected){
        mDeviceExt.setIsEdrConnectedByOtherDevice(isEdrConnected);
    }
    public boolean isDirectlyConnectSpp() {
        return mDeviceExt.isDirectlyConnectSpp();
    }

    public void setIsDirectlyConnectSpp(boolean isDirectlyConnectSpp) {
        mDeviceExt.setIsDirectlyConnectSpp(isDirectlyConnectSpp);
    }

    public BluetoothDeviceExt getDeviceExt(){
        return mDeviceExt;
    }

    public boolean isAuthWithCommand() {
        return mIsAuthWithCommand;
    }

    public void setAuthWithCommand(boolean isAuthWithCommand) {
        mIsAuthWithCommand = isAuthWithCommand;
    }

    public boolean getIsReconnectEdr() {
        return isReconnectEdr;
    }

    public boolean isEnableNotification() {
        return isEnableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        isEnableNotification = enableNotification;
    }

    public void setIsReconnectEdr(boolean isReconnectEdr) {
        this.isReconnectEdr = isReconnectEdr;
    }

    public DataHandler getSendDataHandler() {
        return mSendDataHandler;
    }

    public void setSendDataHandler(DataHandler sendDataHandler) {
        this.mSendDataHandler = sendDataHandler;
    }

    public MmaDataHandler getNewSendDataHandler() {
        return mNewSendDataHandler;
    }

    public void setNewSendDataHandler(MmaDataHandler newSendDataHandler) {
        this.mNewSendDataHandler = newSendDataHandler;
    }

    public Thread getReceiveSppDataThread() {
        return mReceiveSppDataThread;
    }

    public void setReceiveSppDataThread(Thread receiveSppDataThread) {
        this.mReceiveSppDataThread = receiveSppDataThread;
    }

    public int getBondReason() {
        return mDeviceExt.getBondReason();
    }

    public void setBondReason(int bondReason) {
        mDeviceExt.setBondReason(bondReason);
    }

    @Override
    public String toString() {
        // Reports the ext's device type under the label mCurrentOpType; the BLE and EDR parts
        // appear only when their BluetoothDevice is set.
        String content = "BluetoothDeviceInfo{ mCurrentOpType: " + mDeviceExt.getType();

        if (getBleDevice() != null) {
            content += (" Device Ble='" + getBleDevice().getName() + "; " + getBleDevice().getAddress());
        }

        if (getEdrDevice() != null) {
            content += (" Device Edr ='" + getEdrDevice().getName() + "; " + getEdrDevice().getAddress());
        }
        // IDs and the failure reason are printed in unpadded hex; for example, vendor ID 10
        // appears as 0xa.
        content += (" vid:0x" + Integer.toHexString(getVendorID()));
        content += (" pid:0x" + Integer.toHexString(getProductID()));
        content += (" MandatoryUpgrade:" + getMandatoryUpgrade());
        content += (" channelStatus:" + mChannelStatus);
        content += ("bleStatus:" + mBleStatus);
        content += (" sppStatus:" + mSppStatus);
        content += (" authStage:" + authStage);
        content += (" PowerMode:" + getPowerMode());
        content += (" mBackUpMode:" + getBackUpMode());
        content += (" isDeviceInfoUpdated:" + isDeviceInfoUpdated);
        content += (" authCmd:" + mIsAuthWithCommand);
        content += (" FailedReason:0x" + Integer.toHexString(mDeviceExt.getFailedReason()));
        content += '}';
        return content;
    }
}
