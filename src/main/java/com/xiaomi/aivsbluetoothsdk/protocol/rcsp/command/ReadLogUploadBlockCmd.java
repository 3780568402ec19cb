/*
 * Command with opcode 0xc2 that forwards the caller's ReadLogUploadBlockParam to the base class
 * and is typed to expect a ReadLogUploadBlockResponse in reply.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReadLogUploadBlockParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.ReadLogUploadBlockResponse;

public class ReadLogUploadBlockCmd extends CommandWithParamAndResponse<ReadLogUploadBlockParam, ReadLogUploadBlockResponse> {
    public ReadLogUploadBlockCmd(ReadLogUploadBlockParam readLogUploadBlockParam) {
        super(0xc2, "ReadLogUploadBlockParam", readLogUploadBlockParam);
    }
}
