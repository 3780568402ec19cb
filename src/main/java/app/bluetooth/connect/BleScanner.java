/*
 * Runs a rate-limited, low-latency BLE scan that reports to BleScanCallback. A start request
 * checks the scanning flag, the adapter state and hourly and daily counters kept in settings, then
 * records the scan and starts it with two filters. The flag is set just before startScan and
 * cleared by either stop method, guarding against overlapping starts.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class BleScanner
{
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner leScanner;
	final AudioSwitchCoreManager manager;
	private ScanCallback scanCallback;
	/**
	 * True from just before startScan until a stop call; startLowLatencyScan refuses to run while
	 * it is set.
	 */
	private boolean scanning;

	static void requestLowLatencyScan(BleScanner bleScanner, Context context) {
		bleScanner.startLowLatencyScan(context);
	}

	/**
	 * Results matching either filter are delivered; with empty data each filter only requires the
	 * record to carry that manufacturer id or that service-data UUID.
	 */
	private List<ScanFilter> buildScanFilters() {
		List<ScanFilter> arrayList = new ArrayList<>();
		byte[] emptyData = new byte[0];
		arrayList.add(new ScanFilter.Builder().setManufacturerData(911, emptyData).build());
		arrayList.add(new ScanFilter.Builder().setServiceData(AudioSwitchConst.serviceUuid, emptyData).build());
		return arrayList;
	}

	/**
	 * Counts are recorded before each scan, so a stored hour count of 40 still passes: up to 41
	 * scans fit in one hour and 181 in one day. A -1 from getScanCount also passes.
	 */
	private boolean checkScanLimits(Context context) {
		int scanCount = getScanCount(context, false, true);
		if (scanCount > 40 && scanCount != -1) {
			Log.d("MiuiAudioSwitchCoreManager", "scan times int exceeded limit in one hour");
			return false;
		}
		int scanCount2 = getScanCount(context, true, false);
		if (scanCount2 <= 180 || scanCount2 == -1) {
			return true;
		}
		Log.d("MiuiAudioSwitchCoreManager", "scan times exceeded limit in one day");
		return false;
	}

	// Stored values have the form "<date prefix>,<count>"; the count only applies while the prefix matches now.
	private int getScanCount(Context context, boolean byDay, boolean byHour) {
		// Exactly one of the two flags must be true. byDay reads the day counter and byHour reads the hour
		// counter. Any other combination, or a null context, returns -1.
		String stored;
		try {
			if (byDay == byHour || context == null) {
				Log.e("MiuiAudioSwitchCoreManager", "ERROR !!!!!!!");
				return -1;
			}
			String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
			if (byDay) {
				stored = Settings.Global.getString(context.getContentResolver(), "audio_switch_day_scan_time");
			} else if (byHour) {
				stored = Settings.Global.getString(context.getContentResolver(), "audio_switch_day_hour_time");
			} else {
				stored = "";
			}
			if (TextUtils.isEmpty(stored)) {
				return 0;
			}
			String[] split = stored.split("\\,");
			if (split.length != 2 || TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1])) {
				return 0;
			}
			// The stored prefix must occur in the current timestamp; a value from an earlier hour
			// or day returns 0, which is how the counters reset.
			if (format.indexOf(split[0]) == -1) {
				return 0;
			}
			return Integer.parseInt(split[1]);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private void startLowLatencyScan(Context context) {
		Log.d("MiuiAudioSwitchCoreManager", "startLowLatencyScan");
		try {
			if (this.scanning) {
				Log.d("MiuiAudioSwitchCoreManager", "scaning now, not restart");
				return;
			}
			if (this.bluetoothAdapter == null) {
				this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
				Log.e("MiuiAudioSwitchCoreManager", "adapter null or bt off");
				return;
			}
			this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
			if (this.leScanner == null || this.scanCallback == null) {
				Log.e("MiuiAudioSwitchCoreManager", "mBluetoothLeScanner: " + this.leScanner);
			} else if (!checkScanLimits(context)) {
			} else {
				// The scan is counted before startScan, so a start that then throws still uses up
				// quota; the catch below then clears the scanning flag.
				recordScanTimes(context);
				// Mode 2 is ScanSettings.SCAN_MODE_LOW_LATENCY.
				ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(2).build();
				List<ScanFilter> scanFilters = buildScanFilters();
				this.scanning = true;
				this.leScanner.startScan(scanFilters, scanSettings, this.scanCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopBleScanIfActive();
		}
	}

	public void stopBleScan() {
		try {
			Log.d("MiuiAudioSwitchCoreManager", "stopBleScan: scanning: " + this.scanning);
			this.scanning = false;
			if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled() && this.leScanner != null && this.scanCallback != null) {
				this.leScanner.stopScan(this.scanCallback);
			} else {
				Log.d("MiuiAudioSwitchCoreManager", "stopBleScan: bluetooth is off");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The hour key gets the first 13 timestamp characters (date and hour), the day key the first
	 * 10 (date), each followed by one more than its live count. A stale prefix reads as 0, so the
	 * first scan of a new hour stores 1.
	 */
	public void recordScanTimes(Context context) {
		if (context != null) {
			try {
				String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
				int hourCount = getScanCount(context, false, true) + 1;
				Settings.Global.putString(context.getContentResolver(), "audio_switch_day_hour_time", format.substring(0, 13) + "," + hourCount);
				int dayCount = getScanCount(context, true, false) + 1;
				Settings.Global.putString(context.getContentResolver(), "audio_switch_day_scan_time", format.substring(0, 10) + "," + dayCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike stopBleScan, does nothing unless a scan is marked active, which suits the error path
	 * in startLowLatencyScan.
	 */
	public void stopBleScanIfActive() {
		try {
			Log.d("MiuiAudioSwitchCoreManager", "stopBleScan: scanning: " + this.scanning);
			if (this.scanning) {
				this.scanning = false;
				if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled() && this.leScanner != null && this.scanCallback != null) {
					this.leScanner.stopScan(this.scanCallback);
				} else {
					Log.d("MiuiAudioSwitchCoreManager", "stopBleScan: bluetooth is off");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BleScanner(AudioSwitchCoreManager audioSwitchManager) {
		this.leScanner = null;
		this.scanning = false;
		this.bluetoothAdapter = null;
		this.manager = audioSwitchManager;
		// Created once and reused, so stopScan receives the same callback that startScan
		// registered.
		this.scanCallback = new BleScanCallback(this);
	}
}
