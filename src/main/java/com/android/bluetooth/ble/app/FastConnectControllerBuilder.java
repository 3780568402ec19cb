/*
 * Picks a fast-connect controller for an activity from the advertisement bytes and extra ints in
 * its launch intent. Both constructors read those extras once, and getController then chooses by
 * headset type, first data byte, parsed type id and feature flags, falling back to general
 * controllers when nothing matches. The result is cached in the controller field, so later calls
 * return the same object. The select helpers work by writing that field, not by returning a value.
 */
package com.android.bluetooth.ble.app;

import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class FastConnectControllerBuilder {
    /**
     * Device keys built from type id and feature flags; a key found here makes getController skip
     * the type-specific selection, so only the fallbacks apply.
     */
    private static final List knownDeviceIds = Arrays.asList(
            new String[]{"00001100", "00001500", "00001600", "00001601", "00001603", "01010100", "01010101", "01010102", "01010103", "01010300", "01010301", "01010302", "01010303"});
    /**
     * Compared with mode; only the constructor that takes a mode can match it, since the other
     * leaves mode at -1.
     */
    private static int defaultMode = 1;
    private BaseFastConnectController controller;
    private boolean logEnabled = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    /**
     * Defaults to 1; the constructors overwrite it with the fourth extra int when the array has at
     * least four entries, e.g. {0,0,0,2} gives 2 and selects the headset branch.
     */
    protected int headsetType = 1;
    private MiuiFastConnectActivity activity;
    private int mode = -1;
    private byte[] miuiData;

    public FastConnectControllerBuilder(MiuiFastConnectActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        Intent intent = activity.getIntent();
        if (intent != null) {
            this.miuiData = intent.getByteArrayExtra("headset_miui_data");
            int[] extraData = intent.getIntArrayExtra("headset_extra_data");
            if (extraData != null && extraData.length > 3) {
                this.headsetType = extraData[3];
            }
        }
    }

    public FastConnectControllerBuilder(MiuiFastConnectActivity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        if (intent != null) {
            this.miuiData = intent.getByteArrayExtra("headset_miui_data");
            int[] extraData = intent.getIntArrayExtra("headset_extra_data");
            if (extraData != null && extraData.length > 3) {
                this.headsetType = extraData[3];
            }
        }
    }

    private BaseFastConnectController createDefaultController() {
        // Flags 0 or 1 give the same controller as the mode fallback; any other value gives null
        // and leaves the decision to getController's fallbacks.
        int featureFlags = BleAdvertisementUtil.parseFeatureFlags(this.miuiData);
        if (featureFlags == 0 || featureFlags == 1) {
            return new MiotBleController(this.activity);
        }
        return null;
    }

    private BaseFastConnectController createControllerByType() {
        int featureFlags = BleAdvertisementUtil.parseFeatureFlags(this.miuiData);
        // Only the single values 1, 2, 4 and 8 map to a controller; combined values such as 3 give
        // null.
        switch (featureFlags) {
            case 1:
                return new MiuiNzbtHeadsetController(this.activity);
            case 2:
                return new MiotB508Controller(this.activity);
            case 4:
                return new MiuiWbsHeadsetController(this.activity);
            case 8:
                return new MiotBtSpeakerController(this.activity);
            default:
                return null;
        }
    }

    // Stores the chosen controller in the field; the return value is always null.
    private BaseFastConnectController selectByCode() {
        int typeId = BleAdvertisementUtil.parseTypeId(this.miuiData);
        // Ids with no case leave the field null, because getController calls this only while it is
        // null.
        switch (typeId) {
            case 65794:
                this.controller = new MiuiRedmiAirDotsController(this.activity);
                break;
            case 65824:
                this.controller = createControllerByType();
                break;
            case 65825:
                this.controller = createDefaultController();
                break;
            case 65793:
            case 65795:
                this.controller = new FastConnectDialogHelper(this.activity);
                break;
        }
        return null;
    }


    private BaseFastConnectController createProfileController() {
        int featureFlags = BleAdvertisementUtil.parseFeatureFlags(this.miuiData);
        // Any value from 1 to 5 yields the same controller; 0 and values above 5 yield null.
        if (featureFlags != 1 && featureFlags != 2 && featureFlags != 3 && featureFlags != 4 && featureFlags != 5) {
            return null;
        }
        return new StabilizerController(this.activity);
    }


    private BaseFastConnectController createAudioController() {
        int featureFlags = BleAdvertisementUtil.parseFeatureFlags(this.miuiData);
        if (featureFlags != 1 && featureFlags != 4) {
            return null;
        }
        return new BlackSharkPopup(this.activity);
    }

    // Stores the chosen controller in the field; the return value is always null.
    private BaseFastConnectController selectController() {
        int code = BleAdvertisementUtil.parseTypeId(this.miuiData);
        if (code == 21 || code == 22) {
            this.controller = new FastConnectDialogHelper(this.activity);
        } else if (code == 33) {
            this.controller = createAudioController();
        } else if (code == 36) {
            this.controller = createProfileController();
        }
        return null;
    }

    public BaseFastConnectController getController() {
        // Headset type 2 needs only six bytes and skips the type-specific logic. With shorter or
        // null data it drops to the next branch, which also fails, so a first call returns null.
        if (this.headsetType == 2 && this.miuiData != null && this.miuiData.length >= 6) {
            if (this.controller == null) {
                this.controller = new MiuiHeadsetController(this.activity);
            }
        } else if (this.miuiData != null && this.miuiData.length >= 24 && this.controller == null) {
            String deviceId = BleAdvertisementUtil.buildDeviceKey(BleAdvertisementUtil.parseTypeId(this.miuiData), BleAdvertisementUtil.parseFeatureFlags(this.miuiData));
            Log.d("MiuiFastConnectControllerFactory", "getController DeviceId:" + deviceId);
            if (!knownDeviceIds.contains(deviceId)) {
                // The first data byte picks the scheme: 22 uses selectByCode, 77 uses
                // selectController, and other values go straight to the fallbacks.
                switch (this.miuiData[0]) {
                    case 22:
                        selectByCode();
                        break;
                    case 77:
                        selectController();
                        break;
                }
            }
            // The mode-specific fallback comes first, then the generic one, so within this branch
            // the result is never null.
            if (this.controller == null && this.mode == defaultMode) {
                this.controller = new MiotBleController(this.activity);
            }
            if (this.controller == null) {
                this.controller = new MiuiFastConnectController(this.activity);
            }
        }
        return this.controller;
    }
}
