/*
 * Mutable value object for one tether-capable device that crosses process boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same six-field order, with
 * the boolean carried as an int. Only the id has no setter; the other fields can change through
 * setters after construction.
 */
package com.android.bluetooth.ble.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A trusted device that can share the phone's mobile data (easy tether): its id and name, its
 * tether state, whether it is available (1) for tethering, its network capability bits and
 * whether the data is being shared with it now. Handed to clients of the nearby service.
 */
public class CelluarTetherDeviceInfo implements Parcelable {
    public static final Parcelable.Creator<CelluarTetherDeviceInfo> CREATOR = new CelluarTetherDeviceInfoCreator();

    private String deviceId;
    private String deviceName;
    /**
     * Starts at UNAVAILABLE's ordinal, so a device built from id and name reads as unavailable
     * until setState runs.
     */
    private int state = EasyTetherUtils$CELLUAR_TETHER_STATE.UNAVAILABLE.ordinal();
    private int availableFlag;
    private int networkCap;
    private boolean celluarShared;

    public CelluarTetherDeviceInfo(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a change to one needs the same change to
     * the other.
     */
    public CelluarTetherDeviceInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        state = in.readInt();
        availableFlag = in.readInt();
        networkCap = in.readInt();
        // Any nonzero int reads back as true.
        celluarShared = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(state);
        dest.writeInt(availableFlag);
        dest.writeInt(networkCap);
        // Sent as 1 or 0 to pair with the nonzero test on read.
        dest.writeInt(celluarShared ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** The tether state, as the ordinal of EasyTetherUtils$CELLUAR_TETHER_STATE. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getAvailableFlag() {
        return availableFlag;
    }

    public void setAvailableFlag(int availableFlag) {
        this.availableFlag = availableFlag;
    }

    public int getNetworkCap() {
        return networkCap;
    }

    public void setNetworkCap(int networkCap) {
        this.networkCap = networkCap;
    }

    public boolean isCelluarShared() {
        return celluarShared;
    }

    public void setCelluarShared(boolean celluarShared) {
        this.celluarShared = celluarShared;
    }

    @Override
    public String toString() {
        // state is used directly as an index into values(), so it must hold a valid ordinal when
        // this runs.
        return "CelluarTetherDeviceInfo{" + deviceName + ", state=" + EasyTetherUtils$CELLUAR_TETHER_STATE.values()[state] + ", available=" + availableFlag
                + ", cap=" + networkCap + ", shared=" + celluarShared + '}';
    }
}
