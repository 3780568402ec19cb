/*
 * Command with opcode 0x01 that carries a DataParam and declares no response type.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.DataParam;

public class DataCmd extends CommandWithParam<DataParam> {
    public DataCmd(DataParam dataParam) {
        super(0x01, "DataCmd", dataParam);
    }
}
