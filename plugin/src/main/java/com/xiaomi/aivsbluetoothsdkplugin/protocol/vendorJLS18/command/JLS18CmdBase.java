/*
 * Base for vendor commands that expect no reply: it passes the message name and a
 * CustomCommonParam to CommandWithParam under the fixed opcode 0xf0.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommandWithParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.CustomCommonParam;

public class JLS18CmdBase<T extends CustomCommonParam> extends CommandWithParam {
    public JLS18CmdBase(String msgName,T param) {
        super((short) 0xf0, msgName, param);
    }
}
