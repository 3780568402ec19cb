/*
 * Declares an empty final class with no members that cannot be subclassed.
 */
package com.android.bluetooth.ble.app;

public final class AppConstants {
}
