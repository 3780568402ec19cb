/*
 * Handles a newly created channel on the automatic-connect path by choosing the first packet and
 * sending it to the peer. First it checks that the networking manager exists and that the device
 * check passes. Then it looks up the peer's cellular tether info. If cellular is shared, it marks
 * the device CONNECTING, arms a connect timeout and sends an AP state message; otherwise it sends
 * either an IPv4 payload or a connect message. The manager wraps the packet before it is sent, and
 * the connect method is then recorded as automatic.
 */
package com.android.bluetooth.ble.app;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.continuity.channel.Channel;

public class AutoConnectListener extends DefaultChannelListener2 {
    /**
     * Same manager that is passed to the superclass, kept here for this class's own
     * static-accessor calls.
     */
    final EasyTetherFrameworkManager manager2;

    public AutoConnectListener(EasyTetherFrameworkManager frameworkManager) {
        super(frameworkManager);
        this.manager2 = frameworkManager;
    }

    @Override
    public void onChannelCreateSuccess(Channel channel) {
        byte[] data;


        // Any exception in the body is only printed, so a failure before channel.send leaves the
        // peer with no packet.
        try {
            Log.d("EasyTetherFrameworkManager",
                    new StringBuilder().append("EasyTetherAutoConnectListener onChannelCreateSuccess, deviceId: ")
                            .append(channel.getDeviceId()).append(" channelId: ").append(channel.getChannelId()).append(" role: ").append(channel.getChannelRole()).toString());
            if (EasyTetherFrameworkManager.accessNetworkingManager(this.manager2) == null) {
                Log.e("EasyTetherFrameworkManager", "onChannelCreateSuccess mNetworkingManager is null.");
                return;
            }

            // Returns early unless at least one of the two device checks is true.
            if (!(EasyTetherUtils.isTablet() || EasyTetherUtils.isNotTablet())) {
                return;
            }
            if (((CelluarTetherDeviceInfo) EasyTetherFrameworkManager.accessCelluarDeviceMap(this.manager2).get(channel.getDeviceId())).isCelluarShared()) {
                this.manager2.setDeviceState(channel.getDeviceId(), EasyTetherUtils$CELLUAR_TETHER_STATE.CONNECTING);
                this.manager2.scheduleConnectTimeout(channel.getDeviceId());
                data = EasyTetherUtils.buildApStateMessage((byte) 0, EasyTetherP2pLock.getInstance().getLockState(), EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC);
                EasyTetherFrameworkManager.accessCoreService(this.manager2).get().setCelluarSharedEnabled(true);
                if (!EasyTetherFrameworkManager.accessTethering(this.manager2)) {
                    // The start time is recorded only when tethering is not already active, so a
                    // session that is already running keeps its earlier start.
                    EasyTetherFrameworkManager.accessSetConnectStartTime(this.manager2, SystemClock.elapsedRealtime());
                }
                this.manager2.setCallerPackage("autoconnect");
            } else {
                // For the device registered as the phone-car peer, message 139 is posted to the
                // core service handler with a 10 second delay, and the packet carries this
                // device's IPv4 address on the P2P interface; any other peer gets a plain connect
                // message.
                if (TextUtils.equals(EasyTetherFrameworkManager.accessCoreService(this.manager2).get().getPhoneCarDeviceId(), channel.getDeviceId())) {
                    EasyTetherFrameworkManager.accessCoreService(this.manager2).get().mHandler.sendMessageDelayed(EasyTetherFrameworkManager.accessCoreService(this.manager2).get().mHandler.obtainMessage(139), 10000);
                }
                if (TextUtils.equals(EasyTetherFrameworkManager.accessCoreService(this.manager2).get().getPhoneCarDeviceId(), channel.getDeviceId())) {
                    data = EasyTetherUtils.buildPayloadPacket(this.manager2.getIpv4Address(this.manager2.getP2pInterfaceName()));
                } else {
                    data = EasyTetherUtils.buildConnectMessage((byte) 0, EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC);
                }
            }
            channel.send(EasyTetherFrameworkManager.accessCreatePacket(this.manager2, data));
            EasyTetherFrameworkManager.accessCoreService(this.manager2).get().setConnectMethod(EasyTetherUtils$EASY_TETHER_AP_CONNECT_METHOD.AP_CONNECT_AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
