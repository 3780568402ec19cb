/*
 * A public final class with no fields, methods or declared constructors.
 */
package com.android.bluetooth.ble.app;

public final class UnusedHolder {
}
