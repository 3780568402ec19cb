/*
 * One-shot handoff between a writing thread and a notification callback: reset arms it, onData
 * stores a reply and wakes the waiter, and awaitData blocks until then or until the timeout.
 */
package unlock;

public class ResponseWaiter {
    private byte[] data;
    private boolean waiting;

    public synchronized byte[] getData() {
        return data;
    }

    public synchronized boolean isWaiting() {
        return waiting;
    }

    public void reset() {
        data = null;
        waiting = true;
    }

    public synchronized void onData(byte[] data) {
        this.waiting = false;
        this.data = data;
        notify();
    }

    public synchronized void awaitData(int timeout) {
        // Returns at once if a reply already arrived after reset.
        if (!waiting) {
            return;
        }
        try {
            wait(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Disarmed after any wake-up, so later notifications are ignored until the next reset.
        waiting = false;
    }
}
