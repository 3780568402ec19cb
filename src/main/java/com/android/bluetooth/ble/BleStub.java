/*
 * Empty final class with no members or behavior.
 */
package com.android.bluetooth.ble;

public final class BleStub {}
