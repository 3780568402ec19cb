/*
 * Holds a session id together with its callback, so the two can be stored or passed as one value.
 */
package com.android.bluetooth.ble.app;

public class ScanRequest {
    public IEasyTetherCallback params;
    public int sessionId;

    public ScanRequest(int sessionId, IEasyTetherCallback params) {
        this.sessionId = sessionId;
        this.params = params;
    }
}
