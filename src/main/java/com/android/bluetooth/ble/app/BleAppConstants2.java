/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.android.bluetooth.ble.app;

public final class BleAppConstants2 {
}
