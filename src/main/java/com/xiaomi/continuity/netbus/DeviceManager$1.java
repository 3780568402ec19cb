/*
 * Logs each received result code and message under the caller-supplied logTag.
 */
package com.xiaomi.continuity.netbus;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import logging.Logger;

class DeviceManager$1 extends ResultReceiver {
    private static final String LOG_TAG = "NetBusDeviceManager";

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        resultData.setClassLoader(getClass().getClassLoader());
        // A code of 0 logs an empty message. Any other code takes the "message" string from the
        // bundle, which is null if that key is absent.
        String message = resultCode == 0 ? "" : resultData
            .getString("message");
        Logger.logFormat(LOG_TAG, "%s result code:%s,message:%s", logTag, resultCode,
            message);
        throw null;
    }

    protected DeviceManager$1() {
        // With a null Handler, ResultReceiver calls onReceiveResult directly on the thread that
        // delivers the result.
        super((Handler) null);
    }

    public String logTag;
}
