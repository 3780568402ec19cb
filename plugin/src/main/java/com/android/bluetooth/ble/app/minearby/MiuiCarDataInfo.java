/*
 * Carries one car's record (company and car ids, names, scan filters and display strings) between
 * processes, as the argument and result of the config service's calls. Instances are made through
 * the nested Builder, which can start empty or from an existing record, and the outer class offers
 * only getters. Across a Binder, each field travels as a tag string followed by its value, or as
 * the single marker "null" when it is absent. The Parcel constructor reads that sequence back in
 * the same fixed order.
 */
package com.android.bluetooth.ble.app.minearby;

import android.bluetooth.le.ScanFilter;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MiuiCarDataInfo implements Parcelable {

    private String mCompanyId;
    private String mCarId;
    private String mCarName;
    /**
     * The only field that is not a string; it is written and read as a Parcelable list.
     */
    private List<ScanFilter> mScanFilterList;
    private String mCarColor;
    private String mCarModel;
    private String mCarKeyCard;
    private String mMaskingVin;
    private String mCarImageUrl;
    private String mBindKeTime;
    private String mPackagename;
    private String mCarKeyName;


    /**
     * Copies the builder's references field by field; the scan filter list is shared, not copied,
     * so later changes to that list show through both objects.
     */
    public MiuiCarDataInfo(Builder builder) {
        this.mCompanyId = builder.mCompanyId;
        this.mCarId = builder.mCarId;
        this.mCarName = builder.mCarName;
        this.mScanFilterList = builder.mScanFilterList;
        this.mCarColor = builder.mCarColor;
        this.mCarModel = builder.mCarModel;
        this.mCarKeyCard = builder.mCarKeyCard;
        this.mMaskingVin = builder.mMaskingVin;
        this.mCarImageUrl = builder.mCarImageUrl;
        this.mBindKeTime = builder.mBindKeTime;
        this.mPackagename = builder.mPackagename;
        this.mCarKeyName = builder.mCarKeyName;
    }

    public static class Builder {
        private String mCompanyId;
        private String mCarId;
        private String mCarName;
        private List<ScanFilter> mScanFilterList;
        private String mCarColor;
        private String mCarModel;
        private String mCarKeyCard;
        private String mMaskingVin;
        private String mCarImageUrl;
        private String mBindKeTime;
        private String mPackagename;
        private String mCarKeyName;

        /**
         * Each assignment sets a field to itself, so a new builder starts with every field null.
         */
        public Builder() {
            this.mCompanyId = mCompanyId;
            this.mCarId = mCarId;
            this.mCarName = mCarName;
            this.mScanFilterList = mScanFilterList;
            this.mCarColor = mCarColor;
            this.mCarModel = mCarModel;
            this.mCarKeyCard = mCarKeyCard;
            this.mMaskingVin = mMaskingVin;
            this.mCarImageUrl = mCarImageUrl;
            this.mBindKeTime = mBindKeTime;
            this.mPackagename = mPackagename;
            this.mCarKeyName = mCarKeyName;
        }

        /**
         * Starts a builder from an existing record so a caller can change a few fields and build a
         * new record; the scan filter list reference is carried over, not duplicated.
         */
        public Builder(MiuiCarDataInfo carBleInfo) {
            this.mCompanyId = carBleInfo.mCompanyId;
            this.mCarId = carBleInfo.mCarId;
            this.mCarName = carBleInfo.mCarName;
            this.mScanFilterList = carBleInfo.mScanFilterList;
            this.mCarColor = carBleInfo.mCarColor;
            this.mCarModel = carBleInfo.mCarModel;
            this.mCarKeyCard = carBleInfo.mCarKeyCard;
            this.mMaskingVin = carBleInfo.mMaskingVin;
            this.mCarImageUrl = carBleInfo.mCarImageUrl;
            this.mBindKeTime = carBleInfo.mBindKeTime;
            this.mPackagename = carBleInfo.mPackagename;
            this.mCarKeyName = carBleInfo.mCarKeyName;
        }

        public Builder setCompanyId(String companyId) {
            this.mCompanyId = companyId;
            return this;
        }

        public Builder setCarId(String carId) {
            this.mCarId = carId;
            return this;
        }

        public Builder setCarName(String carName) {
            this.mCarName = carName;
            return this;
        }

        /**
         * Takes an ArrayList, although the field and the getter use List.
         */
        public Builder setScanFilterList(ArrayList<ScanFilter> scanFilterList) {
            this.mScanFilterList = scanFilterList;
            return this;
        }

        public Builder setCarColor(String carColor) {
            this.mCarColor = carColor;
            return this;
        }

        public Builder setCarModel(String carModel) {
            this.mCarModel = carModel;
            return this;
        }

        public Builder setCarKeyCard(String carKeyCard) {
            this.mCarKeyCard = carKeyCard;
            return this;
        }

        public Builder setMaskingVin(String maskingVin) {
            this.mMaskingVin = maskingVin;
            return this;
        }

        public Builder setCarImageUrl(String carImageUrl) {
            this.mCarImageUrl = carImageUrl;
            return this;
        }

        public Builder setBindKeTime(String bindKeTime) {
            this.mBindKeTime = bindKeTime;
            return this;
        }

        public Builder setPackagename(String packagename) {
            this.mPackagename = packagename;
            return this;
        }

        public Builder setCarKeyName(String carKeyName) {
            this.mCarKeyName = carKeyName;
            return this;
        }

        /**
         * Fields never set stay null, because build does no checking; a null field later travels
         * through parcelling as the "null" marker.
         */
        public MiuiCarDataInfo build() {
            return new MiuiCarDataInfo(this);
        }
    }

    public String getBindKeTime() { return this.mBindKeTime; }

    public String getCompanyId() {
        return this.mCompanyId;
    }

    public String getCarId() { return this.mCarId; }

    public String  getCarName() { return this.mCarName; }

    /**
     * Returns the held list itself, so changes made by the caller reach this record.
     */
    public List<ScanFilter> getScanFilterList() { return this.mScanFilterList; }

    public String getCarColor() { return this.mCarColor; }

    public String getCarModel() { return this.mCarModel; }

    public String getCarKeyCard() { return this.mCarKeyCard; }

    public String getMaskingVin() { return this.mMaskingVin; }

    public String getCarImageUrl() { return this.mCarImageUrl; }

    public String getPackagename() { return this.mPackagename; }

    public String getCarKeyName() { return this.mCarKeyName; }

    /**
     * Reads back what writeToParcel wrote, in the same fixed field order: for each field it reads
     * a tag and reads a value only if the tag names that field. Example: with mCarName null, the
     * stream begins "mCompanyId", id, "mCarId", id, "null", "mScanFilterList", list; the third tag
     * read is "null", so mCarName stays null and the next read picks up "mScanFilterList". Any
     * exception ends reading, leaves the fields not yet reached null, and the partly filled object
     * is still returned.
     */
    protected MiuiCarDataInfo(Parcel in) {
        try {
            String text = in.readString();
            if (text.equals("mCompanyId")) {
                this.mCompanyId = in.readString();
            }
            text = in.readString();
            if (text.equals("mCarId")) {
                this.mCarId = in.readString();
            }
            text = in.readString();
            if (text.equals("mCarName")) {
                this.mCarName = in.readString();
            }
            text = in.readString();
            if (text.equals("mScanFilterList")) {
                // Resolves the list's elements with this class's loader; the writer stored them
                // with writeParcelableList.
                this.mScanFilterList = in.readParcelableList(new ArrayList<>(), getClass().getClassLoader());
            }
            text = in.readString();
            if (text.equals("mCarColor")) {
                this.mCarColor = in.readString();
            }
            text = in.readString();
            if (text.equals("mCarModel")) {
                this.mCarModel = in.readString();
            }
            text = in.readString();
            if (text.equals("mCarKeyCard")) {
                this.mCarKeyCard = in.readString();
            }
            text = in.readString();
            if (text.equals("mMaskingVin")) {
                this.mMaskingVin = in.readString();
            }
            text = in.readString();
            if (text.equals("mCarImageUrl")) {
                this.mCarImageUrl = in.readString();
            }
            text = in.readString();
            if (text.equals("mBindKeTime")) {
                this.mBindKeTime = in.readString();
            }
            text = in.readString();
            if (text.equals("mPackagename")) {
                this.mPackagename = in.readString();
            }
            text = in.readString();
            if (text.equals("mCarKeyName")) {
                this.mCarKeyName = in.readString();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Required by Parcelable: the framework calls createFromParcel when unmarshalling a record and
     * newArray when it needs a typed array.
     */
    public static final Creator<MiuiCarDataInfo> CREATOR = new Creator<MiuiCarDataInfo>() {
        @Override
        public MiuiCarDataInfo createFromParcel(Parcel in) {
            return new MiuiCarDataInfo(in);
        }

        @Override
        public MiuiCarDataInfo[] newArray(int size) {
            return new MiuiCarDataInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twelve fields in the order the Parcel constructor reads them, so adding, removing
     * or reordering a field must be done on both sides, or later fields come back null or wrong. A
     * present field costs two strings (tag, then value) and an absent one costs one ("null").
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            if (mCompanyId != null) {
                dest.writeString("mCompanyId");
                dest.writeString(mCompanyId);
            } else {
                // Only the marker is written, with no value after it, so the reader has nothing
                // extra to skip.
                dest.writeString("null");
            }
            if (mCarId != null) {
                dest.writeString("mCarId");
                dest.writeString(mCarId);
            } else {
                dest.writeString("null");
            }
            if (mCarName != null) {
                dest.writeString("mCarName");
                dest.writeString(mCarName);
            } else {
                dest.writeString("null");
            }

            if (mScanFilterList != null) {
                dest.writeString("mScanFilterList");
                // Passed through writeParcelableList so each ScanFilter writes itself, with the
                // caller's flags passed on unchanged.
                dest.writeParcelableList(mScanFilterList, flags);
            } else {
                dest.writeString("null");
            }

            if (mCarColor != null) {
                dest.writeString("mCarColor");
                dest.writeString(mCarColor);
            } else {
                dest.writeString("null");
            }

            if (mCarModel != null) {
                dest.writeString("mCarModel");
                dest.writeString(mCarModel);
            } else {
                dest.writeString("null");
            }

            if (mCarKeyCard != null) {
                dest.writeString("mCarKeyCard");
                dest.writeString(mCarKeyCard);
            } else {
                dest.writeString("null");
            }

            if (mMaskingVin != null) {
                dest.writeString("mMaskingVin");
                dest.writeString(mMaskingVin);
            } else {
                dest.writeString("null");
            }

            if (mCarImageUrl != null) {
                dest.writeString("mCarImageUrl");
                dest.writeString(mCarImageUrl);
            } else {
                dest.writeString("null");
            }

            if (mBindKeTime != null) {
                dest.writeString("mBindKeTime");
                dest.writeString(mBindKeTime);
            } else {
                dest.writeString("null");
            }

            if (mPackagename != null) {
                dest.writeString("mPackagename");
                dest.writeString(mPackagename);
            } else {
                dest.writeString("null");
            }

            if (mCarKeyName != null) {
                dest.writeString("mCarKeyName");
                dest.writeString(mCarKeyName);
            } else {
                dest.writeString("null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
