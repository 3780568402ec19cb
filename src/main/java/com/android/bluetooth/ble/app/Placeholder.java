/*
 * Declares an empty final class with no fields or methods.
 */
package com.android.bluetooth.ble.app;

public final class Placeholder {
}
