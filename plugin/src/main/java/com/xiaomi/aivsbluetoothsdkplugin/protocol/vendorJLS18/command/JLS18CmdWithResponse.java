/*
 * Base for vendor commands that expect a reply: it sends under opcode 0xf0 and keeps a typed copy
 * of the reply alongside the untyped one held by the parent.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.CustomCommonParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.CustomCommonResponse;

public class JLS18CmdWithResponse<P extends CustomCommonParam,R extends CustomCommonResponse> extends CommandWithParamAndResponse {
    private R customResponse;

    public JLS18CmdWithResponse(String msgName,P param) {
        super((short) 0xf0, msgName, param);
    }


    public R getCustomResponse() {
        return customResponse;
    }

    /**
     * Stores the typed reply and also passes it to setResponse, so getResponse and
     * getCustomResponse return the same object; DevicePrivateDataCmd reads it back through
     * getResponse.
     */
    public void setCustomResponse(R customResponse) {
        this.customResponse = customResponse;
        setResponse(customResponse);
    }
}
