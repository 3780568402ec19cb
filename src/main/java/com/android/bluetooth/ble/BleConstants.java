/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.android.bluetooth.ble;

public final class BleConstants {
}
