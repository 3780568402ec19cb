/*
 * Tracks nearby headsets seen in BLE advertisements and picks one as an audio switch target.
 * onScanResult decodes the service data and matches the advertised account key against a synced
 * record in the content provider to get the MAC address and name. It then stores a HeadsetInfo
 * under that address in alternateHeadsets, and findAlternateDevice later ranks the usable entries.
 * A separate timestamps map holds per-address times that callers set through recordTimestamp. Both
 * maps evict their oldest entry at ten, and most methods catch and print their own exceptions, so
 * failures surface as stack traces and empty, null, zero or false results.
 */
package app.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.devicedb.RecordConverter;

import com.android.bluetooth.ble.app.Constants;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CandidateDeviceManager {
    /**
     * Read once when the class loads; while verbose logging is on for this tag,
     * HeadsetInfo.isUsable stops requiring the headset to be worn.
     */
    private static final boolean debugEnabled = Log.isLoggable("audioswitchbtweardebug", Log.VERBOSE);
    /**
     * Provider table of synced headset records; queryValues searches it and clearSyncedData
     * deletes all of its rows.
     */
    private static final Uri syncUri = Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/synceddata");
    /**
     * Candidates are keyed by the MAC address taken from the synced record, not by the advertising
     * address; ConcurrentHashMap iterators here never throw ConcurrentModificationException if the
     * map changes during a scan.
     */
    private ConcurrentHashMap alternateHeadsets = new ConcurrentHashMap(); // <String addr, HeadsetInfo>
    /**
     * Per-address times in milliseconds written by recordTimestamp, independent of the candidate
     * map and also capped at ten entries.
     */
    private ConcurrentHashMap timestamps = new ConcurrentHashMap(); // <String addr, Long timstamp>
    /**
     * Set from outside this class; onScanResult compares it case-insensitively and counts
     * advertisements from this address that report audio state 0 into preemptedNoPlayCount.
     */
    public String preemptedDevice = "";
    public int preemptedNoPlayCount = 0;

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Drops the candidate whose key matches either MAC address carried in the advertisement,
     * ignoring case. Only the first match in iteration order is removed; when nothing matches,
     * addr stays empty and the removal does nothing because addAlternate never stores an empty
     * key.
     */
    private void removeAlternateByScan(ScanResult scanResult) {
        String leftBudsAddr;
        String rightBudsAddr;
        try {
            if (this.alternateHeadsets != null && this.alternateHeadsets.size() > 0) {
                leftBudsAddr = Constants.parseMacAddress(scanResult);
                rightBudsAddr = Constants.parseSecondaryMacAddress(scanResult);
                AudioSwitchConst.logDebug("MiuiCandidateDeviceManager",
                        "R:" + rightBudsAddr + "L:" + leftBudsAddr);
                Iterator iterator = this.alternateHeadsets.keySet().iterator();

                String addr = "";
                while (iterator.hasNext()) {
                    String tmpAddr = (String) iterator.next();
                    if (!TextUtils.isEmpty(tmpAddr) && (tmpAddr.equalsIgnoreCase(rightBudsAddr) || tmpAddr.equalsIgnoreCase(leftBudsAddr))) {
                        addr = tmpAddr;
                        break;
                    }
                }

                this.alternateHeadsets.remove(addr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the record's accountKey column, or an empty string when values is null.
     */
    private String getAccountKeyFromValues(ContentValues values) {
        String accountKey = "";

        try {
            if (values != null) {
                accountKey = values.getAsString("accountKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accountKey;
    }

    /**
     * Returns the record's mac column; an empty result tells onScanResult the headset is unknown.
     */
    private String getMacFromValues(ContentValues values) {
        String mac = "";

        try {
            if (values != null) {
                mac = values.getAsString("mac");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac;
    }

    /**
     * Returns null for an empty key, when no row matches or on failure, and the getters in this
     * class turn that null into empty strings.
     */
    private ContentValues queryValues(String accountKey, Context context) {
        try {
            if (!TextUtils.isEmpty(accountKey)) {
                return queryMatchingValues(context, syncUri, accountKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the record's name column, or an empty string when values is null.
     */
    private String getNameFromValues(ContentValues values) {
        String name = "";

        try {
            if (values != null) {
                name = values.getAsString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Linear scan for the smallest HeadsetInfo timestamp, then removes that entry; on ties the
     * first key met wins, and ConcurrentHashMap does not define that order.
     */
    private void removeOldestAlternate() {
        try {
            if (this.alternateHeadsets != null && this.alternateHeadsets.size() > 0) {
                Iterator iterator = this.alternateHeadsets.keySet().iterator();
                String addr = "";
                long oldestTimestamp = Long.MAX_VALUE;

                while (iterator.hasNext()) {
                    String tmpAddr = (String) iterator.next();
                    long timstamp = ((HeadsetInfo) this.alternateHeadsets.get(tmpAddr)).getTimestamp();
                    if (timstamp < oldestTimestamp) {
                        addr = tmpAddr;
                        oldestTimestamp = timstamp;
                    }
                }

                if (!TextUtils.isEmpty(addr)) {
                    this.alternateHeadsets.remove(addr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same eviction as removeOldestAlternate, applied to the timestamps map and its Long values.
     */
    private void removeOldestTimestamp() {
        try {
            if (this.timestamps != null && this.timestamps.size() > 0) {
                Iterator it = this.timestamps.keySet().iterator();
                String oldestDevice = "";
                long oldestTimestamp = Long.MAX_VALUE;

                while (it.hasNext()) {
                    String addr = (String) it.next();
                    long time = (Long) this.timestamps.get(addr);
                    if (time < oldestTimestamp) {
                        oldestDevice = addr;
                        oldestTimestamp = time;
                    }
                }

                if (!TextUtils.isEmpty(oldestDevice)) {
                    this.timestamps.remove(oldestDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ranks a new candidate against the current one: a lower audio state wins, so 0 beats 1 and 1
     * beats 2, and within the same state only a strictly newer timestamp wins. A null old
     * candidate is always replaced and a null new one never wins. If the old state lies outside 0
     * to 2, such as the default -1 or 3, the old candidate is kept.
     */
    private boolean isBetterCandidate(HeadsetInfo oldInfo, HeadsetInfo newInfo) {
        boolean better = false;
        if (oldInfo == null) {
            return true;
        } else if (newInfo == null) {
            return false;
        } else {
            try {
                int newState = newInfo.getAudioState();
                int oldState = oldInfo.getAudioState();
                long oldStamp = oldInfo.getTimestamp();
                long newStamp = newInfo.getTimestamp();
                // Example: old state 1 at t=1000 against new state 1 at t=1500 gives true, while a
                // new state 2 at any time gives false.
                if (oldState == 0) {
                    if (newState == 0 && newStamp - oldStamp > 0L) {
                        better = true;
                    } else {
                        better = false;
                    }
                } else if (oldState == 1) {
                    if (newState == 0) {
                        better = true;
                    } else if (newState == 1 && newStamp - oldStamp > 0L) {
                        better = true;
                    } else {
                        better = false;
                    }
                } else if (oldState == 2) {
                    // These branches return directly instead of setting better; any other new
                    // state falls through with better still false.
                    if (newState == 0 || newState == 1) {
                        return true;
                    }

                    if (newState == 2 && newStamp - oldStamp > 0L) {
                        return true;
                    }
                } else {
                    better = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return better;
        }
    }

    /**
     * Stores or replaces the entry for address. At ten or more entries the oldest is evicted
     * first, even when address is already a key, so refreshing a known device at capacity can drop
     * another one. Empty addresses are rejected, and a null headsetInfo makes put throw, which is
     * caught.
     */
    public void addAlternate(String address, HeadsetInfo headsetInfo) {
        try {
            if (!TextUtils.isEmpty(address) && this.alternateHeadsets != null) {
                if (this.alternateHeadsets.size() >= 10) {
                    this.removeOldestAlternate();
                }

                this.alternateHeadsets.put(address, headsetInfo);
                Log.d("MiuiCandidateDeviceManager", "add the mAlternateHeadsets size = " + this.alternateHeadsets);
            } else {
                Log.d("MiuiCandidateDeviceManager", "mAlternateHeadsets size = " + this.alternateHeadsets.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visits every stored candidate, skips any that fail isUsable, and replaces the current pick
     * whenever isBetterCandidate prefers the next one. Example: usable A with state 1 at t=5000
     * and usable B with state 0 at t=4000 yield B in either order. Returns null when none is
     * usable.
     */
    public HeadsetInfo findAlternateDevice(Context context) {
        HeadsetInfo headsetInfo = null;

        try {
            if (this.alternateHeadsets.size() > 0) {
                Iterator iterator = this.alternateHeadsets.keySet().iterator();

                while (iterator.hasNext()) {
                    String addr = (String) iterator.next();
                    HeadsetInfo headset = (HeadsetInfo) this.alternateHeadsets.get(addr);
                    if (headset.isUsable(context) && this.isBetterCandidate(headsetInfo, headset)) {
                        headsetInfo = headset;
                    } else {
                        Log.d("MiuiCandidateDeviceManager", "headset state =" + headset.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("alternateDevice=");
        builder.append(headsetInfo != null ? headsetInfo.getName() : "null");
        Log.d("MiuiCandidateDeviceManager", builder.toString());
        return headsetInfo;
    }

    /**
     * Returns the entry for address only if it passes isUsable right now; otherwise logs it and
     * returns null, and a null address makes get throw, which is caught.
     */
    public HeadsetInfo getConnectedDevice(String address, Context context) {
        try {
            HeadsetInfo headsetInfo = (HeadsetInfo) this.alternateHeadsets.get(address);
            if (headsetInfo != null && headsetInfo.isUsable(context)) {
                return headsetInfo;
            }
            Log.d("MiuiCandidateDeviceManager", headsetInfo == null ? "is empty" : headsetInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike getConnectedDevice, returns the stored entry with no usability or age check; a null
     * address throws here because nothing catches it.
     */
    public HeadsetInfo getHeadsetState(String address) {
        HeadsetInfo headsetInfo = (HeadsetInfo) this.alternateHeadsets.get(address);
        return headsetInfo != null ? headsetInfo : null;
    }

    /**
     * Returns 0 when the address is empty, was never recorded, or has been evicted.
     */
    public long getTimestamp(String macAddr) {
        try {
            if (!TextUtils.isEmpty(macAddr) && this.timestamps != null && this.timestamps.get(macAddr) != null) {
                return (Long) this.timestamps.get(macAddr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * Turns one advertisement into a candidate. It returns without changing state when the service
     * data is missing, bit 0 of byte 5 is clear, no account key is found, or the device ID is
     * unsupported. It removes the matching candidate when the account key has no synced MAC
     * address. Bytes 12 and 13 are read unconditionally, so service data shorter than 14 bytes
     * throws, is caught and adds nothing.
     */
    public void onScanResult(ScanResult result, Context context) {
        try {
            byte[] serviceData = result.getScanRecord().getServiceData(AudioSwitchConst.serviceUuid);
            if (serviceData == null) {
                if (AudioSwitchConst.debugLog) {
                    Log.d("MiuiCandidateDeviceManager", "service data is null!");
                }

                return;
            }

            boolean audioFlag = (serviceData[5] & 1) != 0;
            if (!audioFlag) {
                if (AudioSwitchConst.debugLog) {
                    Log.d("MiuiCandidateDeviceManager", "audio flag " + audioFlag);
                }

                return;
            }

            if (AudioSwitchConst.debugLog) {
                Log.d("MiuiCandidateDeviceManager", "receive " + new BigInteger(1, serviceData).toString(16));
            }

            byte[] rawAccountKey = FastConnectHelper.getAccountKey(result);
            if (rawAccountKey == null) {
                return;
            }

            // This hex form of the advertised key is the value queryMatchingValues compares with
            // each converted row.
            String accountKey = AudioSwitchConst.bytesToHex(rawAccountKey);
            if (AudioSwitchConst.debugLog) {
                Log.d("MiuiCandidateDeviceManager", "accountkey = " + accountKey);
            }

            ContentValues values = queryValues(accountKey, context);
            String address = getMacFromValues(values);
            // Only headsets found in the synced table become candidates; an unknown key also
            // evicts any stale entry for either advertised MAC.
            if (TextUtils.isEmpty(address)) {
                if (AudioSwitchConst.debugLog) {
                    Log.d("MiuiCandidateDeviceManager", "unkown device, audio switch not permit!!");
                }

                removeAlternateByScan(result);
                return;
            }

            String headsetName = getNameFromValues(values);
            BluetoothDevice headsetDevice = result.getDevice();
            // Device ID is six hex digits from bytes 0 and 1 with 131072 ORed in, followed by four
            // from bytes 3 then 2. Example: bytes 12 34 56 78 give 0x1234 | 0x20000 = 021234 and
            // 0x7856, so deviceId is 0212347856.
            Object[] objs = new Object[]{(serviceData[0] & 255) << 8 | serviceData[1] & 255 | 131072};

            String deviceIdLeft = String.format(Locale.US, "%06X", objs);
            String deviceIdRight = String.format(Locale.US, "%04X", (serviceData[3] & 255) << 8 | serviceData[2] & 255);
            String deviceId = deviceIdLeft + deviceIdRight;

            boolean deviceSupport = AudioSwitchConst.isAudioSwitchSupported(context, deviceId);
            // debugAudioSwitch lets unsupported device IDs through.
            if (!deviceSupport && !AudioSwitchConst.debugAudioSwitch) {
                return;
            }

            byte connection = serviceData[4];
            // Bit 3 of byte 4 sets connected, which HeadsetInfo.isUsable rejects unless the audio
            // switch bit is also set.
            boolean deviceConnected = (connection & 8) != 0;
            if (AudioSwitchConst.debugLog) {
                Log.d("MiuiCandidateDeviceManager", "connection status = " + connection + ", deviceConnected= " + deviceConnected);
            }

            // Byte 13 is stored as left and byte 12 as right; the setters keep only the low seven
            // bits.
            byte leftBudsPower = serviceData[13];
            byte rightBudsPower = serviceData[12];

            HeadsetInfo headsetInfo = new HeadsetInfo();
            // Local receive time, used both by the 15 second window in isUsable and by the
            // eviction order.
            headsetInfo.setTimestamp(System.currentTimeMillis());
            headsetInfo.setDevice(headsetDevice);
            headsetInfo.setAddress(address);
            headsetInfo.setName(headsetName);
            headsetInfo.setDeviceId(deviceId);
            headsetInfo.setRawAccountKey(rawAccountKey);
            headsetInfo.setConnected(deviceConnected);
            headsetInfo.setBatteryLeft(leftBudsPower);
            headsetInfo.setBatteryRight(rightBudsPower);
            // Wear and audio bits exist only in byte 20. Shorter data leaves audioState at -1 and
            // wearing false, and isBetterCandidate never replaces such an entry once it is picked
            // first.
            if (serviceData.length >= 21) {
                // accountKey now holds the record's accountKey column, which xorWithHash uses to
                // unmask byte 20, instead of the advertised hex key.
                accountKey = getAccountKeyFromValues(values);
                headsetInfo.setAccountKey(accountKey);
                byte audioValue = AudioSwitchConst.xorWithHash(serviceData[20], accountKey);
                if (AudioSwitchConst.debugLog) {
                    Log.d("MiuiCandidateDeviceManager", "audio value = " + audioValue);
                }

                // Example: audioValue 0x1B gives wearing true, audio state (0x1B & 6) >> 1 = 1,
                // focus true, switch true and connect reason false; audio state spans 0 to 3.
                boolean wearState = (audioValue & 1) != 0;
                headsetInfo.setWearing(wearState);
                int playState = (audioValue & 6) >> 1;
                headsetInfo.setAudioState(playState);
                boolean witchaudiofocus = (audioValue & 8) != 0;
                headsetInfo.setAudioFocus(witchaudiofocus);
                boolean audioSwitch = (audioValue & 16) != 0;
                headsetInfo.setAudioSwitch(audioSwitch);
                boolean connectreson = (audioValue & 32) != 0;
                headsetInfo.setConnectReason(connectreson);
                if (AudioSwitchConst.debugLog) {
                    Log.d("MiuiCandidateDeviceManager", "wear state=  " + wearState + ", play state = " + playState + ", witchaudiofocus= " + witchaudiofocus + ", audio switch = " + audioSwitch + ", connectreson= " + connectreson);
                    AudioSwitchConst.logMacAddress("found device", address);
                }

                // Counted only when the data is long enough to carry byte 20.
                if (address.equalsIgnoreCase(preemptedDevice) && playState == 0) {
                    preemptedNoPlayCount++;
                    if (AudioSwitchConst.debugLog) {
                        Log.d("MiuiCandidateDeviceManager", "mPreemptedDeviceNoPlayCount" + preemptedNoPlayCount);
                    }
                }
            }

            // Replaces any earlier entry for the same address, so each device keeps only its
            // latest advertisement.
            this.addAlternate(address, headsetInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row of the table and converts each stored accountKey column with
     * FastConnectHelper.getAccountKeyByAddress, then compares it case-sensitively with the hex key
     * passed in. The first match that also has a non-empty syncId is converted by RecordConverter
     * and returned, and matches without a syncId are skipped. Returns null on no rows, no match or
     * any exception, and a null context throws before the try.
     */
    public ContentValues queryMatchingValues(Context context, Uri cr, String rawAccountKey) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = resolver.query(cr, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            if (AudioSwitchConst.debugLog) {
                Log.d("MiuiCandidateDeviceManager", "size=" + cursor);
            }

            while (cursor.moveToNext()) {
                String unHexString = cursor.getString(cursor.getColumnIndex("accountKey"));
                String anotherRawAccountKey = FastConnectHelper.getAccountKeyByAddress(unHexString);
                if (AudioSwitchConst.debugLog) {
                    Log.d("MiuiCandidateDeviceManager", "getScrambledAccountKey, accountkey :" + anotherRawAccountKey);
                }

                if (!TextUtils.isEmpty(anotherRawAccountKey) && anotherRawAccountKey.equals(rawAccountKey)) {
                    String syncId = cursor.getString(cursor.getColumnIndex("syncId"));
                    if (TextUtils.isEmpty(syncId)) {
                        if (AudioSwitchConst.debugLog) {
                            Log.d("MiuiCandidateDeviceManager", "not login miaccount or not sync data");
                        }
                        continue;
                    }

                    ContentValues record = RecordConverter.getRecordFromUnsyncTable(cursor);
                    return record;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early and matching returns, so the cursor is
            // closed once it has been opened.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Deletes all rows of the synced table and clears the candidates but keeps recorded
     * timestamps; with a null context only the candidates are cleared.
     */
    public void clearSyncedData(Context context) {
        try {
            if (context != null) {
                context.getContentResolver().delete(syncUri, null, null);
            }

            if (this.alternateHeadsets != null) {
                this.alternateHeadsets.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty addresses are ignored, and removing an absent key does nothing.
     */
    public void removeAlternate(String macAddress) {
        try {
            if (!TextUtils.isEmpty(macAddress) && this.alternateHeadsets != null) {
                this.alternateHeadsets.remove(macAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets the address in both in-memory maps; its provider row stays.
     */
    public void removeDevice(String address) {
        try {
            this.removeTimestamp(address);
            this.removeAlternate(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeTimestamp(String address) {
        try {
            if (!TextUtils.isEmpty(address) && this.timestamps != null) {
                this.timestamps.remove(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any earlier time for address with the current time. At ten entries the oldest is
     * evicted first, even when address is already present.
     */
    public void recordTimestamp(String address) {
        try {
            if (!TextUtils.isEmpty(address) && this.timestamps != null) {
                if (this.timestamps.size() >= 10) {
                    removeOldestTimestamp();
                }

                this.timestamps.put(address, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties both in-memory maps without touching the provider table or the preempted-device
     * fields.
     */
    public void clearAll() {
        try {
            if (this.alternateHeadsets != null) {
                this.alternateHeadsets.clear();
            }

            if (this.timestamps != null) {
                this.timestamps.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
