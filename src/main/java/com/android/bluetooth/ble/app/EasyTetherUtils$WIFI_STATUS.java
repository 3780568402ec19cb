package com.android.bluetooth.ble.app;

/**
 * Four Wi-Fi link states: idle, connecting, connected and disconnected.
 */
public enum EasyTetherUtils$WIFI_STATUS {
   IDLE,
   CONNECTING,
   CONNECTED,
   DISCONNECTED;
}
