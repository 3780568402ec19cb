/*
 * Static wrappers that pass fast-connect work (cloud account-key sync, reading account keys from
 * scan results, key scrambling, pairing and BLE scan restart) to singleton services. Every method
 * catches its own exceptions and returns an empty string or null, or does nothing, when the
 * singleton is missing or fails, so callers never see an error.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectService;
import com.android.bluetooth.ble.app.fastconnect.MiuiFastConnectV2;

public class MiuiFastConnectHelper {
    private static final String TAG = "plgin_MiuiFastConnectHelper";

    /**
     * sync account key from cloud
     */
    public static String syncFromCloud(byte[] keyMaterial){
        // An empty string is returned when the singleton is missing or the sync throws.
        String accountKey = "";
        try{
            MiuiFastConnectV2 instance = MiuiFastConnectV2.getInstance();
            if(instance != null){
                accountKey = instance.syncFromCloud(keyMaterial);
            }else
                Log.d(TAG, "MiuiFastConnectV2 is null");
        }catch (Exception e){
            e.printStackTrace();
        }
        return accountKey;
    }

    /**
     * get the account key from a scan result
     */
    public static byte[] getAccountKeyFromScanResult(ScanResult result){
        // Returns null when the singleton is missing or extraction fails.
        byte[] result_bytes = null;
        try{
            MiuiFastConnectV2 instance = MiuiFastConnectV2.getInstance();
            if(instance != null){
                result_bytes = instance.getAccountKeyFromScanResult(result);
            }else
                Log.d(TAG, "MiuiFastConnectV2 is null");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result_bytes;
    }

    public static void startPair(byte[] keyMaterial, String deviceId, Context context, String accountKey){
        try{
            // A new pairing is not started while one is already in progress; the call returns
            // silently.
            if(MiuiAudioPairAccount.pairing()){
                Log.d(TAG, "pairing do noting");
                return;
            }
            MiuiAudioPairAccount pairAccount = MiuiAudioPairAccount.make(context);
            pairAccount.startPair(keyMaterial, accountKey);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getScrambledAccountKey(String accountKey){
        String result = "";
        try{
            MiuiFastConnectV2 instance = MiuiFastConnectV2.getInstance();
            if(instance != null){
                result = instance.getScrambledAccountKey(accountKey);
            }else
                Log.d(TAG, "MiuiFastConnectV2 is null");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static void stopScan(){
        try{
            MiuiFastConnectService instance = MiuiFastConnectService.getInstance();
            if(instance != null){
                instance.stopBleScan();
                // Despite the name, the scan is stopped and then started again with 5000L passed
                // to startBleScan, so scanning resumes after the connect request.
                instance.startBleScan(5000L);
            }else
                Log.d(TAG, "MiuiFastConnectService is null");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
