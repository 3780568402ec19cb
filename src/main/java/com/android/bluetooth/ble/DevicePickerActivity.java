/*
 * On first creation, fills R.id.layout_content with either DevicePickerFragment or a
 * DeviceProfileFragment for a device passed in the intent. showDeviceProfile builds another
 * transaction that puts a new DeviceProfileFragment into the same container. The layout is chosen
 * by Build.IS_TABLET, and the action bar title comes from a string resource.
 */
package com.android.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import miui.os.Build;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.LayoutUiModeHelper;

public final class DevicePickerActivity extends AppCompatActivity
{
  public void showDeviceProfile(BluetoothDevice device)
  {
    FragmentTransaction ft = getSupportFragmentManager().m();
    ft.r(R.id.layout_content, DeviceProfileFragment.newInstance(device));
    ft.g(null);
    ft.i();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LayoutUiModeHelper.autoSetLayoutUiMode(this);
    if (Build.IS_TABLET) {
      setContentView(R.layout.device_picker_tablet);
    } else {
      setContentView(R.layout.device_picker);
    }

    ActionBar actionBar = getAppCompatActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getString(R.string.device_picker));
    }

    // Skipped after recreation, because the fragment manager restores its fragments itself and
    // adding them again would duplicate them.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      FragmentTransaction ft = getSupportFragmentManager().m();

      // The boolean extra selects the profile view; the device is read from the parcelable extra
      // and passed on even if it is absent.
      if ((intent != null) && (intent.getBooleanExtra("com.android.bluetooth.ble.DeviceProfileFragment", false))) {
        BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("com.android.bluetooth.ble.device");
        ft.b(R.id.layout_content, DeviceProfileFragment.newInstance(device));
      } else {
        ft.b(R.id.layout_content, new DevicePickerFragment());
      }
      ft.i();
    }

    Window window = getWindow();
    // Translucent navigation is set on every creation, including recreations.
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  }
}
