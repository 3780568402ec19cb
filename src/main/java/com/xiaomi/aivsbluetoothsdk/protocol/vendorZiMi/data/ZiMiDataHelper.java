/*
 * Final class with no members, so it holds no state and defines no behaviour.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

public final class ZiMiDataHelper {
}
