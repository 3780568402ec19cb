/*
 * Deprecated vendor data command sent without a response, using a JLS18DataParam under code 240.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.JLS18DataParam;

@Deprecated
public class JLS18DataCmd extends JLS18CmdBase {

    public JLS18DataCmd(JLS18DataParam param) {
        super("JLS18DataCmd", param);
    }
}
