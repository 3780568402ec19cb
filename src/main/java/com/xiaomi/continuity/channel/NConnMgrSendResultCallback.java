/*
 * Receives send progress and results and passes each one to NativeChannelLib with this object as
 * the native handle.
 */
package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.jni.NObject;

class NConnMgrSendResultCallback extends NObject implements SendResultCallback {
    public NConnMgrSendResultCallback() {
    }

    @Override
    public void onProgress(int progress) { NativeChannelLib.onProgress(this, progress); }

    @Override
    public void onResult(int status, String message) { NativeChannelLib.onResult(this, status, message); }
}
