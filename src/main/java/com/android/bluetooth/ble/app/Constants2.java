/*
 * Declares an empty final class with no members.
 */
package com.android.bluetooth.ble.app;

public final class Constants2 {
}
