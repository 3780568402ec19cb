package trusteddevice;

import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

/**
 * Client callbacks that ListenerForwarder hands each remote listener event to, one method per
 * event.
 */
public interface TrustedDeviceListener {

    void onServiceOffline2(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason);

    void onServiceChanged2(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo);

    void onDeviceChanged2(TrustedDeviceInfo trustedDeviceInfo);

    void onServiceOnline2(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo);
}
