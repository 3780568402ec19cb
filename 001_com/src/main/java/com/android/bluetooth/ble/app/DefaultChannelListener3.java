package com.android.bluetooth.ble.app;

import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

/**
 * Receives channel events and keeps the tethering state in EasyTetherManager in step. All state is
 * read and written through the manager's static accessors.
 */
public class DefaultChannelListener3 implements ChannelListener {
    final EasyTetherManager coreManager;

    public DefaultChannelListener3(EasyTetherManager mrg) {
        this.coreManager = mrg;
    }

    @Override
    public void onChannelConfirm(String deviceId, ServiceName serviceName, int channelId, ConfirmInfo confirmInfo) {
        Log.d(
            "EasyTetherFrameworkManager",
            "DefaultChannelListener onChannelConfirm():  deviceId: "
                + deviceId
                + " serviceName: "
                + serviceName.toString()
                + " channelId: "
                + channelId
                + " confirmInfo type: "
                + confirmInfo.toString()
                + " medium type: "
                + confirmInfo.getMediumType());
        try {
            EasyTetherManager.getChannelManager(this.coreManager).e(channelId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int statusCode) {
        Log.e("EasyTetherFrameworkManager", "onChannelCreateFailed deviceId: " + deviceId + " serviceName: " + serviceName + " channelId: " + channelId + " errorCode " + statusCode);
        EasyTetherManager.setConnectErrorCode(this.coreManager,statusCode);
        if (EasyTetherManager.isLocalHotspotPending(this.coreManager)) {
            // Ids of 0 or below mean there is no channel. Writing -1 back keeps the same id from
            // reaching g twice.
            if (EasyTetherManager.getHotspotChannelId(this.coreManager) > 0) {
                EasyTetherManager.getChannelManager(this.coreManager).g(EasyTetherManager.getHotspotChannelId(this.coreManager));
                EasyTetherManager.setHotspotChannelId(this.coreManager, -1);
            }
        }
        EasyTetherManager.stopMonitoring(this.coreManager);
        EasyTetherManager.setLocalHotspotPending(this.coreManager, false);
    }

    @Override
    public void onChannelCreateSuccess(Channel channel) {
        String address = channel.getChannelInfo().getAddress();
        Log.d("EasyTetherFrameworkManager", "onChannelCreateSuccess(): p2p onChannelCreateSuccess ,deviceId: " + channel.getDeviceId()
                + ",channelId: " + channel.getChannelId()
                + ",role: " + channel.getChannelRole()
                + ",remoteIp: " + address);
        TrustedDeviceInfo trustedDevice = EasyTetherManager.getNetworkingManager(this.coreManager).t(channel.getDeviceId());
        if (EasyTetherUtils.isNotTablet()) {
            // These are recorded before any check, so onChannelRelease can reset them even when
            // setup stops early.
            EasyTetherManager.setTetheringChannelId(this.coreManager, channel.getChannelId());
            EasyTetherManager.setCurrentChannel(this.coreManager, channel);
            try {
                if (EasyTetherManager.getNetworkingManager(this.coreManager) == null) {
                    Log.e("EasyTetherFrameworkManager", "onChannelCreateSuccess mNetworkingManager is null.");
                } else if (EasyTetherManager.getCoreServiceRef(this.coreManager) != null && EasyTetherManager.getCoreServiceRef(this.coreManager).get() != null && EasyTetherUtils.isNotTablet() && EasyTetherManager.isLocalHotspotPending(this.coreManager)) {
                    // The flag is cleared up front so a repeated success callback skips this whole
                    // block.
                    EasyTetherManager.setLocalHotspotPending(this.coreManager, false);
                    if (EasyTetherManager.getHotspotChannelId(this.coreManager) > 0) {
                        EasyTetherManager.getChannelManager(this.coreManager).g(EasyTetherManager.getHotspotChannelId(this.coreManager));
                        EasyTetherManager.setHotspotChannelId(this.coreManager, -1);
                    }
                    EasyTetherManager.setTetherDeviceName(coreManager, coreManager.getP2pInterfaceName());
                    // Without an interface name there is nothing to tether on. The return leaves
                    // the channel open without calling g.
                    if (EasyTetherManager.getTetherDeviceName(coreManager) == null) {
                        Log.i("EasyTetherFrameworkManager", "get p2p iface failed, return ");
                        return;
                    }
                    byte[] dnsServerBytes = EasyTetherManager.getDnsServerBytes(coreManager);
                    // An empty DNS array, or the backend setting turned off, leads to the else
                    // branch, which passes the tethering channel id to g.
                    if (dnsServerBytes.length != 0 && EasyTetherUtils.isBackendTetherSettingsEnabled(EasyTetherManager.getContext(coreManager))) {
                        // The DNS bytes go to the peer before local p2p tethering starts.
                        channel.send(EasyTetherManager.wrapPacket(coreManager, EasyTetherUtils.buildBlobPacket(dnsServerBytes)));
                        ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.coreManager).get()).startP2pTethering(EasyTetherManager.getTetherDeviceName(coreManager), EasyTetherManager.getLocalAddress(coreManager));
                        // An entry is added only when absent, so a reconnect keeps the existing
                        // device record.
                        if (EasyTetherManager.getDeviceMap(this.coreManager).get(trustedDevice.a()) == null) {
                            CelluarTetherDeviceInfo celluarTetherDeviceInfo = new CelluarTetherDeviceInfo(trustedDevice.a(), trustedDevice.b());
                            EasyTetherManager.getDeviceMap(this.coreManager).put(trustedDevice.a(), celluarTetherDeviceInfo);
                        }
                        // Drops any delayed message 134 that onChannelRelease may have queued for
                        // this peer.
                        if (EasyTetherManager.getTetherDeviceMap(coreManager).containsKey(trustedDevice.a())) {
                            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.coreManager).get()).
                                mHandler.removeMessages(134);
                        }
                        // A new tether entry is created and announced only once. If the device is
                        // already connected while tethering, it is taken out of the connected map
                        // instead.
                        if (!EasyTetherManager.isTetheringState(coreManager) || EasyTetherManager.getConnectedDevices(coreManager).get(trustedDevice.a()) == null) {
                            if (EasyTetherManager.getTetherDeviceMap(coreManager).get(trustedDevice.a()) == null) {
                                EasyTetherManager.getTetherDeviceMap(coreManager).put(trustedDevice.a(), EasyTetherManager.buildDeviceInfoStatic(coreManager, channel.getDeviceId()));
                                coreManager.notifyCellularTetherState(true, channel.getDeviceId());
                            }
                        } else {
                            EasyTetherManager.getConnectedDevices(coreManager).remove(trustedDevice.a());
                        }
                        // Set only after all the bookkeeping above has run.
                        EasyTetherManager.setTethering(coreManager, true);
                    } else {
                        EasyTetherManager.getChannelManager(coreManager).g(EasyTetherManager.getTetheringChannelId(coreManager));
                        Log.d("EasyTetherFrameworkManager", "getDnsserver failed or user closed the auth, disconnect ");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("EasyTetherFrameworkManager", "unexpected device, return");
        }
    }

    @Override
    public void onChannelReceive(Channel channel, Packet packet) {
        try {
            this.coreManager.postChannelPacket(channel, packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelRelease(Channel channel, int reason) {
        Log.d("EasyTetherFrameworkManager", "onChannelRelease  deviceId: " + channel.getDeviceId() + " channelId: " + channel.getChannelId() + " role: " + channel.getChannelRole() + " code: " + reason);
        EasyTetherManager.setTetheringChannelId(this.coreManager, -1);
        EasyTetherManager.setCurrentChannel(this.coreManager, null);
        WifiManager wifiManager = ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.coreManager).get()).getWifiManagerPublic();
        // If the peer is unsupported and the soft AP is enabled or enabling, the device entry is
        // kept and message 134 carrying the device id is posted after 20000 ms. Otherwise the
        // entry is dropped and listeners hear false at once.
        if (!EasyTetherManager.isPeerSupported(this.coreManager) && (wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED || wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLING)) {
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.coreManager).get()).mHandler.removeMessages(134);
            // Removing before posting keeps at most one message 134 in the queue.
            Message obtainMessage = ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.coreManager).get()).mHandler.obtainMessage(134);
            obtainMessage.obj = channel.getDeviceId();
            ((EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.coreManager).get()).mHandler.sendMessageDelayed(obtainMessage, 20000L);
            Log.w("EasyTetherFrameworkManager", "P2p is disconnected, waiting device reconnect in 15s");
        } else {
            this.coreManager.notifyCellularTetherState(false, channel.getDeviceId());
            EasyTetherManager.getTetherDeviceMap(coreManager).remove(channel.getDeviceId());
            Log.d("EasyTetherFrameworkManager", "remove device " + channel.getDeviceId());
        }
        // Cleared in both branches.
        EasyTetherManager.setTethering(coreManager, false);
        // Stopping p2p tethering needs both the core service and an interface name. Monitoring is
        // stopped either way.
        if (EasyTetherManager.getCoreServiceRef(coreManager) != null && EasyTetherManager.getCoreServiceRef(coreManager).get() != null && EasyTetherManager.getTetherDeviceName(coreManager) != null) {
            EasyTetherManager.setLocalHotspotPending(this.coreManager, false);
            EasyTetherCoreManager mCoreService = (EasyTetherCoreManager) EasyTetherManager.getCoreServiceRef(this.coreManager).get();
            mCoreService.stopP2pTethering(EasyTetherManager.getTetherDeviceName(coreManager));
        }
        EasyTetherManager.stopMonitoring(coreManager);
    }
}
