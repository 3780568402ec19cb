/*
 * Extends a command with a response by attaching the parameter object sent with it. It keeps a
 * response field of its own, which these getters and setters use instead of the parent's field.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base;

public class CommandWithParamAndResponse extends CommandWithResponse {
    protected BaseParam param;
    protected CommonResponse response;

    public CommandWithParamAndResponse(int opCode, String name, BaseParam param) {
        super(opCode, name);
        // Runs after the parent constructor has set type 3, so this command's type ends up as 2.
        setType(2);
        this.param = param;
    }

    public CommandWithParamAndResponse(int opCode, String name, BaseParam param, int timeout, int retryCount) {
        super(opCode, name, timeout, retryCount);
        setType(2);
        this.param = param;
    }

    public BaseParam getParam() {
        return this.param;
    }

    public CommonResponse getResponse() {
        return this.response;
    }

    public void setParam(BaseParam param) {
        this.param = param;
    }

    public void setResponse(CommonResponse response) {
        this.response = response;
    }

    public String toString() {
        return "CommandWithParamAndResponse{param=" + this.param + ", response=" + this.response + '}';
    }
}
