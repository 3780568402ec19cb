/*
 * Holds one block of device log data and the values that come with it: the master-side flag,
 * device status, CRC32 flag and CRC32 result. The constructor sets only the master-side flag. The
 * other fields stay 0 or null until their setters run. setlogUploadBlockData copies the requested
 * number of bytes into a private array and records that count as the block size.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

import java.util.Arrays;

/**
 * Log上传响应
 */
public class ReadLogUploadBlockResponse extends CommonResponse {

    private int masterIsLeftOrRightFlag;  //主耳是左耳还是右耳
    private int isDeviceStatus;           //设备当前状态标志
    private int CRC32Flag;            //CRC32校验
    private int crc32Result;          //CRC32结果
    private byte[] logUploadBlockData;       //Log上传块数据
    private int blockSize;               //Log上传块数据大小

    public ReadLogUploadBlockResponse(int masterIsLeftOrRightFlag) {
        this.masterIsLeftOrRightFlag = masterIsLeftOrRightFlag;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public int getCRC32Result() {
        return crc32Result;
    }

    public int getDeviceStatus() {
        return isDeviceStatus;
    }

    public byte[] getlogUploadBlockData() {
        return logUploadBlockData;
    }

    public int getlogUploadBlockSize() {
        return blockSize;
    }

    public int getmasterIsLeftOrRightFlag() {
        return masterIsLeftOrRightFlag;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    public void setCRC32Result(int crc32Result) {
        this.crc32Result = crc32Result;
    }

    public void setDeviceStatus(int isDeviceStatus) {
        this.isDeviceStatus = isDeviceStatus;
    }

    /**
     * Sets blockSize, then allocates a new array of that length and copies data[0..blocksize) into
     * it; e.g. 10 bytes of data with blocksize 4 keeps data[0] to data[3]. If data is null or
     * shorter than blocksize, arraycopy throws, the trace is printed, and the array stays
     * zero-filled at length blocksize. A negative blocksize fails at allocation, outside the try,
     * after blockSize is already stored.
     */
    public void setlogUploadBlockData(byte[] data, int blocksize) {
        this.blockSize = blocksize;
        logUploadBlockData = new byte[blocksize];
        try {
            System.arraycopy(data, 0, logUploadBlockData, 0, blocksize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * blockSize is not included in the output.
     */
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
