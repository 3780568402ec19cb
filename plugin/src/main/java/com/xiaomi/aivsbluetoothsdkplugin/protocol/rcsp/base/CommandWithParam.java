/*
 * Command template that sends a parameter object and expects no reply; it marks itself type 1 and
 * keeps the param beside the opcode and name held by CommandBase.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base;

/**
 * @description：有参数，但没有返回的命令模板
 */

public class CommandWithParam<P extends BaseParam> extends CommandBase {
    private P param;

    public CommandWithParam(int xmOpCode, String cmdName, P param) {
        super(xmOpCode, cmdName);
        setType(1);
        this.param = param;
    }

    public void setParam(P param) {
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "CommandWithParam{" +
                "param=" + param +
                '}';
    }
}
