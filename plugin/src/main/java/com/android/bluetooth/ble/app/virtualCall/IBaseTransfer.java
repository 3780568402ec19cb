/*
 * The outbound link EventManager uses for framed command chunks and raw audio.
 */
package com.android.bluetooth.ble.app.virtualCall;

public interface IBaseTransfer {

    boolean sendCommonData(byte[] data, int requestCode);

    boolean sendAudioData(byte[] data);

    @Override
    String toString();
}
