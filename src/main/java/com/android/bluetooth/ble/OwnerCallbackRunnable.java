/*
 * A Runnable that passes its stored AnimatedIndicatorBase owner to AnimatedIndicatorBase.runOwner
 * when run.
 */
package com.android.bluetooth.ble;

class OwnerCallbackRunnable implements Runnable {
    final AnimatedIndicatorBase owner;

    OwnerCallbackRunnable(AnimatedIndicatorBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AnimatedIndicatorBase.runOwner(this.owner);
    }
}
