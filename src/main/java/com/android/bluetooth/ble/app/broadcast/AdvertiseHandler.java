/*
 * Runs on a supplied Looper and turns numbered messages into work for MiuiBleAdvertiseService.
 * That work covers starting and stopping a scan, pushing an AES key, and short BLE name
 * advertisements. It also hands sensor data and broadcast intents back to the service. The service
 * and a shared call-state list are held weakly, so a message that arrives after the service is
 * collected is dropped, and one that arrives after the list is collected runs with no list. Scan
 * and key commands are built on this thread but sent on the service's executor: through a nano app
 * task when Constants.isMediaTekVendor() is true, and through a sensor driver task otherwise.
 * Advertise messages come in pairs: 105 schedules 107 three seconds later, and 108 schedules 109.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.ble.broadcast.BleBroadcaster;
import app.ble.broadcast.BroadcastPacket;
import app.ble.broadcast.BroadcastProtocol;
import app.ble.broadcast.CommonKeyStore;
import app.ble.broadcast.RsaUtils;

import com.android.bluetooth.ble.app.Constants;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

final class AdvertiseHandler extends Handler {
    /**
     * Weak reference to the call-state list owned by the service; after each name advertisement
     * ends, its head is popped and the next entry is checked for "RINGING".
     */
    WeakReference listRef;
    /**
     * Weak reference to the owning service; once it is collected, handleMessage logs and returns
     * before any branch runs.
     */
    WeakReference serviceRef;

    /**
     * Binds the handler to loop, so every message runs on that looper's thread; the handler keeps
     * neither the service nor the list alive.
     */
    public AdvertiseHandler(MiuiBleAdvertiseService service, Looper loop, LinkedList list) {
        super(loop);
        this.serviceRef = new WeakReference(service);
        this.listRef = new WeakReference(list);
    }

    @Override
    public void handleMessage(Message msg) {
        // A missing or collected list leaves callList null, which only matters to message 107,
        // where a null list skips the pop and the follow-up.
        LinkedList callList;
        try {
            if (this.listRef == null || this.listRef.get() == null) {
                callList = null;
            } else {
                callList = (LinkedList) this.listRef.get();
            }
            int event = msg.what;
            Log.d(MiuiBleAdvertiseService.getTag(), "handleMessage: " + event);
            if (this.serviceRef == null || this.serviceRef.get() == null) {
                Log.d(MiuiBleAdvertiseService.getTag(), "error service is null");
                return;
            }
            MiuiBleAdvertiseService service = (MiuiBleAdvertiseService) this.serviceRef.get();
            switch (event) {
                // Message 99 passes the same service object twice, once as the service and once
                // cast to its Context.
                case 99:
                    if (this.serviceRef != null && this.serviceRef.get() != null) {
                        MiuiBleAdvertiseService.dispatchScreenUpdate((MiuiBleAdvertiseService) this.serviceRef.get(), (Context) this.serviceRef.get());
                        return;
                    }
                    return;
                case 100:
                    // MediaTek devices talk to the context hub nano app, others to the sensor driver
                    if (Constants.isMediaTekVendor() ? MiuiBleAdvertiseService.bleSensorEnable == 1 && service.hasSupportedDevice() : MiuiBleAdvertiseService.bleSensorEnable == 1 && MiuiBleAdvertiseService.isVersionSupported() && service.hasSupportedDevice()) {
                        if (MiuiBleAdvertiseService.isScreenOn()) {
                            // Discards start requests still queued, so a burst of 100 messages
                            // handled together sends one start command.
                            if (hasMessages(100)) {
                                removeMessages(100);
                            }
                            // buildPacket takes command type 5 on the vendor path and 2 otherwise,
                            // with no key or digest; a null or empty result sends nothing.
                            byte[] command = MiuiBleAdvertiseService.buildPacket(Constants.isMediaTekVendor() ? 5 : 2, null, null);
                            if (Constants.isMediaTekVendor()) {
                                // The vendor path also needs a context hub client, because
                                // StartScanNanoAppTask sends through it.
                                if (command != null && command.length > 0 && MiuiBleAdvertiseService.getContextHubClient() != null) {
                                    try {
                                        if (this.serviceRef != null && this.serviceRef.get() != null) {
                                            // The send runs on the service's executor, so this
                                            // method returns before the command is delivered; if
                                            // submission throws, the error is only printed.
                                            MiuiBleAdvertiseService.getExecutor((MiuiBleAdvertiseService) this.serviceRef.get()).execute(new StartScanNanoAppTask(this, command));
                                        }
                                    } catch (Exception ec) {
                                        ec.printStackTrace();
                                    }
                                }
                            } else if (command != null && command.length > 0) {
                                try {
                                    if (this.serviceRef != null && this.serviceRef.get() != null) {
                                        MiuiBleAdvertiseService.getExecutor((MiuiBleAdvertiseService) this.serviceRef.get()).execute(new StartScanSensorTask(this, command));
                                    }
                                } catch (Exception ec2) {
                                    ec2.printStackTrace();
                                }
                            }
                            return;
                        } else {
                            // With the screen off the request is dropped and not rescheduled, so a
                            // later 100 message is needed to start scanning.
                            Log.d(MiuiBleAdvertiseService.getTag(), "handleMessage : screen is off, not to start scan.");
                            return;
                        }
                    }
                    return;
                case 101:
                    // msg.obj must be an Integer; a null or other object throws here, and the
                    // outer catch drops the message.
                    int count = ((Integer) msg.obj).intValue();
                    Log.d(MiuiBleAdvertiseService.getTag(), "handleMessage : allowStop = " + count);
                    // Unlike start, stop also goes ahead without a supported device when count is
                    // above zero, e.g. count 1 with no device still sends the stop command.
                    if (Constants.isMediaTekVendor() ? MiuiBleAdvertiseService.bleSensorEnable == 1 && (service.hasSupportedDevice() || count > 0) : MiuiBleAdvertiseService.bleSensorEnable == 1 && MiuiBleAdvertiseService.isVersionSupported() && (service.hasSupportedDevice() || count > 0)) {
                        if (hasMessages(101)) {
                            removeMessages(101);
                        }
                        // Stop uses command type 6 on the vendor path and 3 otherwise, again with
                        // no key or digest.
                        byte[] command2 = MiuiBleAdvertiseService.buildPacket(Constants.isMediaTekVendor() ? 6 : 3, null, null);
                        if (Constants.isMediaTekVendor()) {
                            if (command2 != null && command2.length > 0 && MiuiBleAdvertiseService.getContextHubClient() != null) {
                                try {
                                    if (this.serviceRef != null && this.serviceRef.get() != null) {
                                        MiuiBleAdvertiseService.getExecutor((MiuiBleAdvertiseService) this.serviceRef.get()).execute(new StopScanNanoAppTask(this, command2));
                                    }
                                } catch (Exception ec3) {
                                    ec3.printStackTrace();
                                }
                            }
                        } else if (command2 != null && command2.length > 0) {
                            try {
                                if (this.serviceRef != null && this.serviceRef.get() != null) {
                                    MiuiBleAdvertiseService.getExecutor((MiuiBleAdvertiseService) this.serviceRef.get()).execute(new StopScanSensorTask(this, command2));
                                }
                            } catch (Exception ec4) {
                                ec4.printStackTrace();
                            }
                        }
                    }
                    return;
                default:
                    switch (event) {
                        case 105:
                            // The name advertisement is sent only when
                            // CommonKeyStore.hasMultipleRecords(service) is true; otherwise no 107
                            // follows, so the call list is not advanced.
                            if (CommonKeyStore.hasMultipleRecords(service)) {
                                // The broadcaster is fetched from the advertise manager on first
                                // use and cached in the service, so messages 107 and 109 stop the
                                // same instance that started.
                                if (MiuiBleAdvertiseService.getSensorHolder(service) == null) {
                                    MiuiBleAdvertiseService.setSensorHolder(service, MiuiBleAdvertiseService.getAdvertiseManager(service).getBroadcaster());
                                }
                                byte[] nameCmd = BroadcastProtocol.buildModelNamePacket(1);
                                BleBroadcaster sensorHolder = MiuiBleAdvertiseService.getSensorHolder(service);
                                // The shared sequence is read and stored back plus one, so each
                                // packet gets a new number, e.g. 7 is sent and 8 is left for the
                                // next packet.
                                int sequence = MiuiBleAdvertiseService.getSequence();
                                MiuiBleAdvertiseService.setSequence(sequence + 1);
                                sensorHolder.startAdvertising(new BroadcastPacket(24, sequence, 0, nameCmd, true, MiuiBleAdvertiseService.sInstance, ""));
                                // Schedules 107 for 3000 ms later; it stops this advertisement and
                                // moves the call list forward.
                                sendMessageDelayed(obtainMessage(107, 0), 3000);
                                return;
                            }
                            return;
                        case 107:
                            // Stops the advertisement from 105, pops the head of the call list
                            // and, if the new head is "RINGING", starts another round; e.g. a list
                            // of [X, "RINGING"] leads to one more advertisement.
                            MiuiBleAdvertiseService.getSensorHolder(service).stopAdvertising();
                            if (callList != null && callList.size() > 0) {
                                callList.pop();
                                if (callList.size() > 0) {
                                    if ("RINGING".equals((String) callList.get(0))) {
                                        // 105 ignores msg.obj and takes its own number from the
                                        // sequence, so each repeated round advances the sequence
                                        // by two.
                                        int sequence2 = MiuiBleAdvertiseService.getSequence();
                                        MiuiBleAdvertiseService.setSequence(sequence2 + 1);
                                        sendMessage(obtainMessage(105, Integer.valueOf(sequence2)));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        case 108:
                            // arg1 selects the name type and obj is an optional BluetoothDevice; a
                            // null device or an empty address leaves the identifier as an empty
                            // string.
                            int nameType = msg.arg1;
                            BluetoothDevice device = (BluetoothDevice) msg.obj;
                            String identifier = "";
                            if (!(device == null || TextUtils.isEmpty(device.getAddress()))) {
                                identifier = device.getAddress();
                            }
                            // The stop message is queued before advertising starts, so it fires
                            // 3000 ms from here even if starting fails.
                            sendMessageDelayed(obtainMessage(109, 0), 3000);
                            if (MiuiBleAdvertiseService.getSensorHolder(service) == null) {
                                MiuiBleAdvertiseService.setSensorHolder(service, MiuiBleAdvertiseService.getAdvertiseManager(service).getBroadcaster());
                            }
                            byte[] nameCmd2 = BroadcastProtocol.buildCustomNamePacket(nameType, identifier);
                            BleBroadcaster sensorHolder2 = MiuiBleAdvertiseService.getSensorHolder(service);
                            int sequence3 = MiuiBleAdvertiseService.getSequence();
                            MiuiBleAdvertiseService.setSequence(sequence3 + 1);
                            sensorHolder2.startAdvertising(new BroadcastPacket(24, sequence3, 0, nameCmd2, true, MiuiBleAdvertiseService.sInstance, ""));
                            return;
                        case 109:
                            // Stops whatever the cached broadcaster is advertising, which is the
                            // packet started by message 108.
                            MiuiBleAdvertiseService.getSensorHolder(service).stopAdvertising();
                            return;
                        case 110:
                            // Message 110 reads the stored AES key hex string, takes its MD5 bytes
                            // and converts the hex to raw bytes; null or empty key bytes send
                            // nothing.
                            String aesKey = CommonKeyStore.getOrCreateAesKey(MiuiBleAdvertiseService.sInstance, false);
                            byte[] md5 = RsaUtils.md5Bytes(aesKey);
                            byte[] aesKeyBytes = CommonKeyStore.hexToBytes(aesKey);
                            if (Constants.isMediaTekVendor()) {
                                if (aesKeyBytes != null && aesKeyBytes.length > 0) {
                                    // The vendor path sends command type 4 with the key and
                                    // digest; the other path uses type 1 and also needs
                                    // isVersionSupported().
                                    byte[] command3 = MiuiBleAdvertiseService.buildPacket(4, aesKeyBytes, md5);
                                    if (command3 != null && command3.length > 0 && MiuiBleAdvertiseService.getContextHubClient() != null) {
                                        try {
                                            if (this.serviceRef != null && this.serviceRef.get() != null) {
                                                MiuiBleAdvertiseService.getExecutor((MiuiBleAdvertiseService) this.serviceRef.get()).execute(new SendKeyNanoAppTask(this, command3));
                                            }
                                        } catch (Exception ec5) {
                                            ec5.printStackTrace();
                                        }
                                    }
                                }
                            } else if (aesKeyBytes != null && aesKeyBytes.length > 0 && MiuiBleAdvertiseService.isVersionSupported()) {
                                byte[] command4 = MiuiBleAdvertiseService.buildPacket(1, aesKeyBytes, md5);
                                if (command4 != null && command4.length > 0) {
                                    try {
                                        if (this.serviceRef != null && this.serviceRef.get() != null) {
                                            MiuiBleAdvertiseService.getExecutor((MiuiBleAdvertiseService) this.serviceRef.get()).execute(new SendKeySensorTask(this, command4));
                                        }
                                    } catch (Exception ec6) {
                                        ec6.printStackTrace();
                                    }
                                }
                            }
                            return;
                        case 111:
                            // Message 111 only sets the service's ring-allowed flag to true;
                            // nothing in this handler clears it.
                            MiuiBleAdvertiseService.setRingAllowed((MiuiBleAdvertiseService) this.serviceRef.get(), true);
                            return;
                        case 112:
                            // arg1 carries the sensor type and obj a SensorEventData copy from
                            // SensorListener; the log reads values[0] and values[1], so data must
                            // hold at least two values.
                            int sensorType = msg.arg1;
                            SensorEventData data = (SensorEventData) msg.obj;
                            Log.d(MiuiBleAdvertiseService.getTag(), "MSG_HANDLE_SENSOR_EVENT: sensorType = " + sensorType + ", config = " + data.values[0] + ", len = " + data.values[1]);
                            MiuiBleAdvertiseService.dispatchSensorData(service, sensorType, data.values);
                            return;
                        case 113:
                            // Message 113 carries an Intent queued by ServiceBroadcastReceiver, so
                            // broadcasts are handled on this looper thread rather than in the
                            // receiver.
                            MiuiBleAdvertiseService.dispatchIntent(service, (Intent) msg.obj);
                            return;
                        default:
                            return;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
