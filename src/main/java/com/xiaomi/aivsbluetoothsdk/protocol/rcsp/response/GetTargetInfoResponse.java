/*
 * Carries a device's target information (name, firmware and sub-firmware versions, uboot version,
 * vendor and product IDs, quantity values, and feature and type flags) and can cross Android
 * process boundaries as a Parcelable. Setters fill an instance. writeToParcel then writes every
 * field in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence. The two lists must stay aligned field for field. Any field added, removed
 * or reordered in one must change the same way in the other, or every later value is read into the
 * wrong field.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

import java.util.Arrays;

public class GetTargetInfoResponse extends CommonResponse implements Parcelable {
    /**
     * Android finds this static field by name when unparcelling; it hands each Parcel to
     * GetTargetInfoResponseCreator, which calls the package-private constructor below.
     */
    public static final Creator CREATOR = new GetTargetInfoResponseCreator();
    private String name;
    private int versionCode;
    private String versionName;
    /**
     * subVersionCode and quantity start at -1 rather than 0 when built with the no-arg
     * constructor; the Parcel constructor overwrites both with whatever was written.
     */
    private int subVersionCode = -1;
    private String subVersionName;
    private int quantity = -1;
    private int productID;
    private int vendorID;
    private int mandatoryUpgradeFlag;
    private int ubootVersionCode;
    private String ubootVersionName;
    private int codecType = 0;
    private int[] mulQuantity;
    private int supportPowerMode = 0;
    private int supportFunctionKey = 0;
    private int supportHotWord = 0;
    private int charsetType = 0;
    private int colorType;
    private int spatialAudioType = 0;
    private int virtualSurroundType = 0;

    public GetTargetInfoResponse() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: strings, ints and the int
     * array are position-dependent in a Parcel, so a mismatch shifts every later value.
     */
    GetTargetInfoResponse(Parcel in) {
        this.name = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.subVersionCode = in.readInt();
        this.subVersionName = in.readString();
        this.quantity = in.readInt();
        this.productID = in.readInt();
        this.vendorID = in.readInt();
        this.mandatoryUpgradeFlag = in.readInt();
        this.ubootVersionCode = in.readInt();
        this.ubootVersionName = in.readString();
        this.codecType = in.readInt();
        // Pairs with writeIntArray; a null mulQuantity is written as a negative length and comes
        // back as null, not as an empty array.
        this.mulQuantity = in.createIntArray();
        this.supportPowerMode = in.readInt();
        this.supportFunctionKey = in.readInt();
        this.supportHotWord = in.readInt();
        this.charsetType = in.readInt();
        this.colorType = in.readInt();
        this.spatialAudioType = in.readInt();
        this.virtualSurroundType = in.readInt();
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getCharsetType() {
        return charsetType;
    }

    public int getCodecType() {
        return codecType;
    }

    public int getColorType() {
        return colorType;
    }

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it also change this response
     * and what is later parcelled.
     */
    public int[] getMulQuantity() {
        return mulQuantity;
    }

    public String getName() {
        return name;
    }

    public int getProductID() {
        return productID;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSpatialAudioType() {
        return spatialAudioType;
    }

    public int getSubVersionCode() {
        return subVersionCode;
    }

    public String getSubVersionName() {
        return subVersionName;
    }

    public int getSupportFunctionKey() {
        return supportFunctionKey;
    }

    public int getSupportHotWord() {
        return supportHotWord;
    }

    public int getSupportPowerMode() {
        return supportPowerMode;
    }

    public int getUbootVersionCode() {
        return ubootVersionCode;
    }

    public String getUbootVersionName() {
        return ubootVersionName;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVirtualSurroundType() {
        return virtualSurroundType;
    }

    public void setCharsetType(int charsetType) {
        this.charsetType = charsetType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setMandatoryUpgradeFlag(int mandatoryUpgradeFlag) {
        this.mandatoryUpgradeFlag = mandatoryUpgradeFlag;
    }

    public void setMulQuantity(int[] mulQuantity) {
        this.mulQuantity = mulQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSpatialAudioType(int spatialAudioType) {
        this.spatialAudioType = spatialAudioType;
    }

    public void setSubVersionCode(int subVersionCode) {
        this.subVersionCode = subVersionCode;
    }

    public void setSubVersionName(String subVersionName) {
        this.subVersionName = subVersionName;
    }

    public void setSupportFunctionKey(int supportFunctionKey) {
        this.supportFunctionKey = supportFunctionKey;
    }

    public void setSupportHotWord(int supportHotWord) {
        this.supportHotWord = supportHotWord;
    }

    public void setSupportPowerMode(int supportPowerMode) {
        this.supportPowerMode = supportPowerMode;
    }

    public void setUbootVersionCode(int ubootVersionCode) {
        this.ubootVersionCode = ubootVersionCode;
    }

    public void setUbootVersionName(String ubootVersionName) {
        this.ubootVersionName = ubootVersionName;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVirtualSurroundType(int virtualSurroundType) {
        this.virtualSurroundType = virtualSurroundType;
    }

    /**
     * Omits subVersionCode and subVersionName; Arrays.toString prints "null" when mulQuantity was
     * never set.
     */
    @Override
    public String toString() {
        return "GetTargetInfoResponse{" +
                "name='" + name + '\'' +
                ", versionCode=" + versionCode +
                ", versionName=" + versionName +
                ", quantity=" + quantity +
                ", vendorID=" + vendorID +
                ", productID=" + productID +
                ", mandatoryUpgradeFlag=" + mandatoryUpgradeFlag +
                ", ubootVersionCode=" + ubootVersionCode +
                ", ubootVersionName=" + ubootVersionName +
                ", codecType=" + codecType +
                ", mulQuantity=" + Arrays.toString(mulQuantity) +
                ", supportPowerMode=" + supportPowerMode +
                ", supportFunctionKey=" + supportFunctionKey +
                ", supportHotWord=" + supportHotWord +
                ", charsetType=" + charsetType +
                ", colorType=" + colorType +
                ", spatialAudioType=" + spatialAudioType +
                ", VirtualsurroundType=" + virtualSurroundType +
                '}';
    }

    /**
     * flags is ignored; each field is written unconditionally, so null strings are written as null
     * and read back as null by readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeInt(this.subVersionCode);
        dest.writeString(this.subVersionName);
        dest.writeInt(this.quantity);
        dest.writeInt(this.productID);
        dest.writeInt(this.vendorID);
        dest.writeInt(this.mandatoryUpgradeFlag);
        dest.writeInt(this.ubootVersionCode);
        dest.writeString(this.ubootVersionName);
        dest.writeInt(this.codecType);
        dest.writeIntArray(this.mulQuantity);
        dest.writeInt(this.supportPowerMode);
        dest.writeInt(this.supportFunctionKey);
        dest.writeInt(this.supportHotWord);
        dest.writeInt(this.charsetType);
        dest.writeInt(this.colorType);
        dest.writeInt(this.spatialAudioType);
        dest.writeInt(this.virtualSurroundType);
    }

}
