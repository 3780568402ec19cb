/*
 * Lifecycle stages tracked by the manager for the peripheral being connected.
 */
package com.android.bluetooth.ble;

enum PeripheralConnectionManager$State {
    IDLE,
    CONNECTING,
    CONNECTED,
    CONNECTFAILED,
    DISCOVERING,
    DISCOVERFAILED,
    READY
}
