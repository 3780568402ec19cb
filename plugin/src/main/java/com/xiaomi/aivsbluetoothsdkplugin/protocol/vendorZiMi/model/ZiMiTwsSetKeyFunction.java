/*
 * Wraps one ZimiFunctionKey in a package-visible field for the key-function setting.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.model;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZimiFunctionKey;

class ZiMiTwsSetKeyFunction {

ZimiFunctionKey zimiFunctionKey;
}
