/*
 * Handles channel events for the tether feature by delegating to an EasyTetherFrameworkManager and
 * its core service. An incoming channel is accepted as soon as it is confirmed. A failed create is
 * reported to the core service's handler and clears the connecting device name. A successful
 * create schedules a delayed handler message, chosen by whether the peer is the stored phone-car
 * device, and then sends that peer a first packet: the P2P interface's IPv4 address for that
 * device, or an initial message otherwise. Received packets go to the manager and releases are
 * only logged. Every callback except release catches and prints any exception, so none reaches the
 * caller.
 */
package com.android.bluetooth.ble.app;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.Packet;

public class DefaultChannelListener2 extends DefaultChannelListener {

    /**
     * Kept here as well as passed to super, so the manager's static access helpers can be called
     * with it.
     */
    final EasyTetherFrameworkManager mManager;

    public DefaultChannelListener2(EasyTetherFrameworkManager easyTetherManager) {
        super(easyTetherManager);
        mManager = easyTetherManager;
    }

    @Override
    public void onChannelConfirm(String deviceId, ServiceName service,
                                 int channelId, ConfirmInfo info) {
        Log.d("EasyTetherFrameworkManager",
                "DefaultChannelListener onChannelConfirm(): "
                        + " deviceId: " + deviceId
                        + " serviceName: " + service.toString()
                        + " channelId: " + channelId
                        + " confirmInfo type: " + info.toString()
                        + " medium type: " + info.getMediumType());
        try {
            // Accepts every channel offered, with no check of device, service or medium; the 0 is
            // passed to confirmChannel as given.
            EasyTetherFrameworkManager.accessChannelManager(mManager).confirmChannel(channelId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelCreateFailed(String deviceId, ServiceName service,
                                      int channelId, int errorCode) {
        Log.e("EasyTetherFrameworkManager",
                "onChannelCreateFailed"
                        + " deviceId: " + deviceId
                        + " serviceName: " + service
                        + " channelId: " + channelId
                        + " errorCode " + errorCode);
        try {
            // The core service comes from a holder whose get() can be null, so both the holder and
            // its referent are checked before posting.
            if (EasyTetherFrameworkManager.accessCoreService(mManager) != null &&
                    EasyTetherFrameworkManager.accessCoreService(mManager).get() != null) {
                // Posts message 123 with 1, the error code and the failed device id, so the
                // failure and its device id reach the core service's handler.
                EasyTetherFrameworkManager.accessCoreService(mManager).get().sendMessageToHandler(
                        123, 1, errorCode, deviceId);
            }
            // This runs after the guarded post, not inside it, so the connecting device name is
            // cleared on each failure; any exception here is caught below.
            EasyTetherFrameworkManager.accessCoreService(mManager).get().setConnectingDeviceName(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelCreateSuccess(Channel channel) {
        Log.d("EasyTetherFrameworkManager",
                "onChannelCreateSuccess(): default onChannelCreateSuccess "
                        + "," + "deviceId: " + channel.getDeviceId()
                        + "," + "channelId: " + channel.getChannelId()
                        + "," + "role: " + channel.getChannelRole());
        try {
            // Without a networking manager, nothing is scheduled or sent for this channel.
            if (EasyTetherFrameworkManager.accessNetworkingManager(mManager) == null) {
                Log.e("EasyTetherFrameworkManager",
                        "onChannelCreateSuccess "
                                + "mNetworkingManager is null.");
                return;
            }
            // TextUtils.equals treats two nulls as equal, so isP2Device is also true when both ids
            // are null.
            boolean isP2Device = TextUtils.equals(
                    EasyTetherFrameworkManager.accessCoreService(mManager).get().getPhoneCarDeviceId(),
                    channel.getDeviceId());

            if (isP2Device) {
                // For the phone-car device, message 139 fires after 10 000 ms; no pending message
                // is removed first.
                EasyTetherFrameworkManager.accessCoreService(mManager).get().mHandler.sendMessageDelayed(
                        EasyTetherFrameworkManager.accessCoreService(mManager).get().mHandler.obtainMessage(
                                139
                        ), 10000L
                );
            } else {
                // Any queued message 123 is dropped before it is re-posted with this device id, so
                // a new success restarts the 5 000 ms wait rather than queuing a second copy.
                EasyTetherFrameworkManager.accessCoreService(mManager).get().mHandler.removeMessages(123);

                Message msg = EasyTetherFrameworkManager.accessCoreService(mManager).get().mHandler
                        .obtainMessage(123);
                msg.obj = channel.getDeviceId();
                EasyTetherFrameworkManager.accessCoreService(mManager).get().mHandler.sendMessageDelayed(
                        msg, 5000L
                );
            }

            if (EasyTetherUtils.isTablet() || EasyTetherUtils.isNotTablet()) {
                byte[] payload;
                if (isP2Device) {
                    // The payload wraps the local IPv4 address of the P2P interface, as the
                    // manager reports it.
                    byte[] ipv4 = mManager.getIpv4Address(mManager.getP2pInterfaceName());
                    payload = EasyTetherUtils.buildPayloadPacket(ipv4);
                } else {
                    payload = EasyTetherUtils.buildInitialMessage();
                }
                // The manager wraps the bytes in a Packet; a send failure lands in the catch
                // below.
                channel.send(EasyTetherFrameworkManager.accessCreatePacket(mManager, payload));
                Log.d("EasyTetherFrameworkManager", "send open hostapd message.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelReceive(Channel channel, Packet packet) {
        try {
            // All packet handling lives in the manager; this method only shields the caller from
            // its exceptions.
            mManager.onChannelReceive(channel, packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelRelease(Channel channel, int errorCode) {
        // Release only logs; no state on the manager or the core service is cleared here.
        Log.d("EasyTetherFrameworkManager",
                "onChannelRelease "
                        + " deviceId: " + channel.getDeviceId()
                        + " channelId: " + channel.getChannelId()
                        + " role: " + channel.getChannelRole()
                        + " code: " + errorCode);
    }
}
