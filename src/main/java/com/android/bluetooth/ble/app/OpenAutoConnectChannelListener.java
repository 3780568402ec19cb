/*
 * Channel listener used when a channel opens for the auto-connect flow. It logs the channel
 * details and requires the networking manager. On a tablet it sends a status message over the new
 * channel. On other devices it sends nothing.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import com.xiaomi.continuity.channel.Channel;

public class OpenAutoConnectChannelListener extends DefaultChannelListener2 {
    final EasyTetherFrameworkManager framework;


    public OpenAutoConnectChannelListener(EasyTetherFrameworkManager framework) {
        super(framework);
        this.framework = framework;
    }

    @Override
    public void onChannelCreateSuccess(Channel newChannel) {
        try {
            Log.d("EasyTetherFrameworkManager", "EasyTetherOpenAutoConnectListener onChannelCreateSuccess, deviceId: " + newChannel.getDeviceId() + " channelId: " + newChannel.getChannelId() + " role: " + newChannel.getChannelRole());
            if (EasyTetherFrameworkManager.accessNetworkingManager(this.framework) == null) {
                Log.e("EasyTetherFrameworkManager", "onChannelCreateSuccess mNetworkingManager is null.");
                // Without a networking manager nothing is sent.
                return;
            }
            if (EasyTetherUtils.isTablet()) {
                // Only tablets answer; the status payload is wrapped by the manager's packet
                // builder.
                byte[] reply = EasyTetherUtils.buildStatusMessage();
                newChannel.send(EasyTetherFrameworkManager.accessCreatePacket(this.framework, reply));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
