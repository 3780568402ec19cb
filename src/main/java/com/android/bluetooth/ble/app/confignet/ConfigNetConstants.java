/*
 * Declares a final class with no members.
 */
package com.android.bluetooth.ble.app.confignet;

public final class ConfigNetConstants {
}
