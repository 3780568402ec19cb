package com.android.bluetooth.ble.app.headset;

/**
 * Empty final class with no members.
 */
public final class HeadsetConstants {
}
