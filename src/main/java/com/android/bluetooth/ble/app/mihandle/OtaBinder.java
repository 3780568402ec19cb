/*
 * Binder returned from onBind that maps OtaServiceStub calls onto the service. addDevice and
 * isAllowedDevice post messages 400 and 201 through the service's handler. isReady, isEnabled and
 * setConnectionState forward to the OtaManager. isDeviceConnected and removeDevice answer directly
 * from the stored vid/pid record and the updater check. The five forwarding calls return true in
 * every case, even when the service is gone or the call throws.
 */
package com.android.bluetooth.ble.app.mihandle;

import android.util.Log;

import com.android.bluetooth.ble.app.OtaServiceStub;

import java.lang.ref.WeakReference;

class OtaBinder extends OtaServiceStub {
    /**
     * Weak reference, so the binder does not keep the service alive; once it is cleared, the
     * forwarding calls only log.
     */
    private WeakReference serviceRef = null;

    /**
     * Strong reference, used only by isDeviceConnected and removeDevice.
     */
    final MiuiBleOTAService service;

    public OtaBinder(MiuiBleOTAService service, MiuiBleOTAService target) {
        this.service = service;
        if (target != null) {
            this.serviceRef = new WeakReference(target);
        }
    }

    @Override
    public boolean addDevice(String deviceAddress) {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiBleOTAService)this.serviceRef.get()).sendMessage(400, 0, deviceAddress);
            } else {
                Log.d("MiuiBleOTAService", "error null service");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    public boolean isAllowedDevice(String deviceAddress) {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiBleOTAService)this.serviceRef.get()).sendMessage(201, 0, deviceAddress);
            } else {
                Log.d("MiuiBleOTAService", "error null service");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    public boolean isDeviceConnected(String deviceAddress) {
        // True when the device's "vid,pid" pair is stored; it is not a live connection check.
        return this.service.isPidVidSaved(deviceAddress);
    }

    @Override
    public boolean isReady() {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiBleOTAService) this.serviceRef.get()).otaController.sendMessage(2);
            } else {
                Log.d("MiuiBleOTAService", "error null service");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    public boolean removeDevice(String deviceAddress) {
        // Runs the device's updater check and returns false when the device has no updater.
        return this.service.checkFirmwareUpdateForDevice(deviceAddress);
    }

    @Override
    public boolean setConnectionState(int connectionState) {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiBleOTAService)this.serviceRef.get()).otaController.checkDeviceUpdate(7, connectionState);
            } else {
                Log.d("MiuiBleOTAService", "error null service");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        try {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                ((MiuiBleOTAService) this.serviceRef.get()).otaController.sendMessage(1);
            } else {
                Log.d("MiuiBleOTAService", "error null service");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }
}
