/*
 * Bundles a ReentrantLock, a Condition made from that lock and a ready flag that starts false, all
 * reached through static accessors. Because the condition belongs to this lock, a caller must hold
 * the lock while awaiting or signalling it.
 */
package trusteddevice;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class LockState {
    private final Condition condition;
    private final ReentrantLock lock;
    private boolean ready;

    public LockState() {
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
        this.ready = false;
    }

    public static ReentrantLock getLock(LockState lockState) {
        return lockState.lock;
    }

    public static boolean isReady(LockState lockState) {
        return lockState.ready;
    }

    public static boolean setReady(LockState lockState, boolean ready) {
        lockState.ready = ready;
        return ready;
    }

    public static Condition getCondition(LockState lockState) {
        return lockState.condition;
    }
}
