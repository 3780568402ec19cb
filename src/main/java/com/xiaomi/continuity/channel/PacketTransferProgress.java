/*
 * Read-only progress snapshot. A fresh instance reports state 1, total length -1 and 0 bytes
 * transferred. No setters are defined here.
 */
package com.xiaomi.continuity.channel;

public class PacketTransferProgress {

    private int transferState = 1;
    private long totalLength = -1;
    private long transferredLength = 0;

    public long getTotalLength() {
        return totalLength;
    }

    public int getTransferState() {
        return transferState;
    }

    public long getTransferredLength() {
        return transferredLength;
    }

}
