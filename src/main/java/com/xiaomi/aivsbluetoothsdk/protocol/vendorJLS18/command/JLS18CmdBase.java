/*
 * Base for vendor commands that carry a CustomCommonParam and expect no response, all sent under
 * command code 240.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.CustomCommonParam;

public class JLS18CmdBase extends CommandWithParam{

    public JLS18CmdBase(String cmdName, CustomCommonParam param) {
        super(240, cmdName, param);
    }

}
