/*
 * Chooses the MiuiFastConnectController implementation for a headset from extras on the Intent of
 * the launching activity. The constructor reads the advertisement bytes and a protocol number.
 * getController() then builds and caches one controller: MiuiControllerCommonV2 for protocol 2,
 * and otherwise a class chosen from the first advertisement byte and the major and minor ids that
 * MiuiAdvDataConstantsV1 returns. getMiuiController() and getMiotController() store their choice
 * in mController directly, and when no specific class is found, MiuiControllerCommon is used.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class MiuiFastConnectControllerFactory {
    /**
     * True when verbose logging is enabled for the MiuiFastConnect log tag.
     */
    private boolean VDBG;
    private static final String TAG = "MiuiFastConnectControllerFactory_Plugin";
    /**
     * Defaults to 1 and is replaced only by element 3 of the int array extra.
     */
    protected int mProtocolFastPair = 1;
    private MiuiFastConnectActivity mActivityContext;
    private MiuiFastConnectController mController;
    /**
     * Null when the Intent is null or lacks the extra; getController() then returns null.
     */
    private byte[] mAdvData;

    public MiuiFastConnectControllerFactory(MiuiFastConnectActivity fastPairActivityContext) {
        this.VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
        this.mActivityContext = fastPairActivityContext;
        Intent intent = fastPairActivityContext.getIntent();
        if (intent != null) {
            this.mAdvData = intent.getByteArrayExtra("headset_miui_data");
            int[] primitives = intent.getIntArrayExtra("headset_extra_data");
            // Index 3 is read only from an array of at least 4 ints. Otherwise the protocol stays
            // 1.
            if (null != primitives && primitives.length > 3) {
                this.mProtocolFastPair = primitives[3];
            }
        }
    }

    /**
     * Once a controller is built, later calls return the cached one. Protocol 2 needs at least 6
     * bytes of advertisement data, and any other protocol needs at least 24. If neither check
     * passes, null is returned; for example, protocol 2 with 4 bytes fails the first check and
     * also the second, since 4 is less than 24.
     */
    public MiuiFastConnectController getController() {
        if (this.mProtocolFastPair == 2 && this.mAdvData != null && this.mAdvData.length >= 6) {
            if (this.mController == null) {
                this.mController = new MiuiControllerCommonV2(this.mActivityContext);
            }
        } else if (this.mAdvData != null && this.mAdvData.length >= 24 && this.mController == null) {
            String deviceId = MiuiAdvDataConstantsV1.getDeviceId(MiuiAdvDataConstantsV1.getMajorId(this.mAdvData), MiuiAdvDataConstantsV1.getMinorId(this.mAdvData));
            Log.d(TAG, "getController DeviceId:" + deviceId);
            // Device ids listed in MATCH_DEVICEIDS skip the specific lookup and fall through to
            // MiuiControllerCommon.
            if (!MATCH_DEVICEIDS.contains(deviceId)) {
                // Only the values 22 and 77 in the first advertisement byte start a lookup; any
                // other value leaves mController null.
                switch (this.mAdvData[0]) {
                    case (byte) 22:
                        getMiotController();
                        break;
                    case (byte) 77:
                        getMiuiController();
                        break;
                }
            }
            // Also reached when a helper stored null for an id it does not handle, for example
            // first byte 77, major 33 and minor 2.
            if (this.mController == null) {
                this.mController = new MiuiControllerCommon(this.mActivityContext);
            }
        }
        return this.mController;
    }

    /**
     * The return value is unused: the choice is stored in mController, and a major id without a
     * case leaves mController null.
     */
    private MiuiFastConnectController getMiuiController() {
        switch (MiuiAdvDataConstantsV1.getMajorId(this.mAdvData)) {
            case 21:
            case 22:
                mController = new MiuiControllerMiuiAir2(mActivityContext);
                return null;
            case 33:
                mController = getMiuiBleController();
                return null;
            case 36:
                mController = getMiotNewProtocolController();
                return null;
            default:
                return null;
        }
    }

    /**
     * Minor ids 1 and 4 both map to MiuiControllerMiuiBS; any other minor id gives null.
     */
    private MiuiFastConnectController getMiuiBleController() {
        int minorId = MiuiAdvDataConstantsV1.getMinorId(this.mAdvData);
        if (minorId != 1) {
            if (minorId == 4) {
                return new MiuiControllerMiuiBS(this.mActivityContext);
            }
            return null;
        }
        return new MiuiControllerMiuiBS(this.mActivityContext);
    }

    /**
     * Same pattern as getMiuiController(): the choice is written to mController, and the null
     * return is ignored.
     */
    private MiuiFastConnectController getMiotController() {
        switch (MiuiAdvDataConstantsV1.getMajorId(this.mAdvData)) {
            case 65793:
            case 65795:
                mController = new MiuiControllerMiuiAir2(mActivityContext);
                return null;
            case 65794:
                mController = new MiuiControllerMiuiRedmiAirDots(mActivityContext);
                return null;
            case 65824:
                mController = getMiotBrEdrController();
                return null;
            case 65825:
                mController = getMiotBleController();
                return null;
            default:
                return null;
        }
    }

    /**
     * Minor ids 0 and 1 give MiuiControllerMiotBLE; any other gives null.
     */
    private MiuiFastConnectController getMiotBleController() {
        int minorId = MiuiAdvDataConstantsV1.getMinorId(this.mAdvData);
        switch (minorId) {
            case 0 :
            case 1 :
                return new MiuiControllerMiotBLE(this.mActivityContext);
        }
        return null;
    }

    /**
     * Minor ids 1, 2, 4 and 8 each map to their own class; any other gives null.
     */
    private MiuiFastConnectController getMiotBrEdrController() {
        int minorId = MiuiAdvDataConstantsV1.getMinorId(this.mAdvData);
        if (minorId != 1) {
            if (minorId != 2) {
                if (minorId != 4) {
                    if (minorId != 8) {
                        return null;
                    }
                    return new MiuiControllerMiotBTSpeaker2(this.mActivityContext);
                }
                return new MiuiControllerMiotWBS(this.mActivityContext);
            }
            return new MiuiControllerMiotB508(this.mActivityContext);
        }
        return new MiuiControllerMiotNZBT(this.mActivityContext);
    }

    /**
     * Minor ids 1 to 5 share one controller class; any other gives null.
     */
    private MiuiFastConnectController getMiotNewProtocolController() {
        int minorId = MiuiAdvDataConstantsV1.getMinorId(this.mAdvData);
        switch (minorId) {
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 5 :
                return new MiuiControllerMiuiStabilizer(this.mActivityContext);
        }
        return null;
    }

    /**
     * Compared against the string that MiuiAdvDataConstantsV1.getDeviceId() builds; a match makes
     * getController() use MiuiControllerCommon.
     */
    private static final List<String> MATCH_DEVICEIDS = Arrays.asList(new String[]{"00001100", "00001500", "00001600", "00001601", "00001603", "01010100", "01010101", "01010102", "01010103", "01010300", "01010301", "01010302", "01010303"});
}
