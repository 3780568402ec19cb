/*
 * Holds an error for a command: an overall code, a sub-code, the command's op code and a message.
 * The setters for code, sub-code and message return the same object, so they can be chained, but
 * setOpCode returns nothing and must be called on its own. toString turns the codes into text
 * through ErrorCode.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

import com.xiaomi.aivsbluetoothsdkplugin.constant.ErrorCode;

/**
 * 错误信息
 */
public class BaseError {
    /**
     * 整体的返回码
     */
    private int code;
    /**
     * 子返回码
     */
    private int subCode;
    /**
     * 命令码
     */
    private int opCode;
    /**
     * 附带信息
     */
    private String message;

    public BaseError() {
    }

    /**
     * Leaves opCode at 0 until setOpCode is called.
     */
    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public int getOpCode() {
        return this.opCode;
    }

    public int getSubCode() {
        return this.subCode;
    }

    public BaseError setCode(int code) {
        this.code = code;
        return this;
    }

    public BaseError setMessage(String message) {
        this.message = message;
        return this;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public BaseError setSubCode(int subCode) {
        this.subCode = subCode;
        return this;
    }

    public String toString() {
        // The message is joined with the text ErrorCode gives for the code pair; a null message
        // shows as the word null in front of it.
        String msgStr = this.message + ErrorCode.code2Msg(this.code, this.subCode);
        StringBuilder sb = new StringBuilder();
        sb.append("BaseError{code=");
        sb.append(this.code);
        sb.append(", subCode=");
        sb.append(this.subCode);
        sb.append(", opCode=");
        sb.append(this.opCode);
        sb.append(", message='");
        sb.append(msgStr);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

}
