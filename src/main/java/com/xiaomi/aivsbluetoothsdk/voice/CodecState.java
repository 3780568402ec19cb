/*
 * Carries one progress report to the codec listener: as senders use it, state is -1 for failure, 1
 * for start and 2 for finish, result holds a backend return value or 1 on failure, errCode a
 * numeric error, and content a message or, after a file decode, the output path.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

public class CodecState {

    private int result;
    private int errCode;
    private String content;
    private int state;

    /**
     * Parameter order is state, result, err, content, unlike the field order above.
     */
    public CodecState(int state, int result, int err, String content) {
        this.state = state;
        this.result = result;
        this.errCode = err;
        this.content = content;
    }


    public String getContent() {
        return content;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getResult() {
        return result;
    }

    public int getState() {
        return state;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "CodecState{" +
                "state=" + state +
                ", result=" + result +
                ", errCode=" + errCode +
                ", content='" + content + '\'' +
                '}';
    }
}
