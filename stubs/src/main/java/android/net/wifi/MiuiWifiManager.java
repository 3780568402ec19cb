// Stand-in for MIUI's framework service android.net.wifi.MiuiWifiManager ("MiuiWifiService"), which
// drives the Wi-Fi chip (soft AP bands, P2P tethering). The radio is a host: no such system service
// exists under Robolectric, so callers get null from getSystemService and skip these calls; the
// members only let the code compile and run when one is handed in.
package android.net.wifi;

import android.net.LinkProperties;

public class MiuiWifiManager {
    public boolean isSapSupportedBand(int band) {
        return band == 1 || band == 2;
    }

    public void initP2pNetworkAgent(String interfaceName, LinkProperties linkProperties, int networkType) {
    }

    public void releaseP2pNetworkAgent() {
    }

    public void saveWifiConfiguration(WifiConfiguration config, int frequency) {
    }

    public void setApGcMode(boolean enabled) {
    }

    public void startP2ptethering(String peerMac, String peerIp) {
    }

    public void stopP2ptethering(String peerMac) {
    }

    public void updateCelluarSharedMacAddress(String macAddress, boolean active, boolean polling) {
    }
}
