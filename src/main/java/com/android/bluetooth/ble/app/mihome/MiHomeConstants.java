/*
 * Final class with no members.
 */
package com.android.bluetooth.ble.app.mihome;

public final class MiHomeConstants {
}
