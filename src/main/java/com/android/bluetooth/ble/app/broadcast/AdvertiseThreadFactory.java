/*
 * Names each executor thread "adv-pool-" followed by a counter that starts at 1, giving
 * adv-pool-1, adv-pool-2 and so on.
 */
package com.android.bluetooth.ble.app.broadcast;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class AdvertiseThreadFactory implements ThreadFactory {
    final MiuiBleAdvertiseService service;
    String threadNamePrefix;
    private final AtomicInteger threadCounter;

    AdvertiseThreadFactory(MiuiBleAdvertiseService service) {
        super();
        this.service = service;
        this.threadNamePrefix = "adv-pool-";
        this.threadCounter = new AtomicInteger(1);
    }

    @Override  // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable r) {
        // getAndIncrement keeps the numbers unique even when several threads request new threads
        // at once.
        return new Thread(r, this.threadNamePrefix + this.threadCounter.getAndIncrement());
    }
}
