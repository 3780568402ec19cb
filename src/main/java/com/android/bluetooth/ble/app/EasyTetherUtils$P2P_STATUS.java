/*
 * Three peer-to-peer link states: idle, connected and disconnected.
 */
package com.android.bluetooth.ble.app;

public enum EasyTetherUtils$P2P_STATUS {
   IDLE,
   CONNECTED,
   DISCONNECTED;
}
