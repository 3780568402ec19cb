/*
 * Holds the package-private fields of an authentication check exchange, with no methods.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.model;

/**
 * AuthCheckParam转化类
 */

public class AuthCheck {
    int version;
    byte[] randomFactor;
    int versionResponse;
    byte[] result;
}
