/*
 * An empty final class that declares no fields or methods.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

public final class ZiMiEmptyHolderB {
}
