/*
 * Wraps a vendor-specific request under the fixed opcode 0xf1. The constructor hands the
 * VendorCommonParam to the base command and also keeps its own typed reference to it. The reply is
 * stored later through setResponse. The overrides that take BaseParam and CommonResponse cast
 * their argument and forward it to the typed setters, so getParam and getResponse return the
 * vendor types.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;

public class VendorCmdWithResponse extends CommandWithParamAndResponse {
    protected VendorCommonParam param;
    protected VendorCommonResponse response;

    /**
     * The response stays null until setResponse is called, and timeout and numOfRepeats pass to
     * the base command unchanged.
     */
    public VendorCmdWithResponse(String name, VendorCommonParam param, int timeout, int numOfRepeats) {
        super(0xf1, name, param, timeout, numOfRepeats);
        this.param = param;
    }

    @Override
    public void setParam(BaseParam param) {
        // Throws ClassCastException unless param is a VendorCommonParam, though null passes the
        // cast.
        setParam((VendorCommonParam) param);
    }

    @Override
    public void setResponse(CommonResponse response) {
        // Same narrowing as setParam: any CommonResponse that is not a VendorCommonResponse fails
        // the cast.
        setResponse((VendorCommonResponse) response);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VendorCmdWithResponse{");
        builder.append("param=");
        builder.append(this.param);
        builder.append(", response=");
        // Prints "null" here until a reply has been stored.
        builder.append(this.response);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public VendorCommonParam getParam() {
        return this.param;
    }

    @Override
    public VendorCommonResponse getResponse() {
        return this.response;
    }

    public void setParam(VendorCommonParam param) {
        this.param = param;
    }

    public void setResponse(VendorCommonResponse response) {
        this.response = response;
    }
}
