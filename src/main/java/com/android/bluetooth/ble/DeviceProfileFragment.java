/*
 * Shows the settings screen for one BLE device passed in the fragment arguments. onCreate loads
 * the preference XML, opens a device manager and a GATT profile, and records the current
 * connection state. When ready is true, updateTitles builds the address title and status, then
 * rebuilds the per-device rows. Generated keys carry an "@address" suffix from buildKey, which
 * onPreferenceChange strips with extractKey to route each change to the handler, the device alias,
 * event registration or a settings write. Unpairing removes the bond, unbinds from the manager,
 * broadcasts the change and finishes the activity.
 */
package com.android.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miui.bluetooth.ble.MiBleDeviceManager;
import miui.bluetooth.ble.MiBleProfile;
import miui.bluetooth.ble.ScanRecord;
import miui.bluetooth.ble.ScanResult;
import miui.os.Build;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;
import miuix.preference.PreferenceFragment;
import miuix.preference.TextPreference;

public class DeviceProfileFragment extends PreferenceFragment 
	implements Preference.OnPreferenceChangeListener {
	
	private static final String TAG = "DeviceProfileFragment";
	private static final String PACKAGE_NAME = "com.android.bluetooth.ble";
	private static final String EXTRA_DEVICE =  PACKAGE_NAME + ".DEVICE";
	
	private static final String KEY_PRIVACY_MI_KEY = "mi_key_find_mi_key";
	private static final String GOTO_PACKAGE = "goto_package";
	private static final String UNPAIR = "unpair";
	
	/**
	 * Device type that makes the address row a checkbox and adds the event rows; DeviceUtils2
	 * returns the same value.
	 */
	private static final int TYPE_MIKEY = 69;
	
	/**
	 * Sent to the handler when the address checkbox is turned on; the next constant is sent when
	 * it is turned off.
	 */
	private static final int MESSAGE_DEVICE_CHECK_INSTANCE = 100;
	private static final int MESSAGE_DEVICE_CHECK_INSTANCE_CANCEL = 101;
	
	private BluetoothDevice device;
	private MiBleDeviceManager deviceManager;
	private MiBleProfile profile;
	
	private int deviceType;
	private PreferenceGroup profileContainer;	
	private EditTextPreference renamePreference;	
	private Preference unpairPreference;	
	private PreferenceGroup deviceNameContainer;
		
	/**
	 * Running order counter, seeded from profileContainer's order in onCreate; every added row
	 * takes ++prefOrder. It is not reset on rebuilds, so numbers keep rising but relative order
	 * holds.
	 */
	private int prefOrder;
	private PackageManager packageManager;
	/**
	 * Each entry is removed from the screen, and the list cleared, on every updateTitles rebuild.
	 */
	private List prefs;
    /**
     * The three event checkboxes made by addEventPreferences; cleared on each rebuild.
     */
    private List eventPrefs;
	
	/**
	 * When true, or on a tablet, the unpair row goes into deviceNameContainer and the goto-package
	 * row is not added.
	 */
	private boolean compactLayout = false;
	/**
	 * Gates the rebuild in updateTitles, the call from onResume and the bonded check in
	 * initPreferences.
	 */
	private boolean ready = false;
			
	/**
	 * Maps an event id string ("1", "2", "3") to the label of another app registered for that
	 * event; a present key makes onPreferenceChange ask before taking over.
	 */
	private HashMap appLabels;

	/**
	 * Null until initPreferences runs; a checkbox for TYPE_MIKEY devices, whose key the event rows
	 * depend on, otherwise a text row.
	 */
	private Preference addressPreference;

	/**
	 * GATT connection state read in onCreate; getStatusSummary maps it to a status string.
	 */
	private int connectionState;

	private Handler handler = new ProfileHandler(this);

    List<CheckBoxPreference> getEventPrefs(){
        return eventPrefs;
    }

    void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    void setProfile(MiBleProfile profile) {
        this.profile = profile;
    }

    MiBleProfile getProfile(){
        return  this.profile;
    }

    MiBleDeviceManager getDeviceManager() {
        return this.deviceManager;
    }

    BluetoothDevice getDevice() {
        return this.device;
    }

    Preference getDeviceCheckPreference() {
        return this.addressPreference;
    }

    void setConnectionState(int state) {
        this.connectionState = state;
    }
	
	// Strips the "@<address>" suffix added by buildKey
	String extractKey(String key) {
		String ret = "";
		// Example: "2@mikey@AA:BB:CC:DD:EE:FF" splits to "2", and "rename@AA:BB:CC:DD:EE:FF" to
		// "rename"; a key without "@" comes back unchanged.
		if(!key.contains("@"))
			return key;
		String[] parts = key.split("@");
		ret = parts[0];
		return ret;						
	}
	
	private String buildKey(String orgKey) {

		// Makes persisted values per device, e.g. "device_address" becomes
		// "device_address@AA:BB:CC:DD:EE:FF"; device must already be set.
		return orgKey + "@" + device.getAddress();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

	}

	public static DeviceProfileFragment newInstance(
					BluetoothDevice device) {
		DeviceProfileFragment instance = new DeviceProfileFragment();
		Bundle bundle = new Bundle();
		// onCreate reads the device back from this key and stops early if it is missing.
		bundle.putParcelable(DeviceProfileFragment.EXTRA_DEVICE, device);
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Needs onCreate to have run, since it uses device, deviceManager and the containers.
	 */
	void initPreferences() {
		Log.w(TAG, "init preference...");
		if(deviceType == TYPE_MIKEY) {
			// Persisted under the per-device key; toggling it reaches onPreferenceChange, which
			// posts a handler message.
			addressPreference = new CheckBoxPreference(getActivity());
			addressPreference.setLayoutResource(R.layout.preference_item);
			addressPreference.setPersistent(true);
			addressPreference.setOnPreferenceChangeListener(this);
		} else {
			addressPreference = new TextPreference(getActivity());
		}
		addressPreference.setOrder(5);
		addressPreference.setKey(buildKey("device_address"));
		addressPreference.setTitle(R.string.ble_device_address);
		if(deviceNameContainer != null)
			deviceNameContainer.addPreference(addressPreference);
		// Bonded here means listed by the device manager, not the system bond state.
		final boolean bondedDevice = deviceManager.getBoundDevices().contains(device.getAddress());
		if(deviceType == TYPE_MIKEY && ready)
			((CheckBoxPreference) addressPreference).setChecked(bondedDevice);
		// Rekeyed to the per-device key; onPreferenceChange still matches it through the "rename"
		// prefix.
		renamePreference = (EditTextPreference) findPreference("rename");
		renamePreference.setKey(buildKey("rename"));
		if(!bondedDevice)
			renamePreference.setEnabled(false);
		renamePreference.setOnPreferenceChangeListener(this);
		if(deviceNameContainer != null)
			deviceNameContainer.addPreference(renamePreference);
		final String alias = device.getAlias();
		renamePreference.setSummary(alias);
		renamePreference.setText(alias);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		

		super.onCreate(savedInstanceState);

		// With no device, every later field stays null, so the other methods assume onCreate got a
		// device.
		device = getArguments().getParcelable(EXTRA_DEVICE);
		if(device == null)
			return;
		addPreferencesFromResource(R.xml.device_info_preferences);
		profileContainer = (PreferenceGroup)findPreference("profile_container");
		deviceNameContainer = (PreferenceGroup)findPreference("device_name_container");
		unpairPreference = findPreference("unpair");
		deviceManager = MiBleDeviceManager.createManager(getActivity(), new DeviceManagerListener(this));
		if(device != null) {
			int connectionState = ((BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getConnectionState(device, BluetoothGatt.GATT);
			setConnectionState(connectionState);
			setProfile(new MiBleProfile(getActivity(), device.getAddress(), new ProfileStateCallback(this)));
			// instanceof is false while addressPreference is still null, so connect runs only if a
			// checked checkbox already exists.
			if(addressPreference instanceof CheckBoxPreference && ((CheckBoxPreference)addressPreference).isChecked())
				getProfile().connect();
			updateUnpairVisibility();
		}
		setHasOptionsMenu(false);
		// Event and goto rows are ordered upward from the container's own order.
		prefOrder = profileContainer.getOrder();
		prefs = new ArrayList();
        eventPrefs = new ArrayList();
		packageManager = getActivity().getPackageManager();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		if(getListView() != null) {
			// Rows are removed and re-added on each rebuild; with no item animator the list
			// redraws without change animations.
			getListView().setItemAnimator(null);
		}
		return view;		
	}	
	
	@Override
	public void onDestroy() {

		// Nulls profile and deviceManager after releasing them so nothing uses them after destroy.
		if(profile != null) {
			profile.disconnect();
			profile = null;
		}
		if(deviceManager != null) {
			deviceManager.close();
			deviceManager = null;
		}
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}
	@Override
	public void onPause() {

		super.onPause();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Lowers scan mode to connectable only; onResume raises it to connectable and
		// discoverable, both only while the adapter is on.
		if (adapter != null && adapter.isEnabled()) {
			Log.d(TAG, "set scan mode connectable");
			adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		}
		
	}
	@Override
	public boolean onPreferenceTreeClick(Preference preference) {

		if(KEY_PRIVACY_MI_KEY.equals(preference.getKey())) {
			// Runs SetPropertyTask on a new thread, off the UI thread.
			new Thread(new SetPropertyTask(this)).start();
			return true;
		}
		if(GOTO_PACKAGE.equals(preference.getKey())) {
			openStore();
			return true;
		}

		if(UNPAIR.equals(preference.getKey())) {
			unpairDevice();
			return true;
		}
		return super.onPreferenceTreeClick(preference);

	}
	@Override
	public void onResume() {

		super.onResume();
		((AppCompatActivity) getActivity()).getAppCompatActionBar().setTitle(R.string.device_new_setting);
		if(ready)
			updateTitles();
		
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			Log.d(TAG, "set scan mode connectable and discoverable");
			adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		}
	}
	
	/**
	 * Builds one checkbox per event id, in the order 2, 1, 3. For each id the manager's registered
	 * package decides the row: none, empty or this app gives the built-in title, checked only when
	 * this app holds it; another package stores its label in appLabels and shows a third-party
	 * title, unchecked.
	 */
	protected void addEventPreferences() {
		final List<String> preferenceKeys = new ArrayList<String>();
		// Index 0 is event 2, index 1 event 1, index 2 event 3; the title, check and summary lists
		// are filled in the same order and read together by index.
		preferenceKeys.add(String.format("%d@mikey", 2));
		preferenceKeys.add(String.format("%d@mikey", 1));
		preferenceKeys.add(String.format("%d@mikey", 3));
		if(appLabels == null)
			appLabels = new HashMap();
		final String local = getActivity().getPackageName();
		final String emRegister = deviceManager.getRegisterAppForBleEvent(device.getAddress(), 2);
		final String nrRegister = deviceManager.getRegisterAppForBleEvent(device.getAddress(),1);
		final String fmRegister = deviceManager.getRegisterAppForBleEvent(device.getAddress(), 3);
		final List<String> preferenceTitles = new ArrayList();
		final List<Boolean> preferenceChecks = new ArrayList();
		if(emRegister == null || emRegister.isEmpty() || emRegister.equalsIgnoreCase(local)) {
			appLabels.remove(String.format("%d", 2));
			preferenceTitles.add(getString(R.string.device_em_findphone));
			// equalsIgnoreCase returns false for null, so an unregistered event starts unchecked.
			preferenceChecks.add(local.equalsIgnoreCase(emRegister));
		} else {			
			final String label = getAppLabel(getActivity(), emRegister);
			appLabels.put(String.format("%d", 2), label);
			preferenceTitles.add(String.format(getString(R.string.device_use_third_party), label));
			preferenceChecks.add(false);
		}

		if(nrRegister == null || nrRegister.isEmpty() || nrRegister.equalsIgnoreCase(local)) {
			appLabels.remove(String.format("%d", 1));
			preferenceTitles.add(getString(R.string.device_notification));
			preferenceChecks.add(local.equalsIgnoreCase(nrRegister));
		} else {			
			final String label = getAppLabel(getActivity(), nrRegister);
			appLabels.put(String.format("%d", 1), label);
			preferenceTitles.add(String.format(getString(R.string.device_use_third_party), label));
			preferenceChecks.add(false);
		}
		if(fmRegister == null || fmRegister.isEmpty() || fmRegister.equalsIgnoreCase(local)) {
			appLabels.remove(String.format("%d", 3));
			preferenceTitles.add(getString(R.string.device_findphone));
			preferenceChecks.add(local.equalsIgnoreCase(fmRegister));
		} else {			
			final String label = getAppLabel(getActivity(), fmRegister);
			appLabels.put(String.format("%d", 3), label);
			preferenceTitles.add(String.format(getString(R.string.device_use_third_party), label));
			preferenceChecks.add(false);
		}
		
		final List<String> preferenceSummaries = new ArrayList();
		preferenceSummaries.add(getString(R.string.device_em_findphone_summary));
		preferenceSummaries.add(getString(R.string.device_notification_summary));		
		preferenceSummaries.add(getString(R.string.device_findphone_summary));		
		for(int i = 0; i < preferenceTitles.size(); i++) {
			final CheckBoxPreference preferenceItem = new CheckBoxPreference(getActivity());
			preferenceItem.setLayoutResource(R.layout.preference_item);
			preferenceItem.setKey(buildKey(preferenceKeys.get(i)));
			preferenceItem.setTitle(preferenceTitles.get(i));
			preferenceItem.setSummary(preferenceSummaries.get(i));
			preferenceItem.setPersistent(true);
			preferenceItem.setOnPreferenceChangeListener(this);
			preferenceItem.setDefaultValue(true);
			
			preferenceItem.setOrder(++prefOrder);
			profileContainer.addPreference(preferenceItem);
			// Set after addPreference, so the row shows the manager's registration state rather
			// than the default true.
			preferenceItem.setChecked(preferenceChecks.get(i));
			// Disables the row while the address checkbox is unchecked.
			preferenceItem.setDependency(buildKey("device_address"));
			eventPrefs.add(preferenceItem);
			
		}
		// Not persisted; a click is matched by its fixed key in onPreferenceTreeClick.
		Preference privacyRedirect = new MiuixPreference(getActivity(), true);
		privacyRedirect.setKey(KEY_PRIVACY_MI_KEY);
		privacyRedirect.setTitle(R.string.settings_privacy_mi_key);
		privacyRedirect.setPersistent(false);
		privacyRedirect.setOrder(++prefOrder);
		profileContainer.addPreference(privacyRedirect);
		privacyRedirect.setDependency(buildKey("device_address"));
	}
	
	private static String getAppLabel(final Context context, final String packageName) {

		// Falls back to the package name when the package is not installed.
		String label = packageName;
		final PackageManager pm = context.getPackageManager();
		try {
			label = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	/**
	 * Picks the group for the unpair row: profileContainer on a phone in full layout, otherwise
	 * deviceNameContainer. If the device is neither system-bonded nor listed by the manager, the
	 * row is removed; otherwise it is moved out of profileContainer, and that container is dropped
	 * from the screen, before being added to the chosen group.
	 */
	private void updateUnpairVisibility() {

		final int bondState = device.getBondState();
		final List devices = deviceManager.getBoundDevices();
		boolean bondedDevice = false;
		if(devices != null && device != null)
			bondedDevice = devices.contains(device.getAddress());
		PreferenceGroup dialog = deviceNameContainer;
		if(!Build.IS_TABLET && !compactLayout)
			dialog = profileContainer;
		if((bondState != BluetoothDevice.BOND_BONDED && !bondedDevice) && dialog != null && unpairPreference != null) {
			dialog.removePreference(unpairPreference);
			return;
		}
		if(dialog != null && unpairPreference != null) {
			if(dialog == deviceNameContainer && profileContainer != null && profileContainer.findPreference(UNPAIR) != null) {
				profileContainer.removePreference(unpairPreference);			
				getPreferenceScreen().removePreference(profileContainer);
			}
			dialog.addPreference(unpairPreference);			
		}
	}

	protected void addGotoPackagePreference() {
		// On a phone in full layout, adds a row that opens the companion app; otherwise it moves
		// the unpair row into the name group and drops profileContainer.
		if(!Build.IS_TABLET && !compactLayout) {
			Preference gotoPkg = new MiuixPreference(getActivity(), true);
			gotoPkg.setKey(GOTO_PACKAGE);
			gotoPkg.setTitle(getString(R.string.device_goto_package));
			gotoPkg.setPersistent(false);
			gotoPkg.setOrder(++prefOrder);
			profileContainer.addPreference(gotoPkg);
		} else {
			if(profileContainer != null && unpairPreference != null) {
				profileContainer.removePreference(unpairPreference);
				getPreferenceScreen().removePreference(profileContainer);
			}
			if(deviceNameContainer != null && unpairPreference != null) {
				deviceNameContainer.addPreference(unpairPreference);				
			}
		}
	}

	void updateTitles() {
		if(device == null)
			return;
		// Falls back to the name in the manager's cached scan record and copies a non-empty one
		// into the alias. Title is "name    address" with four spaces, e.g. "Band
		// AA:BB:CC:DD:EE:FF"; an empty scanned name still gives the format with a blank name.
		if(device.getAlias() == null || TextUtils.isEmpty(device.getName())) {
			final ScanResult scanResult = deviceManager.getScanResult(device.getAddress());
			if(scanResult != null) {
				final ScanRecord scanRecord = scanResult.getScanRecord();
				if(scanRecord != null) {
					String deviceName = scanRecord.getDeviceName() != null
									? scanRecord.getDeviceName() : "";
					if(!TextUtils.isEmpty(deviceName))
						device.setAlias(deviceName);						
					addressPreference.setTitle(String.format("%s    %s", deviceName, device.getAddress()));
				} else {
					addressPreference.setTitle(device.getAddress());
				}
			} else {
				addressPreference.setTitle(device.getAddress());
			}
		} else {
			String deviceName = device.getName();
			if(!TextUtils.isEmpty(deviceName)) {
				addressPreference.setTitle(String.format("%s    %s", deviceName, device.getAddress()));
			} else  {
				addressPreference.setTitle(device.getAddress());
			}
		}
		// getStatusSummary returns a string resource id; the status is set even when ready is
		// false.
		addressPreference.setSummary(getStatusSummary());
		if(!ready)
			return;
		// Clears every generated row before adding them again, so repeated calls do not duplicate
		// rows.
		for(final Preference preference : (List<Preference>) prefs)
			getPreferenceScreen().removePreference(preference);
		prefs.clear();
        eventPrefs.clear();
		profileContainer.removeAll();
		
		if(deviceType == TYPE_MIKEY) {
			addEventPreferences();
		} else {
			addGotoPackagePreference();
		}
		// removeAll dropped the unpair row along with the container's rows, so it is placed again.
		updateUnpairVisibility();
	}

	private void openStore() {
		// Region "CN" picks one store and app package pair, any other region the other pair.
		final String marketPackage = !DeviceUtils2.getRegion().equals("CN")
						? "com.android.vending"
						: "com.xiaomi.market";
		final String packageId = !DeviceUtils2.getRegion().equals("CN")
						? "com.xiaomi.wearable" : "com.mi.health";
		// An installed app is launched directly; otherwise its store page opens, first in the
		// chosen store, then through any app that can view the market URI.
		final Intent appIntent = packageManager.getLaunchIntentForPackage(packageId);
		if(appIntent != null)
			startActivity(appIntent);
		else {
			final Uri uri = Uri.parse("market://details?id=" + packageId + "&back=true");
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage(marketPackage);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}
	}

	private void unpairDevice() {
		int state = device.getBondState();
		// A bond in progress is cancelled; an existing bond is removed; with no bond, only the
		// steps below run.
		if(state == BluetoothDevice.BOND_BONDING) {
			device.cancelBondProcess();
		} else if(state != BluetoothDevice.BOND_NONE) {
			if(device != null) {
				 if(device.removeBond())
					Log.d(TAG, "Command sent successfully: REMOVE_BOND");
				else
					Log.d(TAG, "Framework rejected command immediately: REMOVE_BOND ");
			}
		}
		// Whatever the bond state, the device is unbound from the manager, two broadcasts tell the
		// settings app, one as BOND_NONE, and the activity closes.
		if(deviceManager != null)
			deviceManager.unbindDevice(device.getAddress());
		final Intent intent = new Intent("com.xiaomi.hm.health.ACTION_DEVICE_UNBIND_APPLICATION");
		intent.setClassName("com.android.settings", "com.android.settings.MiuiBluetoothDeviceActionReceiver");
		getActivity().sendBroadcast(intent);
		Intent unbondIntent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		unbondIntent.setPackage("com.android.settings");
		unbondIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		unbondIntent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
		getActivity().sendBroadcast(unbondIntent);
		getActivity().finish();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Keys carry "@address", so they are matched by prefix; returning true keeps the toggle.
		if (preference.getKey().startsWith("device_address")) {
			if ((boolean) newValue) {
				handler.obtainMessage(MESSAGE_DEVICE_CHECK_INSTANCE).sendToTarget();
			} else {
				handler.obtainMessage(MESSAGE_DEVICE_CHECK_INSTANCE_CANCEL).sendToTarget();
			}
			return true;
		}
		if (preference.getKey().startsWith("rename")) {
			String alias = (String) newValue;
			// An empty name restores the device name as alias and returns false, so the edit is
			// rejected.
			if (!TextUtils.isEmpty(alias)) {
				device.setAlias(alias);
				renamePreference.setSummary(alias);
				return true;
			}
			String oldAlias = device.getName();
			device.setAlias(oldAlias);
			renamePreference.setSummary(oldAlias);
			return false;
		}
		// Example: "3@mikey@AA:BB:CC:DD:EE:FF" gives "3", parsed below as event id 3.
		String key = extractKey(preference.getKey());
		if(appLabels.containsKey(key) && (boolean) newValue) {
			// Another app already handles this event; ask before taking it over
			new AlertDialog.Builder(getActivity())
					.setMessage(String.format(getString(R.string.device_em_findphone_exists),
							appLabels.get(key)))
					.setNegativeButton(android.R.string.cancel,
							new UncheckClickListener(this, preference))
					.setPositiveButton(android.R.string.ok,
							new RegisterEventClickListener(this, key, preference))
					.show();
			// Returning false leaves the box unchanged; the dialog's click listeners act on the
			// user's answer.
			return false;
		} else {
		if(deviceType == TYPE_MIKEY) {
			if((boolean) newValue) {
				// The manager's result decides whether the new checked state is kept.
				return deviceManager.registerAppForBleEvent(device.getAddress(), Integer.parseInt(extractKey(preference.getKey())));
			} else {
				return deviceManager.unregisterAppForBleEvent(device.getAddress(), Integer.parseInt(extractKey(preference.getKey())));
			}
		} else {
			// For other device types the stripped key names a boolean setting written through the
			// manager.
			return deviceManager.setSettings(device.getAddress(), extractKey(preference.getKey()), (boolean)newValue);
		}
		}
	}

	/**
	 * Returns a string resource id. For a checkbox address row, unchecked means disabled, and
	 * checked shows connected for STATE_CONNECTED or 4 and connecting for any other state. Text
	 * rows map each state; unknown values show connecting.
	 */
	int getStatusSummary() {

		if (addressPreference instanceof CheckBoxPreference) {
			if (!((CheckBoxPreference) addressPreference).isChecked()) {
				Log.d(TAG, "device disabled..." + connectionState);
				return R.string.device_status_disabled;
			} else {
				switch (connectionState) {
                    case BluetoothProfile.STATE_CONNECTED:
                    case 4:
                        return R.string.device_status_connected;
                    default:
                        return R.string.device_status_connecting;
                }

			}
		}
		switch(connectionState) {
		case BluetoothProfile.STATE_CONNECTING:
			return R.string.device_status_connecting;
		case BluetoothProfile.STATE_CONNECTED:
		case 4:
			return R.string.device_status_connected;
		case BluetoothProfile.STATE_DISCONNECTING:
			return R.string.bluetooth_disconnecting;
		case BluetoothProfile.STATE_DISCONNECTED:
			return R.string.device_status_disabled;
		}
		return R.string.device_status_connecting;
	}
	
}
