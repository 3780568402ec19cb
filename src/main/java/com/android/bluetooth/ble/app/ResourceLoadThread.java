package com.android.bluetooth.ble.app;

class ResourceLoadThread extends Thread {
    final FastConnectResource resource;

    ResourceLoadThread(FastConnectResource resource) {
        this.resource = resource;
    }

    @Override
    public void run() {
        // The find-headset animation is built before the connecting one, both on this thread.
        FastConnectResource.peekFindHeadsetAnimation(this.resource);
        FastConnectResource.peekConnectingAnimation(this.resource);
    }
}
