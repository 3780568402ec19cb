/*
 * Orders ConnectRequest objects by timestamp, earliest first.
 */
package com.android.bluetooth.ble;

import java.util.Comparator;

class ScheduleTimeComparator implements Comparator {
    final BleConnectionManager manager;

    ScheduleTimeComparator(BleConnectionManager manager) {
        this.manager = manager;
    }

    public int compareTime(ConnectRequest request1, ConnectRequest request2) {
        // The long difference is reduced to its sign rather than cast to int, so timestamps far
        // apart cannot overflow; for example 1000 versus 500 gives 1.
        long diff = request1.timestamp - request2.timestamp;
        if (diff > 0) {
            return 1;
        }
        return diff < 0 ? -1 : 0;
    }

    public int compare(Object obj1, Object obj2) {
        return compareTime((ConnectRequest) obj1, (ConnectRequest) obj2);
    }
}
