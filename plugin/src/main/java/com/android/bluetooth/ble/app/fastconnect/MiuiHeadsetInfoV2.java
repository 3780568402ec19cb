/*
 * Decodes a second layout of headset advertisement bytes held in mAdvData into the inherited state
 * fields. Byte 7 is a flag byte for side, scan modes, bond and connection bits. Bytes 6, 19 and 20
 * carry the right, left and box battery, and bytes 9 to 11 hold the tail of the bonded phone's
 * address. isValidAdvData enforces the 24-byte minimum that the other readers depend on, and the
 * peer scan-mode getters always report false.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.util.Log;

import java.util.Locale;

public class MiuiHeadsetInfoV2 extends MiuiHeadsetInfo {
    protected static final String TAG = "MiuiHeadsetInfoV2_Plugin";

    @Override
    public String getDeviceId() {
        return MiuiAdvDataConstantsV2.getDeviceId(MiuiAdvDataConstantsV2.getMajorId(mAdvData), MiuiAdvDataConstantsV2.getMinorId(mAdvData));
    }

    @Override
    public boolean getAdvBondedLoaclPhone() {
        // The local adapter address is fetched once and cached; if the adapter still returns null
        // the advertisement cannot be matched, so false is returned.
        if (mHostLocalDeviceAddress == null) {
            mHostLocalDeviceAddress = mBluetoothAdapter.getAddress();
            if (mHostLocalDeviceAddress == null) {
                Log.e(TAG, "LocalDeviceAddress null");
                return false;
            }
        }
        if (VDBG) {
            Log.d(TAG, "V2 LocalDeviceAddress: " + Util.getMaskAddress(mHostLocalDeviceAddress));
        }
        // Bytes 11, 10 and 9 are formatted in that reversed order as upper-case hex pairs, and a
        // Byte argument prints unsigned, so -28 becomes E4; e.g. bytes 9..11 = 0x33, 0x22, 0x11
        // give "11:22:33".
        String lastThreeOctets = String.format(Locale.US, "%02X:%02X:%02X", new Object[]{Byte.valueOf(mAdvData[11]), Byte.valueOf(mAdvData[10]), Byte.valueOf(mAdvData[9])});
        // Searching from index 8 of a 17-character address leaves room for the 8-character string
        // only at index 9, so only the last three octets can match, e.g. AA:BB:CC:11:22:33.
        if (mHostLocalDeviceAddress.indexOf(lastThreeOctets, 8) != -1) {
            return true;
        }
        return false;
    }

    @Override
    public void setAdvCurrentLocation() {
        // Bit 0 of flag byte 7 clear means the advertising bud is the right one.
        mCurrentLocationRight = (mAdvData[7] & 1) == 0;
    }

    @Override
    public void setBatteryLeftPercent(int batteryPercent) {
        // Bit 7 is the charging flag and the low seven bits are the percent; a byte argument
        // sign-extends, e.g. 0xE4 arrives as -28, still has bit 7 set and masks to 100, and values
        // 101..127 are clamped to 100.
        boolean charging = false;
        if ((batteryPercent & 128) != 0) {
            charging = true;
        }
        mBatteryLeftCharge = charging;
        batteryPercent &= 127;
        if (batteryPercent > 100) {
            batteryPercent = 100;
        }
        mBatteryLeftPercent = batteryPercent;
        mBatteryLeftLevel = batteryPercentToBatteryLevel(mBatteryLeftPercent);
    }

    @Override
    public void setBatteryRightPercent(int batteryPercent) {
        // Same decoding as the left side: bit 7 is charging, and the low seven bits are clamped to
        // 100.
        boolean charging = false;
        if ((batteryPercent & 128) != 0) {
            charging = true;
        }
        mBatteryRightCharge = charging;
        batteryPercent &= 127;
        if (batteryPercent > 100) {
            batteryPercent = 100;
        }
        mBatteryRightPercent = batteryPercent;
        mBatteryRightLevel = batteryPercentToBatteryLevel(mBatteryRightPercent);
    }

    @Override
    public void setBatteryBoxPercent(int batteryPercent) {
        // Same decoding for the charging box: bit 7 is charging, and the low seven bits are
        // clamped to 100.
        boolean charging = false;
        if ((batteryPercent & 128) != 0) {
            charging = true;
        }
        mBatteryBoxCharge = charging;
        batteryPercent &= 127;
        if (batteryPercent > 100) {
            batteryPercent = 100;
        }
        mBatteryBoxPercent = batteryPercent;
        mBatteryBoxLevel = batteryPercentToBatteryLevel(mBatteryBoxPercent);
    }

    @Override
    public boolean getAdvCurrentPageScanMode() {
        // Flag byte 7 bits used here and below: bit 7 page scan, bit 6 discoverable, bit 4 bonded
        // to one phone, bit 3 connected to another phone.
        return (mAdvData[7] & 128) != 0;
    }

    @Override
    public boolean getAdvCurrentDiscoveryAbleMode() {
        return (mAdvData[7] & 64) != 0;
    }

    @Override
    public boolean getAdvBondedOnePhone() {
        return (mAdvData[7] & 16) != 0;
    }

    @Override
    public boolean getAdvConnectedOtherPhone() {
        return (mAdvData[7] & 8) != 0;
    }

    @Override
    public boolean getAdvPeerPageScanMode() {
        return false;
    }

    @Override
    public boolean getAdvPeerDiscoveryAbleMode() {
        return false;
    }

    @Override
    public void setTwsConnectInfo() {
        // Only TWS headsets are updated; the current bud's state maps to its own side and the peer
        // state to the other side, and a side counts as connected only when its state equals 2.
        if (mTwsHeadset) {
            boolean connected = true;
            mCurrentLocationRight = (mAdvData[7] & 1) == 0;
            if (mCurrentLocationRight) {
                mLeftConnected = mPeerConnectState == 2;
                if (mCurrentConnectState != 2) {
                    connected = false;
                }
                mRightConnected = connected;
            } else {
                mLeftConnected = mCurrentConnectState == 2;
                if (mPeerConnectState != 2) {
                    connected = false;
                }
                mRightConnected = connected;
            }
        }
    }

    @Override
    public void setAdvStateInfo(boolean fromAdv, int state) {
        // Flags come from byte 7, masked to an unsigned value, or from the caller's state when
        // fromAdv is false; bit 2 sets mHeadsetLeftBox and bit 5 sets mTwsConnected.
        int flags = fromAdv ? mAdvData[7] & 255 : state;
        mHeadsetLeftBox = (flags & 4) != 0;
        mTwsConnected = (flags & 32) != 0;
    }

    @Override
    public void setAdvBatteryInfo() {
        boolean charging = false;
        // The left percent is taken from byte 19 for TWS headsets or while no left value is stored
        // yet, but the charging flag is refreshed from byte 19 on every call.
        if (mTwsHeadset || mBatteryLeftPercent == 0) {
            setBatteryLeftPercent(mAdvData[19]);
        }
        if ((mAdvData[19] & 128) != 0) {
            charging = true;
        }
        mBatteryLeftCharge = charging;
        // The right side follows the same rule with byte 6, while the box always takes byte 20.
        if (mTwsHeadset || mBatteryRightPercent == 0) {
            setBatteryRightPercent(mAdvData[6]);
        }
        mBatteryRightCharge = (mAdvData[6] & 128) != 0;
        setBatteryBoxPercent(mAdvData[20]);
        mBatteryBoxCharge = (mAdvData[20] & 128) != 0;
    }

    @Override
    public boolean isValidAdvData() {
        // Indices up to 20 are read in this class, so a null array or one shorter than 24 bytes is
        // rejected.
        if (mAdvData == null || mAdvData.length < 24) {
            return false;
        }
        return true;
    }
}
