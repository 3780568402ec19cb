/*
 * Empty final class with no fields, methods or behavior of its own.
 */
package com.android.bluetooth.ble.app;

public final class EmptyHolderTwo {}
