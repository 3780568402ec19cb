package com.android.bluetooth.ble.app;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.continuity.channel.Channel;

/**
 * Channel listener for the dialog-driven tether flow. Once a channel opens, it requires the
 * networking manager and the core service. It compares the channel's device with the core
 * service's stored phone-car device id. A match schedules message 139 and replies with the IPv4
 * address of the P2P interface. Any other device replaces a pending message 123 and replies with a
 * dialog connect message. Both branches record the dialog connect method before sending.
 */
public class EasyTetherDialogChannelListener extends DefaultChannelListener2 {
    /**
     * Manager whose static accessors supply the networking manager, the core service and packet
     * wrapping.
     */
    final EasyTetherFrameworkManager framework;

    public EasyTetherDialogChannelListener(EasyTetherFrameworkManager framework) {
        super(framework);
        this.framework = framework;
    }

    @Override
    public void onChannelCreateSuccess(Channel newChannel) {
        try {
            Log.d("EasyTetherFrameworkManager", "LyraDialog onChannelCreateSuccess  deviceId: " + newChannel.getDeviceId() + " channelId: " + newChannel.getChannelId() + " role: " + newChannel.getChannelRole());
            // Without a networking manager nothing is scheduled or sent.
            if (EasyTetherFrameworkManager.accessNetworkingManager(this.framework) == null) {
                Log.e("EasyTetherFrameworkManager", "EasyTetherDialog onChannelCreateSuccess mNetworkingManager is null.");
                return;
            }
            // Both the core service holder and the object it returns from get() must be non-null.
            if (EasyTetherFrameworkManager.accessCoreService(this.framework) != null && EasyTetherFrameworkManager.accessCoreService(this.framework).get() != null
                    && (EasyTetherUtils.isTablet() || EasyTetherUtils.isNotTablet())) {
                // TextUtils.equals treats two nulls as equal, so a null stored id matches a null
                // channel id.
                boolean sameDevice = TextUtils.equals(EasyTetherFrameworkManager.accessCoreService(this.framework).get().getPhoneCarDeviceId(), newChannel.getDeviceId());
                if (sameDevice) {
                    // Message 139 is posted 10000 ms later on the core service handler.
                    EasyTetherFrameworkManager.accessCoreService(this.framework).get().mHandler.sendMessageDelayed(EasyTetherFrameworkManager.accessCoreService(this.framework).get().mHandler.obtainMessage(139), 10000);
                } else {
                    // Removing any pending 123 first keeps at most one queued. A second channel
                    // from another device restarts the 5000 ms delay with the newer device id.
                    EasyTetherFrameworkManager.accessCoreService(this.framework).get().mHandler.removeMessages(123);
                    Message msg = EasyTetherFrameworkManager.accessCoreService(this.framework).get().mHandler.obtainMessage(123);
                    msg.obj = newChannel.getDeviceId();
                    EasyTetherFrameworkManager.accessCoreService(this.framework).get().mHandler.sendMessageDelayed(msg, 5000L);
                }
                byte[] reply = sameDevice ? EasyTetherUtils.buildPayloadPacket(this.framework.getIpv4Address(this.framework.getP2pInterfaceName())) : EasyTetherUtils.buildConnectMessage((byte) 0, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG);
                EasyTetherFrameworkManager.accessCoreService(this.framework).get().setConnectMethod(EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_VIA_DIALOG);
                // The payload is wrapped by the manager's packet builder before it goes over the
                // channel.
                newChannel.send(EasyTetherFrameworkManager.accessCreatePacket(this.framework, reply));
            }
        } catch (Exception e) {
            // Any exception, including a send failure, is only printed; messages already posted
            // stay queued.
            e.printStackTrace();
        }
    }
}
