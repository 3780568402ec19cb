/*
 * An immutable record of one device's connection state for the status bar: id, name, numeric type
 * and type name, connection status and a tag. The int constants give the device types and the two
 * status values. getDeviceTypeName maps a type number to its lowercase name.
 */
package com.xiaomi.dist.statusbar;

import java.util.Objects;

public class ConnectionStatus {
    public static final int CAR = 5;
    public static final int PAD = 2;
    public static final int PC = 4;
    public static final int PHONE = 1;
    public static final int SOUND_BOX = 7;
    public static final int SOUND_BOX_GROUP = 10;
    public static final int SOUND_BOX_SCREEN = 8;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STEREO = 9;
    public static final int TV = 3;
    public static final int UNKNOWN = 0;
    public static final int WIRELESS_HEADSET = 6;
    /**
     * Indexed by device type, where each type constant's value is its position; for example, TV =
     * 3 gives "tv".
     */
    private static final String[] TYPE_NAMES = {"unknown", "phone", "pad", "tv", "pc", "car", "wireless_headset", "sound_box", "sound_box_screen", "stereo", "sound_box_group"};
    @ConnectionStatus$DeviceTypeName
    final String deviceTypeName;
    @ConnectionStatus$DeviceType
    final int deviceType;
    final String deviceId;
    final String deviceName;
    final String tag;
    @ConnectionStatus$StatusRef
    final int status;

    /**
     * Each String argument must be non-null, or a NullPointerException is thrown. The int
     * arguments are stored without any range check.
     */
    public ConnectionStatus(String deviceId, String deviceName, @ConnectionStatus$DeviceType int deviceType, @ConnectionStatus$DeviceTypeName String deviceTypeName, @ConnectionStatus$StatusRef int status, String tag) {
        this.deviceId = Objects.requireNonNull(deviceId);
        this.deviceName = Objects.requireNonNull(deviceName);
        this.deviceTypeName = Objects.requireNonNull(deviceTypeName);
        this.tag = Objects.requireNonNull(tag);
        this.deviceType = deviceType;
        this.status = status;
    }

    /**
     * Types outside 0 to 10 fall back to index 0, so 11 and -1 both return "unknown".
     */
    public static String getDeviceTypeName(int deviceType) {
        if (deviceType < 0 || deviceType > 10) {
            deviceType = 0;
        }
        return TYPE_NAMES[deviceType];
    }
}
