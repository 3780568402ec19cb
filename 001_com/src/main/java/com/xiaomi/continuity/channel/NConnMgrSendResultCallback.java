package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.jni.NObject;

/**
 * Both callbacks go straight to native code. No state is kept on the Java side.
 */
class NConnMgrSendResultCallback extends NObject implements SendResultCallback {
    public NConnMgrSendResultCallback() {
    }

    @Override
    public native void onProgress(int progress);

    @Override
    public native void onResult(int status, String message);
}
