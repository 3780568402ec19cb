/*
 * Final class with no members.
 */
package com.android.bluetooth.ble.app;

public final class FastConnectUtilsHolder {}
