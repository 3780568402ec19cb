/*
 * Declares an empty public final class with no fields or methods.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

public final class Holder2 {
}
