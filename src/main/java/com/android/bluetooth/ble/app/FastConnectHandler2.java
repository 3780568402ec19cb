/*
 * Handles timing messages for the fast-connect dialog on the looper it is given, reading and
 * changing state kept in its FastConnectResource. Messages with what 1 or 2 go on to a second
 * dispatch on arg1. what 3 finishes a state-3 sequence directly. For arg1 1 and 3 the handler
 * waits until the matching animation reaches its last frame, posting again through
 * delegateSendDelayed after the alpha-fade delay, and only then reports to the callback. The
 * shared animation and handler references are read only while holding the resource's matching
 * locks.
 */
package com.android.bluetooth.ble.app;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class FastConnectHandler2 extends Handler {
    final FastConnectResource resource;

    FastConnectHandler2(FastConnectResource resource, Looper looper) {
        super(looper);
        this.resource = resource;
    }

    @Override
    public void handleMessage(Message msg) {
        if (FastConnectResource.getDebuggable(this.resource)) {
            Log.d("MiuiFastConnectResource", "Thread handleMessage: what: " + msg.what + ", msg.arg1: " + msg.arg1 + ", msg.arg2: " + msg.arg2);
        }
        switch (msg.what) {
            case 1:
                break;
            case 2:
                // handlerLock guards resourceHandler, so the check and the removal see the same
                // handler. Pending what-1 messages on it are dropped before this message's arg1
                // step runs.
                synchronized (this.resource.handlerLock) {
                    Handler threadHandler = this.resource.resourceHandler;
                    if (threadHandler != null && threadHandler.hasMessages(1)) {
                        this.resource.resourceHandler.removeMessages(1);
                    }
                }
                break;
            case 3:
                // Reports 7 only when the override state is 3 and a callback is set, and sets the
                // animation state to 4 first. Otherwise the message is ignored.
                if (FastConnectResource.getOverrideState(this.resource) == 3 && FastConnectResource.getCallback(this.resource) != null) {
                    FastConnectResource.setAnimationState(this.resource, 4);
                    FastConnectResource.getCallback(this.resource).onDeviceConnected(7);
                    return;
                }
                return;
            default:
                return;
        }
        switch (msg.arg1) {
            case 1:
                if (1 == FastConnectResource.getOverrideState(this.resource)) {
                    synchronized (this.resource.findAnimationLock) {
                        AnimationDrawable findAnimation = this.resource.findHeadsetAnimation;
                        // While the find animation has not reached its last frame, for example is
                        // below index 19 in a 20-frame animation, the report is put off by asking
                        // delegateSendDelayed to post 2 and 1 after the alpha-fade delay. A null
                        // animation counts as finished.
                        if (findAnimation != null && findAnimation.getCurrentIndex() < FastConnectResource.getFindFrames(this.resource) - 1) {
                            FastConnectResource.delegateSendDelayed(this.resource, 2, 1, FastConnectResource.getAlphaFadeDelay(this.resource));
                            return;
                        }
                    }
                    // The callback is called outside the lock, and a null callback just drops the
                    // report.
                    if (FastConnectResource.getCallback(this.resource) != null) {
                        FastConnectResource.getCallback(this.resource).onDeviceConnected(1);
                        return;
                    }
                    return;
                }
                // When arg1 does not match the override state, the message is logged and dropped.
                Log.e("MiuiFastConnectResource", "Dialog Connect State" + FastConnectResource.getOverrideState(this.resource));
                return;
            case 3:
                if (3 == FastConnectResource.getOverrideState(this.resource)) {
                    synchronized (this.resource.connectSuccessAnimationLock) {
                        AnimationDrawable connectSuccessAnimation = this.resource.connectSuccessAnimation;
                        // Same wait as in the find case, using the connect-success animation, its
                        // frame count and arg1 3.
                        if (connectSuccessAnimation != null && connectSuccessAnimation.getCurrentIndex() < FastConnectResource.getConnectSuccessFrames(this.resource) - 1) {
                            FastConnectResource.delegateSendDelayed(this.resource, 2, 3, FastConnectResource.getAlphaFadeDelay(this.resource));
                            return;
                        }
                    }
                    // The animation state becomes 2 before the callback is told 3, so the callback
                    // sees the new state.
                    FastConnectResource.setAnimationState(this.resource, 2);
                    if (FastConnectResource.getCallback(this.resource) != null) {
                        FastConnectResource.getCallback(this.resource).onDeviceConnected(3);
                        return;
                    }
                    return;
                }
                Log.e("MiuiFastConnectResource", "Dialog Connect State" + FastConnectResource.getOverrideState(this.resource));
                return;
            default:
                return;
        }
    }
}
