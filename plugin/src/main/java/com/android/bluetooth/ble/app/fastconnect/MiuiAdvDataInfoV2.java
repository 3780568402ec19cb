/*
 * Reads the newer advertisement layout while keeping MiuiAdvDataInfo's wrapper state. Status flags
 * come from the byte at NEW_HS_LOCATION_STATE_POS, addresses and the adv counter from the NEW_HS_
 * offsets, and the device id from MiuiAdvDataConstantsV2. The constructor and setAdvDataInfo run
 * the base version first and then overwrite mCurrentLocationRight from bit 0 of byte 7. Peer
 * connectable/discoverable and TWS-connecting always return false.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Locale;

public class MiuiAdvDataInfoV2 extends MiuiAdvDataInfo {

    /**
     * These fields hide the base fields of the same name; only code in this class sees them.
     */
    protected boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    protected static final String TAG = "MiuiAdvDataInfoV2_Plugin";
    public MiuiAdvDataInfoV2(){}
    public MiuiAdvDataInfoV2(BluetoothDevice device, int rssi, byte[] advRowData, byte[] advData) {
        super(device, rssi, advRowData, advData);
        // Must run after super, which derived the side flag from byte 3 of the older layout.
        mCurrentLocationRight = (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x01)
                == MiuiAdvDataConstantsV1.HS_RIGHT_LOCATION;
    }

    @Override
    public void setAdvDataInfo(BluetoothDevice bluetoothDevice, int rssi, byte[] advRowData, byte[] advData) {
        super.setAdvDataInfo(bluetoothDevice, rssi, advRowData, advData);
        mCurrentLocationRight = (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x01)
                == MiuiAdvDataConstantsV1.HS_RIGHT_LOCATION;
    }

    /**
     * Byte 7 bits: 0x01 side, 0x02 case open, 0x04 left box, 0x08 connected, 0x10 bonded, 0x20 TWS
     * connected, 0x40 discoverable, 0x80 connectable.
     */
    @Override
    public boolean isLeftBox() {
        return (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x04) != 0;
    }

    /**
     * Ignores mCurrentLocationRight, since one bit covers the advertising side.
     */
    @Override
    public boolean isCurrentConnectAble() {
        return (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x80) != 0;
    }

    @Override
    public boolean isPeerConnectAble() {
        return false;
    }

    @Override
    public boolean isCurrentDiscoveryAble() {
        return (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x40) != 0;
    }

    @Override
    public boolean isPeerDiscoveryAble() {
        return false;
    }

    @Override
    public boolean isBondedOnePhone() {
        return (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x10) != 0;
    }

    @Override
    public void setSameKeyProtocal(boolean is) {
        mSameAccountKey = is;
    }

    /**
     * Same byte shuffle as the base class, over bytes 12 to 17: 01 02 03 04 05 06 gives
     * "02:01:03:06:05:04".
     */
    @Override
    public String getMacAddress() {
        String macAddress = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X"
                , advDataByte(MiuiAdvDataConstantsV1.NEW_HS_RIGHT_MAC_ADDRESS_POS+1)
                , advDataByte(MiuiAdvDataConstantsV1.NEW_HS_RIGHT_MAC_ADDRESS_POS)
                , advDataByte(MiuiAdvDataConstantsV1.NEW_HS_RIGHT_MAC_ADDRESS_POS+2)
                , advDataByte(MiuiAdvDataConstantsV1.NEW_HS_RIGHT_MAC_ADDRESS_POS+5)
                , advDataByte(MiuiAdvDataConstantsV1.NEW_HS_RIGHT_MAC_ADDRESS_POS+4)
                , advDataByte(MiuiAdvDataConstantsV1.NEW_HS_RIGHT_MAC_ADDRESS_POS+3));
        return macAddress;
    }

    /**
     * Needs a payload longer than 11 bytes; stores mac[5], mac[4], mac[3] at bytes 9, 10, 11.
     */
    @Override
    public void setHostMacAddress(byte[] macAddress) {
        if (null != macAddress && macAddress.length >= 6 && null != mAdvData
                && mAdvData.length > MiuiAdvDataConstantsV1.NEW_HS_HOST_MAC_ADDRESS_POS + 2) {
            mAdvData[MiuiAdvDataConstantsV1.NEW_HS_HOST_MAC_ADDRESS_POS+2] = macAddress[3];
            mAdvData[MiuiAdvDataConstantsV1.NEW_HS_HOST_MAC_ADDRESS_POS+1] = macAddress[4];
            mAdvData[MiuiAdvDataConstantsV1.NEW_HS_HOST_MAC_ADDRESS_POS] = macAddress[5];
        }
    }

    @Override
    public String getHostMacAddress() {
        String macAddress = String.format(
                Locale.US, "%02X:%02X:%02X",
                advDataByte(MiuiAdvDataConstantsV1.NEW_HS_HOST_MAC_ADDRESS_POS + 2),
                advDataByte(MiuiAdvDataConstantsV1.NEW_HS_HOST_MAC_ADDRESS_POS + 1),
                advDataByte(MiuiAdvDataConstantsV1.NEW_HS_HOST_MAC_ADDRESS_POS));
        return macAddress;
    }

    @Override
    public boolean isDeviceConnected() {
        return (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x08
        ) != 0;
    }

    @Override
    public boolean isBoxClose() {
        return (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x02) == 0;
    }

    @Override
    public boolean isTwsConnecting() {
        return false;
    }

    @Override
    public boolean isTwsConnected() {
        return (advDataByte(MiuiAdvDataConstantsV1.NEW_HS_LOCATION_STATE_POS)
                & 0x20) != 0;
    }

    @Override
    public int getAdvNum() {
        return advDataByte(MiuiAdvDataConstantsV1.NEW_HS_ADV_NUM_POS);
    }

    @Override
    public String getAdvNumString() {
        // A zero counter with a known device returns the device address instead; otherwise the
        // signed value, so 0xF0 gives "-16".
        if (null != mBleDevice && advDataByte(MiuiAdvDataConstantsV1.NEW_HS_ADV_NUM_POS) == 0) {
            return mBleDevice.getAddress();
        }
        return Byte.toString(advDataByte(MiuiAdvDataConstantsV1.NEW_HS_ADV_NUM_POS));

    }

    @Override
    public String getDeviceId() {
        int majorId = MiuiAdvDataConstantsV2.getMajorId(mAdvData);
        int minorId = MiuiAdvDataConstantsV2.getMinorId(mAdvData);
        String deviceId = MiuiAdvDataConstantsV2.getDeviceId(majorId, minorId);
        return deviceId;
    }

    /**
     * Keeps at most the first eight characters of the current key and appends id: "ACKey" + "1234"
     * gives "ACKey1234", and "0123456789" + "ab" gives "01234567ab". A null id or key resets to
     * "ACKey".
     */
    @Override
    public void updateAccountKeyId(String id) {
        if (null != id && null != mAccountKey) {
            mAccountKey = mAccountKey.substring(0, Math.min(8, mAccountKey.length())) + id;
        } else {
            mAccountKey = "ACKey";
        }
    }
    /**
     * Returned as a signed byte; a missing byte 18 gives 0.
     */
    @Override
    public byte getRssiThreshold() {
        // rssi threshold byte of the advertisement
        return advDataByte(18);
    }

    /**
     * Repeated here because the base version is private.
     */
    private byte advDataByte(int pos) {
        return (null != mAdvData && pos >= 0 && pos < mAdvData.length) ? mAdvData[pos] : 0;
    }

}
