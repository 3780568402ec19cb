/*
 * Watches two global settings on behalf of BluetoothHeadsetService. A change to "5Point1InUse"
 * always ends in onPhoneSpatialAudio(service, false), whatever the value; the value check only
 * adds a log line. A change to "ll_switched" drives work-handler message 123: "true" removes a
 * pending one, and anything else, including an unset value, posts one 1000 ms later. Values are
 * read through the static mBluetoothHeadsetService, while the handler and the callback use the
 * service passed in; any exception is caught and logged.
 */
package com.android.bluetooth.ble.app.headset;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

class SettingsObserver extends ContentObserver {
    final BluetoothHeadsetService service;

    SettingsObserver(BluetoothHeadsetService this$0, Handler handler) {
        super(handler);
        service = this$0;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);

        try {
            // A uri matching neither setting is ignored.
            if (uri.equals(Settings.Global.getUriFor("5Point1InUse"))) {
                Log.d("BluetoothHeadsetService", "Playing 5.1 audio, property is change!");
                String is5Point1InUse = Settings.Global.getString(BluetoothHeadsetService.mBluetoothHeadsetService.getContentResolver(), "5Point1InUse");
                if (TextUtils.isEmpty(is5Point1InUse) || !"true".equals(is5Point1InUse)) {
                    Log.d("BluetoothHeadsetService", "is5Point1InUse is null, can't set phone turn off." + is5Point1InUse);
                }

                BluetoothHeadsetService.onPhoneSpatialAudio(this.service, false);
            } else if (uri.equals(Settings.Global.getUriFor("ll_switched"))) {
                String MIUI_LL_SWITCHED = Settings.Global.getString(BluetoothHeadsetService.mBluetoothHeadsetService.getContentResolver(), "ll_switched");
                Log.d("BluetoothHeadsetService", "low latency switch -> " + MIUI_LL_SWITCHED);
                if ("true".equals(MIUI_LL_SWITCHED)) {
                    if (BluetoothHeadsetService.getWorkHandler(this.service).hasMessages(123)) {
                        Log.d("BluetoothHeadsetService", "Entered LL mode, cancel pendding change codec");
                        BluetoothHeadsetService.getWorkHandler(this.service).removeMessages(123);
                    }
                } else {
                    Log.d("BluetoothHeadsetService", "check codec config after exit LL mode");
                    // Each non-"true" change posts another message without removing an earlier
                    // one, so quick toggles can leave several queued.
                    BluetoothHeadsetService.getWorkHandler(this.service).sendMessageDelayed(BluetoothHeadsetService.getWorkHandler(this.service).obtainMessage(123), 1000L);
                }
            }
        } catch (Exception e) {
            Log.e("BluetoothHeadsetService", "Playing 5.1 audio error! " + e);
        }

    }
}
