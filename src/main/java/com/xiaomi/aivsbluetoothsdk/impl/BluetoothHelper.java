/*
 * Declares a final public class with no members, holding no methods or state.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

public final class BluetoothHelper {
}
