/*
 * Empty final class with no fields, methods or behaviour of its own.
 */
package com.android.bluetooth.ble.app;

public final class PlaceholderTypeB {
}
