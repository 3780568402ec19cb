package com.xiaomi.aivsbluetoothsdk.impl;

/**
 * Public final class with no members; it declares no constants or methods.
 */
public final class SdkConstants {
}
