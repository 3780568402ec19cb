/*
 * Application subclass that adds nothing beyond the platform's default startup.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.app.Application;

public class PreloadedApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
