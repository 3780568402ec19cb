/*
 * Tests NetworkingManager against a NetworkingHost that Robolectric returns when the networking
 * service intent is bound. The host holds a local device and trusted devices, pushes device
 * changes to registered listeners, and can kill its binder. The test queries devices and a
 * property, registers a listener twice, reacts to a change, and kills the host. It then checks
 * that the manager binds again and accepts the same listener anew.
 */
package trusteddevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.continuity.host.NetworkingHost;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.PropertyType;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NetworkingManager binds the networking service, lists a trusted device,
 * forwards a device change to the listener, and binds again after the service's binder dies.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingManagerTest {

    @Test
    public void listsTrustedDevicesForwardsChangesAndReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device given to the constructor is the local device, and putTrustedDevice adds or
        // replaces a trusted device.
        NetworkingHost host = new NetworkingHost(NetworkingHost.device("phone-1", 1, "My phone"));
        host.putTrustedDevice(NetworkingHost.device("pad-7", 2, "My pad"));
        Intent intent = new Intent().setPackage("com.xiaomi.mi_connect_service").setClassName(
                "com.xiaomi.mi_connect_service", "com.xiaomi.continuity.networking.service.NetworkingService");
        // Any bind of this intent receives the host, so the manager's first call binds in process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), host);

        NetworkingManager manager = NetworkingManager.getInstance(app);
        // The first query triggers the bind and reads the device by its id.
        assertEquals("My pad", manager.getTrustedDevice("pad-7").getDeviceName());
        assertEquals("phone-1", manager.getLocalDevice().getDeviceId());
        // An empty build region answers "cn".
        assertEquals("cn", manager.getPropertyValue("region", PropertyType.PropBuildRegion.getIndex()));

        List<String> changes = new ArrayList<>();
        TrustedDeviceListener listener = new TrustedDeviceListener() {
            @Override
            public void onServiceOffline(BusinessServiceInfo s, TrustedDeviceInfo d, int reason) {
            }

            @Override
            public void onServiceChanged(BusinessServiceInfo s, TrustedDeviceInfo d) {
            }

            @Override
            public void onDeviceChanged(TrustedDeviceInfo d) {
                changes.add(d.getDeviceId() + " " + d.getDeviceName());
            }

            @Override
            public void onServiceOnline(BusinessServiceInfo s, TrustedDeviceInfo d) {
            }
        };
        // 0 is the success return for the first registration.
        assertEquals(0, manager.addServiceListener(null, listener));
        // A second registration of the same listener is refused without asking the service.
        assertEquals(1301000, manager.addServiceListener(null, listener));
        // Adding a device reaches the listener's onDeviceChanged during this call, so the change
        // is already recorded on the next line.
        host.putTrustedDevice(NetworkingHost.device("tv-3", 3, "Living room"));
        assertEquals(List.of("tv-3 Living room"), changes);

        List<String> deaths = new ArrayList<>();
        manager.addDeathCallback(() -> deaths.add("died"));
        host.kill();
        // The death callback runs through the main looper, so it has not run until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("died"), deaths);

        // The dead binder is dropped; the next call binds again and the listener may register anew:
        // a device change then reaches it once.
        assertEquals("Living room", manager.getTrustedDevice("tv-3").getDeviceName());
        // After binding again, the same listener registers with 0 instead of the duplicate code,
        // so the manager's registry was cleared when the binder died.
        assertEquals(0, manager.addServiceListener(null, listener));
        host.putTrustedDevice(NetworkingHost.device("tv-3", 3, "Bedroom"));
        // The single new entry shows the listener is called once per change, not once per
        // registration.
        assertEquals(List.of("tv-3 Living room", "tv-3 Bedroom"), changes);
    }
}
