/*
 * Six cellular tether states, from unavailable through connecting and tethered to a connect error.
 */
package com.android.bluetooth.ble.app;

public enum EasyTetherUtils$CELLUAR_TETHER_STATE {
   UNAVAILABLE,
   AVAILABLE,
   CONNECTING,
   TETHERED_CELLUAR,
   TETHERED_WIFI,
   CONNECTERROR;
}
