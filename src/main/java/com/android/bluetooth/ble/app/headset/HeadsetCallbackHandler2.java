/*
 * Receives headset protocol callbacks and turns each report into stored values, system broadcasts
 * or service calls on the BluetoothHeadsetHandler given at construction. Most reports go through
 * handler.putValue. Some are keyed by a fixed prefix plus the device address. Others are keyed by
 * the address alone and carry a comma-separated record in which one position is filled and the
 * rest are left empty. onConnectionState sends the target-info, run-info and config queries.
 * onRawData decodes notification frames whose type comes from bytes 1 and 2 and whose payload
 * starts at byte 3. Head-pose frames fill a pose buffer shared with the handler under its lock,
 * with a repeating timer task. The response methods and commonCommad forward to the on-methods,
 * and most handlers catch and log exceptions.
 */
package com.android.bluetooth.ble.app.headset;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.Constants;
import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.ReportDeviceStatusParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceRunInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import app.bluetooth.util.MmaCallback;
import app.bigdata.BigDataParser;
import storage.SharedPrefsUtils;

import java.util.Timer;

/**
 * Holds no state of its own: every read and write goes through the handler and its service, so
 * each callback acts on the handler's current maps, prefs and timer.
 */
class HeadsetCallbackHandler2 implements MmaCallback {
    /**
     * Owning handler, passed to its static accessors on every call; all devices share this one
     * instance.
     */
    final BluetoothHeadsetHandler handler;

    HeadsetCallbackHandler2(BluetoothHeadsetHandler handler) {
        this.handler = handler;
    }

    /**
     * Acts only when both the response and the device are non-null. The steps run in order:
     * silent-upgrade pref, battery quantities, spatial-audio broadcast, then the version save. One
     * try covers them all, so a throw part way skips every later step.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onTargetInfo(GetTargetInfoResponse value, BluetoothDeviceExt deviceExt) {
        int spatialAudioType;
        if (value != null && deviceExt != null) {
            try {
                spatialAudioType = value.getSpatialAudioType();
                int[] mulQuantity = value.getMulQuantity();
                // Hex text has no padding and is lower case, e.g. a vendor ID of 0x5D6 becomes
                // "5d6"; the product ID is formatted the same way.
                String vendorId = Integer.toHexString(value.getVendorID());
                String productId = Integer.toHexString(value.getProductID());
                Log.d("FragmentHandler", "VersionName and code: " + value.getVersionName() + "," + value.getVersionCode());
                String deviceId = this.handler.getDeviceId(deviceExt.getAddress());
                // The silent-upgrade pref is touched only for these four device IDs; any other
                // device goes straight to the quantity handling.
                if ("01011001".equals(deviceId) || "01011007".equals(deviceId) || "01011002".equals(deviceId) || "01011003".equals(deviceId)) {
                    String silentUpgradeConfig = SharedPrefsUtils.getStringPref(BluetoothHeadsetHandler.getService(this.handler), "DeviceIdCached", "silentUpgradeConfig" + deviceExt.getAddress());
                    if ("1.0.7.2".equals(value.getVersionName())) {
                        if ("".equals(silentUpgradeConfig)) {
                            Log.d("FragmentHandler", "set silent ota forced");
                            SharedPrefsUtils.putLeAudioString(BluetoothHeadsetHandler.getService(this.handler), deviceExt.getAddress(), "DeviceIdCached", "silentUpgradeConfig", "forced");
                        }
                    } else {
                        if ("forced".equals(silentUpgradeConfig)) {
                            Log.d("FragmentHandler", "forced silent ota done, update pref status");
                            SharedPrefsUtils.putLeAudioString(BluetoothHeadsetHandler.getService(this.handler), deviceExt.getAddress(), "DeviceIdCached", "silentUpgradeConfig", "false");
                        }
                    }
                }
                // Needs exactly three entries, e.g. {80,75,100} gives "80,75,100" for
                // updateMulQuantity with false as its last argument.
                if (mulQuantity != null && mulQuantity.length == 3) {
                    this.handler.updateMulQuantity(mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2], BluetoothHeadsetHandler.getDevice(this.handler, deviceExt), false);
                    if (BluetoothHeadsetHandler.getService(this.handler).mCallbacks != null) {
                        int size = BluetoothHeadsetHandler.getService(this.handler).mCallbacks.size();
                        if (size != 0) {
                            this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, deviceExt), mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + "," + value.getVersionCode() + "+" + value.getVersionName() + "," + vendorId + "," + productId + "," + value.getVersionName().replace(".", "") + ",,,,,,,,,");
                        }
                    }
                }
                // The profile callback receives the same layout whether or not callbacks are
                // registered, but field 3 holds only the version name, without the code.
                if (mulQuantity != null && mulQuantity.length == 3) {
                    BluetoothHeadsetHandler.getService(this.handler).mProfileCallback.onDeviceInfo(deviceExt, mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + "," + value.getVersionName() + "," + vendorId + "," + productId + "," + value.getVersionName().replace(".", "") + ",,,,,,,,,");
                }
                // Spatial and virtual-surround types are saved as "spatial,surround" before the
                // spatial check, so a spatial type of 0 is still stored.
                this.handler.putValue("SPACE_SOUND_SURPPORT" + deviceExt.getAddress(), value.getSpatialAudioType() + "," + value.getVirtualSurroundType());
                if (spatialAudioType > 0) {
                    Log.d("FragmentHandler", "GetspatialAudioType: " + spatialAudioType);
                    Intent intent = new Intent("miui.intent.action.SPATIAL_AUDIO_DEVICE_CONNECT");
                    // The device's own spatial type is forwarded, and head tracking started, only
                    // when the spatializer is supported, the head tracker is enabled and the EDR
                    // device is not spatial-blocked. Otherwise the extra carries the fixed value 3
                    // and tracking is not started.
                    if (BluetoothHeadsetHandler.isSpatializerSupported(this.handler) && BluetoothHeadsetHandler.isHeadTrackerEnabled(this.handler) && !this.handler.isSpatialBlocked(deviceExt.getEdrDevice())) {
                        intent.putExtra("spatialAudioType", spatialAudioType);
                        this.handler.startSpatialTrack(deviceExt.getAddress());
                    } else {
                        intent.putExtra("spatialAudioType", 3);
                    }
                    Log.d("FragmentHandler", "GetspatialAudioType: " + spatialAudioType);
                    intent.putExtra("android.bluetooth.device.extra.DEVICE", deviceExt.getEdrDevice());
                    intent.addFlags(1 << 24);
                    BluetoothHeadsetHandler.getService(this.handler).sendBroadcast(intent);
                }
                BluetoothHeadsetHandler.saveVersionInfo(this.handler, BluetoothHeadsetHandler.getDeviceAddress(this.handler, deviceExt), value.getVersionCode(), value.getVersionName() + "+" + vendorId + "+" + productId);
            } catch (Exception e) {
                Log.e("FragmentHandler", "error " + e);
            }
        }
    }

    /**
     * The whole body is gated on the service having registered callbacks; with none, the report is
     * dropped and nothing is stored.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onRunInfo(GetDeviceRunInfoResponse value, BluetoothDeviceExt device) {
        if (value != null && device != null) {
            try {
                if (BluetoothHeadsetHandler.getService(this.handler).mCallbacks != null) {
                    int size = BluetoothHeadsetHandler.getService(this.handler).mCallbacks.size();
                    if (size > 0) {
                        value.getAncStatus();
                        // -1 is treated as not reported and skipped. 0 writes "true" into field 8
                        // of the address record, and any other value writes "false".
                        int autoPlay = value.getAutoPlayStatus();
                        if (autoPlay != -1) {
                            this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,," + (autoPlay == 0) + ",,,,,,,");
                        }
                        // Vendor bytes are stored as hex text under "vendordata" plus the address,
                        // replacing any earlier value.
                        byte[] vendor = value.getVendorData();
                        if (vendor != null) {
                            this.handler.putValue("vendordata" + device.getAddress(), BluetoothHeadsetHandler.bytesToHexString(vendor));
                        }
                        // The TWS value is passed as decimal text, e.g. 1 becomes "1".
                        this.handler.updateTwsStatus(BluetoothHeadsetHandler.getDevice(this.handler, device), "" + value.getTwsMaster2slave());
                    }
                }
            } catch (Exception e) {
                Log.e("FragmentHandler", "error " + e);
            }
        }
    }

    /**
     * Reads four bytes at off as a little-endian int and reinterprets its bits as an IEEE 754
     * float, e.g. bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
     */
    private float readLittleEndianFloat(byte[] buf, int off) {
        return Float.intBitsToFloat(readLittleEndianInt(buf, off));
    }

    /**
     * buf[off] is the lowest byte, e.g. 01 02 03 04 gives 0x04030201. The lower three bytes are
     * masked with 0xff so a negative byte cannot fill higher bits with ones. The top byte needs no
     * mask because its sign-extension bits are shifted out. It needs off+3 within the array;
     * otherwise the ArrayIndexOutOfBoundsException reaches onRawData's catch.
     */
    private int readLittleEndianInt(byte[] buf, int off) {
        return (buf[off + 3] << 24) | ((buf[off + 2] & 0xff) << 16) | ((buf[off + 1] & 0xff) << 8) | (buf[off] & 0xff);
    }

    /**
     * paramObject1 is cast to String and paramObject2 to BluetoothDeviceExt. A wrong type throws
     * ClassCastException, which the catch logs. A null in either, or an empty value, leaves device
     * null or the value empty, so nothing happens.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onEvent(int type, Object paramObject1, Object paramObject2) {
        BluetoothDeviceExt device;
        String value = "";
        try {
            if (paramObject2 != null && paramObject1 != null) {
                device = (BluetoothDeviceExt) paramObject2;
                value = (String) paramObject1;
            } else {
                device = null;
            }
            if (device != null && !TextUtils.isEmpty(value)) {
                Log.d("FragmentHandler", "commonCommad, type: " + type + ", value=" + value);
                // The prefix selects the storage key, and the value is stored under prefix plus
                // address after the branch. Types 41, 59 and 72 are tested before the switch.
                String prefix = "getcommonconfig";
                if (type != 41) {
                    if (type == 59) {
                        prefix = "PERSONALITY_ANC";
                    } else if (type == 72) {
                        prefix = "ADAPTIVE_VOLUME";
                    } else {
                        switch (type) {
                            case 1:
                                prefix = "Intelligentpickfree";
                                break;
                            case 2:
                                prefix = "AUTOANCSTATE";
                                break;
                            case 3:
                                // The space-sound state is handled first, then still stored under
                                // its own prefix below.
                                BluetoothHeadsetHandler.handleSpaceSoundState(this.handler, value, device);
                                prefix = "SPACE_SOUND_STATE";
                                break;
                            case 4:
                                prefix = "SILENT_UPGRADE_STATE";
                                break;
                            case 5:
                                // No prefix is set here, so after handleCommonConfig the value is
                                // also stored under "getcommonconfig" plus the address.
                                BluetoothHeadsetHandler.handleCommonConfig(this.handler, value, device);
                                break;
                            case 6:
                                prefix = "COOLER_TEMP";
                                break;
                            case 7:
                                prefix = "COOLER_MODE";
                                break;
                            case 8:
                                prefix = "COOLER_TIMING_OFF";
                                break;
                            case 9:
                                prefix = "COOLER_LIGHT_SETTINGS";
                                break;
                            case 12:
                                // Channel type 0 selects the BLE device and any other selects the
                                // EDR device; onRawData's type 12 makes the same choice.
                                BluetoothDevice antiLostDevice;
                                if (device.getChannelType() == 0) {
                                    antiLostDevice = device.getBleDevice();
                                } else {
                                    antiLostDevice = device.getEdrDevice();
                                }
                                // The value is prefixed with six zeros, e.g. "01" becomes
                                // "00000001". The early return means putValue is never called for
                                // this type. onRawData's type 12 instead passes the whole frame's
                                // hex.
                                BluetoothHeadsetHandler.saveAntiLost(this.handler, "000000" + paramObject1, antiLostDevice);
                                BluetoothHeadsetHandler.reportAntiLost(this.handler, "000000" + paramObject1, antiLostDevice);
                                return;
                            default:
                                // Unknown types carry their number in the key, e.g. type 10 yields
                                // "getcommonconfig10:" followed by the address.
                                prefix = "getcommonconfig" + type + ":";
                                break;
                        }
                    }
                } else {
                    prefix = "ADAPTIVE_HEARING";
                }
                this.handler.putValue(prefix + device.getAddress(), value);
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * Needs a non-null frame and device. The first matching branch of the chain wins, and
     * unmatched types are dropped. A frame too short for the offsets a branch reads throws, and
     * the catch logs it.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onRawData(byte[] raw, BluetoothDeviceExt device) {
        if (device != null && raw != null) {
            try {
                int type = CHexConver.bytesToInt(raw[1], raw[2]);
                if (type == 6) {
                    // substring(6) drops the first six hex characters; at two characters per byte
                    // these are the three header bytes. The fitness value fills the last field of
                    // the address record.
                    String value = CHexConver.byte2HexStr(raw, raw.length).substring(6);
                    Log.d("FragmentHandler", "NOTIFY_TYPE_FITNESS_CHECK value=" + value);
                    this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,,,,,,,," + value);
                } else if (type == 11) {
                    String ancLevel = CHexConver.byte2HexStr(raw, raw.length).substring(6);
                    Log.d("FragmentHandler", "NOTIFY_TYPE_ANC_LEVEL value=" + ancLevel);
                    this.handler.saveAncLevel(ancLevel, BluetoothHeadsetHandler.getDeviceAddress(this.handler, device));
                    this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,," + ancLevel + ",,,,,,,,");
                    // The handler's current ANC level is sent back only when the reported text
                    // starts with "01". FIRST_INFOS is rebuilt afterwards, so getFirstInfo runs
                    // after saveAncLevel.
                    if (!TextUtils.isEmpty(ancLevel) && ancLevel.startsWith("01")) {
                        this.handler.sendAncLevel(BluetoothHeadsetHandler.getAncLevel(this.handler), BluetoothHeadsetHandler.getDeviceAddress(this.handler, device));
                    }
                    this.handler.putValue("FIRST_INFOS" + BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), this.handler.getFirstInfo(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device)));
                } else if (type == 9) {
                    String value22 = CHexConver.byte2HexStr(raw, raw.length).substring(6);
                    Log.d("FragmentHandler", "SET_FIND_DEVICE_CMD value=" + value22);
                    this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,,," + value22 + ",,,,,");
                } else if (type == 33) {
                    // Floats are read at offsets 4, 8 and 12, so the frame needs at least 16
                    // bytes. The text has the form "yaw=…;pitch=…;row=…;".
                    String gyroData = "yaw=" + readLittleEndianFloat(raw, 4) + ";pitch=" + readLittleEndianFloat(raw, 8) + ";row=" + readLittleEndianFloat(raw, 12) + ";";
                    if (BluetoothHeadsetHandler.isHeadTrackerEnabled(this.handler)) {
                        // All three pose values are written together under the handler's pose
                        // lock, and the idle count is reset to zero. If the head tracker is
                        // enabled but no tracker object exists or the spatializer is unsupported,
                        // the pose is only kept as the last pose.
                        if (BluetoothHeadsetHandler.getHeadTracker(this.handler) != null && BluetoothHeadsetHandler.isSpatializerSupported(this.handler)) {
                            synchronized (BluetoothHeadsetHandler.getPoseLock(this.handler)) {
                                BluetoothHeadsetHandler.getPoseData(this.handler)[0] = readLittleEndianFloat(raw, 4);
                                BluetoothHeadsetHandler.getPoseData(this.handler)[1] = readLittleEndianFloat(raw, 8);
                                BluetoothHeadsetHandler.getPoseData(this.handler)[2] = readLittleEndianFloat(raw, 12);
                                BluetoothHeadsetHandler.setPoseIdleCount(0);
                            }
                            // The running flag lets only the first pose frame create the timer.
                            // The task gets the address without colons and with "0x" in front, and
                            // runs with no delay every 30 ms.
                            if (!BluetoothHeadsetHandler.isTimerRunning(this.handler)) {
                                Log.d("FragmentHandler", "start timer task");
                                BluetoothHeadsetHandler.setTimer(this.handler, new Timer());
                                BluetoothHeadsetHandler.setSpatialTask(this.handler, new SpatialDataTask(this.handler));
                                BluetoothHeadsetHandler.getSpatialTask(this.handler).address = "0x" + BluetoothHeadsetHandler.getDeviceAddress(this.handler, device).replaceAll(":", "");
                                BluetoothHeadsetHandler.getTimer(this.handler).schedule(BluetoothHeadsetHandler.getSpatialTask(this.handler), 0, 30L);
                                BluetoothHeadsetHandler.setTimerRunning(this.handler, true);
                            }
                        }
                    } else {
                        // With the head tracker disabled, the gyro text goes straight to
                        // AudioManager.setParameters as semicolon-separated key=value pairs.
                        BluetoothHeadsetHandler.getAudioManager(this.handler).setParameters(gyroData);
                    }
                    // The last pose text is saved on every path through this branch.
                    BluetoothHeadsetHandler.setLastPose(this.handler, gyroData);
                } else if (type == 34) {
                    Log.d("FragmentHandler", "NOTIFY_TYPE_NOISY_DATA value=" + CHexConver.byte2HexStr(raw, raw.length));
                    Intent monitorIntent = new Intent();
                    monitorIntent.setAction("com.miui.misound.hearingprotection.MonitorNoise");
                    monitorIntent.setPackage("com.miui.misound");
                    monitorIntent.putExtra("noiseReduceSupport", BluetoothHeadsetHandler.getNoiseReduceSupport(this.handler));
                    monitorIntent.putExtra("detectNoiseTime", System.currentTimeMillis());
                    // The noise level is read as a float at offset 3, the first payload byte, and
                    // the int cast truncates toward zero, e.g. 65.9 becomes 65. The time sent is
                    // the current wall-clock time in milliseconds.
                    monitorIntent.putExtra("noiseDecibel", (int) readLittleEndianFloat(raw, 3));
                    BluetoothHeadsetHandler.getService(this.handler).startForegroundService(monitorIntent);
                } else if (type == 15) {
                    String windNoiseMode = CHexConver.byte2HexStr(raw, raw.length).substring(6);
                    Log.d("FragmentHandler", "ANC_WIND_NOISE_MODE value=" + windNoiseMode);
                    this.handler.putValue("WIND_NOISE" + BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), windNoiseMode);
                    BluetoothHeadsetHandler.updateWindNoise(this.handler, windNoiseMode);
                } else if (type == 13) {
                    // Types 13, 37, 63, 64, 65 and 66 store the hex after the header under the
                    // same prefix-plus-address keys onEvent uses for its types 1, 2, 6, 7, 8 and
                    // 9. Type 30 likewise matches onEvent's type 3.
                    String mValue = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "Intelligentpickfree value=" + mValue);
                    String pickFreeState = mValue.substring(6);
                    this.handler.putValue("Intelligentpickfree" + device.getAddress(), pickFreeState);
                } else if (type == 37) {
                    String autoAncHex = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "AUTOANCSTATE value=" + autoAncHex);
                    String autoAncState = autoAncHex.substring(6);
                    this.handler.putValue("AUTOANCSTATE" + device.getAddress(), autoAncState);
                } else if (type == 30) {
                    String spaceSoundHex = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "SPACE_SOUND_STATE value = " + spaceSoundHex);
                    String spaceSoundState = spaceSoundHex.substring(6);
                    BluetoothHeadsetHandler.updateSpaceSoundState(this.handler, spaceSoundState, device.getAddress());
                    this.handler.putValue("SPACE_SOUND_STATE" + device.getAddress(), spaceSoundState);
                } else if (type == 28) {
                    String leAudioState = CHexConver.byte2HexStr(raw, raw.length).substring(6);
                    Log.d("FragmentHandler", "eroslc3 SET_LE_AUDIO_STATE value = " + leAudioState);
                    // enableLeAudio gets true only when the text is exactly "01"; "00", "0101" or
                    // any other text passes false.
                    LeAudioManager.getOrCreateInstance(BluetoothHeadsetHandler.getService(this.handler), this.handler).enableLeAudio(device.getEdrDevice(), leAudioState.equals("01"));
                } else if (type == 12) {
                    String antiLostHex = CHexConver.byte2HexStr(raw, raw.length);
                    BluetoothDevice antiLostDevice;
                    if (device.getChannelType() == 0) {
                        antiLostDevice = device.getBleDevice();
                    } else {
                        antiLostDevice = device.getEdrDevice();
                    }
                    Log.d("FragmentHandler", "anti_lost value = " + antiLostHex + " " + antiLostDevice);
                    // The whole frame's hex, header included, is saved, notified and reported for
                    // the chosen device.
                    BluetoothHeadsetHandler.saveAntiLost(this.handler, antiLostHex, antiLostDevice);
                    this.handler.notifyAntiLost(antiLostHex, antiLostDevice);
                    BluetoothHeadsetHandler.reportAntiLost(this.handler, antiLostHex, antiLostDevice);
                } else if (type >= 16 && type <= 32) {
                    // Types 28 and 30 are matched above, so this range covers 16–32 without them.
                    // A three-byte frame gives an empty payload, and payload[0] then throws into
                    // the catch.
                    byte[] payload = new byte[raw.length - 3];
                    System.arraycopy(raw, 3, payload, 0, payload.length);
                    String data;
                    // A first payload byte of 0xFF (-1 as a signed byte) keeps the payload as
                    // plain hex; any other first byte goes through decodeMmaData.
                    if (payload[0] == -1) {
                        data = CHexConver.byte2HexStr(payload, payload.length);
                    } else {
                        data = BluetoothHeadsetHandler.decodeMmaData(this.handler, payload);
                    }
                    Object[] params = BluetoothHeadsetHandler.parseMmaParams(this.handler, data);
                    Log.d("FragmentHandler", "mma command is " + type + "data " + data + " " + BluetoothHeadsetHandler.getDevice(this.handler, device));
                    BluetoothHeadsetHandler.sendVendorSpecificEvent(this.handler, "+XIAOMI", 911, 2, params, BluetoothHeadsetHandler.getDevice(this.handler, device));
                } else if (type == 49) {
                    byte[] data = new byte[raw.length - 3];
                    System.arraycopy(raw, 3, data, 0, data.length);
                    Log.d("FragmentHandler", "Voice Recognition Mode " + CHexConver.byte2HexStr(data, data.length));
                    BluetoothDevice cdevice = null;
                    if (device.getChannelType() == 0) {
                        cdevice = device.getBleDevice();
                    }
                    // data[7] is raw[10]. 1 starts voice recognition and any other value stops it.
                    // cdevice stays null unless the channel type is 0.
                    if (data[7] == 1) {
                        BluetoothHeadsetHandler.getService(this.handler).startVoiceRecognition(cdevice);
                    } else {
                        BluetoothHeadsetHandler.getService(this.handler).stopVoiceRecognition(cdevice);
                    }
                } else if (type == 52) {
                    Log.d("FragmentHandler", "notifyDeviceConfig: paramString: " + CHexConver.byte2HexStr(raw, raw.length));
                    // The mask gives 0–255, e.g. a byte of -1 becomes 255. Only type 1 does
                    // anything below.
                    int bigDataType = 255 & raw[5];
                    Log.d("FragmentHandler", "Big Data type = " + bigDataType);
                    boolean isBigDataDevice = SharedPrefsUtils.getBooleanPref(BluetoothHeadsetHandler.getService(this.handler), "DeviceIdCached", "BIG_DATA_DEVICE" + device.getAddress());
                    Log.d("FragmentHandler", "isBigDataDevice：" + isBigDataDevice);
                    if (bigDataType == 1) {
                        // Devices flagged BIG_DATA_DEVICE in prefs send the parsed data, and a
                        // null parse sends nothing. Other devices send the whole raw frame, header
                        // included, unparsed.
                        if (isBigDataDevice) {
                            byte[] bigData = BigDataParser.parse(raw);
                            if (bigData != null) {
                                Log.d("FragmentHandler", "BigData length: " + bigData.length);
                                Intent intent = new Intent("com.miui.misound.action.EAR_CANAL_SCAN");
                                intent.setComponent(new ComponentName("com.miui.misound", "com.miui.misound.soundid.receiver.BTChangeStaticBroadCastReceiver"));
                                intent.putExtra("ear_data", bigData);
                                BluetoothHeadsetHandler.getService(this.handler).sendBroadcast(intent);
                            }
                        } else {
                            Intent earCanalIntent = new Intent("com.miui.misound.action.EAR_CANAL_SCAN");
                            earCanalIntent.setComponent(new ComponentName("com.miui.misound", "com.miui.misound.soundid.receiver.BTChangeStaticBroadCastReceiver"));
                            earCanalIntent.putExtra("ear_data", raw);
                            BluetoothHeadsetHandler.getService(this.handler).sendBroadcast(earCanalIntent);
                        }
                    }
                } else if (type == 44) {
                    String soundIdState = CHexConver.byte2HexStr(raw, raw.length).substring(6);
                    Log.d("FragmentHandler", "NOTIFY_TYPE_SOUNDID_STATE value=" + soundIdState);
                    // The sound-ID state is stored as one "earfitness_state:" text under the
                    // address, not as a positional record.
                    this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), "earfitness_state:" + soundIdState);
                } else if (type == 63) {
                    String mValue6 = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "COOLER_TEMP value=" + mValue6);
                    String value8 = mValue6.substring(6);
                    this.handler.putValue("COOLER_TEMP" + device.getAddress(), value8);
                } else if (type == 64) {
                    String mValue7 = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "COOLER_MODE value=" + mValue7);
                    String value9 = mValue7.substring(6);
                    this.handler.putValue("COOLER_MODE" + device.getAddress(), value9);
                } else if (type == 65) {
                    String mValue8 = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "COOLER_TIMING_OFF value=" + mValue8);
                    String value10 = mValue8.substring(6);
                    this.handler.putValue("COOLER_TIMING_OFF" + device.getAddress(), value10);
                } else if (type == 66) {
                    String mValue9 = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "COOLER_LIGHT_SETTINGS value=" + mValue9);
                    String value11 = mValue9.substring(6);
                    this.handler.putValue("COOLER_LIGHT_SETTINGS" + device.getAddress(), value11);
                } else if (type == 2) {
                    String mValue10 = CHexConver.byte2HexStr(raw, raw.length);
                    String value12 = mValue10.substring(6);
                    Log.d("FragmentHandler", "notify hands key value = " + value12);
                    // This shares field 12 of the address record with onDeviceName, so the later
                    // write replaces the earlier one.
                    this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,,,,," + value12 + ",,,");
                } else if (type == 72) {
                    // Type 72 sends a camera mode only for IDs Constants.isKnownDevice accepts,
                    // while type 78 sends one for any device. In both cases the mode is raw[3],
                    // the first payload byte.
                    if (Constants.isKnownDevice(this.handler.getDeviceId(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device)))) {
                        String mValue11 = CHexConver.byte2HexStr(raw, raw.length);
                        Log.d("FragmentHandler", "Camera Mode " + mValue11);
                        byte mode = raw[3];
                        BluetoothHeadsetHandler.getService(this.handler).sendCameraMessage(mode);
                    }
                } else if (type == 78) {
                    String mValue12 = CHexConver.byte2HexStr(raw, raw.length);
                    Log.d("FragmentHandler", "New Camera Mode " + mValue12);
                    byte mode2 = raw[3];
                    BluetoothHeadsetHandler.getService(this.handler).sendCameraMessage(mode2);
                }
            } catch (Exception e2) {
                Log.e("FragmentHandler", "aidl callback " + e2);
            }
        }
    }

    /**
     * Sends, in order, the target-info query, the run-info query and a config request with an
     * empty extra. A second config request carries the stored anti-lost value when one exists.
     * Nothing is caught here, so exceptions reach the caller.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onConnectionState(BluetoothDeviceExt device) {
        Log.e("FragmentHandler", "connected " + device);
        if (device != null) {
            Log.e("FragmentHandler", "try to get target info ");
            this.handler.deviceManager.queryTargetInfo(device);
            this.handler.deviceManager.queryDeviceRunInfo(device);
            String deviceId = this.handler.getDeviceId(device.getAddress());
            this.handler.deviceManager.getDeviceConfig(device, deviceId, "");
            String antiLost = BluetoothHeadsetHandler.getAntiLostValue(this.handler, device.getAddress());
            if (!TextUtils.isEmpty(antiLost)) {
                Log.e("FragmentHandler", "get anti_lost");
                this.handler.deviceManager.getDeviceConfig(device, deviceId, antiLost);
            }
        }
    }

    /**
     * Stores an empty string under "MMA_CONNECTION_FAILED" plus the address; a null device is only
     * logged.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onDeviceBonded(BluetoothDevice device) {
        Log.e("FragmentHandler", "connected failed" + device);
        if (device != null) {
            this.handler.putValue("MMA_CONNECTION_FAILED" + device.getAddress(), "");
        }
    }

    /**
     * Writes the text into field 12 of the address record; a null or empty value or a null device
     * is ignored.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onDeviceName(String value, BluetoothDeviceExt device) {
        try {
            if (device != null && !TextUtils.isEmpty(value)) {
                this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,,,,," + value + ",,,");
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * Treats its argument as an ANC level: saves it and writes field 7, as raw type 11 does, but
     * without sendAncLevel or the FIRST_INFOS refresh.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onFirmwareVersion(String ancLevel, BluetoothDeviceExt device) {
        try {
            if (device != null && !TextUtils.isEmpty(ancLevel)) {
                Log.v("FragmentHandler", "deviceId: " + this.handler.getDeviceId(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device)) + " addr:" + BluetoothHeadsetHandler.getDeviceAddress(this.handler, device) + "save anc level " + ancLevel);
                this.handler.saveAncLevel(ancLevel, BluetoothHeadsetHandler.getDeviceAddress(this.handler, device));
                this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,," + ancLevel + ",,,,,,,,");
                Log.e("FragmentHandler", "aresponseAncLevelMod: " + ancLevel);
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * Writes the text into field 13 of the address record; a null or empty value is ignored.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onSerialNumber(String value, BluetoothDeviceExt device) {
        try {
            if (device != null && !TextUtils.isEmpty(value)) {
                this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,,,,,," + value + ",,");
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * Writes the text into field 14 of the address record; a null or empty value is ignored.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onModelName(String value, BluetoothDeviceExt device) {
        try {
            if (device != null && !TextUtils.isEmpty(value)) {
                this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,,,,,,," + value + ",");
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * Stores the text under "Virtual_Surround_Sound" plus the address, not in the positional
     * record.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onHardwareVersion(String value, BluetoothDeviceExt bluetoothDeviceExt) {
        BluetoothDeviceExt device = bluetoothDeviceExt;
        try {
            if (device != null && !TextUtils.isEmpty(value)) {
                this.handler.putValue("Virtual_Surround_Sound" + device.getAddress(), value);
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * The WIND_NOISE key ends in whatever getConnectedLeDevice returns for the LE-audio member
     * found for the EDR device. onRawData's type 15 uses the handler's device address instead.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onBatteryInfo(String value, BluetoothDeviceExt deviceExt) {
        BluetoothDeviceExt device = deviceExt;
        try {
            if (device != null && !TextUtils.isEmpty(value)) {
                LeAudioManager mLm = LeAudioManager.getOrCreateInstance(BluetoothHeadsetHandler.getService(this.handler), this.handler);
                this.handler.putValue("WIND_NOISE" + mLm.getConnectedLeDevice(BluetoothHeadsetService.lookupLeAudioMember(BluetoothHeadsetHandler.getService(this.handler), device.getEdrDevice())), value);
                Log.d("FragmentHandler", "wind noise aresponseAncLevelMod: " + value);
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "responseAncWindNoiseLevel aidl callback " + e);
        }
    }

    /**
     * The map is keyed by the device from getDevice. Only channel type 0 keeps an entry; a null
     * ext or any other channel removes it. A new device is put, a changed state replaced, and an
     * equal state left as it is. Nothing is caught here.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onAncStatus(BluetoothDeviceExt device, int ancState) {
        BluetoothDeviceExt bluetoothDeviceExt = device;
        int i = ancState;
        BluetoothDevice devices = BluetoothHeadsetHandler.getDevice(this.handler, bluetoothDeviceExt);
        if (bluetoothDeviceExt == null || bluetoothDeviceExt.getChannelType() != 0) {
            if (BluetoothHeadsetHandler.getAncStatusMap(this.handler).containsKey(devices)) {
                BluetoothHeadsetHandler.getAncStatusMap(this.handler).remove(devices);
            }
        } else if (BluetoothHeadsetHandler.getAncStatusMap(this.handler) != null && devices != null) {
            if (!BluetoothHeadsetHandler.getAncStatusMap(this.handler).containsKey(devices)) {
                BluetoothHeadsetHandler.getAncStatusMap(this.handler).put(devices, Integer.valueOf(i));
            } else if (BluetoothHeadsetHandler.getAncStatusMap(this.handler).get(devices).intValue() != i) {
                BluetoothHeadsetHandler.getAncStatusMap(this.handler).replace(devices, Integer.valueOf(i));
            }
        }
    }

    /**
     * Writes the text into field 11 of the address record; a null or empty value is ignored.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onAncLevelReport(String value, BluetoothDeviceExt device) {
        try {
            if (device != null && !TextUtils.isEmpty(value)) {
                this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,,,," + value + ",,,,");
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * Writes the text into field 9 of the address record; a null or empty value is ignored.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onMacAddress(String value, BluetoothDeviceExt device) {
        try {
            if (device != null && !TextUtils.isEmpty(value)) {
                this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), ",,,,,,,,," + value + ",,,,,,");
            }
        } catch (Exception e) {
            Log.e("FragmentHandler", "aidl callback " + e);
        }
    }

    /**
     * Quantities fill fields 0–2 and "+" fills field 3, e.g. {90,85,100} gives "90,85,100,+" and
     * twelve empty fields. Unlike onTargetInfo, putValue here is not gated on registered
     * callbacks; only the TWS update is.
     */
    @Override // app.bluetooth.util.MmaCallback
    public void onDeviceStatusReport(ReportDeviceStatusParam value, BluetoothDeviceExt device) {
        if (value != null && device != null) {
            try {
                int[] mulQuantity = value.getMulQuantity();
                if (mulQuantity != null && mulQuantity.length == 3) {
                    this.handler.putValue(BluetoothHeadsetHandler.getDeviceAddress(this.handler, device), mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + ",+,,,,,,,,,,,,");
                    this.handler.updateMulQuantity(mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2], BluetoothHeadsetHandler.getDevice(this.handler, device), false);
                }
                if (mulQuantity != null && mulQuantity.length == 3) {
                    BluetoothHeadsetHandler.getService(this.handler).mProfileCallback.onDeviceInfo(device, mulQuantity[0] + "," + mulQuantity[1] + "," + mulQuantity[2] + ",+,,,,,,,,,,,,");
                }
                if (BluetoothHeadsetHandler.getService(this.handler).mCallbacks != null) {
                    int size = BluetoothHeadsetHandler.getService(this.handler).mCallbacks.size();
                    if (size != 0) {
                        this.handler.updateTwsStatus(BluetoothHeadsetHandler.getDevice(this.handler, device), "" + value.getTwsStatus());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The device-config answers under the names DeviceConfigCallback calls: the first commit's handlers.
    @Override // app.bluetooth.util.MmaCallback
    public void responseAudioMode(String value, BluetoothDeviceExt device) {
        // Ends up in field 11 of the address record.
        onAncLevelReport(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void responseKeyMode(String value, BluetoothDeviceExt device) {
        // Ends up in field 12 of the address record, the same field raw type 2 writes.
        onDeviceName(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void responseAutoAskMode(String value, BluetoothDeviceExt device) {
        // Ends up in field 13 of the address record.
        onSerialNumber(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void responseMultiConnectMode(String value, BluetoothDeviceExt device) {
        // Ends up in field 14 of the address record.
        onModelName(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void responseANCListMode(String value, BluetoothDeviceExt device) {
        // Ends up in field 9 of the address record.
        onMacAddress(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void responseAncLevelMode(String value, BluetoothDeviceExt device) {
        // Saved as the ANC level and written to field 7.
        onFirmwareVersion(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void responseAncWindNoiseLevel(String value, BluetoothDeviceExt device) {
        // Stored under WIND_NOISE for the connected LE-audio device.
        onBatteryInfo(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void responseVirtualSurroundSound(String value, BluetoothDeviceExt device) {
        // Stored under "Virtual_Surround_Sound" plus the address.
        onHardwareVersion(value, device);
    }

    @Override // app.bluetooth.util.MmaCallback
    public void commonCommad(int type, String value, BluetoothDeviceExt device) {
        // Arrives already typed, so onEvent's String and BluetoothDeviceExt casts succeed; only
        // the null and empty checks can stop it.
        onEvent(type, value, device);
    }
}
