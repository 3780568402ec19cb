/*
 * Shows one Bluetooth device as a preference row. The title is the device name plus a short
 * address suffix, or the bare address when there is no name, and the icon depends on the address
 * prefix. Each bind asks BluetoothManager for the device's GATT connection state. Only a connected
 * device gets the inline arrow, whose clicks carry the device as the view tag and go to the
 * listener set through setOnIconClickListener. Equality and hashing go by the device alone.
 */
package com.android.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class BluetoothDevicePreference extends Preference implements android.view.View.OnClickListener
{
  /**
   * Alpha from 0 to 255 for the arrow when the preference is disabled; the constructor always
   * replaces the initial value with the theme's disabledAlpha.
   */
  private int disabledAlpha = Integer.MIN_VALUE;

  private View.OnClickListener clickListener;

  private BluetoothManager bluetoothManager;

  private BluetoothDevice device;

  public BluetoothDevicePreference(Context context, BluetoothDevice device)
  {
    super(context);
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();
    theme.resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);

    // The theme gives a fraction, so 0.3 becomes (int)76.5 = 76.
    this.disabledAlpha = ((int)(255.0F * typedValue.getFloat()));

    setLayoutResource(R.layout.bluetooth_device_preference);
    this.device = device;
    this.bluetoothManager = ((BluetoothManager)context.getSystemService("bluetooth"));
    refreshTitleAndIcon();
  }

  private int getIconResource()
  {
    if (this.device != null) {
      String deviceAddress = this.device.getAddress();
      // Addresses with this prefix get the bracelet icon; every other non-null device gets the
      // generic icon.
      if (deviceAddress.startsWith("88:0F:10")) {
        return R.drawable.ic_bt_bracelet;
      }

      return R.drawable.ic_bt_bluetooth;
    }

    Log.w("DevicePickerFragment", "mBluetoothDevice is null");
    // 0 means no icon, and refreshTitleAndIcon then leaves the current icon as it is.
    return 0;
  }

  public BluetoothDevice getDevice()
  {
    return this.device;
  }

  public void refreshTitleAndIcon() {
    // Requires a non-null device, because name and address are read here without a check.
    String name = this.device.getName();
    String address = this.device.getAddress();
    // For a 17-character address ending in EE:FF, the substrings at 12..13 and 15..16 give the
    // title Name(EEFF).
    if (name != null) {
      // Name followed by the last four hex digits of the address
      setTitle(name + "(" + address.substring(address.length() - 5, address.length() - 3) + address.substring(address.length() - 2) + ")");
    }
    else
    {
      setTitle(address);
    }

    int iconResId = getIconResource();
    if (iconResId != 0) {
      setIcon(iconResId);
    }
    notifyHierarchyChanged();
  }

  public void setOnIconClickListener(View.OnClickListener l) {
    this.clickListener = l;
  }

  @Override
  public boolean equals(Object obj) {
    if ((obj == null) || (!(obj instanceof BluetoothDevicePreference))) {
      return false;
    }
    BluetoothDevicePreference other = (BluetoothDevicePreference)obj;
    // Rows are equal when their devices are equal, and hashCode uses the same device, so the two
    // stay consistent in sets and maps.
    return this.device.equals(other.device);
  }

  @Override
  public int hashCode() {
    return this.device.hashCode();
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    // Queried on every bind, so the arrow reflects the state at bind time; any state other than
    // connected leaves the arrow as the layout defines it.
    int connectState = this.bluetoothManager.getConnectionState(this.device, BluetoothProfile.GATT);

    switch (connectState) {
    case BluetoothProfile.STATE_CONNECTED:
      ImageView setting = (ImageView)holder.itemView.findViewById(R.id.arrow_right);
      if (setting != null) {
        setting.setOnClickListener(this);
        // The device is stored as the tag so the icon listener can tell which row was clicked.
        setting.setTag(this.device);
        setting.setAlpha(isEnabled() ? 255 : this.disabledAlpha);
        setting.setImageResource(R.drawable.miuix_appcompat_btn_inline_detail_light);
      }
      break;
    }

    // The superclass binds the rest of the row after the arrow setup.
    super.onBindViewHolder(holder);
  }

  @Override
  public void onClick(View v)
  {
    // Arrow clicks are dropped until a listener has been set.
    if (this.clickListener != null)
      this.clickListener.onClick(v);
  }
}
