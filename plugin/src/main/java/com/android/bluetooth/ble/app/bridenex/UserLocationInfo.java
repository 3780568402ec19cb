/*
 * Holds one location report tied to a received broadcast in fields that cannot change after
 * construction. The report carries the broadcast content as Base64, elapsed-time stamps for the
 * location fix and the broadcast, coordinates, altitude, accuracy, signal strength and a location
 * type, and every value is kept as a String.
 */
package com.android.bluetooth.ble.app.bridenex;

public class UserLocationInfo {
    public final String broadcastContentBase64;
    public final String locationElapseTs;
    public final String broadcastElapseTs;
    public final String longitude;
    public final String latitude;
    public final String altitude;
    public final String accuracy;
    public final String rssi;
    public final String locationType;

    /**
     * The constructor stores each argument as given, with no parsing, range or null checks, so
     * callers must pass numeric values already formatted as text.
     */
    public UserLocationInfo(String broadcastContentBase64, String locationElapseTs, String broadcastElapseTs, String longitude, String latitude, String altitude, String accuracy, String rssi, String locationType) {
        this.broadcastContentBase64 = broadcastContentBase64;
        this.locationElapseTs = locationElapseTs;
        this.broadcastElapseTs = broadcastElapseTs;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.rssi = rssi;
        this.locationType = locationType;
    }

    /**
     * Only broadcastContentBase64 and locationType are single-quoted in the output. The other
     * fields print bare, and a null field prints as "null".
     */
    public String toString() {
        return "UserLocationInfo{broadcastContentBase64='" + this.broadcastContentBase64 + "', locationElapseTs=" + this.locationElapseTs + ", broadcastElapseTs=" + this.broadcastElapseTs + ", longitude=" + this.longitude + ", latitude=" + this.latitude + ", altitude=" + this.altitude + ", accuracy=" + this.accuracy + ", rssi=" + this.rssi + ", locationType='" + this.locationType + "'}";
    }
}
