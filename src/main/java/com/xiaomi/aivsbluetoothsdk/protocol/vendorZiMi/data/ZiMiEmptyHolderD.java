/*
 * An empty final class with no fields or methods of its own.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

public final class ZiMiEmptyHolderD {
}
