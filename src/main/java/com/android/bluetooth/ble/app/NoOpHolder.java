/*
 * Final class with no members beyond the implicit constructor.
 */
package com.android.bluetooth.ble.app;

public final class NoOpHolder {
}
