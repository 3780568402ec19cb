/*
 * Wraps a client TrustedDeviceListener in a listener stub so that remote service and device events
 * can reach it. Each of the four callbacks writes one info line tagged "TrustedDeviceManager" and
 * then calls the same-named client method with the same arguments. Because logging comes first, a
 * line is logged even if the client throws. Two static helpers turn possibly null info objects
 * into printable text.
 */
package trusteddevice;

import logging.Logger;
import continuity.ipc.TextBuilder;

import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

/**
 * Logs each listener event, then passes it unchanged to the client's TrustedDeviceListener. Remote
 * events arrive on binder threads, so the listener may be called concurrently.
 */
class ListenerForwarder extends ServiceListenerStub {

    private TrustedDeviceListener listener;

    /**
     * The listener is stored without a null check; with null, each event is still logged and then
     * throws NullPointerException at the forwarding call.
     */
    public ListenerForwarder(TrustedDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int reason) {
        // Either info may be null, so logging reads them through null-tolerant helpers and the
        // client listener is still reached.
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onServiceOffline, serviceName:").append(serviceNameOf(businessServiceInfo)).append(", deviceId:").append(deviceIdOf(trustedDeviceInfo)).append(", reason = ").append(reason).toString());
        // The reason code is logged and passed on as a raw int, without being checked or mapped.
        listener.onServiceOffline(businessServiceInfo, trustedDeviceInfo, reason);
    }

    @Override
    public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onServiceChanged, serviceName:").append(serviceNameOf(businessServiceInfo)).append(", deviceId:").append(deviceIdOf(trustedDeviceInfo)).toString());
        listener.onServiceChanged(businessServiceInfo, trustedDeviceInfo);
    }

    @Override
    public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onDeviceChanged, deviceId:").append(deviceIdOf(trustedDeviceInfo)).toString());
        listener.onDeviceChanged(trustedDeviceInfo);
    }

    @Override
    public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onServiceOnline, serviceName:").append(serviceNameOf(businessServiceInfo)).append(", deviceId:").append(deviceIdOf(trustedDeviceInfo)).toString());
        listener.onServiceOnline(businessServiceInfo, trustedDeviceInfo);
    }

    private static String serviceNameOf(BusinessServiceInfo info) {
        // String.valueOf prints "null" for a missing name too, so a null info and an info with a
        // null name log the same text.
        return info == null ? "null" : String.valueOf(info.getServiceName());
    }

    private static String deviceIdOf(TrustedDeviceInfo info) {
        return info == null ? "null" : String.valueOf(info.getDeviceId());
    }
}
