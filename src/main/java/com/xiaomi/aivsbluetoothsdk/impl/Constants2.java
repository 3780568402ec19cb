/*
 * Final class with no members, so it is neither subclassed nor used for values.
 */
package com.xiaomi.aivsbluetoothsdk.impl;

public final class Constants2 {
}
