package com.xiaomi.continuity.networking;

import continuity.ipc.TextBuilder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

/**
 * Information about a business service.
 */
public class BusinessServiceInfo implements Parcelable {
    private String serviceName;

    private String packageName;

    private byte[] serviceData;

    public static final Parcelable.Creator CREATOR = new BusinessServiceInfoCreator();

    public BusinessServiceInfo() {
    }

    /**
     * Compare whether bytes are equal.
     *
     * @param a byte[].
     * @param b byte[].
     * @return true: in the same, false: not in the same
     */
    private static boolean bytesEqual(byte[] a, byte[] b) {
        // The same reference, including both null, is equal without further checks.
        if (a == b) {
            return true;
        }
        // Example: null against new byte[0] is equal here, while {1} against {1} goes on to
        // Arrays.equals.
        if ((a == null || a.length == 0) && (b == null || b.length == 0)) { // null equivalent to empty
            return true;
        }
        return Arrays.equals(a, b);
    }

    /**
     * Get Service data.
     *
     * @return serviceData.
     */
    public byte[] getServiceData() {
        // Returns the stored array itself, so changes made by the caller show up in this object.
        return serviceData;
    }

    /**
     * Get Service name.
     *
     * @return serviceName.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Set Service data.
     *
     * @param serviceData byte[]
     */
    public void setServiceData(byte[] serviceData) {
        // Stores the caller's array reference; null is accepted and goes to the parcel as null.
        this.serviceData = serviceData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Set Service name.
     *
     * @param serviceName String
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BusinessServiceInfo that = (BusinessServiceInfo) o;
        // packageName is only ever assigned by the Parcel constructor; a default-constructed
        // instance keeps it null.
        return Objects.equals(serviceName, that.serviceName)
                && Objects.equals(packageName, that.packageName)
                && bytesEqual(serviceData, that.serviceData);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(serviceName, packageName);
        result = 31 * result + Arrays.hashCode(serviceData);
        return result;
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("BusinessServiceInfo{serviceName='")
                .append(serviceName).append('\'')
                .append(", packageName='").append(packageName).append('\'')
                .append(", serviceData=").append(Arrays.toString(serviceData))
                .append('}')
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is name, package, data; the Parcel constructor reads in the same order, so both
        // must change together.
        dest.writeString(serviceName);
        dest.writeString(packageName);
        dest.writeByteArray(serviceData);
    }

    /**
     * reading from Parcel.
     *
     * @param in Parcel.
     */
    public BusinessServiceInfo(Parcel in) {
        serviceName = in.readString();
        packageName = in.readString();
        // Yields null when null was written, so a null array survives the round trip.
        serviceData = in.createByteArray();
    }
}
