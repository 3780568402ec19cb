/*
 * Carries the inputs of one version check as a read-only record. Every field is final and set once
 * in the constructor, so a built command can be handed to another thread as it is.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;

/**
 * One firmware version check for a device: its model, code name, current version and the region
 * token the OTA server asks for.
 */
class ConfigCommand {
    final String modelId;
    final String codeName;
    final String currentVersion;
    final String token;
    final BluetoothDevice device;

    ConfigCommand(String modelId, String codeName, String currentVersion, String token, BluetoothDevice device) {
        this.modelId = modelId;
        this.codeName = codeName;
        this.currentVersion = currentVersion;
        this.token = token;
        this.device = device;
    }
}
