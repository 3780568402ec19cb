/*
 * Plain holder for scan settings that are read and written through getters and setters; its map
 * accessors forward to a TrackPoint that each instance creates for itself.
 */
package com.xiaomi.aivsbluetoothsdk.db;

import java.util.HashMap;

public class ScanConfig {
    private int type;
    private int rssiThreshold;
    private long reportDelayMillis;
    private boolean bleLowPowerScan;
    private int timeout;
    /**
     * Created inline, so it is never null, but getMap returns null until setMap is called because
     * a new TrackPoint starts with no map.
     */
    private TrackPoint trackPoint = new TrackPoint();

    public boolean isBleLowPowerScan() {
        return bleLowPowerScan;
    }

    public void setBleLowPowerScan(boolean bleLowPowerScan) {
        this.bleLowPowerScan = bleLowPowerScan;
    }

    public HashMap getMap() {
        return trackPoint.getMap();
    }

    public void setMap(HashMap map) {
        this.trackPoint.setMap(map);
    }

    public long getReportDelayMillis() {
        return reportDelayMillis;
    }

    public void setReportDelayMillis(long reportDelayMillis) {
        this.reportDelayMillis = reportDelayMillis;
    }

    public int getRssiThreshold() {
        return rssiThreshold;
    }

    public void setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    public void setType(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

    public void setTimeout(int timeout){
        this.timeout = timeout;
    }

    public int getTimeout(){
        return this.timeout;
    }
}
