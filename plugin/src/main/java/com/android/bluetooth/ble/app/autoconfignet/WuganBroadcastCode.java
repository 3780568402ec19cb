/*
 * Holds int status codes to be sent in broadcasts. 0 is the default value and 1 to 10 are distinct
 * states, such as service open, connect results, timeout, server destroy and an invalid uid.
 */
package com.android.bluetooth.ble.app.autoconfignet;

public class WuganBroadcastCode {
    public static final int WUGAN_DEFAULT_VALUE = 0;
    public static final int WUGAN_BROADCAST_SERVICE_OPEN_SUCCESS = 1;
    public static final int WUGAN_BROADCAST_CONNECT_SUCCESS = 2;
    public static final int WUGAN_BROADCAST_CONNECT_FAILED = 3;
    public static final int WUGAN_BROADCAST_DEVICE_CONNECTING = 4;
    public static final int WUGAN_BROADCAST_CONNECTION_NOT_READY = 5;
    public static final int WUGAN_BROADCAST_CONNECT_TIMEOUT = 6;
    public static final int WUGAN_BROADCAST_SERVER_DESTROY = 7;
    public static final int WUGAN_BROADCAST_UID_INVALIDATE = 8;
    public static final int WUGAN_BROADCAST_WIFI_NOT_SUPPORTED = 9;
    public static final int WUGAN_BROADCAST_REQUEST_CHECK = 10;
}
