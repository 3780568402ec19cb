/*
 * Schedules a ChannelManager's death notification on the main thread 100 ms after the service
 * binder dies.
 */
package com.xiaomi.continuity.channel;

import continuity.ipc.ContinuityListener;

import log.Logger;

class ManagerDeathListener implements ContinuityListener {
    public final ChannelManager manager;
    public ManagerDeathListener(ChannelManager manager) { this.manager = manager; }

    @Override
    public void onBinderDied() {
        Logger.warn("ContinuityChannel.Manager", "onBinderDied.");
        // Removing a pending run before posting merges deaths that come close together: two deaths
        // 30 ms apart produce one run, 100 ms after the second.
        ChannelManager.getMainHandler(manager).removeCallbacks(ChannelManager.getDeathRunnable(manager));
        ChannelManager.getMainHandler(manager).postDelayed(ChannelManager.getDeathRunnable(manager), 100L);
    }
}
