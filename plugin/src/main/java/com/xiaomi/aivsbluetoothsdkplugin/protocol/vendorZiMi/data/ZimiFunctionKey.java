/*
 * Carries one key setting as four ints (type, operation, definition, extension). Through the
 * IRawData methods it converts that setting to and from a 4-byte wire form, one byte per field in
 * that order. It can also be written to and read from an Android Parcel. getRawData and parseData
 * use the same field order, so bytes produced by one can be read back by the other.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.IRawData;

/**
 * 按键设置
 **/
public class ZimiFunctionKey implements Parcelable, IRawData {
    public static final Creator<ZimiFunctionKey> CREATOR = new Creator<ZimiFunctionKey>() {
        @Override
        public ZimiFunctionKey createFromParcel(Parcel in) {
            return new ZimiFunctionKey(in);
        }

        @Override
        public ZimiFunctionKey[] newArray(int size) {
            return new ZimiFunctionKey[size];
        }
    };
    /**
     * Byte length of the wire form; getParseLength reports it, and parseData requires at least
     * this many bytes.
     */
    private static final int FUNCTION_KEY_LEN = 4;
    /**
     * 类型
     */
    private int mKeyType;
    /**
     * 操作
     */
    private int mKeyOperation;
    /**
     * 定义
     */
    private int mKeyDefinition;
    /**
     * 扩展位
     */
    private int mKeyExtend;
    public ZimiFunctionKey() {
    }

    public ZimiFunctionKey(int keyType, int keyOperation, int keyDefinition, int keyExtend) {
        mKeyType = keyType;
        mKeyOperation = keyOperation;
        mKeyDefinition = keyDefinition;
        mKeyExtend = keyExtend;
    }

    /**
     * Must read the four ints in the same order that writeToParcel writes them.
     */
    protected ZimiFunctionKey(Parcel in) {
        mKeyType = in.readInt();
        mKeyOperation = in.readInt();
        mKeyDefinition = in.readInt();
        mKeyExtend = in.readInt();
    }

    public int getKeyType() {
        return mKeyType;
    }

    public void setKeyType(int keyType) {
        mKeyType = keyType;
    }

    public int getKeyOperation() {
        return mKeyOperation;
    }

    public void setKeyOperation(int keyOperation) {
        mKeyOperation = keyOperation;
    }

    public int getKeyDefinition() {
        return mKeyDefinition;
    }

    public void setKeyDefinition(int keyDefinition) {
        mKeyDefinition = keyDefinition;
    }

    public int getKeyExtend() {
        return mKeyExtend;
    }

    public void setKeyExtend(int keyExtend) {
        mKeyExtend = keyExtend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mKeyType);
        dest.writeInt(mKeyOperation);
        dest.writeInt(mKeyDefinition);
        dest.writeInt(mKeyExtend);
    }

    @Override
    public String toString() {
        return "ZimiFunctionKey{" +
                "mKeyType=" + mKeyType +
                ", mKeyOperation=" + mKeyOperation +
                ", mKeyDefinition=" + mKeyDefinition +
                ", mKeyExtend=" + mKeyExtend +
                '}';
    }

    @Override
    public byte[] getRawData() {
        // Each int is cast to a byte and keeps only its low 8 bits, so values above 255 or below
        // -128 wrap. The array is then copied into a new array of the same size before it is
        // returned.
        byte[] tempData = new byte[]{
                (byte) getKeyType(),
                (byte) getKeyOperation(),
                (byte) getKeyDefinition(),
                (byte) getKeyExtend()
        };
        byte[] data = new byte[tempData.length];
        System.arraycopy(tempData, 0, data, 0, data.length);
        return data;
    }

    @Override
    public int getParseLength() {
        return FUNCTION_KEY_LEN;
    }

    @Override
    public void parseData(byte[] arr) {
        // Input that is null or shorter than four bytes is ignored and leaves the current values
        // in place; longer input uses only its first four bytes. Bytes are widened with sign
        // extension, so 0xFF is stored as -1, which getRawData casts back to 0xFF.
        if (arr != null && arr.length >= getParseLength()) {
            setKeyType(arr[0]);
            setKeyOperation(arr[1]);
            setKeyDefinition(arr[2]);
            setKeyExtend(arr[3]);
        }
    }
}
