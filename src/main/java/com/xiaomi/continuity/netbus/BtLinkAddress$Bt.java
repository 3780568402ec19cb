/*
 * Holds one MAC string, parcelled as a single writeString that the Parcel constructor reads back.
 * BtLinkAddress writes and reads this body inline with no framing, so both methods must keep
 * consuming exactly one string.
 */
package com.xiaomi.continuity.netbus;

import android.os.Parcel;
import android.os.Parcelable;

import continuity.ipc.TextBuilder;

public class BtLinkAddress$Bt implements Parcelable {

        public BtLinkAddress$Bt(Parcel in) {
            mMac = in.readString();
        }

        public BtLinkAddress$Bt(String mMac) {
            this.mMac = mMac;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mMac);
        }

        @Override
        public String toString() {
            return TextBuilder.startBuilder("Bt{mMac='")
                .append(mMac)
                .append('\'')
                .append('}')
                .toString();
        }

        public String getMac() {
            return mMac;
        }

        public static final Parcelable.Creator<BtLinkAddress$Bt> CREATOR = new BtCreator();

        /**
         * Final, so the value set by either constructor stays fixed for the object's life.
         */
        private final String mMac;
    }
