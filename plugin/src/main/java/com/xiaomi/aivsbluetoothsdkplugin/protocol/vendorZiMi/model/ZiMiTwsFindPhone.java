/*
 * Holds a find-phone enable value and an earbud ID as package-visible ints.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.model;

public class ZiMiTwsFindPhone {
int findEnable;
int earbudId;
}
