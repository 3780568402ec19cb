/*
 * Holds the decoded state of a pair of earbuds seen in a BLE advertisement: battery percentages
 * and levels, charging and in-case flags, which side the advertising unit is, and the connection
 * states of the current and peer addresses. Raw bytes arrive through setAdvData and
 * setRawScanRecord. parseBattery, parseFlags, updateLocationFlag and updateLocationByAddress then
 * read fixed offsets of advData, so advData must be set, and should pass hasValidAdvData, before
 * they run. updateConnectState stores currentState and peerState, and updateConnectionStates maps
 * them onto leftConnected and rightConnected through rightSide and records connectAddress.
 * syncConnectState can then infer the other side from the TWS link flag.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.util.Log;
import android.util.SparseArray;

import com.android.bluetooth.ble.BleUtils;

import java.util.Locale;

public class HeadsetInfo {
    protected final int batteryDivisor = 19;
    /**
     * Raw advertisement payload; the decoders read offsets 3 to 16 without bounds checks.
     */
    protected byte[] advData;
    protected BluetoothAdapter adapter;
    protected int boxLevel;
    protected int boxPercent;
    protected final int channelCount = 5;
    /**
     * Level 2 is Log.VERBOSE; when it is enabled, isLocalAddressMatch logs the masked local
     * address.
     */
    protected boolean debugLogging = Log.isLoggable("MiuiFastConnect", 2);
    protected BluetoothDevice device;
    protected boolean initialized;
    protected int leftLevel;
    protected boolean leftCharging;
    protected boolean rightCharging;
    protected boolean boxCharging;
    protected byte[] manufacturerData;
    protected int sequence;
    protected byte[] scanRecord;
    protected boolean tws;
    protected boolean twsConnecting;
    protected boolean twsConnected;
    protected int rightLevel;
    protected String localAddressText = "00:00:00:00:00:00";
    protected String currentAddress = "00:00:00:00:00:00";
    protected String peerAddress = "00:00:00:00:00:00";
    /**
     * Address last seen connected, preferring the current one; updateConnectAddress never clears
     * it, so it keeps its old value once both sides drop.
     */
    protected String connectAddress = null;
    protected String localAddress = null;
    protected int leftBattery;
    protected int rightBattery;
    protected boolean bondedCurrent;
    protected boolean bondedPeer;
    /**
     * States of currentAddress and peerAddress: the predicates below read 1 as connecting, 2 as
     * connected, and 0 or 3 as disconnected.
     */
    protected int currentState = 0;
    protected int peerState = 0;
    /**
     * True when the unit at currentAddress is the right earbud; decides whether currentState
     * drives rightConnected or leftConnected.
     */
    protected boolean rightSide;
    protected boolean leftBox;
    protected boolean leftConnected;
    protected boolean rightConnected;

    public int getPeerState() {
        return this.peerState;
    }

    public boolean isPeerConnected() {
        return this.peerState == 2;
    }

    public boolean isCurrentBonded() {
        return this.bondedCurrent;
    }

    public int getBoxLevel() {
        return this.boxLevel;
    }

    public void setLeftConnected(boolean leftConnected) {
        this.leftConnected = leftConnected;
    }

    public void setCurrentState(int i) {
        this.currentState = i;
    }

    public int getCurrentState() {
        return this.currentState;
    }

    public int getLeftBattery() {
        return this.leftBattery;
    }

    // Bit 7 is the charging flag, the low 7 bits the percentage.
    public void setLeftBattery(int i) {
        // Works on the sign-extended int: an advertised byte 0x9E arrives as -98, yet -98 & 128 is
        // 128 (charging) and -98 & 127 is 30, which gives level (30 + 19) / 20 = 2.
        this.leftCharging = (i & 128) != 0;
        i &= 127;
        // Values from 101 to 127 are clamped to 100.
        if (i > 100) {
            i = 100;
        }
        this.leftBattery = i;
        this.leftLevel = toBatteryLevel(i);
    }

    // Maps a percentage to a level from 0 to 5.
    protected int toBatteryLevel(int i) {
        // Rounds up in steps of 20: 0 gives 0, 1 to 20 give 1, 21 to 40 give 2, and 100 gives 119
        // / 20 = 5.
        i = ((i + 19) / 20);
        if (i > 5) {
            return 5;
        }
        return i;
    }

    protected void setBatteryForSide(boolean right, int i) {
        if (right) {
            setRightBattery(i);
        } else {
            setLeftBattery(i);
        }
    }

    public void setLeftCharging(boolean charging) {
        this.leftCharging = charging;
    }

    public boolean isRightCharging() {
        return this.rightCharging;
    }

    public void setTws(boolean tws) {
        this.tws = tws;
    }

    public void setPeerState(int i) {
        this.peerState = i;
    }

    public void setTwsConnected(boolean twsConnected) {
        this.twsConnected = twsConnected;
    }

    public boolean isTws() {
        return this.tws;
    }

    public void setLeftBox(boolean leftBox) {
        this.leftBox = leftBox;
    }

    public String describeConnectState() {
        return "connect state left:" + this.leftConnected + ", right:" + this.rightConnected + ", current:" + this.currentState + ", peer:" + this.peerState + ", bond state current: " + this.bondedCurrent + ", peer: " + this.bondedPeer;
    }

    public boolean isRightConnected() {
        return this.rightConnected;
    }

    public boolean isLeftInEar() {
        // Reads advData[3]; the left in-ear bit is 16 when the advertising unit is the left one
        // and 32 when it is the right one. advData needs at least 4 bytes.
        return ((this.rightSide ? (byte) 32 : (byte) 16) & this.advData[3]) != 0;
    }

    public void updateConnectState(String address, int i) {
        // For a TWS headset, state 0 is applied to both sides at once. Any other state, or any
        // state on a non-TWS headset, updates only one side, and every address other than
        // currentAddress counts as the peer. Example: TWS, peer address, state 2 sets peerState to
        // 2, then the side flags and connectAddress are recomputed.
        if (!this.tws || i != 0) {
            if (address.equals(this.currentAddress)) {
                this.currentState = i;
            } else {
                this.peerState = i;
            }
        } else {
            this.currentState = i;
            this.peerState = i;
        }
        updateConnectionStates();
    }

    @Override
    public String toString() {
        // Needs advData to be set, since dumpAdvData reads its length.
        return describeLocation() + ", " + describeAdvState() + ", " + describeConnectState() + ", " + describeBattery() + ", " + dumpAdvData();
    }

    public boolean hasValidAdvData() {
        // The decoders read offsets up to 16; 24 bytes is the minimum this check accepts.
        return this.advData != null && this.advData.length >= 24;
    }

    public void setBoxBattery(int value) {
        // Same encoding as the earbud batteries: bit 7 is charging, the low 7 bits are the
        // percentage, clamped to 100.
        this.boxCharging = (value & 128) != 0;
        int i = value & 127;
        if (i > 100) {
            i = 100;
        }
        this.boxPercent = i;
        this.boxLevel = toBatteryLevel(i);
    }

    public boolean isLeftConnected() {
        return this.leftConnected;
    }

    protected void updateConnectAddress() {
        // Prefers the current address when both sides are connected; with neither connected,
        // connectAddress stays as it was.
        if (isCurrentConnected()) {
            this.connectAddress = this.currentAddress;
        } else if (isPeerConnected()) {
            this.connectAddress = this.peerAddress;
        }
    }

    public String describeLocation() {
        return "current location right: " + this.rightSide + ", address:" + BluetoothUtil.maskMacAddress(this.currentAddress) + ", peer address: " + BluetoothUtil.maskMacAddress(this.peerAddress) + ", connect Address:" + BluetoothUtil.maskMacAddress(this.connectAddress) + ", local address:" + BluetoothUtil.maskMacAddress(this.localAddress);
    }

    public void setRightBattery(int i) {
        this.rightCharging = (i & 128) != 0;
        i &= 127;
        if (i > 100) {
            i = 100;
        }
        this.rightBattery = i;
        this.rightLevel = toBatteryLevel(i);
    }

    public void setPeerAddress(String address) {
        this.peerAddress = address;
    }

    public boolean isBoxCharging() {
        return this.boxCharging;
    }

    public boolean isCurrentDisconnected() {
        return this.currentState == 0 || this.currentState == 3;
    }

    public boolean isRightInEar() {
        // The right in-ear bit in advData[3] is 64 when the advertising unit is the left one and
        // 128 when it is the right one.
        return ((this.rightSide ? (byte) 128 : (byte) 64) & this.advData[3]) != 0;
    }

    public boolean isCurrentConnected() {
        return this.currentState == 2;
    }

    public void updateConnectionStates() {
        // Example: rightSide true, currentState 2, peerState 0 gives rightConnected true and
        // leftConnected false.
        if (this.rightSide) {
            this.leftConnected = this.peerState == 2;
            this.rightConnected = this.currentState == 2;
        } else {
            this.leftConnected = this.currentState == 2;
            this.rightConnected = this.peerState == 2;
        }
        updateConnectAddress();
    }

    public void updateLocationByAddress() {
        if (this.tws) {
            // Builds an address from advData bytes 12, 11, 13, 16, 15 and 14 in that order; if it
            // equals currentAddress, the current unit is the right one. Non-TWS headsets leave
            // rightSide and the flags unchanged.
            String format = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", new Object[]{Byte.valueOf(this.advData[12]), Byte.valueOf(this.advData[11]), Byte.valueOf(this.advData[13]), Byte.valueOf(this.advData[16]), Byte.valueOf(this.advData[15]), Byte.valueOf(this.advData[14])});
            if (this.currentAddress.equals(format)) {
                this.rightSide = true;
                this.leftConnected = isPeerConnected();
                this.rightConnected = isCurrentConnected();
                return;
            }
            this.rightSide = false;
            this.leftConnected = isCurrentConnected();
            this.rightConnected = isPeerConnected();
        }
    }

    public int getBoxPercent() {
        return this.boxPercent;
    }

    public String getAdvDigest() {
        return BleAdvertisementUtil.buildDeviceKey(BleAdvertisementUtil.parseTypeId(this.advData), BleAdvertisementUtil.parseFeatureFlags(this.advData));
    }

    public void setBondedPeer(boolean bonded) {
        this.bondedPeer = bonded;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isPeerBonded() {
        return this.bondedPeer;
    }

    public int getRightBattery() {
        return this.rightBattery;
    }

    public String getAddressIdentifier() {
        // Bytes 10, 9 and 8 in that order as upper-case hex pairs; isLocalAddressMatch builds the
        // same string.
        return String.format(Locale.US, "%02X:%02X:%02X", new Object[]{Byte.valueOf(this.advData[10]), Byte.valueOf(this.advData[9]), Byte.valueOf(this.advData[8])});
    }

    public BluetoothDevice getBluetoothDevice() {
        return this.device;
    }

    public int getLeftBatteryLevel() {
        // Returns 6, outside the 0 to 5 range of toBatteryLevel, whenever the left side is not
        // connected.
        return this.leftConnected ? this.leftLevel : 6;
    }

    public HeadsetInfo() {
        // device starts as the adapter's device for the initial currentAddress; without an
        // adapter, device and localAddress stay null.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (this.adapter != null) {
            this.device = this.adapter.getRemoteDevice(this.currentAddress);
            this.localAddress = this.adapter.getAddress();
            return;
        }
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        Log.e("MiuiHeadsetInfo", "mBluetoothAdapter: " + this.adapter);
    }

    public void syncConnectState() {
        // Runs only for TWS with a known connectAddress. The side opposite the unit at
        // connectAddress (or opposite the current unit when connectAddress is 00:00:00:00:00:00)
        // is set to twsConnected AND the other side's flag. Example: rightSide true,
        // connectAddress equals currentAddress, twsConnected and rightConnected true gives
        // leftConnected true.
        if (this.tws && this.connectAddress != null) {
            if (this.rightSide) {
                if (this.connectAddress.equals(this.currentAddress)) {
                    this.leftConnected = this.twsConnected && this.rightConnected;
                } else if (this.connectAddress.equals("00:00:00:00:00:00")) {
                    this.leftConnected = this.twsConnected && this.rightConnected;
                } else {
                    this.rightConnected = this.twsConnected && this.leftConnected;
                }
            } else if (this.connectAddress.equals(this.currentAddress)) {
                this.rightConnected = this.twsConnected && this.leftConnected;
            } else if (this.connectAddress.equals("00:00:00:00:00:00")) {
                this.rightConnected = this.twsConnected && this.leftConnected;
            } else {
                this.leftConnected = this.twsConnected && this.rightConnected;
            }
            if (this.leftConnected && this.rightConnected) {
                // With both sides connected, a side reading 0% takes the other side's percentage;
                // the copied value has bit 7 clear, so that side's charging flag becomes false.
                if (this.rightBattery == 0 && this.leftBattery != 0) {
                    setRightBattery(this.leftBattery);
                }
                if (this.leftBattery == 0 && this.rightBattery != 0) {
                    setLeftBattery(this.rightBattery);
                }
            }
        }
    }

    public String dumpAdvData() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("adv data: [");
        int i = 0;
        // advData is read without a null check; a null manufacturerData prints as empty brackets.
        for (int index = 0; index < this.advData.length; index++) {
            stringBuilder.append(String.format(Locale.US, "%02X,", new Object[]{Byte.valueOf(this.advData[index])}));
        }
        stringBuilder.append("], [");
        while (this.manufacturerData != null && i < this.manufacturerData.length) {
            stringBuilder.append(String.format(Locale.US, "%02X,", new Object[]{Byte.valueOf(this.manufacturerData[i])}));
            i++;
        }
        stringBuilder.append(']');
        return stringBuilder.toString();
    }

    public String getConnectAddress() {
        return this.connectAddress;
    }

    public byte[] getManufacturerData() {
        return this.manufacturerData;
    }

    public void setSequence(int i) {
        this.sequence = i;
    }

    public void setBatteryByAddress(String address, int i) {
        if (address.equals(this.currentAddress)) {
            // An address other than currentAddress is treated as the peer, which is on the side
            // opposite rightSide.
            setBatteryForSide(this.rightSide, i);
        } else {
            setBatteryForSide(!this.rightSide, i);
        }
    }

    public byte[] getScanRecord() {
        return this.scanRecord;
    }

    // Keeps the first manufacturer data entry whose id is not 911, prefixed with its id in little endian.
    public void setRawScanRecord(byte[] data) {
        int i = 0;
        this.scanRecord = data;
        ScanRecord parseScanRecord = BleUtils.parseScanRecord(data);
        // A null parse result, or no entry with an id other than 911, leaves manufacturerData
        // unchanged. Example: id 0x0157 with bytes {A, B} becomes {0x57, 0x01, A, B}.
        if (parseScanRecord != null) {
            SparseArray manufacturerSpecificData = parseScanRecord.getManufacturerSpecificData();
            for (int index = 0; index < manufacturerSpecificData.size(); index++) {
                int keyAt = manufacturerSpecificData.keyAt(index);
                if (keyAt != 911) {
                    data = (byte[]) manufacturerSpecificData.valueAt(index);
                    this.manufacturerData = new byte[(data.length + 2)];
                    this.manufacturerData[0] = (byte) (keyAt & 255);
                    this.manufacturerData[1] = (byte) ((keyAt >> 8) & 255);
                    while (i < data.length) {
                        this.manufacturerData[i + 2] = data[i];
                        i++;
                    }
                    return;
                }
            }
        }
    }

    public byte[] getAdvData() {
        return this.advData;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // A null device falls back to the adapter's device for 00:00:00:00:00:00; with no adapter,
        // the previous device is kept.
        if (bluetoothDevice != null) {
            this.device = bluetoothDevice;
        } else if (this.adapter != null) {
            this.device = this.adapter.getRemoteDevice("00:00:00:00:00:00");
        } else {
            Log.e("MiuiHeadsetInfo", "mBluetoothAdapter null");
        }
    }

    public String getPeerAddress() {
        return this.peerAddress;
    }

    public String getCurrentAddress() {
        return this.currentAddress;
    }

    public void parseBattery() {
        // For a non-TWS headset, a percentage that is already set is replaced from advData[5] or
        // [6] only while it is 0; the charging flags below are refreshed from the advertisement
        // every time.
        if (this.tws || this.leftBattery == 0) {
            setLeftBattery(this.advData[5]);
        }
        this.leftCharging = (this.advData[5] & 128) != 0;
        if (this.tws || this.rightBattery == 0) {
            setRightBattery(this.advData[6]);
        }
        this.rightCharging = (this.advData[6] & 128) != 0;
        setBoxBattery(this.advData[7]);
        this.boxCharging = (this.advData[7] & 128) != 0;
    }

    public void parseFlags(boolean fromAdvData, int i) {
        if (fromAdvData) {
            // When fromAdvData is true, the passed value is ignored and advData[4] is masked with
            // 255 to drop sign extension. Bit 5 sets leftBox, bit 7 sets twsConnecting, bit 6 sets
            // twsConnected.
            i = this.advData[4] & 255;
        }
        this.leftBox = (i & 32) != 0;
        this.twsConnecting = (i & 128) != 0;
        this.twsConnected = (i & 64) != 0;
    }

    public boolean isCurrentConnecting() {
        return this.currentState == 1;
    }

    public void setRightConnected(boolean connected) {
        this.rightConnected = connected;
    }

    public void setBondedCurrent(boolean bonded) {
        this.bondedCurrent = bonded;
    }

    public void setRightCharging(boolean charging) {
        this.rightCharging = charging;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void setCurrentAddress(String address) {
        this.currentAddress = address;
    }

    public void updateLocationFlag() {
        boolean right = false;
        // Bit 0 of advData[3] clear means the current unit is the right one; set means it is the
        // left one.
        if ((this.advData[3] & 1) == 0) {
            right = true;
        }
        this.rightSide = right;
    }

    public void setBoxCharging(boolean charging) {
        this.boxCharging = charging;
    }

    public int getRightBatteryLevel() {
        return this.rightConnected ? this.rightLevel : 6;
    }

    public void setAdvData(byte[] data) {
        this.advData = data;
    }

    public boolean isPeerConnecting() {
        return this.peerState == 1;
    }

    public boolean isLeftCharging() {
        return this.leftCharging;
    }

    public boolean isLeftBox() {
        return this.leftBox;
    }

    public boolean isInCase() {
        // Bit 2 of advData[4].
        return (this.advData[4] & 4) != 0;
    }

    public boolean isPeerDisconnected() {
        return this.peerState == 0 || this.peerState == 3;
    }

    public String describeBattery() {
        return "LPercent:" + this.leftBattery + ", RPercent:" + this.rightBattery + ", BoxPercent:" + this.boxPercent + ", LCharge:" + this.leftCharging + ", RCharge: " + this.rightCharging + ", BoxCharge:" + this.boxCharging;
    }

    // Checks whether the lower three bytes of the local adapter address appear in the advertisement.
    public boolean isLocalAddressMatch() {
        boolean matches;
        // Fetches the adapter address on demand when it was not available at construction; if it
        // is still null, there is no match.
        if (this.localAddress == null) {
            this.localAddress = this.adapter.getAddress();
            if (this.localAddress == null) {
                Log.e("MiuiHeadsetInfo", "LocalDeviceAddress null");
                return false;
            }
        }
        if (this.debugLogging) {
            Log.d("MiuiHeadsetInfo", "LocalDeviceAddress: " + BluetoothUtil.maskMacAddress(this.localAddress));
        }
        String format = String.format(Locale.US, "%02X:%02X:%02X", new Object[]{Byte.valueOf(this.advData[10]), Byte.valueOf(this.advData[9]), Byte.valueOf(this.advData[8])});
        // The search starts at index 8, so in an address such as AA:BB:CC:11:22:33 only the last
        // three pairs, at index 9, can match; with advData[10], [9], [8] = 0x11, 0x22, 0x33 the
        // pattern is 11:22:33 and matches. The comparison is case-sensitive.
        if (this.localAddress.indexOf(format, 8) != -1) {
            matches = true;
        } else {
            matches = false;
        }
        return matches;
    }

    public String describeAdvState() {
        return "adv state left box: " + this.leftBox + ", tws connected:" + this.twsConnected + ", tws headset:" + this.tws + ", tws connecting:" + this.twsConnecting;
    }
}
