package com.xiaomi.aivsbluetoothsdk.impl;

/**
 * 占位
 */
public final class ImplPlaceholderB {
}
