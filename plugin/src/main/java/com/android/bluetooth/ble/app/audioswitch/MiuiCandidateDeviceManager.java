/*
 * Turns Fast Pair BLE advertisements into cached headset snapshots and picks one as the
 * audio-switch target. handleDeviceFound reads the service data and requires the audio flag. It
 * then matches the advertised encrypted account key against synced records through query, builds a
 * device id, and decodes a status byte with the plaintext key. The resulting HeadsetState goes
 * into mAlternateHeadsets, keyed by the record's address. getAlternateDevice filters entries with
 * isAvailableAudioSwitch and ranks them with updateAlternateHeadset, while mDisconnectedDevice
 * separately records disconnect times. Both maps are capped at MAX_LENGTH by evicting the entry
 * with the oldest timestamp, and most methods catch Exception, so failures end as null, empty or
 * no-op results.
 */
package com.android.bluetooth.ble.app.audioswitch;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.fastconnect.Constants;
import com.android.bluetooth.ble.app.miuibluetoothprovider.MiuiParseData;

import java.math.BigInteger;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * candidate device for autoswitch
 */
public class MiuiCandidateDeviceManager {
    private static final String TAG = "plgin_MiuiCandidateDeviceManager";
    /**
     * Separate from MiuiAutoSwitchConst.DEBUG: when this loggable check is true,
     * isAvailableAudioSwitch stops requiring the headset to be worn.
     */
    private static final boolean DEBUG = Log.isLoggable("audioswitchbtweardebug", Log.VERBOSE);

    /**
     * Capacity for both maps; an add at 10 entries first evicts the oldest one, so the size stays
     * at 10 when calls are not concurrent.
     */
    private static final int MAX_LENGTH = 10;
    /**
     * Freshness window in milliseconds; a state whose timestamp is 15000 ms or more from now is
     * never offered for switching.
     */
    private static final long CACHE_DEVICE_TIMEOUT = 15 * 1000;
    /**
     * Keeps the low 7 bits of a battery byte; for example byte 0xE4 becomes 0x64, which is 100.
     */
    private static final int BATTERY_VALUE_FLAG = 0x7f;
    /**
     * Holds the synced headset records; query reads every row of it and removeAllAlternateDevice
     * deletes every row.
     */
    private static final Uri URI_SYNCED =
            Uri.parse("content://com.android.bluetooth.ble.app.headsetdata.provider/synceddata");
    /**
     * Keyed by the address from the synced record, not the LE scan address; each key holds only
     * the newest snapshot for that headset.
     */
    private ConcurrentHashMap<String, HeadsetState> mAlternateHeadsets =
            new ConcurrentHashMap<>();
    /**
     * Address to System.currentTimeMillis() at the time saveDisconnectedDevice was called.
     */
    private ConcurrentHashMap<String, Long> mDisconnectedDevice = new ConcurrentHashMap<>();
    /**
     * count for devices no play music
     */
    public int mPreemptedDeviceNoPlayCount = 0;
    /**
     * preemted device for no play audio
     */
    public String mPreemptedDevice = "";

    /**
     * handle device found
     *
     * @param result scanresult
     * @param context context
     */
    @SuppressWarnings("MagicNumber")
    public void handleDeviceFound(ScanResult result, Context context) {
        // Byte 20 is read only after a length check, but bytes up to index 13 are read without
        // one. Service data shorter than 14 bytes, or a null scan record, throws into the catch
        // below, and nothing is cached.
        try {
            byte[] serviceData =
                    result.getScanRecord().getServiceData(MiuiAutoSwitchConst.UUID_SERVICE_FAST_PAIR);
            if (serviceData == null) {
                if (MiuiAutoSwitchConst.LOG_DEBUG) {
                    Log.d(TAG, "service data is null!");
                }
                return;
            }
            // Bit 0 of byte 5 marks audio support; without it the advert is ignored before any
            // provider lookup.
            boolean mAudioSupported = (serviceData[5] & 0x01) != 0x0;
            if (!mAudioSupported) {
                if (MiuiAutoSwitchConst.LOG_DEBUG) {
                    Log.d(TAG, "audio flag " + mAudioSupported);
                }
                return;
            }
            if (MiuiAutoSwitchConst.LOG_DEBUG) {
                Log.d(TAG, "receive " + new BigInteger(1, serviceData).toString(16));
            }
            // The hex form of this key is compared in query against the scrambled key of each
            // synced row.
            byte[] accountKeyEncrypted = MiuiFastConnectHelper.getAccountKeyFromScanResult(result);
            if (accountKeyEncrypted == null) {
                return;
            }
            String mAccountKey = MiuiAutoSwitchConst.bytesToHexString(accountKeyEncrypted);
            if (MiuiAutoSwitchConst.LOG_DEBUG) {
                Log.d(TAG, "accountkey = " + mAccountKey);
            }
            // Despite its name this is a ContentValues row. It is null when the key is empty or no
            // synced row matches, which makes getAddress return "".
            ContentValues mCursor = getContentValue(mAccountKey, context);
            String address = getAddress(mCursor);
            // A device with no synced record cannot be switched to. Any cached entry whose address
            // matches the left or right address in its advert is dropped.
            if (TextUtils.isEmpty(address)) {
                if (MiuiAutoSwitchConst.LOG_DEBUG) {
                    Log.d(TAG, "unkown device, audio switch not permit!!");
                }
                checkDeviceInAlternateHeadsets(result);
                return;
            }
            String name = getName(mCursor);
            BluetoothDevice device = result.getDevice();
            // The model bytes are read big-endian and the product bytes little-endian. For
            // example, bytes 0x12 0x34 0x56 0x78 give modelCode 0x1234 | 0x20000 = 0x21234,
            // formatted "021234". productCode is 0x7856, formatted "7856", so deviceId is
            // "0212347856".
            int modelId0 = serviceData[0] & 0xff;
            int modelId1 = serviceData[1] & 0xff;
            int productId0 = serviceData[2] & 0xff;
            int productId1 = serviceData[3] & 0xff;
            // Left battery sits at byte 13 and right at byte 12; the setters then mask each value
            // to 7 bits.
            int batteryLeft = serviceData[13] & 0xff;
            int batteryRight = serviceData[12] & 0xff;

            int modelCode = modelId0 << 8 | modelId1;
            modelCode |= 0x20000;
            StringBuilder modelBuilderId = new StringBuilder().append(String.format(
                    Locale.US, "%06X", modelCode));
            int productCode = productId0 | productId1 << 8;
            String deviceId = modelBuilderId
                    .append(String.format(Locale.US, "%04X",
                            productCode)).toString();
            // Device ids not on the supported list are dropped unless the shared DEBUG flag is
            // set.
            if (!MiuiAutoSwitchConst.isSupportAudioSwitch(context, deviceId)
                    && !MiuiAutoSwitchConst.DEBUG) {
                return;
            }

            byte mConnectStatus = serviceData[4];

            // Bit 3 of byte 4 marks the headset as connected. A disconnected headset passes
            // isAvailableAudioSwitch even without the permit bit.
            boolean mConnected = (serviceData[4] & 0x08) != 0x0;
            if (MiuiAutoSwitchConst.LOG_DEBUG) {
                Log.d(TAG, "connection status = " + mConnectStatus
                        + ", deviceConnected= " + mConnected);
            }
            // A new snapshot is built per advert; its timestamp drives freshness checks, ranking
            // and eviction.
            HeadsetState headsetState = new HeadsetState();
            headsetState.setTemp(System.currentTimeMillis());
            headsetState.setLeDevice(device);
            headsetState.setAddress(address);
            headsetState.setName(name);
            headsetState.setDeviceId(deviceId);
            headsetState.setAccountKeyEncrypted(accountKeyEncrypted);
            headsetState.setDeviceConnected(mConnected);
            headsetState.setBatteryLeft((byte) batteryLeft);
            headsetState.setBatteryRight((byte) batteryRight);

            // Without byte 20, wear state, permit switch and audio-focus flags keep false and
            // audio state keeps -1. Such a snapshot fails isAvailableAudioSwitch unless DEBUG is
            // set.
            if (serviceData.length >= 21) {
                String accountKey = getAccountkey(mCursor);
                headsetState.setAccountKey(accountKey);
                // The status byte is decoded with the plaintext account key from the synced row,
                // not with the advertised encrypted key.
                byte descryptedData = MiuiAutoSwitchConst.decry(serviceData[20], accountKey);
                if (MiuiAutoSwitchConst.LOG_DEBUG) {
                    Log.d(TAG, "audio value = " + descryptedData);
                }
                // Decoded bit layout: bit 0 is wear, bits 1-2 are audio state, bit 3 is focus, bit
                // 4 is permit switch, bit 5 is connect reason. For example 0x15 gives wear true,
                // state (0x15 & 0x06) >> 1 = 2, focus false, permit true and reason false.
                boolean wearState = (descryptedData & 0x01) != 0x0;
                headsetState.setWearState(wearState);
                // Yields 0 to 3. updateAlternateHeadset only orders 0, 1 and 2, so a state-3
                // snapshot never displaces the current pick and is never displaced once it is the
                // pick.
                int state = (descryptedData & 0x06) >> 1;
                headsetState.setAudioState(state);
                boolean witchaudiofocus = (descryptedData & 0x08) != 0x0;
                headsetState.setAudiofous(witchaudiofocus);
                boolean audioSwitch = (descryptedData & 0x10) != 0x0;
                headsetState.setPermitSwitch(audioSwitch);
                boolean connectreson = (descryptedData & 0x20) != 0x0;
                headsetState.setConnectByAutoSwitch(connectreson);
                if (MiuiAutoSwitchConst.LOG_DEBUG) {
                    Log.d(TAG, "wear state=  " + wearState
                            + ", play state = " + state + ", witchaudiofocus= "
                            + witchaudiofocus + ", audio switch = " + audioSwitch
                            + ", connectreson= " + connectreson);
                    MiuiAutoSwitchConst.printAddress("found device", address);
                }
                // The address comparison ignores case; each advert from the preempted device
                // reporting state 0 adds one.
                if (address.equalsIgnoreCase(mPreemptedDevice) && state == 0) {
                    mPreemptedDeviceNoPlayCount += 1;
                    if (MiuiAutoSwitchConst.LOG_DEBUG) {
                        Log.d(TAG,
                                "mPreemptedDeviceNoPlayCount" + mPreemptedDeviceNoPlayCount);
                    }
                }
            }
            // Replaces any earlier snapshot stored under the same address.
            addAlternateDevice(address, headsetState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when values is null; when the column is absent, ContentValues.getAsString yields
     * null instead. The next two getters share this pattern.
     */
    private String getName(ContentValues values) {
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

    private String getAddress(ContentValues values) {
        String address = "";
        try {
            if (values != null) {
                address = values.getAsString("mac");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    private String getAccountkey(ContentValues values) {
        String accountkey = "";
        try {
            if (values != null) {
                accountkey = values.getAsString("accountKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountkey;
    }

    /**
     * The provider is queried only for a non-empty key; otherwise the result is null.
     */
    private ContentValues getContentValue(String mAccountKey, Context context) {
        ContentValues cursor = null;
        try {
            if (!TextUtils.isEmpty(mAccountKey)) {
                cursor = query(context, URI_SYNCED, mAccountKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * query bt device info by accountkey
     * @param context context
     * @param uri uri
     * @param accountKey accountkey
     * @return contentvalue
     */
    public ContentValues query(Context context, Uri uri, String accountKey) {
        ContentValues values = null;
        Cursor cursor = null;

        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(uri, null, null, null, null);
            String scrambledAccountKey;
            if (cursor != null && cursor.getCount() > 0) {
                if (MiuiAutoSwitchConst.LOG_DEBUG) {
                    Log.d(TAG, "size=" + cursor);
                }
                while (cursor.moveToNext()) {
                    if (cursor != null) {
                        scrambledAccountKey = MiuiFastConnectHelper.getScrambledAccountKey(
                                cursor.getString(cursor.getColumnIndex("accountKey")));
                        if (MiuiAutoSwitchConst.LOG_DEBUG) {
                            Log.d(TAG, "getScrambledAccountKey, accountkey :"
                                    + scrambledAccountKey);
                        }
                        if (!TextUtils.isEmpty(scrambledAccountKey)
                                && scrambledAccountKey.equals(accountKey)) {
                            String syncid = cursor.getString(cursor.getColumnIndex("syncId"));
                            if (!TextUtils.isEmpty(syncid)) {
                                values = MiuiParseData.getRecordFromLocalTable(cursor);
                                return values;
                            } else {
                                if (MiuiAutoSwitchConst.LOG_DEBUG) {
                                    Log.d(TAG, "not login miaccount or not sync data");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    /**
     * get alternate device by address
     * @param deviceAddress address
     * @param context context
     * @return headset state
     */
    public HeadsetState getAlternateDevice(String deviceAddress, Context context) {
        HeadsetState headsetState = null;
        try {
            headsetState = mAlternateHeadsets.get(deviceAddress);
            if (headsetState != null && headsetState.isAvailableAudioSwitch(context)) {
                return headsetState;
            }
            Log.d(TAG, headsetState == null ? "is empty" : headsetState.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get alternate device with some strategy
     * @param context context
     * @return the preferred available headset, or null
     */
    public HeadsetState getAlternateDevice(Context context) {
        HeadsetState alternateDevice = null;
        try {
            if (mAlternateHeadsets.size() > 0) {
                for (String address : mAlternateHeadsets.keySet()) {
                    HeadsetState headsetState = mAlternateHeadsets.get(address);
                    if (headsetState.isAvailableAudioSwitch(context)
                            && updateAlternateHeadset(alternateDevice, headsetState)) {
                        alternateDevice = headsetState;
                    } else {
                        Log.d(TAG, "headset state =" + headsetState.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "alternateDevice=" + (alternateDevice != null ? alternateDevice.getName() : "null"));
        return alternateDevice;
    }

    /**
     * Prefers a lower audio state, 0 over 1 over 2, and within the same state a strictly newer
     * timestamp. For example, current state 1 at t=1000 loses to state 0 at t=500. Current state 0
     * at t=1000 loses only to state 0 with t>1000, and an exception returns false.
     */
    private  boolean updateAlternateHeadset(HeadsetState currentHeadsetState,
            HeadsetState headsetState) {
        if (currentHeadsetState == null) {
            return true;
        }
        if (headsetState == null) {
            return false;
        }
        try {
            int state = headsetState.getAudioState();
            int currstate = currentHeadsetState.getAudioState();
            long curreTemp = currentHeadsetState.getTemp();
            long temp = headsetState.getTemp();
            if (currstate == 0) {
                if (state == 0 && temp - curreTemp > 0) {
                    return true;
                }
            } else if (currstate == 1) {
                if (state == 0) {
                    return true;
                } else if (state == 1 && temp - curreTemp > 0) {
                    return true;
                }
            } else if (currstate == 2) {
                if (state == 0 || state == 1 || (state == 2 && temp - curreTemp > 0)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * add device to candidate device vector
     * @param address address
     * @param headsetState headsetstate
     */
    public void addAlternateDevice(String address, HeadsetState headsetState) {
        try {
            if (!TextUtils.isEmpty(address) && mAlternateHeadsets != null) {
                if (mAlternateHeadsets.size() >= MAX_LENGTH) {
                    removeOlderAlternateDevice();
                }
                mAlternateHeadsets.put(address, headsetState);
                Log.d(TAG, "add the mAlternateHeadsets size = " + mAlternateHeadsets);
            } else {
                Log.d(TAG, "mAlternateHeadsets size = " + mAlternateHeadsets.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan for the smallest timestamp, starting from Long.MAX_VALUE; on equal timestamps
     * the first key iterated is removed.
     */
    private void removeOlderAlternateDevice() {
        try {
            if (mAlternateHeadsets != null && mAlternateHeadsets.size() > 0) {
                long removeTimeStamp = Long.MAX_VALUE;
                String removeKey = "";
                for (String address : mAlternateHeadsets.keySet()) {
                    long temp = mAlternateHeadsets.get(address).getTemp();
                    if (temp < removeTimeStamp) {
                        removeTimeStamp = temp;
                        removeKey = address;
                    }
                }
                if (!TextUtils.isEmpty(removeKey)) {
                    mAlternateHeadsets.remove(removeKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove by address
     * @param address address
     */
    public void removeAlternateDevice(String address) {
        try {
            if (!TextUtils.isEmpty(address) && mAlternateHeadsets != null) {
                mAlternateHeadsets.remove(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove all device
     * @param context context
     */
    public void removeAllAlternateDevice(Context context) {
        try {
            if (context != null) {
                context.getContentResolver().delete(URI_SYNCED, null, null);
            }
            if (mAlternateHeadsets != null) {
                mAlternateHeadsets.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save disconenct device
     * @param address address
     */
    public void saveDisconnectedDevice(String address) {
        try {
            if (!TextUtils.isEmpty(address) && mDisconnectedDevice != null) {
                if (mDisconnectedDevice.size() >= MAX_LENGTH) {
                    removeOlderDisconnectedDevice();
                }
                mDisconnectedDevice.put(address, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same oldest-first search as removeOlderAlternateDevice, over disconnect times.
     */
    private void removeOlderDisconnectedDevice() {
        try {
            if (mDisconnectedDevice != null && mDisconnectedDevice.size() > 0) {
                long removeTimeStamp = Long.MAX_VALUE;
                String removeKey = "";
                for (String address : mDisconnectedDevice.keySet()) {
                    long temp = mDisconnectedDevice.get(address);
                    if (temp < removeTimeStamp) {
                        removeTimeStamp = temp;
                        removeKey = address;
                    }
                }
                if (!TextUtils.isEmpty(removeKey)) {
                    mDisconnectedDevice.remove(removeKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remove disconnect device by address
     * @param address address
     */
    public void removeDisconnectedDevice(String address) {
        try {
            if (!TextUtils.isEmpty(address) && mDisconnectedDevice != null) {
                mDisconnectedDevice.remove(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get disonnect time
     * @param address address
     * @return disconnect time, or 0 if unknown
     */
    public long getTimeDisconnected(String address) {
        try {
            if (!TextUtils.isEmpty(address) && mDisconnectedDevice != null
                    && mDisconnectedDevice.get(address) != null) {
                return mDisconnectedDevice.get(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * remove devices
     * @param address address
     */
    public void removeDevices(String address) {
        try {
            removeDisconnectedDevice(address);
            removeAlternateDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clear all cached candidate and disconnected devices
     */
    public void stop() {
        try {
            if (mAlternateHeadsets != null) {
                mAlternateHeadsets.clear();
            }
            if (mDisconnectedDevice != null) {
                mDisconnectedDevice.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get headset state from candidate devices
     * @param deviceAddress address
     * @return headset state
     */
    public HeadsetState getDeviceHeadsetState(String deviceAddress) {
        HeadsetState alternateDevice = mAlternateHeadsets.get(deviceAddress);
        if (alternateDevice != null) {
            return alternateDevice;
        }
        return null;
    }

    /**
     * remove alternatedevice by ble scanresult
     * @param result ble scanresult
     */
    private void checkDeviceInAlternateHeadsets(ScanResult result) {
        try {
            String firstAddress = "";
            if (mAlternateHeadsets != null && mAlternateHeadsets.size() > 0) {
                String left = Constants.getLeftAddressForV1Adv(result);
                String right = Constants.getRightAddressForV1Adv(result);
                MiuiAutoSwitchConst.debugLog(TAG, "R:" + right + "L:" + left);
                for (String address : mAlternateHeadsets.keySet()) {
                    if (!TextUtils.isEmpty(address)
                            && (address.equalsIgnoreCase(right) || address.equalsIgnoreCase(left))) {
                        firstAddress = address;
                        break;
                    }
                }
                mAlternateHeadsets.remove(firstAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * headsetstate
     */
    public static class HeadsetState {
        private String mName = "";
        private boolean mWearState = false;
        private String mAddress = "";
        /**
         * Capture time in milliseconds, set from System.currentTimeMillis() in handleDeviceFound.
         */
        private long mTemp = 0;
        byte[] mAccountKeyEncrypted;
        private String mAccountKey;
        /**
         * -1 means byte 20 was never decoded; decoded values are 0 to 3.
         */
        private int mAudioState = -1;
        private boolean mPermitSwitch = false;
        private boolean mConnectByAutoSwitch = false;
        private boolean mAudiofous = false;
        private BluetoothDevice mLeDevice = null;
        private String mDeviceId = "";
        private int mBatteryLeft;
        private int mBatteryRight;

        private boolean mDeviceConnected;

        public String getAccountKey() {
            return mAccountKey;
        }

        public void setAccountKey(String accountKey) {
            mAccountKey = accountKey;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public boolean getWearState() {
            return mWearState;
        }

        public void setWearState(boolean wearState) {
            mWearState = wearState;
        }

        public String getAddress() {
            return mAddress;
        }

        public void setAddress(String address) {
            mAddress = address;
        }

        public long getTemp() {
            return mTemp;
        }

        public void setTemp(long temp) {
            mTemp = temp;
        }

        public int getAudioState() {
            return mAudioState;
        }

        public void setAudioState(int audioState) {
            mAudioState = audioState;
        }

        public boolean isPermitSwitch() {
            return mPermitSwitch;
        }

        public void setPermitSwitch(boolean permitSwitch) {
            mPermitSwitch = permitSwitch;
        }

        public boolean isConnectByAutoSwitch() {
            return mConnectByAutoSwitch;
        }

        public void setConnectByAutoSwitch(boolean connectByAutoSwitch) {
            mConnectByAutoSwitch = connectByAutoSwitch;
        }

        public boolean isAudiofous() {
            return mAudiofous;
        }

        public void setAudiofous(boolean audiofous) {
            mAudiofous = audiofous;
        }

        public BluetoothDevice getLeDevice() {
            return mLeDevice;
        }

        public void setLeDevice(BluetoothDevice leDevice) {
            mLeDevice = leDevice;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public void setAccountKeyEncrypted(byte[] accountKeyEncrypted) {
            mAccountKeyEncrypted = accountKeyEncrypted;
        }

        public void setDeviceConnected(boolean deviceConnected) {
            mDeviceConnected = deviceConnected;
        }

        /**
         * whether this state may be used for audio switch: seen within
         * CACHE_DEVICE_TIMEOUT, switch permitted (or not yet connected),
         * feature allowed, and worn unless debugging
         * @param context context
         * @return can add to switch
         */
        public boolean isAvailableAudioSwitch(Context context) {
            // The absolute value makes a timestamp ahead of the clock count by distance too. For
            // example, a capture at 100000 is still fresh at 114000 but not at 115000.
            long duration = Math.abs(System.currentTimeMillis() - mTemp);
            boolean isavailable = duration < CACHE_DEVICE_TIMEOUT;
            // Requires the permit bit or a disconnected headset, the feature check for this
            // address and id, freshness, and wear unless DEBUG.
            boolean audioFlag = ((mPermitSwitch || !mDeviceConnected)
                    && MiuiAutoSwitchConst.isPermitAudioSwitchFeature(context,
                    mAddress, mDeviceId)) && isavailable && (DEBUG || mWearState);
            return audioFlag;
        }

        public byte[] getAccountKeyEncrypted() {
            return mAccountKeyEncrypted;
        }

        public int getBatteryLeft() {
            return mBatteryLeft;
        }

        @SuppressWarnings("MagicNumber")
        public void setBatteryLeft(byte batteryLeft) {
            // The byte is sign-extended before masking, so negative bytes still give 0 to 127; for
            // example -28 becomes 100.
            mBatteryLeft = batteryLeft & BATTERY_VALUE_FLAG;
        }

        public int getBatteryRight() {
            return mBatteryRight;
        }

        @SuppressWarnings("MagicNumber")
        public void setBatteryRight(byte batteryRight) {
            mBatteryRight = batteryRight & BATTERY_VALUE_FLAG;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("wear state =").append(mWearState).append(", audio switch state =")
                    .append(mPermitSwitch).append(", audio state = ").append(mAudioState)
                    .append(", connected =").append(mDeviceConnected)
                    .append(", address =");
            // Only characters from index 9 are logged, so "AA:BB:CC:DD:EE:FF" appears as
            // "DD:EE:FF".
            if (!TextUtils.isEmpty(mAddress) && mAddress.length() > 9) {
                sb.append(mAddress.substring(9, mAddress.length()));
            } else {
                sb.append("address format error ");
            }
            sb.append("recent add time =")
                    .append(mTemp)
                    .append(", mAccountkey = ")
                    .append(mAccountKeyEncrypted)
                    .append(", deviceId =")
                    .append(mDeviceId);
            return sb.toString();
        }
    }

    /**
     * connectinfo
     */
    public static class ConnectInfo {
        public String name;
        public String phone;
        public String address;
        public long time;
    }
}
