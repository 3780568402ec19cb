/*
 * Splits a byte stream of back-to-back configuration entries into CommonConfig objects and joins
 * such objects back into one stream. parseDataArray walks the stream one entry at a time, taking
 * each entry's size from its first byte, or from a two-byte count when that byte is 0xFF and the
 * type is 0x34. It hands each slice to CommonConfig.parseData. concatRawData goes the other way,
 * summing and copying each entry's getRawData output.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.IRawData;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.util.ArrayList;
import java.util.List;

class CommonConfigParser implements IRawData.Parser {

    /**
     * Uses two passes, the first summing sizes so the array is allocated once and the second
     * copying, and skips null entries in both; every non-null entry needs consistent length
     * fields, because a null from getRawData is dereferenced here.
     */
    public byte[] concatRawData(CommonConfig[] configs) {
        int len = 0;
        for (IRawData config : configs) {
            if (config != null) {
                len += config.getRawData().length;
            }
        }
        byte[] rawData = new byte[len];
        int index = 0;
        for (CommonConfig config : configs) {
            if (config == null) {
                continue;
            }
            byte[] configData = config.getRawData();
            System.arraycopy(configData, 0, rawData, index, configData.length);
            index += configData.length;
        }
        return rawData;
    }

    @Override
    public int getItemLength() {
        return 0;
    }

    @Override
    public CommonConfig[] parseDataArray(byte[] rawData) {
        // Null or empty input yields null rather than an empty array.
        if (rawData == null || rawData.length < 1) return null;
        List<CommonConfig> configs = new ArrayList<>();
        int rawLength = rawData.length;
        int curIndex = 0;
        int length;
        while (curIndex < rawLength) {  // 肯定指向的是Length。
            byte header = rawData[curIndex];
            // 长度字节为0xFF表示可变长配置
            if (CHexConver.byteToInt(header) != 0xFF) {
                length = CHexConver.byteToInt(header);
                // A fixed entry spans its length byte plus that many bytes, so a header of 3 takes
                // 4 bytes; a truncated last entry stops the loop, and the entries found so far are
                // still returned.
                if (length + 1 > rawLength - curIndex) {
                    break;
                }
                byte[] dataItem = new byte[length + 1];
                System.arraycopy(rawData, curIndex, dataItem, 0, dataItem.length);
                // A header of 0 or 1 still advances the loop, but the slice is under three bytes,
                // so parseData leaves this entry's fields at their defaults.
                CommonConfig config = new CommonConfig();
                config.parseData(dataItem);
                configs.add(config);
                // Reused below as the step to the next entry.
                length = dataItem.length;
            } else {
                if (rawLength - curIndex < 3) {
                    break;
                }
                byte typeData1 = rawData[curIndex + 1];
                byte typeData2 = rawData[curIndex + 2];
                int dataType = CHexConver.bytesToInt(typeData1, typeData2);
                // Only type 0x34 is accepted after a 0xFF header, and any other type ends parsing.
                if (dataType == 0x34) {
                    if (rawLength - curIndex < 5) {
                        break;
                    }
                    byte lenValue1 = rawData[curIndex + 3];
                    byte lenValue2 = rawData[curIndex + 4];
                    int lenValue = CHexConver.bytesToInt(lenValue1, lenValue2);
                    // 2字节长度 + 3字节前缀
                    length = lenValue + 5;
                    if (length > rawLength - curIndex) {
                        break;
                    }
                    byte[] dataItem = new byte[length];
                    System.arraycopy(rawData, curIndex, dataItem, 0, dataItem.length);
                    CommonConfig config = new CommonConfig();
                    config.parseData(dataItem);
                    configs.add(config);
                } else {
                    break;
                }
            }
            curIndex += length;
        }
        return configs.toArray(new CommonConfig[configs.size()]);
    }

    @Override
    public byte[] getRawDataArray(Object[] data) {
        // Casts, so the array must really be a CommonConfig[] or a ClassCastException is thrown.
        return concatRawData((CommonConfig[]) data);
    }
}
