/*
 * Holds a single package-visible int for the ANC turbo mode.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.model;

class ZiMiTwsSetAncTurbo {
int ancTurboMode;
}
