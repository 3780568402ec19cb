package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;

/**
 * Vendor command with param and response.<br/>
 */
public class VendorCmdWithResponse<P extends VendorCommonParam, R extends VendorCommonResponse>
        extends CommandWithParamAndResponse<P, R> {

    protected P param;
    protected R response;

    /**
     * Uses the vendor rcsp opcode; the custom opcode is carried by the param.
     *
     * @param commandName command name
     * @param param       Generic type, param
     * @param timeout     timeout
     * @param maxRetry    maxRetry
     */
    public VendorCmdWithResponse(String commandName, P param, int timeout, int maxRetry) {
        // Every vendor command is sent with opcode 241 (0xF1); the custom opcode travels in byte 4
        // of the param data.
        super(241, commandName, param, timeout, maxRetry);
        // getParam reads this class's own field, so it must be set here too; setParam never
        // updates the superclass copy.
        this.param = param;
    }

    @Override
    public void setParam(P param) {
        this.param = param;
    }

    @Override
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
        return "VendorCmdWithResponse{" +
                "param=" + param +
                ", response=" + response +
                '}';
    }

}
