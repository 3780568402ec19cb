/*
 * Receives the Android GATT callbacks for a remote device and routes them into a helper service
 * that holds all shared state: battery level, identity fields, discovered characteristics and
 * descriptors, connection flags and two update engines. A successful connect starts service
 * discovery, or in DFU mode hands the link to the DFU path. Discovery records characteristics per
 * service and sets CCCD values. Descriptor-write and read callbacks then chain further requests,
 * mostly by posting numbered messages to the service. Notifications and write completions are
 * matched by characteristic UUID and passed to the service's parse routines, to DfuUpdater as
 * numbered steps, or to MippOtaManager. Disconnects and connection errors close the GATT handles,
 * fail a running OTA and reset identity state and pending messages.
 */
package app.ble.oob;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

class BleOobGattCallback extends BluetoothGattCallback {
    /**
     * Every flag, characteristic and descriptor used below lives on this service. It is reached
     * through the service's fields or through static accessors that take it as the first argument.
     */
    final BleOobHelperService service;

    BleOobGattCallback(BleOobHelperService svc) {
        service = svc;
    }

    /**
     * Dispatches a notification by comparing the characteristic UUID string with fixed lowercase
     * literals. UUID.toString() yields lowercase hex, so the literal comparisons match. A UUID
     * that matches no branch is dropped silently, and a null gatt or characteristic ends the
     * callback before any state is touched.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (gatt == null) {
            return;
        }
        if (characteristic == null) {
            return;
        }
        String uuid = characteristic.getUuid().toString();
        // 0x2A19 is the standard Battery Level characteristic. FORMAT_UINT8 at offset 0 reads the
        // first byte unsigned, so a byte 0x64 stores 100 and 0xFF stores 255, never a negative
        // value.
        if (uuid.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
            BleOobHelperService.setBattery(service, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).intValue());
            Log.d("MiuiBleOobHelperService", "onCharacteristicChanged ** batteryValue: " + BleOobHelperService.getBattery(service));
            BleOobHelperService.callBroadcastBatteryUpdate(service, BleOobHelperService.getBattery(service));
        } else if (uuid.equals("8ec90001-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiBleOobHelperService", "onCharacteristicChanged ** DFU control:" + Arrays.toString(characteristic.getValue()));
            // Control notifications go whole to parseData together with the characteristic; this
            // class does no decoding of its own.
            service.parseData(characteristic, characteristic.getValue());

        } else if (uuid.equals("8ec90002-f315-4f60-9fb8-838830daea50")) {
            // Packet notifications are only logged and change no state.
            Log.d("MiuiBleOobHelperService", "onCharacteristicChanged ** DFU packet");

        } else if (uuid.equals("8ec90003-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiBleOobHelperService", "onCharacteristicChanged ** DFU mode:" + Arrays.toString(characteristic.getValue()));
            // Mode-characteristic notifications take a separate route through onPenDataReceived.
            service.onPenDataReceived(characteristic, characteristic.getValue());

        } else if (uuid.equals("0000fe12-aa6c-462a-964a-7f2ed5b3e512")) {
            // This is the characteristic whose CCCD discovery stores as the read descriptor; its
            // notifications are handed on without logging.
            BleOobHelperService.callOnDataNotify(service, characteristic, characteristic.getValue());
        } else if (uuid.equals(DfuUpdater.SPOTA_SERV_STATUS_UUID.toString())) {
            Log.d("MiuiBleOobHelperService", "onCharacteristicChanged: " + uuid);
            // The status is the first byte read unsigned. %#04x pads to four characters including
            // the 0x prefix, so 16 logs as 0x10 and 2 logs as 0x02.
            Integer spotaStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Log.d("MiuiBleOobHelperService", String.format("SPOTA_SERV_STATUS notification: %#04x", new Object[] {spotaStatus}));
            // map the SUOTA status to an update step
            int step = -1;
            // Only 0x10 and 0x02 produce an update, as steps 3 and 5. Any other status leaves step
            // at -1, and the updater is not called.
            if (spotaStatus == 0x10) {
                step = 3;
            } else if (spotaStatus == 0x02) {
                step = 5;
            }
            if (step >= 0) {
                // The Intent only carries key-value data here: it goes straight to onGattUpdate
                // and is never broadcast. The write and descriptor callbacks use the same action
                // and "step" extra.
                Intent intent = new Intent("BluetoothGattUpdate");
                intent.putExtra("step", step);
                BleOobHelperService.getDfuUpdater(service).onGattUpdate(intent);
            }

        } else if (uuid.equals(MippOtaManager.NOTIFY_CHARACTERISTIC_UUID.toString())) {
            Log.d("MiuiBleOobHelperService", "onCharacteristicChanged: " + uuid);
            // The second OTA path receives the raw notification bytes exactly as getValue returns
            // them.
            BleOobHelperService.getOtaUpdater(service).onNotify(characteristic.getValue());
        }
    }

    /**
     * Handles reads that the service requested. The status argument is not consulted. A null value
     * ends the callback, so every branch below can use the value array directly.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        if (gatt == null) return;
        if (characteristic == null) return;
        if (characteristic.getValue() == null) {
            Log.d("MiuiBleOobHelperService", "onCharacteristicRead ** getValue is null ** ");
            return;
        }
        // mippPen marks a gatt that exposes the pen service. After a PnP read, it decides whether
        // message 2000 is posted.
        boolean mippPen=false;
        if(gatt.getService(BleOobHelperService.getPenServiceUuid())!=null) {
            mippPen=true;
            Log.d("MiuiBleOobHelperService", "onCharacteristicRead mippPen = true");
        }
        String uuid = characteristic.getUuid().toString();
        Log.d("MiuiBleOobHelperService", "onCharacteristicRead: characteUUIDStr: " + uuid);
        //read battery value
        if (uuid.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
            BleOobHelperService.setBattery(service, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).intValue());
            Log.d("MiuiBleOobHelperService", "onCharacteristicRead: mBattery: " + BleOobHelperService.getBattery(service));
            // When the pen is marked ready and OTA notifications are enabled, the first battery
            // read also acts as the connect event. It broadcasts connect update 2 once and clears
            // the ready flag, so later battery reads only broadcast the level.
            if (BleOobHelperService.isPenReady(service) && BleOobHelperService.callIsOtaNotificationEnabled(service)) {
                //send connect broadcast
                Log.d("MiuiBleOobHelperService", "not support attach pair, broadcast connect update");
                BleOobHelperService.callBroadcastConnectUpdate(service, 2);
                BleOobHelperService.setPenReady(service, false);
            }
            BleOobHelperService.callBroadcastBatteryUpdate(service, BleOobHelperService.getBattery(service));
            Log.d("MiuiBleOobHelperService", "** read fw version **");
            // Every battery read ends by posting message 1014. The same message is posted
            // elsewhere whenever the revision string is still null.
            service.sendDelayedMessage(1014);
            //read FW version
        }
        else if (uuid.equals("00002a28-0000-1000-8000-00805f9b34fb")) {
            // The revision bytes are decoded with the platform default charset. It is the version
            // that the firmware information reports.
            service.mFwRevision = new String(characteristic.getValue());
            // firmwareVersion mirrors mFwRevision. The disconnect paths clear only mFwRevision, so
            // firmwareVersion keeps its last value across a reconnect until the next read replaces
            // it.
            service.firmwareVersion = service.mFwRevision;
            Log.d("MiuiBleOobHelperService", "onCharacteristicRead ** FW mReVision ** " + service.mFwRevision);
            // Both ids zero means no PnP read has landed since connect or the last reset, so
            // message 1015 is queued 100 ms out. The PnP branch below mirrors this by queuing 1014
            // while the revision is null, so each read can queue the other.
            if ((service.mVid == 0) && (service.mPid == 0)) {
                service.sendTimedMessage(1015, 100);
            }

        } else if (uuid.equals("00002a50-0000-1000-8000-00805f9b34fb")) {
            // The PnP ID value is cut into fixed slices. Byte 0 is skipped; bytes 1–2 give the
            // vendor id, 3–4 the product id and 5–6 the product version, each through bytesToInt.
            // For {02, 34,12, 78,56, 01,00}, the slices are [34 12], [78 56] and [01 00]. A value
            // of 1 to 6 bytes gets zero padding from copyOfRange.
            service.mVid = service.bytesToInt(Arrays.copyOfRange(
                    characteristic.getValue(), 1, 3));
            service.mPid = service.bytesToInt(Arrays.copyOfRange(
                    characteristic.getValue(), 3, 5));
            service.mProductVersion = service.bytesToInt(Arrays.copyOfRange(
                    characteristic.getValue(), 5, 7));
            Log.d("MiuiBleOobHelperService", "onCharacteristicRead ** PNP ** mVendorId:" + service.mVid
                    + " mPrductId:" + service.mPid
                    + " mPrductVer:" + service.mProductVersion);
            // Firmware information 301 is sent only when the revision is known, the service is
            // connected and both ids are non-zero. It is skipped while isSupportMipp holds and
            // isInitDone does not. For example, vid 0x1234 with pid 0 sends nothing.
            if (service.mFwRevision == null) {
                service.sendTimedMessage(1014,
                        100);

            } else if (BleOobHelperService.isConnected(service) && (service.mVid != 0) && (service.mPid != 0)) {
                if (BleOobHelperService.isSupportMipp(service) && !BleOobHelperService.isInitDone(service)) {

                } else {
                    service.sendFwInformation(301);
                }
            }
            // Message 2000 is posted only when the pen characteristic's descriptor was stored and
            // this gatt has the pen service.
            if(BleOobHelperService.getReadDescriptor(service)!=null){
                if(mippPen){
                    service.sendDelayedMessage(2000);
                    Log.d("MiuiBleOobHelperService", "** set mipp descriptor notify**");
                }
            }
        }else if(uuid.equals(DfuUpdater.SPOTA_PATCH_LEN_UUID.toString())&& BleOobHelperService.getDfuUpdater(service)!=null){
            // The patch length is read as an unsigned 16-bit little-endian value from offset 0, so
            // bytes {0xF4, 0x00} give 244. onDescriptorWrite requests this read once the pen
            // descriptor write completes on a device without the second OTA service.
            Intent intent=new Intent("BluetoothGattUpdate");
            intent.putExtra("suotaPatchDataSize",characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0).intValue());
            BleOobHelperService.getDfuUpdater(service).onGattUpdate(intent);
        }
    }

    /**
     * Turns write completions into progress for the update engines. The status argument is not
     * consulted: the branch is chosen by UUID alone, and only the SPOTA branches can set a step.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (gatt == null) return;
        if (characteristic == null) return;
        String uuid = characteristic.getUuid().toString();
        int step = -1;
        if (uuid.equals("8ec90003-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiBleOobHelperService", "onCharacteristicWrite ** DFU mode **");
        } else if (uuid.equals("8ec90001-f315-4f60-9fb8-838830daea50")) {
            Log.d("MiuiBleOobHelperService", "onCharacteristicWrite ** DFU control **");
        } else if (uuid.equals("0000fe11-aa6c-462a-964a-7f2ed5b3e512")) {
            Log.d("MiuiBleOobHelperService", "** onCharacteristicWrite mipp successful**");
        } else {
            if (uuid.equals(DfuUpdater.SPOTA_MEM_INFO_UUID.toString())) {
                // A memory-info write with memoryType 2 or 3 advances to step 3. If the updater is
                // already marked finished, onOtaCompleted runs first, before the step intent is
                // delivered below.
                int memoryType = BleOobHelperService.getDfuUpdater(service).memoryType;
                if (memoryType == 2 || memoryType == 3) {
                    step = 3;
                }
                if (BleOobHelperService.getDfuUpdater(service).finished) {
                    service.onOtaCompleted();
                }
            } else if (uuid.equals(DfuUpdater.SPOTA_MEM_CTRL_UUID.toString())) {
                // Memory-control and GPIO-map writes map straight to steps 4 and 5.
                step = 4;
            } else if (uuid.equals(DfuUpdater.SPOTA_GPIO_MAP_UUID.toString())) {
                step = 5;
            } else if (uuid.equals(DfuUpdater.SPOTA_PATCH_LEN_UUID.toString())) {
                // The pen took the patch length: the block in flight gets its first chunk, or the
                // first block starts.
                if (BleOobHelperService.getDfuUpdater(service).blockIndex != -1) {
                    BleOobHelperService.getDfuUpdater(service).onPatchDataWritten();
                } else {
                    BleOobHelperService.getDfuUpdater(service).process();
                }
            } else if (uuid.equals(DfuUpdater.SPOTA_PATCH_DATA_UUID.toString())) {
                // A data-chunk completion counts only while a block is in progress; with
                // blockIndex at -1 it is ignored. The patch-length case above differs, because it
                // starts the first block through process().
                if (BleOobHelperService.getDfuUpdater(service).blockIndex != -1) {
                    Log.d("MiuiBleOobHelperService", "onCharacteristicWrite: SPOTA_PATCH_DATA_UUID");
                    BleOobHelperService.getDfuUpdater(service).onPatchDataWritten();

                }
            }else if(uuid.equals(MippOtaManager.WRITE_CHARACTERISTIC_UUID.toString())){

                // Marks the second OTA path ready for its next write. That path is paced by this
                // flag rather than by a step.
                BleOobHelperService.getOtaUpdater(service).isReadyToWrite=true;
            }
        }

        // step stays -1 unless a SPOTA branch set it. Every value set is 3, 4 or 5, so the > 0
        // test passes exactly those.
        if (step > 0) {
            Intent intent = new Intent("BluetoothGattUpdate");
            intent.putExtra("step", step);
            BleOobHelperService.getDfuUpdater(service).onGattUpdate(intent);
        }
    }

    /**
     * There are three outcomes: a successful connect, a successful disconnect, and any non-success
     * status. A non-success status is torn down like a disconnect, whatever newState says.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.d("MiuiBleOobHelperService", "onConnectionStateChange: status = " + status + " newState = " + newState);
        BluetoothDevice  bluetoothDevice =gatt.getDevice();
        if(bluetoothDevice !=null) {
            Log.d("MiuiBleOobHelperService", "deviceName is " + bluetoothDevice.getName() + " device:"+ bluetoothDevice);
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if(bluetoothDevice!= null) {
                    BleOobHelperService.setDeviceName(service, bluetoothDevice.getName());
                }

                // Outside DFU mode, if the service reports HID connected but the host profile
                // shows this device disconnected, the connection policy is set to allowed. If the
                // host profile already shows the device connected, the service is marked
                // connected, connecting is cleared and 1001 is posted. In every other case neither
                // flag changes.
                if (BleOobHelperService.isHidConnected(service) && !BleOobHelperService.isDfuMode(service) && BleOobHelperService.getHidHost(service) != null && bluetoothDevice !=null
                        && BleOobHelperService.getHidHost(service).getConnectionState(bluetoothDevice) == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d("MiuiBleOobHelperService", "onConnectionStateChange connect Hid Device Profile");
                    BleOobHelperService.getHidHost(service).setConnectionPolicy(bluetoothDevice, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
                } else if (BleOobHelperService.isDfuMode(service) || BleOobHelperService.getHidHost(service) == null || bluetoothDevice ==null
                        || BleOobHelperService.getHidHost(service).getConnectionState(bluetoothDevice) != BluetoothProfile.STATE_CONNECTED) {

                } else {
                    BleOobHelperService.setConnecting(service, false);
                    BleOobHelperService.setConnected(service, true);
                    service.sendDelayedMessage(1001);
                    Log.d("MiuiBleOobHelperService", "onConnectionStateChange set isConnect is true");
                }
                // Outside DFU mode, discovery starts and onServicesDiscovered continues the setup.
                // In DFU mode discovery is skipped: the gatt is stored as the DFU gatt and message
                // 1010 is queued 100 ms out.
                if (!BleOobHelperService.isDfuMode(service)) {
                    gatt.discoverServices();
                } else {
                    BleOobHelperService.setDfuGatt(service, gatt);
                    service.sendTimedMessage(1010, 100);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect closes the main gatt and clears its reference, so a later
                // connection needs a new client.
                if (BleOobHelperService.getBluetoothGatt(service) != null) {
                    try {
                        BleOobHelperService.getBluetoothGatt(service).close();
                        BleOobHelperService.setBluetoothGatt(service, null);
                    } catch (Exception e) {
                        Log.e("MiuiBleOobHelperService", "error " + e);
                    }
                }
                // otaRunning is checked and the failure handler called under the service's OTA
                // lock, so both see one consistent value of the flag.
                synchronized (BleOobHelperService.getOtaLock(service)) {
                    if (service.otaRunning)
                        service.onMippOtaFailed();
                }
                // If the HID host still shows the device connected, the host is asked to
                // disconnect and the connected flag is left as it is. Otherwise the service is
                // marked disconnected and the current time is stored as the first timestamp.
                if (BleOobHelperService.getHidHost(service) != null && bluetoothDevice !=null
                        && BleOobHelperService.getHidHost(service).getConnectionState(bluetoothDevice) == BluetoothProfile.STATE_CONNECTED) {
                    Log.d("MiuiBleOobHelperService", "onConnectionStateChange disconnect hid device");
                    BleOobHelperService.getHidHost(service).disconnect(bluetoothDevice);
                } else {
                    BleOobHelperService.setConnected(service, false);
                    Log.d("MiuiBleOobHelperService", "onConnectionStateChange set isConnect is false");
                    BleOobHelperService.setFirstTimestamp(System.currentTimeMillis());
                    Log.d("MiuiBleOobHelperService", "mDisconnectTime" + BleOobHelperService.getFirstTimestamp());
                }
                // State returns to its start values. Zero ids and a null revision re-arm the 1014
                // and 1015 queries for the next connection. Id phase goes to 1, init to not done
                // and touch phase to 0. Pending messages are removed so none from this link runs
                // later.
                service.mPid = 0;
                service.mVid = 0;
                service.mFwRevision = null;
                BleOobHelperService.setIdPhase(service, 1);
                BleOobHelperService.setInitDone(service, false);
                BleOobHelperService.setTouchPhase(service, 0);
                service.removePendingMessages();
                // The DFU gatt, if set, is closed as well; if close throws, the reference is still
                // dropped.
                if (BleOobHelperService.getDfuGatt(service) != null) {
                    try {
                        BleOobHelperService.getDfuGatt(service).close();
                        BleOobHelperService.setDfuGatt(service, null);
                    } catch (Exception e) {
                        BleOobHelperService.setDfuGatt(service, null);
                        Log.e("MiuiBleOobHelperService", "error " + e);
                    }
                }
            }
        } else {
            // The error path repeats the disconnect teardown, and here the main gatt reference is
            // cleared even when close throws.
            if (BleOobHelperService.getBluetoothGatt(service) != null) {
                try {
                    BleOobHelperService.getBluetoothGatt(service).close();
                    BleOobHelperService.setBluetoothGatt(service, null);
                } catch (Exception e) {
                    BleOobHelperService.setBluetoothGatt(service, null);
                    Log.e("MiuiBleOobHelperService", "error " + e);
                }
            }
            synchronized (BleOobHelperService.getOtaLock(service)) {
                if (service.otaRunning)
                    service.onMippOtaFailed();
            }
            //connect error
            if (BleOobHelperService.getHidHost(service) != null && bluetoothDevice !=null
                    && BleOobHelperService.getHidHost(service).getConnectionState(bluetoothDevice) == BluetoothProfile.STATE_CONNECTED) {
                // The log names status 19 and 8 as remote request and connection timeout. For
                // those two the HID link is left up; any other error status disconnects it.
                if (status == 19 || status == 8) {
                    Log.d("MiuiBleOobHelperService", "onConnectionStateChange reason=[DISCONNECT_REASON_REMOTE_REQUEST | CONNECTION_TIMEOUT]");
                } else {
                    Log.d("MiuiBleOobHelperService", "onConnectionStateChange disconnect hid device");
                    BleOobHelperService.getHidHost(service).disconnect(bluetoothDevice);
                }
            } else {
                BleOobHelperService.setConnected(service, false);
                Log.d("MiuiBleOobHelperService", "onConnectionStateChange set isConnect is false");
                BleOobHelperService.setFirstTimestamp(System.currentTimeMillis());
                Log.d("MiuiBleOobHelperService", "mDisconnectTime" + BleOobHelperService.getFirstTimestamp());
            }
            service.mPid = 0;
            service.mVid = 0;
            service.mFwRevision = null;
            BleOobHelperService.setIdPhase(service, 1);
            BleOobHelperService.setInitDone(service, false);
            BleOobHelperService.setTouchPhase(service, 0);
            service.removePendingMessages();
            if (BleOobHelperService.getDfuGatt(service) != null) {
                try {
                    BleOobHelperService.getDfuGatt(service).close();
                    BleOobHelperService.setDfuGatt(service, null);
                } catch (Exception e) {
                    BleOobHelperService.setDfuGatt(service, null);
                    Log.e("MiuiBleOobHelperService", "error " + e);
                }
            }
            // In DFU mode this error path also posts 1003. The success-status disconnect path
            // never does.
            if (BleOobHelperService.isDfuMode(service))
                service.sendDelayedMessage(1003);
        }
    }

    /**
     * Connection-parameter updates are only logged and change no state.
     */
    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        Log.d("MiuiBleOobHelperService", "onConnectionUpdated() interval=" + interval + " latency=" + latency + " timeout=" + timeout + " status=" + status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor reads are only logged.
        super.onDescriptorRead(gatt, descriptor, status);
        Log.d("MiuiBleOobHelperService", "onDescriptorRead event");
    }

    /**
     * Each completed descriptor write picks the next setup step. Descriptors are compared with the
     * stored ones by reference, and the branches are tried in order, so the first match wins.
     * Outside DFU mode, with the CCCD set and the DFU service present, a battery descriptor write
     * takes the first branch and never reaches the battery read below.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.d("MiuiBleOobHelperService", "onDescriptorWrite event"
                + " descriptor:" + descriptor
                + " mBatteryDescriptor: " + BleOobHelperService.getNotifyDescriptor(service)
                + " mDfuDescriptor: " + BleOobHelperService.getCccdDescriptor(service)
                + " mMippDescriptor"+ BleOobHelperService.getReadDescriptor(service));
        // Both flags stay false when gatt is null, so every branch that needs one of them is
        // skipped then.
        boolean mippPen = false;
        boolean dfuPen = false;

        if (gatt != null) {
            if (gatt.getService(BleOobHelperService.getPenServiceUuid()) != null) {
                mippPen = true;
                Log.d("MiuiBleOobHelperService", "onDescriptorWrite mippPen = true");
            }
            if (gatt.getService(BleOobHelperService.getDfuServiceUuid()) != null) {
                dfuPen = true;
                Log.d("MiuiBleOobHelperService", "onDescriptorWrite dfuPen = true");
            }
        }
        if (!BleOobHelperService.isDfuMode(service) && BleOobHelperService.getNotifyDescriptor(service) == descriptor &&
                BleOobHelperService.getCccdDescriptor(service) != null&&dfuPen) {
            // After the battery descriptor, message 1007 is queued 100 ms out for the stored DFU
            // CCCD.
            service.sendTimedMessage(1007, 100);
            Log.d("MiuiBleOobHelperService", "** find the DFU mode descriptor**");

        } else if (!BleOobHelperService.isDfuMode(service) && BleOobHelperService.getCccdDescriptor(service) == descriptor && dfuPen) {
            // Once the DFU CCCD write completes, the identity reads follow. 1014 is posted if the
            // revision is null and its characteristic was found; otherwise 1015 is posted if both
            // ids are zero and the PnP characteristic was found. If neither holds, nothing is
            // queued.
            if ((service.mFwRevision == null) && (BleOobHelperService.getIndicateChar(service) != null)) {
                service.sendTimedMessage(1014,
                        150);

            } else if ((service.mVid == 0) && (service.mPid == 0) && (BleOobHelperService.getPairChar(service) != null)) {
                service.sendTimedMessage(1015, 150);
            }
        } else if (BleOobHelperService.getNotifyDescriptor(service) == descriptor &&BleOobHelperService.getReadDescriptor(service) != null&&mippPen) {
            Log.d("MiuiBleOobHelperService", "** read battery value **");
            // mippPen can only be true with a non-null gatt, so the read is issued on it directly.
            // The result arrives in the battery branch of onCharacteristicRead.
            gatt.readCharacteristic(BleOobHelperService.getNotifyChar(service));

        } else if (BleOobHelperService.getReadDescriptor(service) == descriptor&&mippPen) {
            Log.d("MiuiBleOobHelperService", "** set mipp descriptor notify success **");
            // With a main gatt that lacks the second OTA service, the SPOTA patch length is read;
            // that result feeds suotaPatchDataSize in onCharacteristicRead. In every other case,
            // message 1011 is queued 300 ms out.
            if(BleOobHelperService.getMainGatt(service) != null&&BleOobHelperService.getMainGatt(service).getService(MippOtaManager.OTA_SERVICE_UUID)==null) {
                BluetoothGattCharacteristic c = BleOobHelperService.getMainGatt(service).
                        getService(DfuUpdater.SPOTA_SERVICE_UUID).
                        getCharacteristic(DfuUpdater.SPOTA_PATCH_LEN_UUID);
                BleOobHelperService.getMainGatt(service).readCharacteristic(c);
            }else{
                service.sendTimedMessage(1011,300);
            }

        }else if(descriptor!=null && descriptor.getCharacteristic().getUuid().equals(DfuUpdater.SPOTA_SERV_STATUS_UUID)){
            // A descriptor write on the SPOTA status characteristic reports step 2. That
            // characteristic's later notifications arrive in onCharacteristicChanged.
            Intent intent=new Intent("BluetoothGattUpdate");
            intent.putExtra("step", 2);
            BleOobHelperService.getDfuUpdater(service).onGattUpdate(intent);
        }
    }

    /**
     * The branch depends on whether this gatt has the pen service. With it, 2001 is posted, and if
     * a main gatt is set and this gatt lacks the second OTA service, the new size goes to
     * DfuUpdater as suotaMtu. Without it, the size is stored through setMtuSize, which happens
     * only on this branch. The status is not checked.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.d("MiuiBleOobHelperService", "onMtuChanged mtu:" + mtu);
        if(gatt!=null&&gatt.getService(BleOobHelperService.getPenServiceUuid())!=null){
            Log.d("MiuiBleOobHelperService","onMtuChanged mippPen");
            service.sendDelayedMessage(2001);
            Log.d("MiuiBleOobHelperService", "MTU changed to " + mtu);
            if (BleOobHelperService.getMainGatt(service) != null && gatt.getService(MippOtaManager.OTA_SERVICE_UUID) == null) {
                Intent intent=new Intent("BluetoothGattUpdate");
                intent.putExtra("suotaMtu",mtu);
                BleOobHelperService.getDfuUpdater(service).onGattUpdate(intent);
            }
        }else {
            BleOobHelperService.setMtuSize(service, mtu);
            // With both the init and bin file names set, the DFU stage is set to 1 before 1012 is
            // queued 100 ms out.
            if (BleOobHelperService.isDfuMode(service) && BleOobHelperService.getInitFileName(service) != null
                    && BleOobHelperService.getBinFileName(service) != null) {
                BleOobHelperService.setDfuStage(service, 1);
                service.sendTimedMessage(1012, 100);
                Log.d("MiuiBleOobHelperService", "** send the DFU control characteristic**");
            }
        }
    }

    /**
     * A non-success status does nothing, so the previously stored main gatt stays in place. On
     * success, the gatt becomes the main gatt before any service is examined.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.d("MiuiBleOobHelperService", "** onServicesDiscovered ** status:" + status+" gatt:"+gatt);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleOobHelperService.setMainGatt(service, gatt);
            for (BluetoothGattService svr : gatt.getServices()) {
                // The device list is replaced by the current service's characteristics on each
                // iteration, and each branch walks that list. After the loop or the early return,
                // only the last service's characteristics remain stored.
                BleOobHelperService.setDeviceList(service, svr.getCharacteristics());
                String svrUUIDStr = svr.getUuid().toString();
                Log.d("MiuiBleOobHelperService", "** find the service** " + svrUUIDStr);
                // 0x180A is Device Information. Its 0x2A28 and 0x2A50 characteristics become the
                // indicate and pair characteristics, which onDescriptorWrite checks before queuing
                // 1014 or 1015.
                if (svrUUIDStr.equals("0000180a-0000-1000-8000-00805f9b34fb")) {
                    Log.d("MiuiBleOobHelperService", "** find the device info service**");

                    for (BluetoothGattCharacteristic c : BleOobHelperService.getDeviceList(service)) {
                        String characteUUIDStr = c.getUuid().toString();
                        Log.d("MiuiBleOobHelperService", "** characteUUIDStr: " + characteUUIDStr);

                        if (characteUUIDStr.equals("00002a28-0000-1000-8000-00805f9b34fb")) {
                            BleOobHelperService.setIndicateChar(service, c);
                        }
                        if (characteUUIDStr.equals("00002a50-0000-1000-8000-00805f9b34fb")) {
                            BleOobHelperService.setPairChar(service, c);
                        }
                    }
                } else if (svrUUIDStr.equals("0000180f-0000-1000-8000-00805f9b34fb")) {
                    Log.d("MiuiBleOobHelperService", "** find the battery service**");
                    for (BluetoothGattCharacteristic c : BleOobHelperService.getDeviceList(service)) {
                        String characteUUIDStr = c.getUuid().toString();
                        Log.d("MiuiBleOobHelperService", "** characteUUIDStr: " + characteUUIDStr);
                        if (characteUUIDStr.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
                            BleOobHelperService.setNotifyChar(service, c);
                            // Notification is enabled locally, and the CCCD value is only set on
                            // the descriptor object. No descriptor write is issued in this method;
                            // message 1005 is posted 100 ms later.
                            gatt.setCharacteristicNotification(c, true);
                            Log.d("MiuiBleOobHelperService", "** find the battery characteristic**" + characteUUIDStr);
                            // 0x10 is PROPERTY_NOTIFY. A missing 0x2902 descriptor stores null,
                            // and then nothing is posted.
                            if ((c.getProperties() & 0x10) > 0) {
                                BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                BleOobHelperService.setNotifyDescriptor(service, d);
                                if (BleOobHelperService.getNotifyDescriptor(service) != null) {
                                    BleOobHelperService.getNotifyDescriptor(service).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    service.sendTimedMessage(1005, 100);
                                    Log.d("MiuiBleOobHelperService", "** set the battery descriptor notify**");
                                }
                            }
                        }
                    }
                } else if (svrUUIDStr.equals("0000fe59-0000-1000-8000-00805f9b34fb")) {
                    Log.d("MiuiBleOobHelperService", "** find the DFU service**");
                    for (BluetoothGattCharacteristic c : BleOobHelperService.getDeviceList(service)) {
                        String characteUUIDStr = c.getUuid().toString();
                        Log.d("MiuiBleOobHelperService", "** characteUUIDStr: " + characteUUIDStr);
                        if (characteUUIDStr.equals("8ec90001-f315-4f60-9fb8-838830daea50")) {
                            BleOobHelperService.setOtaChar(service, c);
                            gatt.setCharacteristicNotification(c, true);
                            Log.d("MiuiBleOobHelperService", "** find the DFU control characteristic**" + characteUUIDStr);
                            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            if ((c.getProperties() & 0x10) > 0) {
                                BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                BleOobHelperService.setCccdDescriptor(service, d);
                                if (BleOobHelperService.getCccdDescriptor(service) != null) {
                                    BleOobHelperService.getCccdDescriptor(service).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    service.sendTimedMessage(1007, 100);
                                    Log.d("MiuiBleOobHelperService", "** find the DFU control descriptor**");
                                }
                            }
                            // The control value is preset for a later write. Message 1011 is
                            // queued 300 ms out, and the file names are resolved from the firmware
                            // path.
                            c.setValue(BleOobHelperService.dfuControlValue);
                            service.sendTimedMessage(1011, 300);
                            Log.d("MiuiBleOobHelperService", "** send the DFU mtu change**");
                            BleOobHelperService.callGetFileName(service, BleOobHelperService.getFwFilePath(service));
                            continue;
                        }
                        if (characteUUIDStr.equals("8ec90002-f315-4f60-9fb8-838830daea50")) {
                            BleOobHelperService.setWriteChar(service, c);
                            Log.d("MiuiBleOobHelperService", "** find the DFU packet characteristic**" + characteUUIDStr);
                            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            continue;
                        }
                        if (characteUUIDStr.equals("8ec90003-f315-4f60-9fb8-838830daea50")) {
                            BleOobHelperService.setCtrlChar(service, c);
                            gatt.setCharacteristicNotification(c, true);
                            Log.d("MiuiBleOobHelperService", "** find the DFU boot mode characteristic**" + characteUUIDStr);
                            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            c.setValue(BleOobHelperService.ctlOn);
                            // 0x20 is PROPERTY_INDICATE. This indication CCCD goes into the same
                            // slot as the control CCCD, so whichever qualifying characteristic is
                            // visited later is what onDescriptorWrite compares against. Unlike the
                            // control CCCD, no 1007 follows it here.
                            if ((c.getProperties() & 0x20) > 0) {
                                BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                BleOobHelperService.setCccdDescriptor(service, d);
                                if (BleOobHelperService.getCccdDescriptor(service) != null) {
                                    BleOobHelperService.getCccdDescriptor(service).setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                }
                            }

                        }

                    }
                    // Returning ends discovery handling, so any service listed after this one is
                    // never examined in this pass.
                    return;


                }else if(svrUUIDStr.equals("0000fe10-aa6c-462a-964a-7f2ed5b3e512")){
                    Log.d("MiuiBleOobHelperService", "** find the mipp service**");
                    for(BluetoothGattCharacteristic c:BleOobHelperService.getDeviceList(service)){
                        String characteUUIDStr=c.getUuid().toString();
                        Log.d("MiuiBleOobHelperService", "** characteUUIDStr: " + characteUUIDStr);
                        // The fe12 CCCD is stored as the read descriptor. onDescriptorWrite
                        // answers its completion with the SPOTA patch-length read or message 1011.
                        // The fe11 characteristic is stored as the read characteristic, whose
                        // write completions onCharacteristicWrite logs.
                        if(characteUUIDStr.equals("0000fe12-aa6c-462a-964a-7f2ed5b3e512")){
                            gatt.setCharacteristicNotification(c,true);
                            Log.d("MiuiBleOobHelperService", "** find the mipp characteristic**" + characteUUIDStr);
                            if((c.getProperties() & 0x10)>0){
                                BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                BleOobHelperService.setReadDescriptor(service, d);
                                if (BleOobHelperService.getReadDescriptor(service) != null) {
                                    BleOobHelperService.getReadDescriptor(service).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                }
                            }
                        }else if(characteUUIDStr.equals("0000fe11-aa6c-462a-964a-7f2ed5b3e512")){
                            BleOobHelperService.setReadChar(service, c);
                        }
                    }
                }else if(svrUUIDStr.equals(DfuUpdater.SPOTA_SERVICE_UUID.toString())){
                    Log.d("MiuiBleOobHelperService", "** find the mipp--ota service**: " + DfuUpdater.SPOTA_SERVICE_UUID);
                    // The SPOTA updater receives the main gatt stored at the top of this method.
                    BleOobHelperService.getDfuUpdater(service).onServiceFound(BleOobHelperService.getMainGatt(service));

                }else if(svrUUIDStr.equals(MippOtaManager.OTA_SERVICE_UUID.toString())){
                    Log.d("MiuiBleOobHelperService", "** find the mipp--otaV2 service**: " + MippOtaManager.OTA_SERVICE_UUID);
                    // The second OTA service gets the main gatt through setGatt. Its presence
                    // steers onMtuChanged and onDescriptorWrite away from the SPOTA path.
                    BleOobHelperService.getOtaUpdater(service).setGatt(BleOobHelperService.getMainGatt(service));

                }
            }
        }
    }
}
