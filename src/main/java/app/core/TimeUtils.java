/*
 * Both helpers use System.currentTimeMillis, so results follow any wall-clock change.
 */
package app.core;

/**
 * Wall-clock helpers of the event stores.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Whether a time stamp (ms) is more than ttl ms in the past. */
    public static boolean isExpired(long timestamp, long ttl) {
        // Strictly greater: with timestamp 1000 and ttl 500, a current time of 1500 is not expired
        // but 1501 is. A future timestamp never expires.
        return currentTime() - timestamp > ttl;
    }
}
