/*
 * Holds one frame plus its send state. The constructor reads header byte data[3]: entries 7 and 6
 * of the array that CHexConver.getBooleanArrayBig builds from it give recType and haveResponse,
 * and its low three bits give targetType. type, callback, timeout, sent and sentTime are set
 * afterwards by callers and DataHandlerThread.
 */
package bluetooth.mma;

import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.util.Arrays;

public class DataPacket {

    // 需要添加处理的数据
    public byte[] data;
    // 需要等待反馈，1为需要反馈，0为不需要反馈
    public int haveResponse;
    // 目标类型，取data[3]的低3位
    public int targetType;
    // 类型
    public int type;
    // 数据发送是否成功，true 为发送成功
    public boolean sent;
    // 数据发送成功的时间值
    public long sentTime;
    // 重试次数
    public int retryCount;
    // 需要发送的数据超时时间
    public int timeout;

    // 设备数据接收后的回调接口
    public DataCallback callback;
    // 接收类型，1为命令数据，其他为反馈数据
    public int recType;

    public DataPacket(byte[] data) {
        this.data = data;
        this.parseHeader(data);
    }

    private void parseHeader(byte[] data) {
        int recType;
        int haveResponse;
        int targetType;

        // For null data or data shorter than 4 bytes, recType, haveResponse and targetType stay 0.
        if (data == null || data.length < 4) {
            return;
        }

        // 将第4个字节转为位数组
        byte[] targetByte = CHexConver.getBooleanArrayBig(data[3]);
        // 第7位为接收类型
        recType = CHexConver.byteToInt(targetByte[7]);
        // 第6位，0 不反馈，1 需要反馈
        haveResponse = CHexConver.byteToInt(targetByte[6]);
        // 低3位为目标类型
        targetType = CHexConver.byteToInt(data[3]) & 7;
        // Example: data[3] = 0x8F gives 0x8F & 7 = 7, and a response with target type 7 matches a
        // waiting request of any target.
        this.recType = recType;
        this.haveResponse = haveResponse;
        this.targetType = targetType;
    }

    public DataCallback getCallback() {
        return this.callback;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getRecType() {
        return this.recType;
    }

    public long getSentTime() {
        return this.sentTime;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getType() {
        return this.type;
    }

    public boolean isSent() {
        return this.sent;
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /**
     * Values below 500 are raised to 500 by DataHandlerThread when timeouts are checked.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MiuiMMADataInfo{type=" + this.type + "recType=" + this.recType + ", data=" + Arrays.toString(this.data) + ", haveResponse=" + this.haveResponse + ", targetType=" + this.targetType + ", callback=" + this.callback + '}';
    }

}
