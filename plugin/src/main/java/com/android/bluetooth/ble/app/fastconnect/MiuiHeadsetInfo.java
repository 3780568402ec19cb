/*
 * Keeps the state of a two-sided wireless headset with a charging box, built from BLE
 * advertisement bytes and from profile connection callbacks. Raw scan bytes go through
 * setAdvRowBytes and setAdvtiserAddress, and the vendor payload goes to setAdvData. After that,
 * setAdvCurrentLocation, setAdvStateInfo, setAdvBatteryInfo and setTwsConnectInfo read fixed byte
 * offsets, and each of them stops when isValidAdvData fails. Connection changes enter through
 * setConnectState, which turns the current/peer states into left/right flags by way of
 * mCurrentLocationRight, so the location should be decoded first. updateTwsConnectState then works
 * out the side that is linked only through the other earbud.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.util.Log;
import android.util.SparseArray;

import java.util.Locale;

public class MiuiHeadsetInfo {
    protected static final String TAG = "MiuiHeadsetInfo_Plugin";
    /**
     * Read once per instance when it is constructed; turning on the log tag later has no effect on
     * objects that already exist.
     */
    protected boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);

    /**
     * Battery levels run from 0 to 5. The getters use 6 (this value plus one) to mean "side not
     * connected".
     */
    protected final int MAX_BATTERY_LEVEL = 5;
    /**
     * An offset added before the integer division in batteryPercentToBatteryLevel, so that any
     * percent from 1 upward reaches at least level 1.
     */
    protected final int BATTERY_VALUE_PLUS = 19;
    /**
     * These three addresses start as the all-zero address, so string comparisons against them
     * never meet null before a setter runs.
     */
    protected String mCurrentDeviceAddress = "00:00:00:00:00:00";
    protected String mBleDeviceAddress = "00:00:00:00:00:00";
    protected String mPeerDeviceAddress = "00:00:00:00:00:00";
    /**
     * Stays null until setConnectDeviceAddress finds a connected side, and updateTwsConnectState
     * does nothing while it is null.
     */
    protected String mConnectDeviceAddress = null;
    protected String mHostLocalDeviceAddress = null; // local device address;
    /**
     * mAdvRowBytes is the whole scan record, mOtherMenuData is the first non-911 manufacturer
     * block with its id in front, and mAdvData is the 911 payload that all fixed-offset readers
     * use.
     */
    protected byte[] mAdvRowBytes;
    protected byte[] mOtherMenuData;
    protected byte[] mAdvData;
    protected int mCurrentConnectState = BluetoothProfile.STATE_DISCONNECTED;
    protected int mPeerConnectState = BluetoothProfile.STATE_DISCONNECTED;
    protected boolean mCurrentDeviceBonded;
    protected boolean mPeerDeviceBonded;
    protected int mRssi;
    protected boolean mLeftConnected;
    protected boolean mRightConnected;
    protected boolean mCurrentLocationRight;
    protected boolean mTwsHeadset;
    protected boolean mTwsConnecting;
    protected boolean mTwsConnected;
    protected boolean mHeadsetLeftBox;
    protected int mBatteryLeftPercent;
    protected boolean mBatteryLeftCharge;
    protected int mBatteryRightPercent;
    protected boolean mBatteryRightCharge;
    protected int mBatteryBoxPercent;
    protected boolean mBatteryBoxCharge;
    protected int mBatteryLeftLevel;
    protected int mBatteryRightLevel;
    protected int mBatteryBoxLevel;
    protected boolean mIsHasMoreSettings;
    protected BluetoothDevice mBleDevice;
    protected BluetoothAdapter mBluetoothAdapter;
    private String mMainAddr = "";
    private String mSecondAddr = "";

    /**
     * Looks up the all-zero remote device and the local adapter address when an adapter exists.
     * Otherwise it queries the adapter once more and logs the result, which leaves mBleDevice and
     * mHostLocalDeviceAddress null.
     */
    public MiuiHeadsetInfo() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBleDevice = mBluetoothAdapter.getRemoteDevice(mBleDeviceAddress);
            mHostLocalDeviceAddress = mBluetoothAdapter.getAddress();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Log.e(TAG, "mBluetoothAdapter: " + mBluetoothAdapter);
        }
    }

    public void setCurrentDeviceAddress(String address) {
        mCurrentDeviceAddress = address;
    }

    public String getCurrentDeviceAddress() {
        return mCurrentDeviceAddress;
    }

    /**
     * Formats payload bytes 10, 9, 8 in that reversed order as three hex octets, for example
     * 0x66,0x55,0x44 become "44:55:66". It returns "" when the payload has fewer than 24 bytes.
     */
    public String getAdvBondedPhone() {
        if (!isValidAdvData()) {
            return "";
        }
        return String.format(Locale.US, "%02X:%02X:%02X", mAdvData[10], mAdvData[9], mAdvData[8]);
    }

    public void setPeerDeviceAddress(String address) {
        mPeerDeviceAddress = address;
    }

    public String getPeerDeviceAddress() {
        return mPeerDeviceAddress;
    }

    /**
     * When neither side is connected, the previous value is kept rather than cleared.
     */
    protected void setConnectDeviceAddress() {
        if (isCurrentConnected()) {
            mConnectDeviceAddress = mCurrentDeviceAddress;
        } else if (isPeerConnected()) {
            mConnectDeviceAddress = mPeerDeviceAddress;
        }
    }

    public String getmMainAddr() {
        return mMainAddr;
    }

    public String getmSecondAddr() {
        return mSecondAddr;
    }

    public String getConnectDeviceAddress() {
        return mConnectDeviceAddress;
    }

    public void setCurrentConnectState(int state) {
        mCurrentConnectState = state;
    }

    public int getCurrentConnectState() {
        return mCurrentConnectState;
    }

    public boolean isCurrentConnected() {
        return (mCurrentConnectState == BluetoothProfile.STATE_CONNECTED);
    }

    public boolean isCurrentConnecting() {
        return (mCurrentConnectState == BluetoothProfile.STATE_CONNECTING);
    }

    /**
     * STATE_DISCONNECTING counts as disconnected here, so isCurrentConnecting and
     * isCurrentDisconnected are never both true.
     */
    public boolean isCurrentDisconnected() {
        return (mCurrentConnectState == BluetoothProfile.STATE_DISCONNECTED
                || mCurrentConnectState == BluetoothProfile.STATE_DISCONNECTING);
    }

    public void setPeerConnectState(int state) {
        mPeerConnectState = state;
    }

    public boolean isPeerConnected() {
        return (mPeerConnectState == BluetoothProfile.STATE_CONNECTED);
    }

    public boolean isPeerConnecting() {
        return (mPeerConnectState == BluetoothProfile.STATE_CONNECTING);
    }

    public boolean isPeerDisconnected() {
        return (mPeerConnectState == BluetoothProfile.STATE_DISCONNECTED
                || mPeerConnectState == BluetoothProfile.STATE_DISCONNECTING);
    }

    public int getPeerConnectState() {
        return mPeerConnectState;
    }

    /**
     * For a TWS headset, a DISCONNECTED event from either address resets both sides at once.
     * Otherwise the address picks the side, and any address other than the current one is treated
     * as the peer. Outside that TWS-disconnect case, address must be non-null because equals is
     * called on it.
     */
    public void setConnectState(String address, int newState) {
        if (mTwsHeadset && (newState == BluetoothProfile.STATE_DISCONNECTED)) {
            mCurrentConnectState = newState;
            mPeerConnectState = newState;
        } else if (address.equals(mCurrentDeviceAddress)) {
            mCurrentConnectState = newState;
        } else {
            mPeerConnectState = newState;
        }
        // Recomputes the left/right flags and the connected address from the new states, so every
        // state change shows up in the side flags.
        setLeftRightConnected();
    }

    public void setCurrentDeviceBonded(boolean isBond) {
        mCurrentDeviceBonded = isBond;
    }

    public boolean isCurrentDeviceDonded() {
        return mCurrentDeviceBonded;
    }

    public void setPeerDeviceDonded(boolean isBond) {
        mPeerDeviceBonded = isBond;
    }

    public boolean isPeerDeviceDonded() {
        return mPeerDeviceBonded;
    }

    /**
     * A null device is replaced with the all-zero remote device when an adapter exists, so
     * getBleDeviceAddress normally returns a real string.
     */
    public void setBleDevice(BluetoothDevice device) {
        if (device == null) {
            if (mBluetoothAdapter != null)
                mBleDevice = mBluetoothAdapter.getRemoteDevice("00:00:00:00:00:00");
            else
                Log.e(TAG, "mBluetoothAdapter null");
        } else {
            mBleDevice = device;
        }
    }

    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }

    public String getBleDeviceAddress() {
        return mBleDevice == null ? "00:00:00:00:00:00" : mBleDevice.getAddress();
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public int getRssi() {
        return mRssi;
    }

    /**
     * The raw bytes are stored before parsing, so getAdvRowBytes returns them even when
     * InflectHelper yields no ScanRecord. In that case, and when only id 911 blocks are present,
     * mOtherMenuData keeps its previous value.
     */
    public void setAdvRowBytes(byte[] data) {
        mAdvRowBytes = data;
        ScanRecord scanRecord = InflectHelper.doParseFromBytes(data);
        if (scanRecord == null) {
            return;
        }
        SparseArray<byte[]> manufacturerDataArr = scanRecord.getManufacturerSpecificData();

        // keep the first manufacturer data block that is not the Xiaomi one (id 911)
        for (int i = 0; i < manufacturerDataArr.size(); i++) {
            if (manufacturerDataArr.keyAt(i) == 911) {
                continue;
            }
            byte[] tempBytes = manufacturerDataArr.valueAt(i);
            // The block is rebuilt as the 16-bit manufacturer id in little-endian order followed
            // by its payload. For example, id 0x1234 with payload AA BB becomes 34 12 AA BB.
            mOtherMenuData = new byte[tempBytes.length + 2];
            mOtherMenuData[0] = (byte) (manufacturerDataArr.keyAt(i) & 0X00FF);
            mOtherMenuData[1] = (byte) ((manufacturerDataArr.keyAt(i) & 0XFF00) >> 8);
            for (int j = 0; j < tempBytes.length; j++) {
                mOtherMenuData[j + 2] = tempBytes[j];
            }
            break;
        }
    }

    /**
     * Fills mMainAddr and mSecondAddr from the id 911 block, and only when that block has at least
     * 24 bytes and byte 1 equals 1. Any parsing or formatting exception is printed and swallowed,
     * which leaves both addresses unchanged.
     */
    public void setAdvtiserAddress(byte[] data) {
        try {
            ScanRecord scanRecord = InflectHelper.doParseFromBytes(data);
            if (scanRecord == null)
                return;
            SparseArray<byte[]> manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
            for (int i = 0; i < manufacturerSpecificData.size(); i++) {
                if (manufacturerSpecificData.keyAt(i) == 911) {
                    // This local array hides the field of the same name, so the field mAdvData is
                    // neither read nor changed here.
                    byte[] mAdvData = manufacturerSpecificData.valueAt(i);
                    StringBuilder buff = new StringBuilder();
                    for (byte b : mAdvData) {
                        buff.append(String.format(Locale.US, "%02X", b));
                    }
                    Log.d(TAG, "MANU_ID_XIAO_MI " + buff);
                    if (mAdvData.length >= 24 && mAdvData[1] == 1) {
                        StringBuilder buff1 = new StringBuilder();
                        // The first address takes bytes 12,11,13,16,15,14 in that order, which is
                        // the same ordering setTwsConnectInfo uses. The second address applies the
                        // same pattern to bytes 19,18,20,23,22,21.
                        buff1.append(String.format(Locale.US, "%02X:", mAdvData[12])).append(String.format(Locale.US, "%02X:", mAdvData[11]))
                                .append(String.format(Locale.US, "%02X:", mAdvData[13])).append(String.format(Locale.US, "%02X:", mAdvData[16]))
                                .append(String.format(Locale.US, "%02X:", mAdvData[15])).append(String.format(Locale.US, "%02X", mAdvData[14]));

                        StringBuilder buff2 = new StringBuilder();
                        buff2.append(String.format(Locale.US, "%02X:", mAdvData[19])).append(String.format(Locale.US, "%02X:", mAdvData[18]))
                                .append(String.format(Locale.US, "%02X:", mAdvData[20])).append(String.format(Locale.US, "%02X:", mAdvData[23]))
                                .append(String.format(Locale.US, "%02X:", mAdvData[22])).append(String.format(Locale.US, "%02X", mAdvData[21]));

                        // Bit 0 of byte 3 clear makes the first address the main one; when the bit
                        // is set, the two are swapped. setAdvCurrentLocation reads the same bit as
                        // "current side is right".
                        boolean isCurrentRightSel = (mAdvData[3] & 1) == 0;
                        if (isCurrentRightSel) {
                            mMainAddr = buff1.toString();
                            mSecondAddr = buff2.toString();
                        } else {
                            mMainAddr = buff2.toString();
                            mSecondAddr = buff1.toString();
                        }
                        Log.d(TAG, "mMainAddr " + mMainAddr + " mSecondAddr " + mSecondAddr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getAdvRowBytes() {
        return mAdvRowBytes;
    }

    public byte[] getOtherMenuData() {
        return mOtherMenuData;
    }

    public void setAdvData(byte[] data) {
        mAdvData = data;
    }

    public byte[] getAdvData() {
        return mAdvData;
    }

    /**
     * Needs setAdvData first. On short or missing data the previous location is kept.
     */
    public void setAdvCurrentLocation() {
        if (!isValidAdvData()) {
            return;
        }
        mCurrentLocationRight = (mAdvData[3] & 1) == 0;
    }

    public boolean isCurrentLocationRight() {
        return mCurrentLocationRight;
    }

    public void setTwsConnected(boolean twsConnected) {
        mTwsConnected = twsConnected;
    }

    public boolean isTwsConnected() {
        return mTwsConnected;
    }

    public void setTwsHeadset(boolean twsHeadset) {
        mTwsHeadset = twsHeadset;
    }

    public boolean isTwsHeadset() {
        return mTwsHeadset;
    }

    public void setTwsConnecting(boolean twsConnecting) {
        mTwsConnecting = twsConnecting;
    }

    public boolean isTwsConnecting() {
        return mTwsConnecting;
    }

    public void setLeftBox(boolean leftBox) {
        mHeadsetLeftBox = leftBox;
    }

    public boolean isLeftBox() {
        return mHeadsetLeftBox;
    }

    public boolean isLeftConnected() {
        return mLeftConnected;
    }

    public void setLeftConnected(boolean connected) {
        mLeftConnected = connected;
    }

    public boolean isRightConnected() {
        return mRightConnected;
    }

    public void setRightConnected(boolean connected) {
        mRightConnected = connected;
    }

    /**
     * When the current earbud is the right one, the peer state drives the left flag and the
     * current state drives the right flag, and the reverse applies otherwise. It then updates
     * mConnectDeviceAddress, so any caller of this method also refreshes that address.
     */
    public void setLeftRightConnected() {
        if (mCurrentLocationRight) {
            mLeftConnected = (mPeerConnectState == BluetoothProfile.STATE_CONNECTED);
            mRightConnected = (mCurrentConnectState == BluetoothProfile.STATE_CONNECTED);
        } else {
            mLeftConnected = (mCurrentConnectState == BluetoothProfile.STATE_CONNECTED);
            mRightConnected = (mPeerConnectState == BluetoothProfile.STATE_CONNECTED);
        }
        setConnectDeviceAddress();
    }

    /**
     * Only applies to TWS headsets once some side has connected. The side that is not linked
     * directly is marked connected only when the TWS link is up and the directly linked side is
     * connected. An all-zero connect address is handled like the current device.
     */
    public void updateTwsConnectState() {
        if (mTwsHeadset && mConnectDeviceAddress != null) {
            if (mCurrentLocationRight) {
                if (mConnectDeviceAddress.equals(mCurrentDeviceAddress)) {
                    mLeftConnected = (mTwsConnected && mRightConnected) ? true : false;
                } else if (!mConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                    mRightConnected = (mTwsConnected && mLeftConnected) ? true : false;
                } else {
                    mLeftConnected = (mTwsConnected && mRightConnected) ? true : false;
                }
            } else {
                if (mConnectDeviceAddress.equals(mCurrentDeviceAddress)) {
                    mRightConnected = (mTwsConnected && mLeftConnected) ? true : false;
                } else if (!mConnectDeviceAddress.equals("00:00:00:00:00:00")) {
                    mLeftConnected = (mTwsConnected && mRightConnected) ? true : false;
                } else {
                    mRightConnected = (mTwsConnected && mLeftConnected) ? true : false;
                }
            }
            // With both sides connected, a side reading 0% takes the other side's percent. That
            // value is at most 100, so the copy also clears the receiving side's charge flag.
            if (mLeftConnected && mRightConnected) {
                if (mBatteryRightPercent == 0 && mBatteryLeftPercent != 0)
                    setBatteryRightPercent(mBatteryLeftPercent);
                if (mBatteryLeftPercent == 0 && mBatteryRightPercent != 0)
                    setBatteryLeftPercent(mBatteryRightPercent);
            }
        }
    }

    /**
     * Bit 7 is the charge flag and bits 0-6 are the percent, clamped to 100. For example, 0xD0
     * gives charging at 80%, which is level 4. Passing a signed byte still works because only the
     * low 8 bits are tested.
     */
    public void setBatteryLeftPercent(int percent) {
        mBatteryLeftCharge = (percent & 0x80) != 0;
        percent = percent & 0x7f;
        percent = (percent > 100) ? 100 : percent;
        mBatteryLeftPercent = percent;
        mBatteryLeftLevel = batteryPercentToBatteryLevel(mBatteryLeftPercent);
    }

    public int getBatteryLeftPercent() {
        return mBatteryLeftPercent;
    }

    public void setBatteryRightPercent(int percent) {
        mBatteryRightCharge =
                (percent & 0x80) != 0;
        percent = percent & 0x7f;
        percent = (percent > 100) ? 100 : percent;
        mBatteryRightPercent = percent;
        mBatteryRightLevel = batteryPercentToBatteryLevel(mBatteryRightPercent);
    }

    public int getBatteryHeadsetRPercent() {
        return mBatteryRightPercent;
    }

    /**
     * An address that does not match the current device is treated as the peer, whose side is the
     * opposite of mCurrentLocationRight.
     */
    public void setBatteryPercent(String address, int percent) {
        if (address.equals(mCurrentDeviceAddress)) {
            setBatteryPercent(mCurrentLocationRight, percent);
        } else {
            setBatteryPercent(!mCurrentLocationRight, percent);
        }
    }

    protected void setBatteryPercent(boolean isRight, int percent) {
        if (isRight) {
            setBatteryRightPercent(percent);
        } else {
            setBatteryLeftPercent(percent);
        }
    }

    public void setBatteryBoxPercent(int percent) {
        mBatteryBoxCharge =
                (percent & 0x80) != 0;
        percent = percent & 0x7f;
        percent = (percent > 100) ? 100 : percent;
        mBatteryBoxPercent = percent;
        mBatteryBoxLevel = batteryPercentToBatteryLevel(mBatteryBoxPercent);
    }

    public int getBatteryBoxPercent() {
        return mBatteryBoxPercent;
    }

    public void setBatteryLeftCharge(boolean charge) {
        mBatteryLeftCharge = charge;
    }

    public boolean isBatteryLeftCharge() {
        return mBatteryLeftCharge;
    }

    public void setBatteryRightCharge(boolean charge) {
        mBatteryRightCharge = charge;
    }

    public boolean isBatteryRightCharge() {
        return mBatteryRightCharge;
    }

    public void setBatteryBoxCharge(boolean charge) {
        mBatteryBoxCharge = charge;
    }

    public boolean isBatteryBoxCharge() {
        return mBatteryBoxCharge;
    }

    /**
     * Returns 6, one above the top level, while the left side is not connected, so callers can
     * tell "unknown" apart from an empty battery (0).
     */
    public int getBatteryLeftLevel() {
        return isLeftConnected() ? mBatteryLeftLevel : MAX_BATTERY_LEVEL + 1;
    }

    public int getBatteryRightLevel() {
        return isRightConnected() ? mBatteryRightLevel : MAX_BATTERY_LEVEL + 1;
    }

    public int getBatteryBoxLevel() {
        return mBatteryBoxLevel;
    }

    /**
     * Computes (percent + 19) / 20. For example, 20 gives 39/20 = 1, 21 gives 40/20 = 2, and 100
     * gives 119/20 = 5. The clamp only matters for percents above 100, which the setters never
     * pass.
     */
    protected int batteryPercentToBatteryLevel(int percent) {
        // 0%:0, 1-20%:1, 21-40%:2, 41-60%:3, 61-80%:4, 81-100%:5
        int batLevel = (percent + BATTERY_VALUE_PLUS) / (100 / MAX_BATTERY_LEVEL);
        return batLevel > MAX_BATTERY_LEVEL ? MAX_BATTERY_LEVEL : batLevel;
    }

    /**
     * In byte 3, bit 7 (128) is the right side's page-scan flag and bit 6 (64) is the left's. The
     * current side picks its bit from mCurrentLocationRight, and the peer getter takes the other
     * bit.
     */
    public boolean getAdvCurrentPageScanMode() {
        return isValidAdvData() && (mAdvData[3] & (mCurrentLocationRight ? 128 : 64)) != 0;
    }

    public boolean getAdvPeerPageScanMode() {
        return isValidAdvData() && (mAdvData[3] & (mCurrentLocationRight ? 64 : 128)) != 0;
    }

    /**
     * In byte 3, bit 5 (32) is the right side's discoverable flag and bit 4 (16) is the left's,
     * chosen the same way as the page-scan bits.
     */
    public boolean getAdvCurrentDiscoveryAbleMode() {
        return isValidAdvData() && (mAdvData[3] & (mCurrentLocationRight ? 32 : 16)) != 0;
    }

    public boolean getAdvPeerDiscoveryAbleMode() {
        return isValidAdvData() && (mAdvData[3] & (mCurrentLocationRight ? 16 : 32)) != 0;
    }

    /**
     * Byte 4 also holds the state bits decoded in setAdvStateInfo; this method tests bit 3, and
     * getAdvConnectedOtherPhone tests bit 2.
     */
    public boolean getAdvBondedOnePhone() {
        return isValidAdvData() && (mAdvData[4] & 8) != 0;
    }

    public boolean getAdvConnectedOtherPhone() {
        return isValidAdvData() && (mAdvData[4] & 4) != 0;
    }

    /**
     * Fetches the local address lazily when the constructor could not, and answers false while it
     * is still unavailable.
     */
    public boolean getAdvBondedLoaclPhone() {
        if (!isValidAdvData()) {
            return false;
        }
        if (mHostLocalDeviceAddress == null) {
            mHostLocalDeviceAddress = mBluetoothAdapter.getAddress();
            if (mHostLocalDeviceAddress == null) {
                Log.e(TAG, "LocalDeviceAddress null");
                return false;
            }
        }
        if (VDBG)
            Log.d(TAG, "LocalDeviceAddress: " + Util.getMaskAddress(mHostLocalDeviceAddress));
        String advBondPhone = String.format(Locale.US, "%02X:%02X:%02X", mAdvData[10], mAdvData[9], mAdvData[8]);
        // The search starts at index 8, so only the last three octets of the local address can
        // match. For example, "11:22:33:44:55:66" with payload bytes 8-10 = 66,55,44 finds
        // "44:55:66" at index 9. The match is case-sensitive against uppercase hex.
        return (mHostLocalDeviceAddress.indexOf(advBondPhone, 8) != -1);
    }

    public void setIsHasMoreSettings(boolean hasMoreSettings) {
        mIsHasMoreSettings = hasMoreSettings;
    }

    public boolean getIsHasMoreSettings() {
        return mIsHasMoreSettings;
    }

    @Override
    public String toString() {
        return getMacAddressInfo() + ", " +
                getAdvStateInfo() + ", " +
                getBondConnectStateInfo() + ", " +
                getBatteryInfo() + ", " +
                getAdvAllDataInfo();
    }

    /**
     * Works out the side from addresses rather than from bit 0 of byte 3. The current earbud is
     * right when its address equals the first address packed in bytes 11-16. Unlike
     * setLeftRightConnected, it does not refresh mConnectDeviceAddress.
     */
    public void setTwsConnectInfo() {
        if (!mTwsHeadset || !isValidAdvData())
            return;
        String addr = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                mAdvData[12], mAdvData[11], mAdvData[13],
                mAdvData[16], mAdvData[15], mAdvData[14]);

        // The formatted address is uppercase hex, so mCurrentDeviceAddress has to be uppercase for
        // this comparison to succeed.
        if (mCurrentDeviceAddress.equals(addr)) {
            mCurrentLocationRight = true;
            mLeftConnected = (mPeerConnectState == BluetoothProfile.STATE_CONNECTED);
            mRightConnected = (mCurrentConnectState == BluetoothProfile.STATE_CONNECTED);
        } else {
            mCurrentLocationRight = false;
            mLeftConnected = (mCurrentConnectState == BluetoothProfile.STATE_CONNECTED);
            mRightConnected = (mPeerConnectState == BluetoothProfile.STATE_CONNECTED);
        }
    }

    public String getMacAddressInfo() {
        StringBuilder buff = new StringBuilder();
        buff.append("current location right: ").append(mCurrentLocationRight)
                .append(", address:").append(Util.getMaskAddress(mCurrentDeviceAddress))
                .append(", peer address: ").append(Util.getMaskAddress(mPeerDeviceAddress))
                .append(", connect Address:").append(Util.getMaskAddress(mConnectDeviceAddress))
                .append(", local address:").append(Util.getMaskAddress(mHostLocalDeviceAddress));
        return buff.toString();
    }

    /**
     * New-format data reads its state byte from payload byte 4, and returns with no changes when
     * the payload is invalid. Old-format callers pass the state directly. Bit 5 means in box, bit
     * 7 means TWS connecting, and bit 6 means TWS connected.
     */
    public void setAdvStateInfo(boolean isNewVersion, int state) {
        if (isNewVersion) {
            if (!isValidAdvData()) {
                return;
            }
            state = mAdvData[4] & 0xff;
        }
        mHeadsetLeftBox = (state & 0x20) != 0;
        mTwsConnecting = (state & 0x80) != 0;
        mTwsConnected = (state & 0x40) != 0;
    }

    public String getAdvStateInfo() {
        StringBuilder builder = new StringBuilder()
                .append("adv state")
                .append(" left box: ").append(mHeadsetLeftBox)
                .append(", tws connected:").append(mTwsConnected)
                .append(", tws headset:").append(mTwsHeadset)
                .append(", tws connecting:").append(mTwsConnecting);
        return builder.toString();
    }

    public String getBondConnectStateInfo() {
        StringBuilder builder = new StringBuilder()
                .append("connect state")
                .append(" left:").append(mLeftConnected)
                .append(", right:").append(mRightConnected)
                .append(", current:").append(mCurrentConnectState)
                .append(", peer:").append(mPeerConnectState)
                .append(", bond state")
                .append(" current: ").append(mCurrentDeviceBonded)
                .append(", peer: ").append(mPeerDeviceBonded);
        return builder.toString();
    }

    /**
     * Bytes 5, 6 and 7 hold the left, right and box values, each with bit 7 as its charge flag.
     */
    public void setAdvBatteryInfo() {
        if (!isValidAdvData())
            return;
        // A non-TWS headset overwrites a side's percent only while it is still 0, so a value set
        // through setBatteryPercent is kept. The charge flags below are still refreshed from the
        // advertisement every time.
        if (mTwsHeadset || mBatteryLeftPercent == 0)
            setBatteryLeftPercent(mAdvData[5]);
        mBatteryLeftCharge = ((mAdvData[5] & 0x80) != 0);
        if (mTwsHeadset || mBatteryRightPercent == 0)
            setBatteryRightPercent(mAdvData[6]);
        mBatteryRightCharge = ((mAdvData[6] & 0x80) != 0);
        setBatteryBoxPercent(mAdvData[7]);
        mBatteryBoxCharge = ((mAdvData[7] & 0x80) != 0);
    }

    public String getBatteryInfo() {
        StringBuilder builder = new StringBuilder()
                .append("LPercent:").append(mBatteryLeftPercent)
                .append(", RPercent:").append(mBatteryRightPercent)
                .append(", BoxPercent:").append(mBatteryBoxPercent)
                .append(", LCharge:").append(mBatteryLeftCharge)
                .append(", RCharge: ").append(mBatteryRightCharge)
                .append(", BoxCharge:").append(mBatteryBoxCharge);
        return builder.toString();
    }

    /**
     * Each byte prints as two hex digits followed by a comma, for example "adv data: [01,FF,],
     * []".
     */
    public String getAdvAllDataInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("adv data: [");
        // mAdvData and the other manufacturer block are optional and each prints as
        // an empty list when absent.
        for (int i = 0; mAdvData != null && i < mAdvData.length; i++) {
            builder.append(String.format(Locale.US, "%02X,", mAdvData[i]));
        }
        builder.append("], [");
        int i = 0;
        if (mOtherMenuData != null) {
            for (i = 0; i < mOtherMenuData.length; i++) {
                builder.append(String.format(Locale.US, "%02X,", mOtherMenuData[i]));
            }
        }
        return builder.append(']').toString();
    }

    /**
     * All fixed-offset readers index up to byte 23, so this 24-byte minimum guards every one of
     * them.
     */
    public boolean isValidAdvData() {
        return (mAdvData != null && mAdvData.length >= 24);
    }

    /**
     * Passes the current payload unchecked, so the major and minor id helpers receive whatever
     * setAdvData last stored, including null.
     */
    public String getDeviceId() {
        return MiuiAdvDataConstantsV1.getDeviceId(MiuiAdvDataConstantsV1.getMajorId(mAdvData), MiuiAdvDataConstantsV1.getMinorId(mAdvData));
    }
}
