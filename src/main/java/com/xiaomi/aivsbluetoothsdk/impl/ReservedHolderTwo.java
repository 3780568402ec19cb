/*
 * Empty final class with no members, state or behavior.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

public final class ReservedHolderTwo {
}
