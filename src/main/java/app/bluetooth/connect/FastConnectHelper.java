/*
 * Static wrappers around the fast-connect service singletons and the pairing class, each catching
 * any Exception so that none reaches the caller. When a singleton is missing, the byte-array
 * method returns null and the string methods return an empty string, the same values they return
 * on an exception. A caller therefore cannot tell a missing service from a failed call.
 */
package app.bluetooth.connect;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.android.bluetooth.ble.app.MiuiFastConnectService;
import com.android.bluetooth.ble.app.MiuiFastConnectV2;

public class FastConnectHelper {
    /**
     * Null both when the V2 singleton is absent and when extraction throws.
     */
    public static byte[] getAccountKey(ScanResult result) {
        try {
            MiuiFastConnectV2 fastConnectV2 = MiuiFastConnectV2.getInstance();
            if (fastConnectV2 != null) {
                return fastConnectV2.getAccountKeyFromScanResult(result);
            }
            Log.d("MiuiFastConnectHelper", "MiuiFastConnectV2 is null");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the service's hash for the given address, or an empty string when the service is
     * absent or throws.
     */
    public static String getAccountKeyByAddress(String deviceAddress) {
        try {
            MiuiFastConnectV2 fastConnectV2 = MiuiFastConnectV2.getInstance();
            if (fastConnectV2 != null) {
                return fastConnectV2.hashAccountKey(deviceAddress);
            }
            Log.d("MiuiFastConnectHelper", "MiuiFastConnectV2 is null");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Starts pairing only when no pairing instance exists yet. While one exists, the call only
     * logs and the new key data is not passed on. The context is used only to create the instance.
     */
    public static void pairWithAccountKey(byte[] accountKey, String deviceAddress, Context context, String cloudHashedAccountKey) {
        try {
            if (PairAccount.hasInstance()) {
                Log.d("MiuiFastConnectHelper", "pairing do noting");
            } else {
                PairAccount.getInstance(context).setPairingData(accountKey, cloudHashedAccountKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the scan first and then starts it again with the argument 5000. If the service
     * singleton is absent, nothing is stopped or started.
     */
    public static void restartBleScan() {
        try {
            MiuiFastConnectService fastConnectService = MiuiFastConnectService.getInstance();
            if (fastConnectService != null) {
                fastConnectService.stopBleScan();
                fastConnectService.startBleScan(5000L);
                return;
            }
            Log.d("MiuiFastConnectHelper", "MiuiFastConnectService is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's result for the raw key, or an empty string when the service is missing
     * or throws.
     */
    public static String syncAccountKeyFromCloud(byte[] accountKey) {
        try {
            MiuiFastConnectV2 fastConnectV2 = MiuiFastConnectV2.getInstance();
            if (fastConnectV2 != null) {
                return fastConnectV2.syncFromCloud(accountKey);
            }
            Log.d("MiuiFastConnectHelper", "MiuiFastConnectV2 is null");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
