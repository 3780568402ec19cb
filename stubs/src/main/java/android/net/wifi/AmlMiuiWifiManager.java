// Stand-in for MIUI's framework service android.net.wifi.AmlMiuiWifiManager ("AmlMiuiWifiService"),
// the soft AP band query on some chips. The radio is a host: absent under Robolectric.
package android.net.wifi;

public class AmlMiuiWifiManager {
    public boolean isSapSupportedBand(int band) {
        return band == 1 || band == 2;
    }
}
