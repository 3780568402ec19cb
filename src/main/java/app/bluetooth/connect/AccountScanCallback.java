/*
 * Watches BLE scan results for a device whose advertised, scrambled key matches the hash the
 * owning pairing object already holds. For each non-null result it extracts bytes through the
 * owner and compares their hex form with the stored hash. On a match it records the device, opens
 * a GATT connection and stops the scan. Results that do not match are logged and scanning goes on,
 * and any exception is printed and swallowed.
 */
package app.bluetooth.connect;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.android.bluetooth.ble.app.AdvDataUtils;

class AccountScanCallback extends ScanCallback {

    /**
     * Pairing object whose state this callback reads and writes through the static accessors on
     * its class.
     */
    final PairAccount owner;

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result != null) {
            try {
                if (PairAccount.isDebug(owner)) {
                    Log.d("MiuiAudioPairAccount", "onScanResult: " + result.getDevice().getName() + "  " + result.getDevice().getAddress());
                }
                byte[] scrambledAccountKey = owner.extractAddress(result);
                if (PairAccount.isDebug(owner)) {
                    AdvDataUtils.logBytes("result: scrambledAccountKey", scrambledAccountKey);
                }
                if (PairAccount.isDebug(owner)) {
                    Log.d("MiuiAudioPairAccount", "mAccountKeyCloudScrambled: " + PairAccount.getAddressHash(owner));
                }
                // A null extraction fails this test and falls through to the not-found log instead
                // of throwing.
                if (scrambledAccountKey != null && PairAccount.getAddressHash(owner).equals(PairAccount.toHexString(scrambledAccountKey))) {
                    if (PairAccount.isDebug(owner)) {
                        Log.d("MiuiAudioPairAccount", "found the device ");
                    }
                    PairAccount.setRemoteDevice(owner, result.getDevice());
                    // autoConnect is false, so this is a direct connection attempt, and the
                    // returned GATT handle is stored on the owner.
                    PairAccount.setGatt(owner, result.getDevice().connectGatt(PairAccount.getContext(owner), false, PairAccount.getGattCallback(owner)));
                    // Stopping the scan after the first match keeps later results from starting a
                    // second connection.
                    PairAccount.getScanner(owner).stopScan(PairAccount.getScanCallback(owner));
                    return;
                }
                Log.e("MiuiAudioPairAccount", "the device not found !!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    AccountScanCallback(PairAccount pairAccount) {
        owner = pairAccount;
    }
}
