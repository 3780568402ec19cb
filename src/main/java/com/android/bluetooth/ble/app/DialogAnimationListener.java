/*
 * Animation listener that logs each start, repeat and end of an animation together with the dialog
 * state of the FastConnectResource it was built with, and changes nothing itself.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;
import android.view.animation.Animation;

class DialogAnimationListener implements Animation.AnimationListener {
    final FastConnectResource resource;

    DialogAnimationListener(FastConnectResource fastConnectResource) {
        this.resource = fastConnectResource;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        // The state is read through the static accessor on every event, so each log line shows the
        // value current at that moment rather than one captured at construction.
        Log.d("MiuiFastConnectResource", "mAlphaAnimation onAnimationEnd: " + animation + ", dilog state: " + FastConnectResource.getOverrideState(this.resource));
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
        Log.d("MiuiFastConnectResource", "mAlphaAnimation onAnimationRepeat: " + animation + ", dilog state: " + FastConnectResource.getOverrideState(this.resource));
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        Log.d("MiuiFastConnectResource", "mAlphaAnimation onAnimationStart: " + animation + ", dilog state: " + FastConnectResource.getOverrideState(this.resource));
    }
}
