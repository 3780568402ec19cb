/*
 * Holds one length-type-value record and converts it to and from bytes: a length byte, two type
 * bytes, then the value, where the length byte counts the type and value bytes. PARSER handles
 * runs of records, either concatenating each record's getRawData output or walking a buffer one
 * length byte at a time and handing each slice to parseData. The same three fields also travel
 * through an Android Parcel.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.IRawData;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备参数配置
 */
public class CommonConfig implements Parcelable, IRawData {

    public static final Parcelable.Creator<CommonConfig> CREATOR = new Parcelable.Creator<CommonConfig>() {
        @Override
        public CommonConfig createFromParcel(Parcel in) {
            return new CommonConfig(in);
        }

        @Override
        public CommonConfig[] newArray(int size) {
            return new CommonConfig[size];
        }
    };

    public static final Parser<CommonConfig> PARSER = new Parser<CommonConfig>() {
        @Override
        public byte[] getRawDataArray(CommonConfig[] commonConfigs) {
            int len = 0;
            int length = commonConfigs.length;
            for (int i = 0; i < length; i++) {
                IRawData data = commonConfigs[i];
                if (data != null) {
                    len += data.getRawData().length;
                }
            }
            byte[] allData = new byte[len];
            int pos = 0;
            for (CommonConfig data : commonConfigs) {
                if (data == null) {
                    continue;
                }
                byte[] bytes = data.getRawData();
                System.arraycopy(bytes, 0, allData, pos, bytes.length);
                pos += bytes.length;
            }
            return allData;
        }

        @Override
        public CommonConfig[] parseDataArray(byte[] data) {
            if (data == null || data.length < 1) {
                return null;
            }
            int length = data.length;
            List<CommonConfig> configList = new ArrayList<>();
            int pos = 0;
            // each item: one length byte followed by that many bytes
            while (pos < length) {
                // A record spans its length byte plus that many bytes, so a length byte of 3 gives
                // a 4-byte slice; a slice that would run past the buffer ends the loop and drops
                // the remaining bytes.
                int param_len = (data[pos] & 0xFF) + 1;
                if (param_len > length - pos) {
                    break;
                }
                byte[] param_data = new byte[param_len];
                System.arraycopy(data, pos, param_data, 0, param_len);
                // A length byte below 2 still advances pos, but parseData rejects that slice and
                // the added config keeps its default fields.
                CommonConfig config = new CommonConfig();
                config.parseData(param_data);
                configList.add(config);
                pos += param_len;
            }
            CommonConfig[] array =
                    configList.toArray(new CommonConfig[configList.size()]);
            return array;
        }

        @Override
        public int getItemLength() {
            return 0;
        }
    };

    private static final int PREFIX_LEN = 3;
    private static final int TYPE_LEN = 2;

    private int mLength;
    private int mType;
    private byte[] mValue;

    public CommonConfig() {
    }

    public CommonConfig(int length, int type, byte[] value) {
        mLength = length;
        mType = type;
        mValue = value;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side without the
     * other misreads the parcel.
     */
    protected CommonConfig(Parcel in) {
        mLength = in.readInt();
        mType = in.readInt();
        mValue = in.createByteArray();
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public byte[] getValue() {
        return mValue;
    }

    public void setValue(byte[] value) {
        mValue = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLength);
        dest.writeInt(mType);
        dest.writeByteArray(mValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] getRawData() {
        // Encoding requires mLength to equal the value size plus the two type bytes; for a value
        // of {5}, mLength must be 3 and the result is 4 bytes: 3, the two type bytes, then 5.
        if (mLength != mValue.length + TYPE_LEN) {
            return null;
        }

        byte[] data = new byte[mLength + 1];

        data[0] = (byte) mLength;
        byte[] typeBytes = CHexConver.int2byte2(mType);
        System.arraycopy(typeBytes, 0, data, 1, typeBytes.length);
        int pos = typeBytes.length + 1;
        System.arraycopy(mValue, 0, data, pos, mValue.length);

        return data;
    }

    @Override
    public void parseData(byte[] data) {
        if (data == null || data.length < PREFIX_LEN) {
            return;
        }

        int length = data[0] & 0xFF;
        // Rejects a length too short to hold the type, or one claiming more bytes than the slice
        // holds; in either case the fields keep their previous values.
        if (length < TYPE_LEN || length + 1 > data.length) {
            return;
        }

        mLength = length;
        mType = CHexConver.bytesToInt(data[1], data[2]);
        byte[] value = new byte[mLength - TYPE_LEN];
        System.arraycopy(data, PREFIX_LEN, value, 0, value.length);
        mValue = value;
    }

    @Override
    public int getParseLength() {
        return mLength + 1;
    }

}
