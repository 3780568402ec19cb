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

    public ListenerForwarder(TrustedDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int i) {
        // Both infos are dereferenced for logging, so a null argument throws NullPointerException
        // here and the client listener is not reached.
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onServiceOffline, serviceName:").append(businessServiceInfo.getServiceName()).append(", deviceId:").append(trustedDeviceInfo.getDeviceId()).append(", reason = ").append(i).toString());
        listener.onServiceOffline2(businessServiceInfo, trustedDeviceInfo, i);
    }

    @Override
    public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onServiceChanged, serviceName:").append(businessServiceInfo.getServiceName()).append(", deviceId:").append(trustedDeviceInfo.getDeviceId()).toString());
        listener.onServiceChanged2(businessServiceInfo, trustedDeviceInfo);
    }

    @Override
    public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onDeviceChanged, deviceId:").append(trustedDeviceInfo.getDeviceId()).toString());
        listener.onDeviceChanged2(trustedDeviceInfo);
    }

    @Override
    public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info("TrustedDeviceManager", TextBuilder.startBuilder("onServiceOnline, serviceName:").append(businessServiceInfo.getServiceName()).append(", deviceId:").append(trustedDeviceInfo.getDeviceId()).toString());
        listener.onServiceOnline2(businessServiceInfo, trustedDeviceInfo);
    }
}
