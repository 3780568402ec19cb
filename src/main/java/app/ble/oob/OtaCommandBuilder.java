/*
 * Builds the outgoing OTA frames. Every command goes through buildFrame, which lays out a header
 * byte, the command, an option byte, a two-byte payload length, the payload and a trailing
 * additive checksum. The public builders only choose the option and the payload: the file length
 * and packet count for start, or the index, CRC-16 and data for a packet.
 */
package app.ble.oob;

import storage.ByteCrcUtils;

public class OtaCommandBuilder {

    /**
     * option is unboxed into bytes[2], so callers must pass a non-null value. Example: a 6-byte
     * payload gives the length bytes 0x00 and 0x06, and the payload starts at index 5.
     */
    private byte[] buildFrame(byte command, Byte option, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        byte high = (byte) ((dataLength >> 8) & 0xFF);
        byte low = (byte) (dataLength & 0XFF);
        byte[] bytes = new byte[OtaProtocol.FRAME_OVERHEAD + dataLength];
        bytes[0] = OtaProtocol.FRAME_HEADER;
        bytes[1] = command;
        bytes[2] = option;
        bytes[3] = high;
        bytes[4] = low;
        if (data != null)
            System.arraycopy(data, 0, bytes, 5,  data.length);
        // The sum is taken over the whole array while its last slot is still zero, so it equals
        // the sum of every earlier byte. That is the same range OtaFrameParser.verifyChecksum adds
        // up.
        bytes[bytes.length - 1] = computeChecksum(bytes);
        return bytes;
    }

    /**
     * 将给定的数据按字节累加，得到结果的低位即为校验和
     *
     * @param bytes 需要计算校验和的所有字节
     */
    private byte computeChecksum(byte[] bytes) {
        // The byte sum wraps modulo 256: 0xF0 plus 0x20 leaves 0x10.
        byte checksum = 0;
        for (int i = 0; i <= bytes.length - 1; i++) {
            checksum += bytes[i];
        }
        return checksum;
    }

    /**
     * 构建【结束指令】
     */
    public byte[] buildEndCommand() {
        return buildFrame(OtaProtocol.CMD_OTA, OtaProtocol.TYPE_END, null);
    }

    /**
     * 构建【查询触发命令】
     */
    public byte[] buildQueryCommand() {
        return buildFrame(OtaProtocol.CMD_OTA, OtaProtocol.TYPE_QUERY, null);
    }


    /**
     * 构建【数据包】
     */
    public byte[] buildDataPacket(int packIndex, byte[] dataPacket) {
        byte commandNo;
        int packLength = dataPacket.length;
        byte packIndexHigh = ByteCrcUtils.extractByte1(packIndex);
        byte packIndexLow = ByteCrcUtils.extractByte0(packIndex);
        // The option byte follows the packet length: 256 and 512 have their own codes, and every
        // other size shares PACKET_OTHER.
        switch (packLength) {
            case 256:
                commandNo = OtaProtocol.PACKET_256;
                break;
            case 512:
                commandNo = OtaProtocol.PACKET_512;
                break;
            default:
                commandNo = OtaProtocol.PACKET_OTHER;
                break;
        }

        // The CRC covers only the raw packet bytes, not the index bytes placed before it.
        int crc16 = ByteCrcUtils.crc16(dataPacket);
        byte crc16High = ByteCrcUtils.extractByte1(crc16);
        byte crc16Log = ByteCrcUtils.extractByte0(crc16);

        // Payload layout: two index bytes, two CRC bytes, then the packet, so a 256-byte packet
        // makes a 260-byte payload.
        byte[] serialNumberCrc16AndPacket = new byte[4 + dataPacket.length];
        serialNumberCrc16AndPacket[0] = packIndexHigh;
        serialNumberCrc16AndPacket[1] = packIndexLow;
        serialNumberCrc16AndPacket[2] = crc16High;
        serialNumberCrc16AndPacket[3] = crc16Log;
        System.arraycopy(dataPacket, 0, serialNumberCrc16AndPacket, 4, dataPacket.length);

        return buildFrame(OtaProtocol.CMD_OTA, commandNo, serialNumberCrc16AndPacket);
    }

    /**
     * 构建【开始指令】
     */
    public byte[] buildStartCommand(int upgradeFileLength, int packNumber){
        // Six payload bytes: four taken from the file length, then two taken from the packet
        // count.
        byte[] data = new byte[]{
                ByteCrcUtils.extractByte3(upgradeFileLength),
                ByteCrcUtils.extractByte2(upgradeFileLength),
                ByteCrcUtils.extractByte1(upgradeFileLength),
                ByteCrcUtils.extractByte0(upgradeFileLength),
                ByteCrcUtils.extractByte1(packNumber),
                ByteCrcUtils.extractByte0(packNumber)
        };
        return buildFrame(OtaProtocol.CMD_OTA, OtaProtocol.TYPE_START, data);
    }
}
