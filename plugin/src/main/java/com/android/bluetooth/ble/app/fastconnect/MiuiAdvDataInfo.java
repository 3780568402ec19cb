/*
 * Wraps one scanned advertisement (device, RSSI, raw bytes and parsed payload) and answers status
 * questions by testing bits at fixed offsets of the payload. Whenever the constructor or
 * setAdvDataInfo sets the payload, mCurrentLocationRight is taken from bit 0 of byte 3, and the
 * current/peer connectable and discoverable queries choose the right or left mask from it. Device
 * ids come from the static parsers in MiuiAdvDataConstantsV1. Left and right addresses come from
 * Constants and change only through updateLeftAndRightAddress. Scan counts, account-key flags and
 * the key id are state kept by callers. MiuiAdvDataInfoV2 overrides most queries for the newer
 * offsets.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class MiuiAdvDataInfo {

    protected static final String TAG = "MiuiAdvDataInfo_Plugin";
    /**
     * Read once per instance from the "MiuiFastConnect" log tag at VERBOSE level.
     */
    protected boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);

    protected BluetoothDevice mBleDevice;
    protected byte[] mAdvRowBytes;
    /**
     * Parsed payload that every offset constant indexes into.
     */
    protected byte[] mAdvData;
    /**
     * Default key id, restored whenever a null id is set.
     */
    protected String mAccountKey = "ACKey";
    protected int mRssi;
    protected boolean mAccountKeyProtocal;
    protected boolean mSameAccountKey;
    protected String mLeftAddress = "";
    protected String mRightAddress = "";
    protected int mTimesOfScanedDevice;
    /**
     * Stays true until a payload is parsed.
     */
    protected boolean mCurrentLocationRight = true;

    protected byte mRssiThreshold;

    public MiuiAdvDataInfo(){}
    /**
     * Arrays are kept by reference, so cleanUp's zero-fill and setHostMacAddress's writes reach
     * the caller's arrays.
     */
    public MiuiAdvDataInfo(BluetoothDevice bluetoothDevice, int rssi, byte[] advRowData, byte[] advData) {
        mBleDevice = bluetoothDevice;
        mRssi = rssi;
        mAdvRowBytes = advRowData;
        mAdvData = advData;
        // Bit 0 of byte 3 clear means right; a short or null payload reads 0 and so means right.
        mCurrentLocationRight = (advDataByte(MiuiAdvDataConstantsV1.HS_LOCATION_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_LOCATION_POS_MASK)
                == MiuiAdvDataConstantsV1.HS_RIGHT_LOCATION;

    }

    /**
     * Lets a pooled instance take a new scan and re-derive the side flag, the same way the
     * constructor does.
     */
    public void setAdvDataInfo(BluetoothDevice bluetoothDevice, int rssi, byte[] advRowData, byte[] advData) {
        mBleDevice = bluetoothDevice;
        mRssi = rssi;
        mAdvRowBytes = advRowData;
        mAdvData = advData;
        mCurrentLocationRight = (advDataByte(MiuiAdvDataConstantsV1.HS_LOCATION_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_LOCATION_POS_MASK)
                == MiuiAdvDataConstantsV1.HS_RIGHT_LOCATION;

    }

    public boolean isAccountKeyProtocal() {
        return mAccountKeyProtocal;
    }

    public void setTimesOfScanedDevice(int times) {
        mTimesOfScanedDevice = times;
    }
    public void addTimesOfScanedDevice() {
        mTimesOfScanedDevice++;
    }
    public int getTimesOfScanedDevice() {
        return mTimesOfScanedDevice;
    }
    public void setAccountKeyProtocal(boolean is) {
        mAccountKeyProtocal = is;
    }

    public boolean isSameKeyProtocal() {
        return mSameAccountKey;
    }

    public void setSameKeyProtocal(boolean is) {
        mSameAccountKey = is;
    }
    /**
     * Zeroes the arrays in place but keeps them, so later queries read zeros. Key id, addresses,
     * scan count and protocol flags are left as they were, and the side flag becomes false
     * whatever the payload holds.
     */
    public void cleanUp() {
        try {
            mBleDevice = null;
            mRssi = -100;
            if (null != mAdvRowBytes && 0 < mAdvRowBytes.length) {
                Arrays.fill(mAdvRowBytes, (byte) 0);
            }
            if (null != mAdvData && 0 < mAdvData.length) {
                Arrays.fill(mAdvData, (byte) 0);
            }
            mCurrentLocationRight = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies both arrays deeply and shares the device object; scan count, both key-protocol flags
     * and the left/right addresses are not copied.
     */
    public void clone(MiuiAdvDataInfo advDataInfo) {
        this.mBleDevice = advDataInfo.mBleDevice;
        if (null != advDataInfo.mAdvRowBytes) {
            this.mAdvRowBytes = Arrays.copyOf(advDataInfo.mAdvRowBytes, advDataInfo.mAdvRowBytes.length);
        } else {
            this.mAdvRowBytes = null;
        }

        if (null != advDataInfo.mAdvData) {
            this.mAdvData = Arrays.copyOf(advDataInfo.mAdvData, advDataInfo.mAdvData.length);
        } else {
            this.mAdvData = null;
        }
        this.mRssi = advDataInfo.mRssi;
        this.mAccountKey = advDataInfo.mAccountKey;
        this.mCurrentLocationRight = advDataInfo.mCurrentLocationRight;
    }

    /**
     * Replaces the payload without re-deriving mCurrentLocationRight.
     */
    public void setAdvData(byte[] advData) {
        mAdvData = advData;
    }
    public byte[] getAdvRowBytes() {
        return mAdvRowBytes;
    }
    public byte[] getAdvData() {
        return mAdvData;
    }
    public BluetoothDevice getBleDevice() {
        return mBleDevice;
    }
    public void setRssi(int rssi) {
        this.mRssi = rssi;
    }
    public int getRssi() {
        return mRssi;
    }
    /**
     * Does nothing here; MiuiAdvDataInfoV2 gives it behaviour.
     */
    public void updateAccountKeyId(String id) {
    }
    public void setAccountKeyId(String id) {
        if (null != id) {
            mAccountKey = id;
        } else {
            mAccountKey = "ACKey";
        }
    }

    public String getAccountKeyId() {
        return mAccountKey;
    }

    public boolean isCurrentLocationRight() {
        return mCurrentLocationRight;
    }

    public boolean isLeftBox() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_CLASSIC_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_LEFT_BOX_MASK) != 0;
    }

    /**
     * Example: byte 3 = 0x81 means left, so this tests 0x40 and is false while isPeerConnectAble
     * tests 0x80 and is true.
     */
    public boolean isCurrentConnectAble() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_LOCATION_STATE_POS)
                & (mCurrentLocationRight ? MiuiAdvDataConstantsV1.HS_R_CONNECTABLE_MASK : MiuiAdvDataConstantsV1.HS_L_CONNECTABLE_MASK)
        ) != 0;
    }

    public boolean isPeerConnectAble() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_LOCATION_STATE_POS)
                & (mCurrentLocationRight ? MiuiAdvDataConstantsV1.HS_L_CONNECTABLE_MASK : MiuiAdvDataConstantsV1.HS_R_CONNECTABLE_MASK)
        ) != 0;
    }

    /**
     * Same side choice as the connectable checks, with 0x20 for right and 0x10 for left.
     */
    public boolean isCurrentDiscoveryAble() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_LOCATION_STATE_POS)
                & (mCurrentLocationRight ? MiuiAdvDataConstantsV1.HS_R_DISCOVERYABLE_MASK : MiuiAdvDataConstantsV1.HS_L_DISCOVERYABLE_MASK)
        ) != 0;
    }

    public boolean isPeerDiscoveryAble() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_LOCATION_STATE_POS)
                & (mCurrentLocationRight ? MiuiAdvDataConstantsV1.HS_L_DISCOVERYABLE_MASK : MiuiAdvDataConstantsV1.HS_R_DISCOVERYABLE_MASK)
        ) != 0;
    }

    public boolean isBondedOnePhone() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_CLASSIC_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_BONDED_WITH_ONE_PHONE_MASK
        ) != 0;
    }
    /**
     * Bytes 11 to 16 are emitted in the order 12, 11, 13, 16, 15, 14, so 01 02 03 04 05 06 gives
     * "02:01:03:06:05:04". %X prints a negative byte as two unsigned hex digits.
     */
    public String getMacAddress() {
        String macAddress = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X"
                , advDataByte(MiuiAdvDataConstantsV1.HS_RIGHT_MAC_ADDRESS_POS+1)
                , advDataByte(MiuiAdvDataConstantsV1.HS_RIGHT_MAC_ADDRESS_POS)
                , advDataByte(MiuiAdvDataConstantsV1.HS_RIGHT_MAC_ADDRESS_POS+2)
                , advDataByte(MiuiAdvDataConstantsV1.HS_RIGHT_MAC_ADDRESS_POS+5)
                , advDataByte(MiuiAdvDataConstantsV1.HS_RIGHT_MAC_ADDRESS_POS+4)
                , advDataByte(MiuiAdvDataConstantsV1.HS_RIGHT_MAC_ADDRESS_POS+3));
        return macAddress;
    }

    /**
     * Needs a payload longer than 10 bytes; stores mac[5], mac[4], mac[3] at bytes 8, 9, 10, so
     * AA:BB:CC:DD:EE:FF becomes FF EE DD.
     */
    public void setHostMacAddress(byte[] macAddress) {
        if (null != macAddress && macAddress.length >= 6 && null != mAdvData
                && mAdvData.length > MiuiAdvDataConstantsV1.HS_HOST_MAC_ADDRESS_POS + 2) {
            mAdvData[MiuiAdvDataConstantsV1.HS_HOST_MAC_ADDRESS_POS+2] = macAddress[3];
            mAdvData[MiuiAdvDataConstantsV1.HS_HOST_MAC_ADDRESS_POS+1] = macAddress[4];
            mAdvData[MiuiAdvDataConstantsV1.HS_HOST_MAC_ADDRESS_POS] = macAddress[5];
        }
    }

    /**
     * Reads bytes 10, 9, 8, giving back "DD:EE:FF" for the example in setHostMacAddress.
     */
    public String getHostMacAddress() {
        String macAddress = String.format(
                Locale.US, "%02X:%02X:%02X",
                advDataByte(MiuiAdvDataConstantsV1.HS_HOST_MAC_ADDRESS_POS + 2),
                advDataByte(MiuiAdvDataConstantsV1.HS_HOST_MAC_ADDRESS_POS + 1),
                advDataByte(MiuiAdvDataConstantsV1.HS_HOST_MAC_ADDRESS_POS));
        return macAddress;
    }

    public boolean isDeviceConnected() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_CLASSIC_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_CONNECTED_WITH_ONE_PHONE_MASK
        ) != 0;
    }

    /**
     * True when the open bit is clear, which includes a missing byte 4.
     */
    public boolean isBoxClose() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_CLASSIC_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_BOX_OPEN_MASK
        ) == 0;
    }

    public boolean isTwsConnecting() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_CLASSIC_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_TWS_CONNTECTING_MASK
        ) != 0;
    }

    public boolean isTwsConnected() {
        return (advDataByte(MiuiAdvDataConstantsV1.HS_CLASSIC_STATE_POS)
                & MiuiAdvDataConstantsV1.HS_TWS_CONNTECTED_MASK
        ) != 0;
    }
    /**
     * The byte is sign-extended, so 0xF0 returns -16.
     */
    public int getAdvNum() {
        return advDataByte(MiuiAdvDataConstantsV1.HS_ADV_NUM_POS);
    }

    public String getAdvNumString() {
        return Integer.toString(advDataByte(MiuiAdvDataConstantsV1.HS_ADV_NUM_POS));
    }
    /**
     * Yields strings such as "0101210203", per MiuiAdvDataConstantsV1.getDeviceId.
     */
    public String getDeviceId() {
        int majorId = MiuiAdvDataConstantsV1.getMajorId(mAdvData);
        int minorId = MiuiAdvDataConstantsV1.getMinorId(mAdvData);
        String deviceId = MiuiAdvDataConstantsV1.getDeviceId(majorId, minorId);
        return deviceId;
    }
    public String getLeftAddress() {
        return mLeftAddress;
    }
    public String getRightAddress() {
        return mRightAddress;
    }


    /**
     * Always 0 here; MiuiAdvDataInfoV2 reads it from the payload.
     */
    public byte getRssiThreshold() {
        return 0;
    }
    public void updateLeftAndRightAddress(ScanResult scanResult) {
        mLeftAddress = Constants.getLeftAddressForV1Adv(scanResult);
        mRightAddress = Constants.getRightAddressForV1Adv(scanResult);
    }

    /**
     * Returns 0 for a null payload or an out-of-range position, so short payloads never throw.
     */
    private byte advDataByte(int pos) {
        return (null != mAdvData && pos >= 0 && pos < mAdvData.length) ? mAdvData[pos] : 0;
    }

}
