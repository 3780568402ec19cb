/*
 * Handles channel lifecycle events for the tethering manager. It accepts each incoming channel,
 * and on creation starts P2P tethering when a soft AP was requested and DNS data is available. On
 * failure or release it tears tethering down again. State is shared through the manager: the soft
 * AP request flag, the hotspot and tethering channel ids, the current channel, the tethered device
 * maps and the tethering flag. onChannelCreateSuccess sets that state and onChannelRelease undoes
 * it.
 */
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
 * Receives channel events and keeps the tethering state in EasyTetherFrameworkManager in step. All state is
 * read and written through the manager's static accessors.
 */
public class DefaultChannelListener3 implements ChannelListener {
    /**
     * The only field; every callback reads and writes its state through the manager's static
     * access methods.
     */
    final EasyTetherFrameworkManager coreManager;

    public DefaultChannelListener3(EasyTetherFrameworkManager mrg) {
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
            // Accepts every offered channel with status 0, whatever the device or medium; an
            // exception is printed and the callback returns normally.
            EasyTetherFrameworkManager.accessChannelManager(this.coreManager).confirmChannel(channelId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int channelId, int statusCode) {
        Log.e("EasyTetherFrameworkManager", "onChannelCreateFailed deviceId: " + deviceId + " serviceName: " + serviceName + " channelId: " + channelId + " errorCode " + statusCode);
        // The status code is stored as the last error type before any cleanup runs.
        EasyTetherFrameworkManager.accessSetLastErrorType(this.coreManager,statusCode);
        if (EasyTetherFrameworkManager.accessSoftApRequested(this.coreManager)) {
            // Ids of 0 or below mean no hotspot channel; -1 marks it cleared after destroying it.
            if (EasyTetherFrameworkManager.accessHotspotChannelId(this.coreManager) > 0) {
                EasyTetherFrameworkManager.accessChannelManager(this.coreManager).destroyChannel(EasyTetherFrameworkManager.accessHotspotChannelId(this.coreManager));
                EasyTetherFrameworkManager.accessSetHotspotChannelId(this.coreManager, -1);
            }
        }
        // The monitor stop and flag reset run whether or not a soft AP was requested, so the next
        // request starts with the flag false.
        EasyTetherFrameworkManager.accessStopWifiStateMonitor(this.coreManager);
        EasyTetherFrameworkManager.accessSetSoftApRequested(this.coreManager, false);
    }

    @Override
    public void onChannelCreateSuccess(Channel channel) {
        String address = channel.getChannelInfo().getAddress();
        Log.d("EasyTetherFrameworkManager", "onChannelCreateSuccess(): p2p onChannelCreateSuccess ,deviceId: " + channel.getDeviceId()
                + ",channelId: " + channel.getChannelId()
                + ",role: " + channel.getChannelRole()
                + ",remoteIp: " + address);
        // Stays null when no networking manager exists; the branch that uses it runs only when
        // that manager is non-null.
        TrustedDeviceInfo trustedDevice = EasyTetherFrameworkManager.accessNetworkingManager(this.coreManager) == null ? null : EasyTetherFrameworkManager.accessNetworkingManager(this.coreManager).getTrustedDevice(channel.getDeviceId());
        // Setup runs only when isNotTablet is true; otherwise the event is only logged.
        if (EasyTetherUtils.isNotTablet()) {
            // The channel id and channel are recorded before the checks below, so they stay set
            // even when tethering is not started; onChannelRelease clears them.
            EasyTetherFrameworkManager.accessSetTetheringChannelId(this.coreManager, channel.getChannelId());
            EasyTetherFrameworkManager.accessSetCurrentChannel(this.coreManager, channel);
            try {
                if (EasyTetherFrameworkManager.accessNetworkingManager(this.coreManager) == null) {
                    Log.e("EasyTetherFrameworkManager", "onChannelCreateSuccess mNetworkingManager is null.");
                } else if (EasyTetherFrameworkManager.accessCoreService(this.coreManager) != null && EasyTetherFrameworkManager.accessCoreService(this.coreManager).get() != null && EasyTetherUtils.isNotTablet() && EasyTetherFrameworkManager.accessSoftApRequested(this.coreManager)) {
                    EasyTetherFrameworkManager.accessSetSoftApRequested(this.coreManager, false);
                    if (EasyTetherFrameworkManager.accessHotspotChannelId(this.coreManager) > 0) {
                        EasyTetherFrameworkManager.accessChannelManager(this.coreManager).destroyChannel(EasyTetherFrameworkManager.accessHotspotChannelId(this.coreManager));
                        EasyTetherFrameworkManager.accessSetHotspotChannelId(this.coreManager, -1);
                    }
                    // start and stopP2pTethering both use this interface name; when it is null the
                    // method returns with the channel still open and the request flag already
                    // false.
                    EasyTetherFrameworkManager.accessSetTetherDeviceName(coreManager, coreManager.getP2pInterfaceName());
                    if (EasyTetherFrameworkManager.accessTetherDeviceName(coreManager) == null) {
                        Log.i("EasyTetherFrameworkManager", "get p2p iface failed, return ");
                        return;
                    }
                    byte[] dnsServerBytes = EasyTetherFrameworkManager.accessGetDnsServersBytes(coreManager);
                    // Tethering continues only with non-empty DNS bytes and the backend setting
                    // enabled; otherwise the else branch destroys the tethering channel.
                    if (dnsServerBytes.length != 0 && EasyTetherUtils.isBackendTetherSettingsEnabled(EasyTetherFrameworkManager.accessContext(coreManager))) {
                        // The DNS servers are sent to the peer in a blob packet before tethering
                        // starts on the P2P interface over the active interface.
                        channel.send(EasyTetherFrameworkManager.accessCreatePacket(coreManager, EasyTetherUtils.buildBlobPacket(dnsServerBytes)));
                        EasyTetherFrameworkManager.accessCoreService(this.coreManager).get().startP2pTethering(EasyTetherFrameworkManager.accessTetherDeviceName(coreManager), EasyTetherFrameworkManager.accessGetActiveInterfaceName(coreManager));
                        // Adds a cellular device record once per device id; an existing entry is
                        // kept.
                        if (EasyTetherFrameworkManager.accessCelluarDeviceMap(this.coreManager).get(trustedDevice.getDeviceId()) == null) {
                            CelluarTetherDeviceInfo celluarTetherDeviceInfo = new CelluarTetherDeviceInfo(trustedDevice.getDeviceId(), trustedDevice.getDeviceName());
                            EasyTetherFrameworkManager.accessCelluarDeviceMap(this.coreManager).put(trustedDevice.getDeviceId(), celluarTetherDeviceInfo);
                        }
                        // onChannelRelease posts message 134 while it waits for a reconnect, so a
                        // known device reconnecting cancels that pending message.
                        if (EasyTetherFrameworkManager.accessTetherDevices(coreManager).containsKey(trustedDevice.getDeviceId())) {
                            EasyTetherFrameworkManager.accessCoreService(this.coreManager).get().
                                mHandler.removeMessages(134);
                        }
                        // A device is registered and announced only when tethering was off or it
                        // has no connected-mapping entry. Otherwise that mapping entry is removed
                        // and nothing is announced. For example, with tethering on and a mapping
                        // present, the mapping is removed without notifying. An id already in
                        // tetherDevices is not added or announced again.
                        if (!EasyTetherFrameworkManager.accessTethering(coreManager) || EasyTetherFrameworkManager.accessConnectedMapping(coreManager).get(trustedDevice.getDeviceId()) == null) {
                            if (EasyTetherFrameworkManager.accessTetherDevices(coreManager).get(trustedDevice.getDeviceId()) == null) {
                                EasyTetherFrameworkManager.accessTetherDevices(coreManager).put(trustedDevice.getDeviceId(), EasyTetherFrameworkManager.accessBuildDeviceInfo(coreManager, channel.getDeviceId()));
                                coreManager.notifyCellularTetherState(true, channel.getDeviceId());
                            }
                        } else {
                            EasyTetherFrameworkManager.accessConnectedMapping(coreManager).remove(trustedDevice.getDeviceId());
                        }
                        // Set in both branches above; onChannelRelease resets it to false.
                        EasyTetherFrameworkManager.accessSetTethering(coreManager, true);
                    } else {
                        // Destroys the tethering channel recorded earlier; tethering is not
                        // started and the tethering flag keeps its value.
                        EasyTetherFrameworkManager.accessChannelManager(coreManager).destroyChannel(EasyTetherFrameworkManager.accessTetheringChannelId(coreManager));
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
            this.coreManager.onChannelReceive(channel, packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelRelease(Channel channel, int reason) {
        Log.d("EasyTetherFrameworkManager", "onChannelRelease  deviceId: " + channel.getDeviceId() + " channelId: " + channel.getChannelId() + " role: " + channel.getChannelRole() + " code: " + reason);
        // Clears the channel id and channel stored by onChannelCreateSuccess.
        EasyTetherFrameworkManager.accessSetTetheringChannelId(this.coreManager, -1);
        EasyTetherFrameworkManager.accessSetCurrentChannel(this.coreManager, null);
        WifiManager wifiManager = EasyTetherFrameworkManager.accessCoreService(this.coreManager) == null || EasyTetherFrameworkManager.accessCoreService(this.coreManager).get() == null ? null : EasyTetherFrameworkManager.accessCoreService(this.coreManager).get().getWifiManager();
        // When peers are not supported and the local soft AP is enabled or enabling, the device is
        // kept for a grace period instead of being dropped. Otherwise it is announced as no longer
        // tethering and removed at once.
        if (!EasyTetherFrameworkManager.accessPeerSupported(this.coreManager) && wifiManager != null && (wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED || wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLING)) {
            // Removing first leaves at most one pending 134 message. It fires 20000 ms later with
            // the device id, unless a reconnect in onChannelCreateSuccess removes it.
            EasyTetherFrameworkManager.accessCoreService(this.coreManager).get().mHandler.removeMessages(134);
            Message obtainMessage = EasyTetherFrameworkManager.accessCoreService(this.coreManager).get().mHandler.obtainMessage(134);
            obtainMessage.obj = channel.getDeviceId();
            EasyTetherFrameworkManager.accessCoreService(this.coreManager).get().mHandler.sendMessageDelayed(obtainMessage, 20000L);
            Log.w("EasyTetherFrameworkManager", "P2p is disconnected, waiting device reconnect in 15s");
        } else {
            this.coreManager.notifyCellularTetherState(false, channel.getDeviceId());
            EasyTetherFrameworkManager.accessTetherDevices(coreManager).remove(channel.getDeviceId());
            Log.d("EasyTetherFrameworkManager", "remove device " + channel.getDeviceId());
        }
        // Cleared on every release, whichever branch ran.
        EasyTetherFrameworkManager.accessSetTethering(coreManager, false);
        // P2P tethering is stopped only when a core service exists and an interface name was
        // recorded; the soft AP request flag is reset along with it.
        if (EasyTetherFrameworkManager.accessCoreService(coreManager) != null && EasyTetherFrameworkManager.accessCoreService(coreManager).get() != null && EasyTetherFrameworkManager.accessTetherDeviceName(coreManager) != null) {
            EasyTetherFrameworkManager.accessSetSoftApRequested(this.coreManager, false);
            EasyTetherCoreManager mCoreService = EasyTetherFrameworkManager.accessCoreService(this.coreManager).get();
            mCoreService.stopP2pTethering(EasyTetherFrameworkManager.accessTetherDeviceName(coreManager));
        }
        // The Wi-Fi state monitor stops on every release, as it does on create failure.
        EasyTetherFrameworkManager.accessStopWifiStateMonitor(coreManager);
    }
}
