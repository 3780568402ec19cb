/*
 * Reasons a soft AP was turned off: unknown, by the user, or automatic.
 */
package com.android.bluetooth.ble.app;

public enum EasyTetherUtils$EASY_TETHER_DISABLE_SOFTAP_REASON {
   DISABLE_REASON_UNKNOWN,
   DISABLE_REASON_USER,
   DISABLE_REASON_AUTO;
}
