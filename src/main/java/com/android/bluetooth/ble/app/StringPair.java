/*
 * Mutable holder for two strings with public fields; the constructor stores both values as given.
 */
package com.android.bluetooth.ble.app;

class StringPair {

    public String first;

    public String second;

    StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
