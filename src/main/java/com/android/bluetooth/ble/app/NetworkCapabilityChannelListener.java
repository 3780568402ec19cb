/*
 * Channel listener that asks the peer for its network capability. Create failures are logged with
 * their ids and error code. On success, it requires the networking manager. It sends a request
 * message when the peer is a car device or this device is a tablet; otherwise it does nothing.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;

public class NetworkCapabilityChannelListener extends DefaultChannelListener2 {
    final EasyTetherFrameworkManager framework;

    public NetworkCapabilityChannelListener(EasyTetherFrameworkManager framework) {
        super(framework);
        this.framework = framework;
    }

    @Override
    public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int errorCode) {
        // Only logged; no retry happens here.
        Log.e("EasyTetherFrameworkManager", "LyraGetPhoneNetworkCapabilityChannelListener onChannelCreateFailed deviceId: " + deviceId + " serviceName: " + serviceName + " channelId: " + channelId + " errorCode " + errorCode);
    }

    @Override
    public void onChannelCreateSuccess(Channel newChannel) {
        Log.d("EasyTetherFrameworkManager", "EasyTetherGetPhoneNetworkCapabilityChannelListener onChannelCreateSuccess, deviceId: " + newChannel.getDeviceId() + " channelId: " + newChannel.getChannelId() + " role: " + newChannel.getChannelRole());
        try {
            if (EasyTetherFrameworkManager.accessNetworkingManager(this.framework) == null) {
                Log.e("EasyTetherFrameworkManager", "EasyTetherDialog onChannelCreateSuccess mNetworkingManager is null.");
                // Without a networking manager no request is sent.
                return;
            }
            // Whether the peer is a car device decides both the send and which log line is
            // written.
            boolean isCarDevice = this.framework.isCarDevice(newChannel.getDeviceId());
            if (isCarDevice || EasyTetherUtils.isTablet()) {
                byte[] reply = EasyTetherUtils.buildRequestMessage();
                // The request is wrapped by the manager's packet builder before sending.
                newChannel.send(EasyTetherFrameworkManager.accessCreatePacket(this.framework, reply));
                if (isCarDevice) {
                    Log.d("EasyTetherFrameworkManager", "phone or pad request car network capability.");
                } else {
                    Log.d("EasyTetherFrameworkManager", "pad request phone network capability.");
                }
            }
        } catch (Exception e) {
            // Exceptions from the checks or the send are printed and swallowed.
            e.printStackTrace();
        }
    }
}
