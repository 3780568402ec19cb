// Stand-in for the Mi Home "wugan" SDK's ble_core.BluetoothRecognizeResult (served by no registry):
// a recognized Mi Home device, with the packet that gave its product id.
package com.xiaomi.wugansdk.ble_core;

public class BluetoothRecognizeResult {
    public MiotBleAdvPacket packet4Pid;
}
