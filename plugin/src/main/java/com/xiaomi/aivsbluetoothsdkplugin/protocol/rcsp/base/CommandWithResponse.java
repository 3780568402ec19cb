/*
 * Command template with no parameter that keeps a typed reply once it is set. It marks itself type
 * 3 and passes the opcode, name and optional timeout and retry limit to CommandBase.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

/**
 * @description：rcsp 无参数写命令
 */

public class CommandWithResponse<R extends CommonResponse>
        extends CommandBase {
    private R response;

    public CommandWithResponse(int xmOpCode, String cmdName) {
        super(xmOpCode, cmdName);
        // Subclasses that call this constructor may reset the type afterwards, as
        // CommandWithParamAndResponse does with 2.
        setType(3);
    }

    public CommandWithResponse(int xmOpCode, String cmdName, int timeout, int maxRetryCount) {
        super(xmOpCode, cmdName, timeout, maxRetryCount);
        setType(3);
    }

    public void setResponse(R response) {
        this.response = response;
    }

    public R getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CommandWithResponse{" +
                "response=" + response +
                '}';
    }
}
