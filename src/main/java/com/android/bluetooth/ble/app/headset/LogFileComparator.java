/*
 * Compares two files by last-modified time, then by name, which gives a total order for sorting.
 */
package com.android.bluetooth.ble.app.headset;

import java.io.File;
import java.util.Comparator;

/** Orders the transfer's log files oldest first, so the leading ones are the ones to delete. */
class LogFileComparator implements Comparator<File> {
    final HeadsetLogTransfer transfer;

    LogFileComparator(HeadsetLogTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public int compare(File first, File second) {
        int byTime = Long.compare(first.lastModified(), second.lastModified());
        // Equal timestamps fall back to the name, so the result does not depend on input order. A
        // missing file has time 0 and sorts first.
        return byTime != 0 ? byTime : first.getName().compareTo(second.getName());
    }
}
