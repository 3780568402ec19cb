/*
 * Holds a single package-visible int for the EQ mode setting.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.model;

class ZiMiTwsSetEqMode {

 int eqMode;
}
