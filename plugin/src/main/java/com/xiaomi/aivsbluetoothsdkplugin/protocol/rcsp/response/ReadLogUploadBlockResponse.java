/*
 * Holds one block of a log upload read from the device: which side is master, a device status, a
 * CRC32 flag and result, and a copied data block with its size. Only the master flag is set at
 * construction; the other fields stay 0 or null until their setters run. toString prints every
 * field except blockSize.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;

import java.util.Arrays;

public class ReadLogUploadBlockResponse extends CommonResponse {

    private int masterIsLeftOrRightFlag;
    private int isDeviceStatus;
    private int CRC32Flag;
    private byte[] logUploadBlockData;
    private int blockSize;
    private int crc32Result;

    public ReadLogUploadBlockResponse(int masterIsLeftOrRightFlag) {
        this.masterIsLeftOrRightFlag = masterIsLeftOrRightFlag;
    }

    public int getmasterIsLeftOrRightFlag() {
        return masterIsLeftOrRightFlag;
    }

    public byte[] getlogUploadBlockData() {
        return logUploadBlockData;
    }

    public int getlogUploadBlockSize() {
        return blockSize;
    }

    /**
     * Copies the first blockSize bytes into a fresh array, so later changes to the caller's buffer
     * do not reach this response; a 512-byte buffer with blockSize 200 keeps bytes 0 to 199.
     */
    public void setlogUploadBlockData(byte[] blockData, int blockSize) {
        this.blockSize = blockSize;
        logUploadBlockData = new byte[blockSize];
        // If blockData is null or shorter than blockSize, the copy throws before writing anything,
        // so the stored block stays zero-filled at length blockSize.
        try {
            System.arraycopy(blockData, 0, logUploadBlockData, 0, this.blockSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDeviceStatus() {
        return isDeviceStatus;
    }

    public void setDeviceStatus(int status) {
        isDeviceStatus = status;
    }

    public int getCRC32Result() {
        return crc32Result;
    }

    public void setCRC32Result(int crc32Result) {
        this.crc32Result = crc32Result;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    @Override
    public String toString() {
        return "ReadLogUploadBlockResponse{" +
                "masterIsLeftOrRightFlag=" + masterIsLeftOrRightFlag +
                ", isDeviceStatus=" + isDeviceStatus +
                ", CRC32Flag=" + CRC32Flag +
                ", crc32Result=" + crc32Result +
                ", logUploadBlockData =" + Arrays.toString(logUploadBlockData) +
                '}';
    }
}
