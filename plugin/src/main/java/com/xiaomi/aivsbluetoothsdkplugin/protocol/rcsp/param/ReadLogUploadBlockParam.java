/*
 * Serializes a log-upload block request into a fixed 8-byte payload. Callers fill the side,
 * offset, block length and CRC flag through the constructor or the setters, then getParamData
 * packs them in wire order: side (1 byte), offset (4), length (2), CRC flag (1). The wire order
 * differs from the field declaration order, so the CRC flag always lands in the last byte even
 * though it is declared second.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.Arrays;

public class ReadLogUploadBlockParam extends BaseParam {
    private String TAG = "ReadLogUploadBlockParam";
    private int leftOrRight;//1字节
    private int CRC32Flag;//1字节 : CRC32校验标志
    private int nextUpdateBlockOffsetAddr;//4字节 : 下一个数据块的偏移地址
    private short nextUpdateBlockLen;//2字节 : 本次数据块大小

    public ReadLogUploadBlockParam() {
    }

    /**
     * Arguments come in wire order; the third one, mBlockAck, is stored as nextUpdateBlockLen.
     */
    public ReadLogUploadBlockParam(int leftOrRight, int nextUpdateBlockOffsetAddr, short mBlockAck, int CRC32Flag) {
        this.leftOrRight = leftOrRight;
        this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
        this.nextUpdateBlockLen = mBlockAck;
        this.CRC32Flag = CRC32Flag;
    }

    public int getleftOrRight() {
        return leftOrRight;
    }

    public void setleftOrRight(int leftOrRight) {
        this.leftOrRight = leftOrRight;
    }

    public int getnextUpdateBlockOffsetAddr() {
        return nextUpdateBlockOffsetAddr;
    }

    public void setnextUpdateBlockOffsetAddr(int nextUpdateBlockOffsetAddr) {
        this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
    }

    public short getnextUpdateBlockLen() {
        return nextUpdateBlockLen;
    }

    public void setnextUpdateBlockLen(short blockAck) {
        this.nextUpdateBlockLen = blockAck;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    @Override
    public byte[] getParamData() {
        // Sized for 1+4+2+1 bytes; if a converter returned a longer array than those sizes,
        // System.arraycopy would throw IndexOutOfBoundsException.
        byte []paramData = new byte[8];
        // Next write offset, taking the values 0, 1, 5 and 7 as each field is copied in.
        int ptr = 0;
        byte[] leftOrRightArr = {CHexConver.intToByte(leftOrRight)};
        System.arraycopy(leftOrRightArr, 0, paramData, ptr, leftOrRightArr.length);
        ptr +=leftOrRightArr.length;

        byte[] nextUpdateBlockOffsetAddrArr = CHexConver.intToBigBytes(nextUpdateBlockOffsetAddr);
        System.arraycopy(nextUpdateBlockOffsetAddrArr, 0, paramData, ptr, nextUpdateBlockOffsetAddrArr.length);//数据长度4字节
        ptr +=nextUpdateBlockOffsetAddrArr.length;

        byte[] BlockAlArr = CHexConver.shortToBigBytes(nextUpdateBlockLen);
        System.arraycopy(BlockAlArr, 0, paramData, ptr, BlockAlArr.length);//数据长度2字节
        ptr +=BlockAlArr.length;

        // Goes to offset 7 and ptr is not advanced afterwards, since this is the final byte of the
        // buffer.
        byte[] CRC32FlagArr = {CHexConver.intToByte(CRC32Flag)};
        System.arraycopy(CRC32FlagArr, 0, paramData, ptr, CRC32FlagArr.length);
        // Logs the whole payload on every call, not only when an error occurs.
        XLog.w(TAG,"getParamData"+ Arrays.toString(paramData));
        return paramData;
    }

    @Override
    public String toString() {
        return "ReadLogUploadBlockParam{" +
                " leftOrRight=" + leftOrRight +
                ", CRC32Flag=" + CRC32Flag +
                ", nextUpdateBlockOffsetAddr=" + nextUpdateBlockOffsetAddr +
                ", nextUpdateBlockLen=" + nextUpdateBlockLen +
                '}';
    }


}
