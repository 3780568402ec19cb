/*
 * Names a service by an optional package name plus a name, with the text form "package:name".
 * parse builds instances from that text and toMergeString produces it. equals and hashCode both
 * use the two fields. Parcels carry the package first and then the name, and ServiceNameCreator
 * reads them back in that order.
 */
package com.xiaomi.continuity;

import continuity.ipc.TextBuilder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ServiceName implements Parcelable {

    public static final Creator<ServiceName> CREATOR = new ServiceNameCreator();

    private String packageName;
    private String name;

    /**
     * Reads in the same order writeToParcel writes, package then name.
     */
    public ServiceName(Parcel parcel) {
        this.packageName = parcel.readString();
        this.name = parcel.readString();
    }

    /**
     * Null, empty or separator-only input returns null; ":" splits to an empty array and so gives
     * null.
     */
    public static ServiceName parse(String str) {
        if(str != null && str.length() != 0) {
            String separator = ":";
            // Trailing empty parts are dropped, so "svc:" gives ["svc"], which becomes a name with
            // a null package, and ":svc" gives ["", "svc"], which becomes an empty package name.
            String[] parts = str.split(separator);
            if(parts != null && parts.length != 0) {
                ServiceName result;
                // A single part such as "svc" becomes a ServiceName with no package.
                if(parts.length == 1) {
                    str = parts[0];
                    if(str.contains(separator)) {
                        result = null;
                    } else {
                        str = parts[0];
                        result = new ServiceName(str);
                    }
                } else {
                    // With two or more parts the first two are used, so "a:b:c" gives package "a"
                    // and name "b".
                    str = parts[0];
                    if(!str.contains(separator)) {
                        str = parts[1];
                        if(!str.contains(separator)) {
                            String packageName = parts[0];
                            str = parts[1];
                            result = new ServiceName(packageName, str);
                            return result;
                        }
                    }

                    result = null;
                }

                return result;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        } else {
            // Comparing getClass means an instance never equals an instance of a subclass.
            if (o != null && this.getClass() == o.getClass()) {
                ServiceName other = (ServiceName) o;
                if (Objects.equals(this.packageName, other.packageName)) {
                    result =  Objects.equals(this.name, other.name);
                } else {
                    result = false;
                }
            } else {
                result =  false;
            }

            return result;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal names hash alike.
        return Objects.hash(packageName, name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Produces "package:name" when a package is set. A null package gives just the name, so
     * the text "null" is not appended.
     */
    public String toMergeString() {
        String separator = ":";
        StringBuilder builder;
        if (packageName == null) {
            builder = new StringBuilder();
        } else {
            builder = new StringBuilder();
            builder.append(packageName).append(separator);
        }

        // A null name is appended as "null", so package "p" with no name gives "p:null".
        return builder.append(name).toString();
    }

    @Override
    public String toString() {
        return TextBuilder.startBuilder("ServiceName{packageName='").append(packageName).append('\'')
                .append(", name='").append(name).append('\'').append('}').toString();
    }

    /**
     * Leaves the package null, so toMergeString returns just the name.
     */
    public ServiceName(String name) {
        this.name = name;
    }

    public ServiceName(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.packageName);
        parcel.writeString(this.name);
    }
}
