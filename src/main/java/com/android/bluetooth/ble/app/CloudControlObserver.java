/*
 * Mirrors the system setting "cloud_easy_tether_enabled" into the service's
 * mCloudEasyTetherEnabled flag whenever it changes, and calls the service's onDestroy once the
 * setting no longer enables the feature.
 */
package com.android.bluetooth.ble.app;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

class CloudControlObserver extends ContentObserver {
    final EasyTetherCoreManager service;

    CloudControlObserver(EasyTetherCoreManager service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean change, Uri uri) {
        try {
            if (uri == null) {
                return;
            }
            if (uri.equals(Settings.System.getUriFor("cloud_easy_tether_enabled"))) {
                int result = Settings.System.getIntForUser(EasyTetherCoreManager.getContext(this.service).getContentResolver(), "cloud_easy_tether_enabled", -2);
                // Only a stored value of 1 enables the feature. Any other value clears the flag,
                // and the next step calls onDestroy.
                this.service.mCloudEasyTetherEnabled = result == 1;
                Log.i("EasyTetherCoreManager", "mEasyTetherCloudControlEnable " + this.service.mCloudEasyTetherEnabled);
                if (!this.service.mCloudEasyTetherEnabled) {
                    this.service.onDestroy();
                }
            }
        } catch (Exception e) {
            // A failed lookup is only logged, so the observer keeps receiving changes and the flag
            // keeps its old value.
            Log.e("EasyTetherCoreManager", "getUriFor: " + e);
        }
    }
}
