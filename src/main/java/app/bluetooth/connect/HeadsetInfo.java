/*
 * Holds the state decoded from one headset advertisement, filled through setters by
 * CandidateDeviceManager.onScanResult. isUsable decides whether that headset may be offered as an
 * audio switch target right now. Fields start at neutral defaults, and audioState stays -1 until
 * byte 20 of the service data is decoded.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

public class HeadsetInfo {
    private int batteryLeft;
    private int batteryRight;
    private boolean connected;
    private long timestamp = 0;
    private boolean wearing = false;
    private String address = "";
    private BluetoothDevice device = null;
    private String deviceId = "";
    private String name = "";
    /**
     * -1 means not decoded; decoded values are 0 to 3, and CandidateDeviceManager ranks lower
     * values higher.
     */
    private int audioState = -1;
    private boolean audioSwitch = false;
    private boolean audioFocus = false;
    private boolean connectReason = false;
    private String accountKey;
    /**
     * Package-private; setRawAccountKey stores the caller's array reference as given.
     */
    byte[] rawAccountKey;

    /**
     * All four conditions must hold: the switch bit is set or the headset is not connected,
     * AudioSwitchConst allows this address and device ID, the entry is under 15 seconds old in
     * either direction because of Math.abs, and the headset is worn unless verbose debug logging
     * is on. Example: a timestamp 14,999 ms old passes the age test, while 15,000 ms fails it.
     */
    public boolean isUsable(Context context) {
        long diff = Math.abs(System.currentTimeMillis() - this.timestamp);
        // only advertisements seen within the last 15 seconds count
        boolean validTimestamp = (diff < 15000L);

        return (this.audioSwitch || !this.connected)
                && AudioSwitchConst.isAudioSwitchEnabled(context, this.address, this.deviceId)
                && validTimestamp
                && (CandidateDeviceManager.isDebugEnabled() || this.wearing);
    }

    public String getAccountKey() {
        return accountKey;
    }

    public byte[] getRawAccountKey() {
        return rawAccountKey;
    }

    public String getAddress() {
        return address;
    }

    public int getAudioState() {
        return audioState;
    }

    public int getBatteryLeft() {
        return batteryLeft;
    }

    public int getBatteryRight() {
        return batteryRight;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public HeadsetInfo() {

    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setRawAccountKey(byte[] accountKey) {
        this.rawAccountKey = accountKey;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAudioState(int audioState) {
        this.audioState = audioState;
    }

    public void setAudioFocus(boolean audioFocus) {
        this.audioFocus = audioFocus;
    }

    /**
     * Masks off the top bit, so byte 0xE4 (-28) becomes 100; the result is always 0 to 127.
     */
    public void setBatteryLeft(byte batteryLeft) {
        this.batteryLeft = ((int) batteryLeft & 0x7F);
    }

    public void setBatteryRight(byte batteryRight) {
        this.batteryRight = ((int) batteryRight & 0x7F);
    }

    public void setConnectReason(boolean connectReason) {
        this.connectReason = connectReason;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAudioSwitch(boolean audioSwitch) {
        this.audioSwitch = audioSwitch;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWearing(boolean wearing) {
        this.wearing = wearing;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("wear state =");
        builder.append(this.wearing);
        builder.append(", audio switch state =");
        builder.append(this.audioSwitch);
        builder.append(", audio state = ");
        builder.append(this.audioState);
        builder.append(", connected =");
        builder.append(this.connected);
        builder.append(", address =");
        // Logs only the text from index 9 on, which drops the first three bytes of a
        // colon-separated MAC; addresses of nine characters or fewer print a marker instead.
        if (!TextUtils.isEmpty(this.address) && this.address.length() > 9) {
            builder.append(this.address.substring(9, this.address.length()));
        } else {
            builder.append("address format error ");
        }
        builder.append("recent add time =");
        builder.append(this.timestamp);
        builder.append(", mAccountkey = ");
        // Appending the array prints its type and identity hash, not the key bytes.
        builder.append(this.rawAccountKey);
        builder.append(", deviceId =");
        builder.append(this.deviceId);
        return builder.toString();
    }
}
