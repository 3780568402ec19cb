/*
 * Callbacks that EventManager raises on its handler thread for call requests, answers, rejects or
 * disconnects, and finished key exchange.
 */
package com.android.bluetooth.ble.app.virtualCall;

public interface IVirtualCallState {

    void onCallRequest(byte[] phoneNumber, byte[] name);

    void onCallAnswer(byte[] name);

    void onCallReject(byte[] name);

    void onConnectStateChanged(String address, int status, int newState);

    void onAuidioPlayerData(byte[] bytes);

    void onDeviceFound(VirtualCallDevice device);

    void onEncryptionComplete();

}
