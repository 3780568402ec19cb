/*
 * On both service connection and binder death, clears the manager's cached service and API feature
 * while holding the manager's lock. It then clears the server channel listener collection while
 * holding that collection's own lock. Both events therefore reset the same state.
 */
package com.xiaomi.continuity.channel;

import continuity.ipc.ContinuityListener;

import log.Logger;

import continuity.ipc.ContinuityManager;

class ConnectionManagerDeathListener implements ContinuityListener {
    public final ContinuityConnectionManager manager;
    public ConnectionManagerDeathListener(ContinuityConnectionManager manager) { this.manager = manager; }

    @Override
    public void onConnected(ContinuityManager svc) {
        // The two locks are taken one after the other and never nested, so this listener holds at
        // most one of them at a time.
        synchronized (manager) {
            manager.mService = null;
            manager.mApiFeature = null;
        }
        synchronized (manager.mServerChannelListener) {
            manager.mServerChannelListener.clear();
        }
    }

    @Override
    public void onBinderDied() {
        Logger.warn("ContinuityConnection.Manager", "onBinderDied.");
        synchronized (manager) {
            manager.mService = null;
            manager.mApiFeature = null;
        }
        synchronized (manager.mServerChannelListener) {
            manager.mServerChannelListener.clear();
        }
    }
}
