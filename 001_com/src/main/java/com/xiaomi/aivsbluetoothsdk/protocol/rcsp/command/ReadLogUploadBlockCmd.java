package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParamAndResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.ReadLogUploadBlockParam;

/**
 * Opcode 0xc2, between the enter (0xc1) and exit (0xc3) log-reading commands; carries one block
 * param.
 */
public class ReadLogUploadBlockCmd extends CommandWithParamAndResponse {
    public ReadLogUploadBlockCmd(ReadLogUploadBlockParam readLogUploadBlockParam) {
        super(0xc2, "ReadLogUploadBlockParam", readLogUploadBlockParam);
    }
}
