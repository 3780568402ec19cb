/*
 * Base for vendor commands under code 240 that expect a reply, keeping the parsed custom response
 * alongside the generic one.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.CustomCommonResponse;

public class JLS18CmdWithResponse extends CommandWithParamAndResponse {

    /**
     * Typed copy of the reply; it is only in step with the parent's response when set through
     * setCustomResponse.
     */
    private CustomCommonResponse customResponse;

    public JLS18CmdWithResponse(String cmdName, CustomCommonParam param) {
        super(240, cmdName, param);
    }

    public CustomCommonResponse getCustomResponse() {
        return customResponse;
    }


    public void setCustomResponse(CustomCommonResponse customResponse) {
        this.customResponse = customResponse;
        // Also stores the reply in the parent, so getResponse and getCustomResponse return the
        // same object.
        super.setResponse(customResponse);
    }
}
