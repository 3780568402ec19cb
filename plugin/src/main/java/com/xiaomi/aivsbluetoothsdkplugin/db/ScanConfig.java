/*
 * Holds scan settings as plain fields and keeps its extra key-value map inside a TrackPoint
 * created with the config. getMap returns null until setMap is called, because TrackPoint leaves
 * its map unset.
 */
package com.xiaomi.aivsbluetoothsdkplugin.db;

import java.util.HashMap;

public class ScanConfig {
    private int type;
    private int timeout;
    private boolean bleLowPowerScan;
    private int rssiThreshold;
    private long reportDelayMillis;

    /**
     * Only its map is used here; bond and failure reasons are never touched through ScanConfig.
     */
    private TrackPoint trackPoint = new TrackPoint();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isBleLowPowerScan() {
        return bleLowPowerScan;
    }

    public void setBleLowPowerScan(boolean bleLowPowerScan) {
        this.bleLowPowerScan = bleLowPowerScan;
    }

    public int getRssiThreshold() {
        return rssiThreshold;
    }

    public void setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, Object> getMap() {
        return trackPoint.getMap();
    }

    public void setMap(HashMap<String, Object> map) {
        trackPoint.setMap(map);
    }

    public long getReportDelayMillis() {
        return reportDelayMillis;
    }

    public void setReportDelayMillis(long reportDelayMillis) {
        this.reportDelayMillis = reportDelayMillis;
    }
}
