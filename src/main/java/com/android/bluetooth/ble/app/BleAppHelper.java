/*
 * Empty final class that declares no fields or methods.
 */
package com.android.bluetooth.ble.app;

public final class BleAppHelper {}
