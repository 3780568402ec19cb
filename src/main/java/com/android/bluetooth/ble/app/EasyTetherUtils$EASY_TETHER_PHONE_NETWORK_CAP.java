/*
 * Network capabilities a phone can offer: none, Wi-Fi, cellular, Bluetooth or any.
 */
package com.android.bluetooth.ble.app;

public enum EasyTetherUtils$EASY_TETHER_PHONE_NETWORK_CAP {
   PHONE_NETWORK_CAP_NONE,
   PHONE_NETWORK_CAP_WIFI,
   PHONE_NETWORK_CAP_CELLULAR,
   PHONE_NETWORK_CAP_BLUETOOTH,
   PHONE_NETWORK_CAP_ANY;
}
