/*
 * Relays BLE scan results to the scanner's core manager, but only while the manager's service
 * reference and its service are present and that service reports it is not scanning; otherwise the
 * result is dropped.
 */
package app.bluetooth.connect;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.android.bluetooth.ble.app.MiuiFastConnectService;

class BleScanCallback extends ScanCallback
{
	final BleScanner scanner;

	BleScanCallback(BleScanner bleScanner) {
		this.scanner = bleScanner;
	}

	@Override
	public void onScanResult(int callbackType, ScanResult scanResult) {
		try {
			if (!(AudioSwitchCoreManager.getServiceRef(this.scanner.manager) == null || AudioSwitchCoreManager.getServiceRef(this.scanner.manager).get() == null || ((MiuiFastConnectService) AudioSwitchCoreManager.getServiceRef(this.scanner.manager).get()).isScanning())) {
				this.scanner.manager.onScanResult(scanResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
