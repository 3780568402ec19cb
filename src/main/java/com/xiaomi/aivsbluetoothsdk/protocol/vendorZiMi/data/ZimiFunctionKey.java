/*
 * Holds a key setting of four values (type, operation, definition, extend) and converts it both
 * ways with a 4-byte array through IRawData: getRawData emits one byte per value in that order,
 * and parseData reads the same four bytes back into the fields. It also travels as an Android
 * Parcelable of four ints, with writeToParcel and the protected Parcel constructor using the same
 * order. Nothing restricts the values to byte range; only their low 8 bits reach the byte form.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdk.protocol.IRawData;

public class ZimiFunctionKey implements Parcelable, IRawData {

    /**
     * The fixed byte length of the encoding, used as the parse length, the output size and the
     * minimum input size.
     */
    private static final int FUNCTION_KEY_LEN = 4;

    private int mKeyType;
    private int mKeyOperation;
    private int mKeyDefinition;
    private int mKeyExtend;

    public ZimiFunctionKey() {
    }

    public ZimiFunctionKey(int mKeyType, int mKeyOperation, int mKeyDefinition, int mKeyExtend) {
        this.mKeyType = mKeyType;
        this.mKeyOperation = mKeyOperation;
        this.mKeyDefinition = mKeyDefinition;
        this.mKeyExtend = mKeyExtend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getKeyDefinition() {
        return mKeyDefinition;
    }

    public int getKeyExtend() {
        return mKeyExtend;
    }

    public int getKeyOperation() {
        return mKeyOperation;
    }

    public int getKeyType() {
        return mKeyType;
    }

    /**
     * Tells callers that parsing consumes exactly FUNCTION_KEY_LEN bytes, whatever the input
     * length.
     */
    @Override
    public int getParseLength() {
        return FUNCTION_KEY_LEN;
    }

    /**
     * Each value is cut to its low 8 bits, so a key type of 258 is written as 2; the four bytes
     * are then copied into a new FUNCTION_KEY_LEN array.
     */
    @Override
    public byte[] getRawData() {
        byte[] rawData = new byte[] {
                (byte)getKeyType(),
                (byte)getKeyOperation(),
                (byte)getKeyDefinition(),
                (byte)getKeyExtend()
        };

        byte[] data = new byte[FUNCTION_KEY_LEN];
        System.arraycopy(rawData, 0, data, 0, FUNCTION_KEY_LEN);
        return data;
    }

    @Override
    public void parseData(byte[] data) {
        if (data == null || data.length < FUNCTION_KEY_LEN) {
            return;
        }

        setKeyType(data[0]);
        setKeyOperation(data[1]);
        setKeyDefinition(data[2]);
        setKeyExtend(data[3]);
    }

    public void setKeyDefinition(int mKeyDefinition) {
        this.mKeyDefinition = mKeyDefinition;
    }

    public void setKeyExtend(int mKeyExtend) {
        this.mKeyExtend = mKeyExtend;
    }

    public void setKeyOperation(int mKeyOperation) {
        this.mKeyOperation = mKeyOperation;
    }

    public void setKeyType(int mKeyType) {
        this.mKeyType = mKeyType;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mKeyType);
        dest.writeInt(this.mKeyOperation);
        dest.writeInt(this.mKeyDefinition);
        dest.writeInt(this.mKeyExtend);
    }

    /**
     * Reads the four ints in the order writeToParcel writes them; protected, so
     * ZimiFunctionKeyCreator must be in this package or a subclass to call it.
     */
    protected ZimiFunctionKey(Parcel in) {
        this.mKeyType = in.readInt();
        this.mKeyOperation = in.readInt();
        this.mKeyDefinition = in.readInt();
        this.mKeyExtend = in.readInt();
    }

    /**
     * The static CREATOR field that Android uses to unparcel this type; it is raw-typed.
     */
    public static final Creator CREATOR = new ZimiFunctionKeyCreator();
}
