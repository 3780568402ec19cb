/*
 * A model with one package-private event type field and no accessors.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJieLi.model;

public class JieliAnbeiPressKey {
    int eventType;
}
