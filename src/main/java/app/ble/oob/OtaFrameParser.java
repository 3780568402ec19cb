/*
 * Validates and unpacks notification frames laid out as OtaCommandBuilder builds them. It checks
 * the header byte, compares the declared payload length with the actual size, and verifies the
 * trailing byte sum before copying out the payload. onNotify calls the checks in that order before
 * extractData, which relies on the length check having passed.
 */
package app.ble.oob;

import storage.ByteCrcUtils;

public class OtaFrameParser {


    /**
     * 校验收到的通知中的校验和
     *
     * @param rawData 收到的通知中的原始数据
     * @return 当校验和校验通过时，返回true，校验失败返回false
     */
    public boolean verifyChecksum(byte[] rawData) {
        byte checksum = 0;
        // Sums every byte but the last, wrapping at a byte. For {0x10, 0x20, 0x30} the sum 0x30
        // matches the last byte, so the frame passes.
        for (int i = 0; i < rawData.length - 1; i++) {
            checksum += rawData[i];
        }
        return checksum == rawData[rawData.length - 1];
    }

    /**
     * 检查头字节是否正确
     *
     * @param receiveData 接收到的通知数据
     * @return 头字节是对时，返回true，否则返回false
     */
    public boolean checkHeader(byte[] receiveData) {
        return receiveData[0] == OtaProtocol.FRAME_HEADER;
    }

    /**
     * 校验数据长度是否与标注的长度值一致
     *
     * @param receiveData 接收到的通知数据
     * @return 数据长度与标注的长度值一致时，返回true，否则返回false
     */
    public boolean checkLength(byte[] receiveData) {
        // Frames shorter than the fixed overhead are rejected before bytes 3 and 4 are read; these
        // are the positions where buildFrame writes the high and low length bytes.
        if (receiveData.length < OtaProtocol.FRAME_OVERHEAD) {
            return false;
        }
        int dataLength = ByteCrcUtils.combineBytes(receiveData[3],receiveData[4]);
        return dataLength == receiveData.length - OtaProtocol.FRAME_OVERHEAD;
    }

    /**
     * 从给定的数据中，抽取出数据部分
     *
     * @param receiveData 接收到的通知数据
     * @return 在给定的数据中，抽取出数据部分
     */
    public byte[] extractData(byte[] receiveData) {
        // The payload starts after the five leading bytes and excludes the fixed overhead, so once
        // checkLength has passed, its size equals the declared length.
        byte[] data = new byte[receiveData.length-OtaProtocol.FRAME_OVERHEAD];
        System.arraycopy(receiveData, 5, data, 0, data.length);
        return data;
    }
}
