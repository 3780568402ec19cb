/*
 * Holds one anti-lost alert's type and level plus the wall-clock time the user cancelled it; a
 * cancel time of 0 means no cancel has been recorded since construction.
 */
package com.android.bluetooth.ble.app.headset;

import android.util.Log;

public class AntiLostState {
    public byte alertLevel;
    public int alertType;
    public long cancelTimeMillis;

    public AntiLostState(int alertType2, byte alertLevel2) {
        this.alertType = alertType2;
        this.alertLevel = alertLevel2;
        this.cancelTimeMillis = 0;
    }

    public void cancelAntiLost() {
        // Overwrites any earlier cancel time, so only the latest cancel is kept.
        this.cancelTimeMillis = System.currentTimeMillis();
        Log.d("BluetoothHeadsetService", "user cancle anti_lost in " + this.cancelTimeMillis);
    }

    public void setAlertLevel(byte alertLevel2) {
        this.alertLevel = alertLevel2;
    }
}
