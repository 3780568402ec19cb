/*
 * Holds one device configuration entry as a length byte, a two-byte type and a value, and converts
 * it between that byte form and its fields. parseData fills the fields from one entry and
 * getRawData rebuilds the bytes. Both treat type 0x34 specially: its value starts with a two-byte
 * count and is sized by that count instead of by the length byte. The fields also travel through
 * an Android Parcel via CommonConfigCreator, and CommonConfigParser splits and joins arrays of
 * entries.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.IRawData;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

/**
 * 通用配置。
 */
public class CommonConfig implements Parcelable, IRawData {

    private static final int SPEC_TYPE = 0x34;
    private static final int SPEC_FIX_LEN = -1;
    /**
     * The length byte plus two type bytes, which is the smallest input parseData accepts.
     */
    private static final int PREFIX_LEN = 3;
    private static final int TYPE_LEN = 2;

    public static final Creator CREATOR = new CommonConfigCreator();

    public static final Parser PARSER = new CommonConfigParser();

    private int mLength;

    private int mType;

    private byte[] mValue;

    public CommonConfig() {

    }

    public CommonConfig(int length, int type, byte[] value) {
        this.mLength = length;
        this.mType = type;
        this.mValue = value;
    }

    protected CommonConfig(Parcel in) {
        mLength = in.readInt();
        mType = in.readInt();
        mValue = in.createByteArray();
    }

    @Override
    public void parseData(byte[] rawData) {
        // Null input, or input shorter than three bytes, leaves every field unchanged; three bytes
        // are a type with an empty value.
        if (rawData != null && rawData.length >= PREFIX_LEN) {
            int index = 0;
            this.mLength = CHexConver.byteToInt(rawData[index++]);
            byte type1 = rawData[index++];
            byte type2 = rawData[index++];
            this.mType = CHexConver.bytesToInt(type1, type2);
            int valueLen;
            if (this.mType == SPEC_TYPE) {
                // 如果是可变长的，则数据略有不同。其中index ~ index + 1数据个数，且保留在value中。
                if (rawData.length < index + TYPE_LEN) {
                    return;
                }
                byte valueLen1 = rawData[index];
                byte valueLen2 = rawData[index + 1];
                valueLen = CHexConver.bytesToInt(valueLen1, valueLen2);
                // Keeps the two count bytes inside the value, so a count of 4 gives valueLen 6.
                valueLen += TYPE_LEN;
            } else {
                // The length byte counts the type bytes too: a length of 3 leaves a one-byte
                // value, while a length of 0 or 1 goes negative and is rejected below.
                valueLen = mLength - TYPE_LEN;
            }
            // These returns, and the one above, leave mLength and mType already overwritten while
            // mValue keeps its old contents.
            if (valueLen < 0 || valueLen > rawData.length - index) {
                return;
            }
            byte[] value = new byte[valueLen];
            System.arraycopy(rawData, index, value, 0, valueLen);
            this.mValue = value;
        }
    }

    @Override
    public byte[] getRawData() {
        byte[] rawData;
        if (this.mType == SPEC_TYPE) {
            // mValue must be non-null and hold at least the two count bytes, and its size must be
            // exactly count + 2 or null is returned.
            int valueLen = CHexConver.bytesToInt(this.mValue[0], this.mValue[1]);
            if (this.mValue.length != valueLen + TYPE_LEN)
                return null;
            // One length byte, two type bytes, two count bytes and the counted data; whatever
            // mLength holds is still written as the first byte.
            rawData = new byte[valueLen + 5];
        } else {
            // mLength covers the two type bytes plus the value, so a 4-byte value needs mLength 6
            // and yields 7 bytes.
            if (this.mLength != this.mValue.length + TYPE_LEN) {
                return null;
            }
            rawData = new byte[this.mLength + 1];
        }
        int index = 0;
        rawData[index++] = (byte) this.mLength;
        int type = this.mType;
        byte[] typeData = CHexConver.int2byte2(type);
        System.arraycopy(typeData, 0, rawData, index, typeData.length);
        index += typeData.length;
        System.arraycopy(mValue, 0, rawData, index, mValue.length);
        return rawData;
    }

    @Override
    public int getParseLength() {
        // The length byte itself plus the bytes it counts.
        return mLength + 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(mLength);
        dest.writeInt(mType);
        dest.writeByteArray(mValue);
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        this.mLength = length;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public byte[] getValue() {
        return mValue;
    }

    public void setValue(byte[] value) {
        this.mValue = value;
    }
}
