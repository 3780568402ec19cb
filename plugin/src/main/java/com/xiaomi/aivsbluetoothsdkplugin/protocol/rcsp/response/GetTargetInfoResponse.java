/*
 * Carries device identity from the target-info reply: name, version codes and names, vendor and
 * product IDs, upgrade flag, uboot version, codec type, quantities, and feature support flags. It
 * implements Android Parcelable, so it can cross process or component boundaries. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order and with the
 * same types. CREATOR lets the framework rebuild the object. Only the fields declared here travel
 * in the parcel.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

import java.util.Arrays;

/**
 * 获取设备信息应答：提供设备名字、版本号等。
 */
public class GetTargetInfoResponse extends CommonResponse implements Parcelable {

    //设备的版本码
    private int versionCode;
    //设备的版本名字
    private String versionName;
    //子版本，用于区分大小版本
    private int subVersionCode = -1;
    /**
     * Unlike subVersionCode, this has no explicit default, so it stays null until set.
     */
    private String subVersionName;
    /**
     * Starts at -1 rather than 0, so a value that was never set can be told apart from an explicit
     * 0.
     */
    private int quantity = -1;
    //厂商ID
    private int vendorID;
    //产品ID
    private int productID;
    //设备的名字
    private String name;
    //强制升级标志
    private int mandatoryUpgradeFlag;

    //uboot版本号
    private int ubootVersionCode;
    //uboot版本名字，同ubootVersionCode
    private String ubootVersionName;
    //codec种类标识
    private int codecType = 0;
    /**
     * May be null. writeIntArray and createIntArray carry a null array through the parcel as null.
     */
    private int[] mulQuantity;

    //是否支持低电量模式功能
    private int supportPowerMode = 0;

    //是否支持功能按键自定义
    private int supportFunctionKey = 0;

    //是否支持热词功能
    private int supportHotWord = 0;

    //语音文字编码方式
    private int charsetType = 0;

    //耳机颜色类型
    private int colorType;

    //是否支持空间音频功能
    private int spatialAudioType = 0;

    //是否支持虚拟环绕功能
    private int virtualSurroundType = 0;

    public GetTargetInfoResponse() {
        // Empty Constructor
    }

    /**
     * Reads each value in the same order writeToParcel writes it. productID is read before
     * vendorID there too, even though the fields are declared the other way round. Swapping two
     * int reads would not fail; it would silently exchange the values. A new field must be added
     * at the same position in both methods, for example after virtualSurroundType in each.
     */
    private GetTargetInfoResponse(Parcel in) {
        //按写入顺序读取字段
        name = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        subVersionCode = in.readInt();
        subVersionName = in.readString();
        quantity = in.readInt();
        productID = in.readInt();
        vendorID = in.readInt();
        mandatoryUpgradeFlag = in.readInt();
        ubootVersionCode = in.readInt();
        ubootVersionName = in.readString();
        codecType = in.readInt();
        mulQuantity = in.createIntArray();
        supportPowerMode = in.readInt();
        supportFunctionKey = in.readInt();
        supportHotWord = in.readInt();
        charsetType = in.readInt();
        colorType = in.readInt();
        spatialAudioType = in.readInt();
        virtualSurroundType = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getSubVersionCode() {
        return subVersionCode;
    }

    public void setSubVersionCode(int subVersionCode) {
        this.subVersionCode = subVersionCode;
    }

    public String getSubVersionName() {
        return subVersionName;
    }

    public void setSubVersionName(String subVersionName) {
        this.subVersionName = subVersionName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getVendorID() {
        return vendorID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public int getMandatoryUpgradeFlag() {
        return mandatoryUpgradeFlag;
    }

    public void setMandatoryUpgradeFlag(int mandatoryUpgradeFlag) {
        this.mandatoryUpgradeFlag = mandatoryUpgradeFlag;
    }

    public int getUbootVersionCode() {
        return ubootVersionCode;
    }

    public void setUbootVersionCode(int ubootVersionCode) {
        this.ubootVersionCode = ubootVersionCode;
    }

    public String getUbootVersionName() {
        return ubootVersionName;
    }

    public void setUbootVersionName(String ubootVersionName) {
        this.ubootVersionName = ubootVersionName;
    }

    public int getCodecType() {
        return codecType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public int[] getMulQuantity() {
        return mulQuantity;
    }

    public void setMulQuantity(int[] mulQuantity) {
        this.mulQuantity = mulQuantity;
    }

    public int getSupportPowerMode() {
        return supportPowerMode;
    }

    public void setSupportPowerMode(int supportPowerMode) {
        this.supportPowerMode = supportPowerMode;
    }

    public int getSupportFunctionKey() {
        return supportFunctionKey;
    }

    public void setSupportFunctionKey(int supportFunctionKey) {
        this.supportFunctionKey = supportFunctionKey;
    }

    public int getSupportHotWord() {
        return supportHotWord;
    }

    public void setSupportHotWord(int supportHotWord) {
        this.supportHotWord = supportHotWord;
    }

    public int getCharsetType() {
        return charsetType;
    }

    public void setCharsetType(int charsetType) {
        this.charsetType = charsetType;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getSpatialAudioType() {
        return spatialAudioType;
    }

    public void setSpatialAudioType(int spatialAudioType) {
        this.spatialAudioType = spatialAudioType;
    }

    public int getVirtualSurroundType() {
        return virtualSurroundType;
    }

    public void setVirtualSurroundType(int virtualSurroundType) {
        this.virtualSurroundType = virtualSurroundType;
    }

    /**
     * Prints versionName but leaves out subVersionCode and subVersionName.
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
                ", charsetType=" + charsetType+
                ", colorType=" + colorType+
                ", spatialAudioType=" + spatialAudioType+
                ", VirtualsurroundType=" + virtualSurroundType+
                '}';
    }

    /**
     * Android finds a Parcelable's factory through a public static field named CREATOR.
     * createFromParcel passes the parcel to the private constructor, which reads in write order.
     */
    public static final Creator<GetTargetInfoResponse> CREATOR = new Creator<GetTargetInfoResponse>() {
        @Override
        public GetTargetInfoResponse createFromParcel(Parcel in) {
            return new GetTargetInfoResponse(in);
        }

        @Override
        public GetTargetInfoResponse[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects.
            return new GetTargetInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, ints and an int array, with no file
        // descriptors.
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor mirrors. The flags argument is
     * unused, and no inherited CommonResponse state is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeInt(subVersionCode);
        dest.writeString(subVersionName);
        dest.writeInt(quantity);
        dest.writeInt(productID);
        dest.writeInt(vendorID);
        dest.writeInt(mandatoryUpgradeFlag);
        dest.writeInt(ubootVersionCode);
        dest.writeString(ubootVersionName);
        dest.writeInt(codecType);
        dest.writeIntArray(mulQuantity);
        dest.writeInt(supportPowerMode);
        dest.writeInt(supportFunctionKey);
        dest.writeInt(supportHotWord);
        dest.writeInt(charsetType);
        dest.writeInt(colorType);
        dest.writeInt(spatialAudioType);
        dest.writeInt(virtualSurroundType);
    }
}
