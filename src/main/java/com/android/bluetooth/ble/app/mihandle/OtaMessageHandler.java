/*
 * Handles messages on the given looper by acting on the update state kept by the service. Most
 * messages carry a device address in the data bundle under "deviceAddress", and the handler
 * reaches the service only through its static accessors. Depending on the code, it adds and
 * resumes a per-address updater, removes it, writes a completion marker to global settings, shows
 * a toast, registers a receiver or runs a version check. Each case returns right after its work,
 * and any exception thrown during dispatch is caught and logged so the looper thread keeps
 * running.
 */
package com.android.bluetooth.ble.app.mihandle;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import firmware.ota.FirmwareUpdater;
import firmware.ota.OtaUpdateChecker;

final class OtaMessageHandler extends Handler {
    /**
     * Every case reads or changes the service's updater map, context or adapter by passing this
     * reference to static methods of MiuiBleOTAService.
     */
    final MiuiBleOTAService service;

    OtaMessageHandler(MiuiBleOTAService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Bundle data = message.getData();
        Log.d("MiuiBleOTAService", "handleMessage msg: " + message.what);

        try {
            String address;
            switch(message.what) {
                // These four codes all just drop the updater for the address. Unlike 202, they
                // write no settings marker.
                case 103:
                case 203:
                case 204:
                case 205:
                    address = data.getString("deviceAddress");
                    MiuiBleOTAService.removeFirmwareUpdate(this.service, address);
                    return;
                case 201:
                    address = data.getString("deviceAddress");
                    // An empty address, or an add that addFirmwareUpdate refuses by returning
                    // false, stops here. So resumeUpdate is reached only after a successful add.
                    if (TextUtils.isEmpty(address) || !MiuiBleOTAService.addFirmwareUpdate(this.service, address)) {
                        Log.d("MiuiBleOTAService", "error current address isota or check device info of remotes for " + address);
                        return;
                    }

                    FirmwareUpdater updater = MiuiBleOTAService.getFirmwareUpdate(this.service, address);
                    if (updater != null) {
                        updater.resumeUpdate();
                    }

                    return;
                case 202:
                    address = data.getString("deviceAddress");
                    MiuiBleOTAService.removeFirmwareUpdate(this.service, address);
                    // Stores the address, the literal "end;" and the milliseconds since boot in
                    // one global setting. For example, address A at 123456 ms gives "Aend;123456".
                    // elapsedRealtime keeps counting through deep sleep.
                    Settings.Global.putString(MiuiBleOTAService.getServiceContext(this.service).getContentResolver(), "MiuiBTOTAFW", address + "end;" + SystemClock.elapsedRealtime());
                    return;
                // The default sits mid-switch, but since every case returns, case order has no
                // effect on which branch runs.
                default:
                    Log.w("MiuiBleOTAService", "no match case value !!!,will break ");
                    return;
                case 206:
                    address = data.getString("deviceAddress");
                    // Unlike 201, an address that already has an updater is left untouched, so a
                    // repeated 206 neither adds nor resumes a second time.
                    if (MiuiBleOTAService.getFirmwareUpdate(this.service, address) != null) {
                        Log.d("MiuiBleOTAService", "current check version or start ota!!!");
                        return;
                    }

                    if (TextUtils.isEmpty(address) || !MiuiBleOTAService.addFirmwareUpdate(this.service, address)) {
                        Log.d("MiuiBleOTAService", "error current address isota or check device info of remotes for " + address);
                        return;
                    }

                    FirmwareUpdater newUpdater = MiuiBleOTAService.getFirmwareUpdate(this.service, address);
                    if (newUpdater != null) {
                        // As in 201, the freshly added updater is resumed.
                        newUpdater.resumeUpdate();
                    }

                    return;
                case 207:
                    // arg1 is passed through unchanged as the toast selector.
                    int arg1 = message.arg1;
                    MiuiBleOTAService.showToastStatic(this.service, arg1);
                    return;
                case 208:
                    MiuiBleOTAService.registerOtaReceiver(this.service);
                    return;
                case 400:
                    address = data.getString("deviceAddress");
                    // getRemoteDevice throws on an address that is not a valid Bluetooth address,
                    // so both the adapter and a non-empty address are checked first.
                    if (MiuiBleOTAService.getBluetoothAdapter(this.service) != null && !TextUtils.isEmpty(address)) {
                        BluetoothDevice device = MiuiBleOTAService.getBluetoothAdapter(this.service).getRemoteDevice(address);
                        if (device == null) {
                            return;
                        }

                        if (device.isConnected()) {
                            // The check runs only when no update is registered (the map is null or
                            // empty). Otherwise it is skipped with a log, and nothing in this
                            // method retries it later.
                            if (MiuiBleOTAService.getFirmwareUpdateMap(this.service) == null || MiuiBleOTAService.getFirmwareUpdateMap(this.service).size() == 0) {
                                OtaUpdateChecker checker = new OtaUpdateChecker(MiuiBleOTAService.getServiceContext(this.service));
                                checker.checkAndBroadcast(address);
                            } else {
                                Log.e("MiuiBleOTAService", "delay to get the checkVersion for");
                            }

                            return;
                        }

                        Log.e("MiuiBleOTAService", "device is not connected");
                        return;
                    }

                    Log.e("MiuiBleOTAService", "null check address " + address);
                    return;
            }
        } catch (Exception e) {
            // The exception is only logged, so a failing message is dropped without any retry.
            Log.e("MiuiBleOTAService", "error: " + e);
        }
    }
}
