/*
 * Adds no behaviour of its own. The constructor passes the host activity straight to
 * MiuiControllerCommon.
 */
package com.android.bluetooth.ble.app.fastconnect;

/**
 * The pop-up controller for devices of the second fast pair protocol. MiuiFastConnectController
 * already reads their advertisement with MiuiHeadsetInfoV2 when the intent says protocol 2, so the
 * common controller's views serve them as they are.
 */
public class MiuiControllerCommonV2 extends MiuiControllerCommon {
    public MiuiControllerCommonV2(MiuiFastConnectActivity host) {
        super(host);
    }
}
