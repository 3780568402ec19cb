/*
 * Wraps a JLS18DataParam in a no-reply command under the shared 0xf0 opcode; it is marked
 * deprecated, as is its parameter.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.JLS18DataParam;

@Deprecated
public class JLS18DataCmd extends JLS18CmdBase<JLS18DataParam> {
    public JLS18DataCmd(JLS18DataParam param) {
        super("JLS18DataCmd", param);
    }
}
