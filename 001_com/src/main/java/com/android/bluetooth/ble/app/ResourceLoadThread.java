package com.android.bluetooth.ble.app;

class ResourceLoadThread extends Thread {
    final FastConnectResource resource;

    ResourceLoadThread(FastConnectResource resource) {
        this.resource = resource;
    }

    @Override
    public void run() {
        // Animations are prepared only after loading returns, both on this thread.
        FastConnectResource.loadResources(this.resource);
        FastConnectResource.prepareAnimations(this.resource);
    }
}
