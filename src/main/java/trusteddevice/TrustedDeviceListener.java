/*
 * Plain callback interface with the same four device and service events as IServiceListener, but
 * without any Binder dependency.
 */
package trusteddevice;

import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

public interface TrustedDeviceListener {

    void onServiceOffline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo, int reason);

    void onServiceChanged(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo);

    void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo);

    void onServiceOnline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo);
}
