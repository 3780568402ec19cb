/*
 * The ways a hotspot connection can be made or ended: manual, dialog, automatic and detect-only
 * connects, plus disconnect and forget.
 */
package com.android.bluetooth.ble.app;

public enum EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD {
   AP_CONNECT_DEFAULT,
   AP_CONNECT_MANUALLY,
   AP_CONNECT_VIA_DIALOG,
   AP_CONNECT_AUTOMATIC,
   AP_CONNECT_ONLY_DETECT,
   AP_CONNECT_OPEN_AUTO_CONNECT,
   AP_CONNECT_CELLUAR,
   AP_DISCONNECT_NETWORK,
   AP_CONNECT_IN_UNAVALIABLE,
   AP_CONNECT_IN_SEPERATE_SPACE,
   AP_FORGET_NETWORK;
}
