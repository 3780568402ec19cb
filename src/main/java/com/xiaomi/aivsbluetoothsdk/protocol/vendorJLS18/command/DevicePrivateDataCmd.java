/*
 * Requests the device's private data and repackages the parsed DevicePrivateDataResponse as the
 * generic GetDeviceRunInfoResponse.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.command;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.param.DevicePrivateDataParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorJLS18.response.DevicePrivateDataResponse;

/**
 * Get device private data cmd
 */
public class DevicePrivateDataCmd extends JLS18CmdWithResponse {

    public DevicePrivateDataCmd(DevicePrivateDataParam param) {
        super("DevicePrivateDataCmd", param);
    }

    @Override
    public GetDeviceRunInfoResponse getResponseExt() {
        // Expects the stored response to be a DevicePrivateDataResponse, as produced by the op 2
        // parser; any other type makes this cast fail.
        DevicePrivateDataResponse privateDataResponse = (DevicePrivateDataResponse) super.getResponse();
        GetDeviceRunInfoResponse deviceRunInfoResponse = new GetDeviceRunInfoResponse();
        deviceRunInfoResponse.setBleAddr(privateDataResponse.getBleAddr());
        deviceRunInfoResponse.setEdrAddr(privateDataResponse.getEdrAddr());
        deviceRunInfoResponse.setPowerMode(privateDataResponse.getPowerMode());
        // The MTU is never filled by the private data parser, so this copies whatever value the
        // response object holds by default.
        deviceRunInfoResponse.setProtocolMtu(privateDataResponse.getProtocolMtu());
        deviceRunInfoResponse.setEdrStatus(privateDataResponse.getEdrStatus());

        // This response type carries no vendor data or TWS role, so these are fixed to null and 0.
        deviceRunInfoResponse.setVendorData(null);
        deviceRunInfoResponse.setTwsMaster2slave(0);

        return deviceRunInfoResponse;
    }
}
