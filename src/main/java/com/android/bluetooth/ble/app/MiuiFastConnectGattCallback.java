/*
 * Runs the seeker side of a key-based pairing exchange over GATT on behalf of a MiuiFastConnectV2
 * instance, reading and writing its state only through that class's static accessors. A connect
 * event starts service discovery. Discovery stores the key-based pairing, passkey and account-key
 * characteristics and their descriptors, then queues handler messages 102, 103 and 117 at 0, 300
 * and 400 ms. Notifications then drive the exchange: the key-based pairing value goes to bond
 * handling, and the passkey and account key are decrypted with the owner's secret key. A
 * disconnect drops any of those messages still queued, plus message 104.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

class MiuiFastConnectGattCallback extends BluetoothGattCallback {
    /**
     * Owner object; every handler and GATT call below reaches it through MiuiFastConnectV2 static
     * helpers, not through the gatt argument.
     */
    final MiuiFastConnectV2 fastConnect;

    MiuiFastConnectGattCallback(MiuiFastConnectV2 fastConnectV2) {
        this.fastConnect = fastConnectV2;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.e("MiuiFastConnectV2", "onCharacteristicChanged " + characteristic.getUuid());
        // The key-based pairing value is passed on raw, without decryption here; decoding it is
        // left to the bond-creation path.
        if (characteristic.getUuid().equals(AdvDataUtils.KEY_BASED_PAIRING.getUuid())) {
            byte[] value = characteristic.getValue();
            AdvDataUtils.logBytes("onCharacteristicChanged: KEYBASEDPAIRING", value);
            MiuiFastConnectV2.invokeHandleCreateBond(this.fastConnect, value);
            return;
        }
        if (characteristic.getUuid().equals(AdvDataUtils.PASSKEY.getUuid())) {
            // Uses the secret key held by the owner, so that key must already be set when a
            // passkey notification arrives.
            byte[] valuesDecAfter = AesCipherUtil.decrypt(characteristic.getValue(), MiuiFastConnectV2.getSecretKey(this.fastConnect));
            byte[] passkey = {0, 0, 0};
            // Takes bytes 1 to 3 of the decrypted block: for a decrypted block of [t, a, b, c,
            // ...] the passkey is {a, b, c}. A block of four bytes or fewer leaves the passkey at
            // {0, 0, 0}.
            if (valuesDecAfter.length > 4) {
                passkey[0] = valuesDecAfter[1];
                passkey[1] = valuesDecAfter[2];
                passkey[2] = valuesDecAfter[3];
            }
            AdvDataUtils.logBytes("Provider's passkey: ", passkey);
            AdvDataUtils.logBytes("Seek's passkey: ", MiuiFastConnectV2.getSeekerPasskey(this.fastConnect));
            // Arrays.equals also compares lengths, so the seeker passkey matches only if it is
            // exactly these three bytes; a match sends state 114, anything else sends state 115.
            if (Arrays.equals(passkey, MiuiFastConnectV2.getSeekerPasskey(this.fastConnect))) {
                MiuiFastConnectV2.invokeSendStateMessage(this.fastConnect, 114, 0, 0, 0);
                return;
            } else {
                MiuiFastConnectV2.invokeSendStateMessage(this.fastConnect, 115, 0, 0, 0);
                return;
            }
        }
        if (characteristic.getUuid().equals(AdvDataUtils.ACCOUNT_KEY.getUuid())) {
            Log.e("MiuiFastConnectV2", "received account key notification!");
            byte[] valuesBefore = characteristic.getValue();
            AdvDataUtils.logBytes("characteristic.getValue(): ", valuesBefore);
            // Decrypted with the same secret key as the passkey, then turned into a string that is
            // used for both the upload and the state message.
            byte[] accountKey = AesCipherUtil.decrypt(valuesBefore, MiuiFastConnectV2.getSecretKey(this.fastConnect));
            Log.d("MiuiFastConnectV2", "account key notification decrypted: " + (accountKey != null));
            String accountKeyString = MiuiFastConnectV2.bytesToString(accountKey);
            MiuiFastConnectV2 fastConnectV2 = this.fastConnect;
            // The key is uploaded and reported with state 116 before pairing is finished, so both
            // steps happen while pairing is still open.
            fastConnectV2.uploadAccountKey(MiuiFastConnectV2.getUploadTarget(fastConnectV2), accountKeyString, MiuiFastConnectV2.getUploadExtra(this.fastConnect));
            MiuiFastConnectV2.invokeSendStateMessage(this.fastConnect, 116, 0, 0, accountKeyString);
            MiuiFastConnectV2.invokeFinishPairing(this.fastConnect);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d("MiuiFastConnectV2", "onCharacteristicRead: " + characteristic.getUuid() + "  " + characteristic.getValue() + " status:" + status);
        if (status == 0) {
            Log.d("MiuiFastConnectV2", "onCharacteristicRead SUCCESS");
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d("MiuiFastConnectV2", "onCharacteristicWrite check " + characteristic.getUuid() + " value:" + characteristic.getValue());
        // Each write callback commits a reliable write on the owner's stored GATT handle, not the
        // gatt argument; the commit result is only logged, and its completion callback below only
        // logs too.
        Log.d("MiuiFastConnectV2", ": executeReliableWrite: " + MiuiFastConnectV2.getGatt(this.fastConnect).executeReliableWrite());
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d("MiuiFastConnectV2", "onConnectionStateChange oldstatus: " + status + " newState: " + newState);
        // 2 and 0 are the BluetoothProfile connected and disconnected states; on connect, service
        // discovery runs next and its result arrives in onServicesDiscovered.
        if (newState == 2) {
            Log.e("MiuiFastConnectV2", "Connected to GATT server.");
            MiuiFastConnectV2.getGatt(this.fastConnect).discoverServices();
        } else if (newState == 0) {
            Log.i("MiuiFastConnectV2", "Disconnected from GATT server.");
            // Queued descriptor-enable steps (102, 103, 117) and message 104 are removed so they
            // do not run against a link that has dropped; each is checked before removal only so
            // the removal can be logged.
            if (MiuiFastConnectV2.getHandler(this.fastConnect).hasMessages(102)) {
                Log.d("MiuiFastConnectV2", "removeMessages: MSG_ENABLE_KBP_CCCD");
                MiuiFastConnectV2.getHandler(this.fastConnect).removeMessages(102);
            }
            if (MiuiFastConnectV2.getHandler(this.fastConnect).hasMessages(103)) {
                Log.d("MiuiFastConnectV2", "removeMessages: MSG_ENABLE_PASSKEY_CCCD");
                MiuiFastConnectV2.getHandler(this.fastConnect).removeMessages(103);
            }
            if (MiuiFastConnectV2.getHandler(this.fastConnect).hasMessages(117)) {
                Log.d("MiuiFastConnectV2", "removeMessages: MSG_ENABLE_ACCOUNTKEY_CCCD");
                MiuiFastConnectV2.getHandler(this.fastConnect).removeMessages(117);
            }
            if (MiuiFastConnectV2.getHandler(this.fastConnect).hasMessages(104)) {
                Log.d("MiuiFastConnectV2", "removeMessages: MSG_START_KBP_NEGOTIATION");
                MiuiFastConnectV2.getHandler(this.fastConnect).removeMessages(104);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.e("MiuiFastConnectV2", "onDescriptorRead status:" + status);
        AdvDataUtils.logBytes("read descriptor value: ", descriptor.getValue());
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.e("MiuiFastConnectV2", "onDescriptorWrite status:" + status);
        AdvDataUtils.logBytes("write descriptor value: ", descriptor.getValue());
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Log.d("MiuiFastConnectV2", ": onReliableWriteCompleted: " + status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.d("MiuiFastConnectV2", "onServicesDiscovered:" + status);
        // 0 is GATT_SUCCESS; on any other status nothing is stored and no messages are queued.
        if (status == 0) {
            MiuiFastConnectV2.setServiceList(this.fastConnect, gatt.getServices());
            if (MiuiFastConnectV2.getServiceList(this.fastConnect) != null) {
                Log.d("MiuiFastConnectV2", "Services num: " + MiuiFastConnectV2.getServiceList(this.fastConnect).size());
                Log.d("MiuiFastConnectV2", "mServiceList: " + MiuiFastConnectV2.getServiceList(this.fastConnect) + " Services num:" + MiuiFastConnectV2.getServiceList(this.fastConnect).size());
            }
            for (BluetoothGattService service : (List<BluetoothGattService>) MiuiFastConnectV2.getServiceList(this.fastConnect)) {
                Log.d("MiuiFastConnectV2", "Service: " + service.getUuid());
                for (BluetoothGattCharacteristic temp : service.getCharacteristics()) {
                    Log.d("MiuiFastConnectV2", "    characteristic: " + temp.getUuid());
                    if (temp.getUuid().equals(AdvDataUtils.KEY_BASED_PAIRING.getUuid())) {
                        MiuiFastConnectV2.setKeyBasedPairingCharacteristic(this.fastConnect, temp);
                        Log.d("MiuiFastConnectV2", "key base: " + MiuiFastConnectV2.getKeyBasedPairingCharacteristic(this.fastConnect).getProperties());
                        // For key-based pairing, only the Client Characteristic Configuration
                        // descriptor is kept, and message 102 is sent with no delay.
                        for (BluetoothGattDescriptor des : temp.getDescriptors()) {
                            if (des.getUuid().equals(AdvDataUtils.CLIENT_CONFIG_DESCRIPTOR.getUuid())) {
                                MiuiFastConnectV2.setKeyBasedPairingDescriptor(this.fastConnect, des);
                                MiuiFastConnectV2.invokeSendMessageDelayed(this.fastConnect, 102, 0L);
                                Log.e("MiuiFastConnectV2", "send MSG_ENABLE_KBP_CCCD ");
                            }
                        }
                    }
                    if (temp.getUuid().equals(AdvDataUtils.PASSKEY.getUuid())) {
                        MiuiFastConnectV2.setPasskeyCharacteristic(this.fastConnect, temp);
                        // No descriptor UUID filter is applied here: each descriptor replaces the
                        // stored passkey descriptor and queues another message 103 at 300 ms.
                        for (BluetoothGattDescriptor des2 : temp.getDescriptors()) {
                            MiuiFastConnectV2.setPasskeyDescriptor(this.fastConnect, des2);
                            MiuiFastConnectV2.invokeSendMessageDelayed(this.fastConnect, 103, 300L);
                            Log.e("MiuiFastConnectV2", "send MSG_ENABLE_PASSKEY_CCCD ");
                        }
                    }
                    if (temp.getUuid().equals(AdvDataUtils.ACCOUNT_KEY.getUuid())) {
                        MiuiFastConnectV2.setAccountKeyCharacteristic(this.fastConnect, temp);
                        // As with the passkey, each descriptor replaces the stored one and queues
                        // message 117 at 400 ms, so it is dispatched after the 0 ms and 300 ms
                        // steps.
                        for (BluetoothGattDescriptor des3 : temp.getDescriptors()) {
                            MiuiFastConnectV2.setAccountKeyDescriptor(this.fastConnect, des3);
                            MiuiFastConnectV2.invokeSendMessageDelayed(this.fastConnect, 117, 400L);
                            Log.e("MiuiFastConnectV2", "send MSG_ENABLE_ACCOUNTKEY_CCCD ");
                        }
                    }
                }
            }
        }
    }
}
