/*
 * Describes one block of a log upload read request: which side, the block's offset address, its
 * length and a CRC32 flag. getParamData packs these into a fixed eight-byte payload and writes it
 * to the warning log on every call. Fields come from the four-argument constructor or from the
 * setters; the no-argument constructor leaves them all zero.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.Arrays;

public class ReadLogUploadBlockParam extends BaseParam{

    private String TAG = "ReadLogUploadBlockParam";
    private int leftOrRight;
    //偏移地址
    private int nextUpdateBlockOffsetAddr;

    //更新块的数据长度
    private short nextUpdateBlockLen;
    private int CRC32Flag;

    public ReadLogUploadBlockParam() {
    }

    /**
     * Values are stored as given; they are cut to byte widths only in getParamData.
     */
    public ReadLogUploadBlockParam(int leftOrRight,int nextUpdateBlockOffsetAddr, short nextUpdateBlockLen, int CRC32Flag) {
        this.leftOrRight = leftOrRight;
        this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
        this.nextUpdateBlockLen = nextUpdateBlockLen;
        this.CRC32Flag = CRC32Flag;
    }

    public int getCRC32Flag() {
        return CRC32Flag;
    }

    public byte[] getParamData() {
        // The layout is fixed: index 0 is leftOrRight, 1 to 4 the offset address, 5 to 6 the block
        // length and 7 the CRC32 flag. The arraycopy calls need intToBigBytes to return at least
        // four bytes and shortToBigBytes at least two; otherwise they throw.
        byte[] paramData = new byte[8];

        byte[] leftOrRighi={CHexConver.intToByte(leftOrRight)};
        byte[] nextUpdateBlockOffsetAddrB = CHexConver.intToBigBytes(nextUpdateBlockOffsetAddr);
        byte[] nextUpdateBlockLenB = CHexConver.shortToBigBytes(nextUpdateBlockLen);
        // leftOrRight and CRC32Flag keep one byte each. For example, leftOrRight 1, offset 4096,
        // length 512 and flag 1 fill all eight positions with no gaps.
        byte[] CRC32FlagB={CHexConver.intToByte(CRC32Flag)};
        System.arraycopy(leftOrRighi, 0, paramData, 0, 1);
        System.arraycopy(nextUpdateBlockOffsetAddrB, 0, paramData, 1, 4);
        System.arraycopy(nextUpdateBlockLenB, 0, paramData, 5, 2);
        System.arraycopy(CRC32FlagB, 0, paramData, 7, 1);
        // The warning-level log runs on each serialization, so a run of block reads produces one
        // log line per block.
        XLog.w(TAG,"getParamData"+ Arrays.toString(paramData));

        return paramData;
    }

    public int getleftOrRight() {
        return leftOrRight;
    }

    public short getnextUpdateBlockLen() {
        return nextUpdateBlockLen;
    }

    public int getnextUpdateBlockOffsetAddr() {
        return nextUpdateBlockOffsetAddr;
    }

    public void setCRC32Flag(int CRC32Flag) {
        this.CRC32Flag = CRC32Flag;
    }

    public void setleftOrRight(int leftOrRight) {
        this.leftOrRight = leftOrRight;
    }

    public void setnextUpdateBlockLen(short nextUpdateBlockLen) {
        this.nextUpdateBlockLen = nextUpdateBlockLen;
    }

    public void setnextUpdateBlockOffsetAddr(int nextUpdateBlockOffsetAddr) {
        this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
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
