/*
 * Builds a vendor command that reads private device data and converts the vendor-specific reply
 * into the general run-info response type used elsewhere.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.param.DevicePrivateDataParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorJLS18.response.DevicePrivateDataResponse;

public class DevicePrivateDataCmd extends JLS18CmdWithResponse<DevicePrivateDataParam, DevicePrivateDataResponse> {
    public DevicePrivateDataCmd(DevicePrivateDataParam param) {
        super("DevicePrivateDataCmd", param);
    }

    /**
     * Call only after a response has been set, because the cast result is dereferenced without a
     * null check. Each call returns a fresh GetDeviceRunInfoResponse copied from address, power
     * mode, MTU and EDR status.
     */
    public GetDeviceRunInfoResponse getResponseExt() {
        DevicePrivateDataResponse response = (DevicePrivateDataResponse) super.getResponse();
        GetDeviceRunInfoResponse getDeviceRunInfoResponse = new GetDeviceRunInfoResponse();
        getDeviceRunInfoResponse.setBleAddr(response.getBleAddr());
        getDeviceRunInfoResponse.setEdrAddr(response.getEdrAddr());
        getDeviceRunInfoResponse.setPowerMode(response.getPowerMode());
        getDeviceRunInfoResponse.setProtocolMtu(response.getProtocolMtu());
        getDeviceRunInfoResponse.setEdrStatus(response.getEdrStatus());
        // Vendor data and the master-to-slave field are fixed to null and 0 here rather than read
        // from the device reply.
        getDeviceRunInfoResponse.setVendorData(null);
        getDeviceRunInfoResponse.setTwsMaster2slave(0);
        return getDeviceRunInfoResponse;
    }
}
