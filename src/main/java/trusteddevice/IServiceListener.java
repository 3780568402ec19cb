/*
 * Callbacks for when a trusted device changes or a business service comes online, changes or goes
 * offline. The offline callback also carries an int reason. The listener crosses processes as an
 * IInterface binder.
 */
package trusteddevice;

import android.os.IInterface;

import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

public interface IServiceListener extends IInterface {
    void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo);

    void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo);

    void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int reason);

    void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo);
}
