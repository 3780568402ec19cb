/*
 * Dialog activity that shows a multi-connect prompt for the device named in its launch intent and
 * can disconnect that device. onCreate reads the device and its name, hands the name to
 * MultiConnectDialogController, then requests a headset profile proxy. disconnectActiveDevice
 * sends a vendor result code through that proxy when it is connected, and in every case broadcasts
 * a disconnect intent to all users.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

import app.ble.broadcast.MultiConnectDialogController;
import com.android.bluetooth.ble.BaseDialogActivity;

import miuix.appcompat.app.AlertDialog;

public class MiuiMultiConnectActivity extends BaseDialogActivity {

  /**
   * Static and written only through setHeadset and setHeadsetConnected, so both values outlive any
   * single activity instance.
   */
  private static BluetoothHeadset headset;
  private static boolean headsetConnected;
  private BluetoothAdapter bluetoothAdapter;
  private MultiConnectDialogController connectionHelper;
  public BluetoothDevice device;
  /**
   * Static and created at most once: a later activity instance finds it set and skips the proxy
   * request.
   */
  private static BluetoothProfile.ServiceListener headsetServiceListener;

  static void setHeadset(BluetoothHeadset bluetoothHeadset) {
    headset = bluetoothHeadset;
  }

  static void setHeadsetConnected(boolean connected) {
    headsetConnected = connected;
  }

  private void requestHeadsetProfileProxy() {
    Log.d("MiuiMultiConnectActivity", "getHeadsetProfileProxy");
    try {
      // Needs an adapter; when a listener already exists from an earlier instance, only an error
      // is logged and no new proxy is requested.
      if (bluetoothAdapter != null && headsetServiceListener == null) {
        headsetServiceListener = new HeadsetServiceListener2(this);
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        bluetoothAdapter.getProfileProxy(getApplicationContext(), headsetServiceListener, BluetoothProfile.HEADSET);
        return;
      }
      Log.e("MiuiMultiConnectActivity", "mHeadsetServiceListener exist");
    } catch (Exception e) {
      Log.e("MiuiMultiConnectActivity", "error " + e);
    }
  }

  public void disconnectActiveDevice() {
    // The vendor result code goes out only when the proxy is marked connected and is non-null; the
    // broadcast below is sent either way.
    boolean connected = headsetConnected;
    if (connected) {
      BluetoothHeadset bluetoothHeadset = headset;
      if (bluetoothHeadset != null) {
        // Vendor-specific result code telling the headset to drop this connection
        bluetoothHeadset.sendVendorSpecificResultCode(this.device, "+XIAOMI", "FF01020103010CFF");
      }
    }
    Log.d("MiuiMultiConnectActivity", "disconnectActiveBt");
    Intent intent = new Intent("com.xiaomi.intent.action.ACCOUNT_HEADSET_DISCONNECT");
    intent.putExtra("android.bluetooth.device.extra.DEVICE", this.device);
    intent.setPackage("com.xiaomi.bluetooth");
    sendBroadcastAsUser(intent, UserHandle.ALL);
  }

  /**
   * These three methods expose the base activity's dialog, its builder and showDialog to code
   * outside this class.
   */
  public AlertDialog getAlertDialog() {
    return this.dialog;
  }

  public AlertDialog.Builder getAlertDialogBuilder() {
    return this.dialogBuilder;
  }

  public void showDialog2() {
    showDialog();
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    String str = "";
    try {
      if (this.bluetoothAdapter == null) {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      }
      Intent intent = getIntent();
      if (intent != null) {
        // With no intent the name stays empty; an intent without a devicename extra gives null; an
        // intent with no extras throws at getExtras(), and the catch logs it, skipping the dialog
        // and the proxy request.
        str = intent.getStringExtra("devicename");
        this.device = (BluetoothDevice) intent.getExtras().getParcelable("android.bluetooth.device.extra.DEVICE");
      }
      this.connectionHelper = new MultiConnectDialogController(this, str);
      this.connectionHelper.showDialog();
      // The proxy is requested after the dialog is shown, so the dialog can appear before the
      // headset fields are set.
      requestHeadsetProfileProxy();
    } catch (Exception e) {
      Log.e("MiuiMultiConnectActivity", "error " + e);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Terminate the whole process once the dialog activity is gone
    System.exit(0);
  }
}
