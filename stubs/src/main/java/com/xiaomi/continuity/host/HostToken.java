package com.xiaomi.continuity.host;

import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a binder that lives in the host program's process: die() plays the death of that
 * process, telling every linked DeathRecipient once.
 */
public class HostToken extends Binder {
    private final List<DeathRecipient> recipients = new ArrayList<>();
    private volatile boolean alive = true;

    @Override
    public synchronized void linkToDeath(DeathRecipient recipient, int flags) {
        recipients.add(recipient);
    }

    @Override
    public synchronized boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return recipients.remove(recipient);
    }

    @Override
    public boolean isBinderAlive() {
        return alive;
    }

    @Override
    public boolean pingBinder() {
        return alive;
    }

    public void die() {
        List<DeathRecipient> linked;
        synchronized (this) {
            alive = false;
            linked = new ArrayList<>(recipients);
        }
        for (DeathRecipient recipient : linked) {
            recipient.binderDied();
        }
    }
}
