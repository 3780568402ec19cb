/*
 * Process-wide singleton that creates the broadcaster and scanner on demand and keeps them until
 * reset, which stops each and drops it so the next getter builds a fresh one.
 */
package app.ble.broadcast;

import android.content.Context;

/**
 * The advertise service's one source of a broadcaster (for its own packets) and a scanner (for
 * other devices' rings); reset stops both.
 */
public class BroadcastAdapter {
    private static BroadcastAdapter instance;
    private final Context context;
    private BleBroadcaster broadcaster;
    private BroadcastScanner scanner;

    private BroadcastAdapter(Context context) {
        // The application context is kept so the singleton does not hold an activity; the given
        // context is used if none is available.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BroadcastAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastAdapter(context);
        }
        return instance;
    }

    public synchronized BleBroadcaster getBroadcaster() {
        if (broadcaster == null) {
            broadcaster = new BleBroadcaster();
        }
        return broadcaster;
    }

    public synchronized BroadcastScanner getScanner(Context context) {
        if (scanner == null) {
            // The context argument matters only on first creation; later calls return the existing
            // scanner whatever they pass.
            scanner = new BroadcastScanner(context != null ? context : this.context);
        }
        return scanner;
    }

    public synchronized void reset() {
        if (broadcaster != null) {
            broadcaster.stopAdvertising();
            broadcaster = null;
        }
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }
}
