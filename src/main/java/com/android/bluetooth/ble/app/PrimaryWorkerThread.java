/*
 * Thread that calls the find-headset and then the connect-success peek methods on its owner, in
 * that order, off the caller's thread.
 */
package com.android.bluetooth.ble.app;

class PrimaryWorkerThread extends Thread
{
    final FastConnectResource owner;

    PrimaryWorkerThread(FastConnectResource owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        FastConnectResource.peekFindHeadsetAnimation(this.owner);
        FastConnectResource.peekConnectSuccessAnimation(this.owner);
    }
}
