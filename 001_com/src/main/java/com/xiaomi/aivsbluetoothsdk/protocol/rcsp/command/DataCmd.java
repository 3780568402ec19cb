package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.DataParam;

/**
 * Opcode 0x01; extends CommandWithParam rather than the response-bearing base.
 */
public class DataCmd extends CommandWithParam {
    public DataCmd(DataParam dataParam) {
        super(0x01, "DataCmd", dataParam);
    }
}
