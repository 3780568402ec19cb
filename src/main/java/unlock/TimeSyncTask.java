/*
 * Reads the peripheral's RSSI, sends it to every PayProperty callback as a 4-byte big-endian int
 * (ByteBuffer's default order), and re-posts itself every 300 ms while callbacks remain.
 */
package unlock;

import java.nio.ByteBuffer;

class TimeSyncTask implements Runnable {
    final PayProperty owner;

    TimeSyncTask(PayProperty owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int rssi = owner.peripheral.readRssi();
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(rssi);
        owner.notifyAllCallbacks(buffer.array());

        if (owner.callbacks.size() > 0) {
            owner.peripheral.postDelayed(this, 300L);
        }
    }
}
