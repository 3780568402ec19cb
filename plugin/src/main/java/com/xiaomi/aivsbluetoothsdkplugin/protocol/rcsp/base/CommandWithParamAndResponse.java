/*
 * Command template with both a parameter and a typed response; it builds on CommandWithResponse
 * but marks itself type 2 and keeps its own param and response.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

/**
 * @description：rcsp 有参数有返回
 */

public class CommandWithParamAndResponse<P extends BaseParam, R extends CommonResponse>
        extends CommandWithResponse<R> {

    protected P param;
    /**
     * Shadows the parent's private response field; the overridden accessors read and write only
     * this one, so the parent's copy stays null.
     */
    protected R response;

    public CommandWithParamAndResponse(int xmOpCode, String cmdName, P param) {
        super(xmOpCode, cmdName);
        // The parent constructor has already set type 3, so this call must come after super to
        // leave type 2.
        setType(2);
        this.param = param;
    }

    public CommandWithParamAndResponse(int xmOpCode, String cmdName, P param, int timeout, int maxRetryCount) {
        // Timeout and retry limit go to CommandBase unchanged.
        super(xmOpCode, cmdName, timeout, maxRetryCount);
        setType(2);
        this.param = param;
    }

    public void setParam(P param) {
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    @Override
    public void setResponse(R response) {
        this.response = response;
    }

    @Override
    public R getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CommandWithParamAndResponse{" +
                "param=" + param +
                ", response=" + response +
                '}';
    }
}
