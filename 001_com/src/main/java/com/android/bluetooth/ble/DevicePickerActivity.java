package com.android.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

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
    ft.r(2131362146, DeviceProfileFragment.newInstance(device));
    ft.g(null);
    ft.i();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LayoutUiModeHelper.autoSetLayoutUiMode(this);
    if (Build.IS_TABLET) {
      setContentView(2131558429);
    } else {
      setContentView(2131558430);
    }

    ActionBar actionBar = getAppCompatActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getString(2131820769));
    }

    if (savedInstanceState == null) {
      Intent intent = getIntent();
      FragmentTransaction ft = getSupportFragmentManager().m();

      if ((intent != null) && (intent.getBooleanExtra("com.android.bluetooth.ble.DeviceProfileFragment", false))) {
        BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("com.android.bluetooth.ble.device");
        ft.b(2131362146, DeviceProfileFragment.newInstance(device));
      } else {
        ft.b(2131362146, new DevicePickerFragment());
      }
      ft.i();
    }

    Window window = getWindow();
    window.addFlags(134217728);
  }
}
