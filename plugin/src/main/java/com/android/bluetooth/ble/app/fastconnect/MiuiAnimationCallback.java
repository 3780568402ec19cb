/*
 * Base callback whose five animation-task hooks do nothing by default, each receiving a task id,
 * so subclasses override only the events they need.
 */
package com.android.bluetooth.ble.app.fastconnect;

public abstract class MiuiAnimationCallback {

    public void onInitAnimationStart(int taskId) {
    }

    public void onInitAnimationEnd(int taskId) {
    }

    public void onInitAnimationError(int taskId) {
    }

    public void onAnimationRunCheck(int taskId) {
    }

    public void onAnimationRunFinish(int taskId) {
    }
}
