/*
 * Drives the phone side of a headset quick-pairing popup as a five-state machine on the given
 * Looper: Scanning, UIDisplaying, Connecting, Connected and Resetting. BLE scan results arrive as
 * MSG_BLE_SCAN_DEVICE. In Scanning they are rebuilt into a 24-byte record, filtered by RSSI,
 * advertisement number, orientation and other gates, and may launch MiuiFastConnectActivity. The
 * dialog client's callback then arrives in MSG_BLE_SCAN_START and moves the machine into the
 * dialog states, where later scans refresh the dialog and user actions, bond and profile events
 * drive bonding and connecting. All states share the current device, the current advertisement
 * info and the wait flags held in fields, and Scanning resets them through
 * forceClearCurrentDeviceAllInfo each time it is entered.
 */
package com.android.bluetooth.ble.app.fastconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import com.android.bluetooth.ble.app.FastConnectClientCallback;
import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import miui.util.FeatureParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends the internal StateMachine, so enter, exit and processMessage of the states below run one
 * at a time on the Looper given to make. A transitionTo issued inside a handler takes effect only
 * after that handler returns.
 */
public class MiuiFastConnectStateMachine extends StateMachine {
    /**
     * Verbose logging and the StateMachine's own debug output both follow the MiuiFastConnect log
     * tag at VERBOSE, read once when the instance is created.
     */
    private boolean VDBG = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
    private boolean DBG_TEST = true;
    private static final String TAG = "MiuiFastConnectStateMachine_Plugin";

    /**
     * Message codes handled by the states. A code that a state does not list falls to
     * UIDisplaying's or Scanning's default branch, which logs it and returns false.
     */
    private static final int MSG_WAIT_INQUERY_RESULT_AND_CONNECT = 3;
    private static final int MSG_WAIT_INQUERY_RESULT_NOT_CONNECT = 4;
    private static final int MSG_BLE_SCAN_START = 5;
    private static final int MSG_EXIT_FAST_CONNECT = 6;
    private static final int MSG_CLOSE_DIALOG = 7;
    private static final int MSG_CONNECT = 8;
    private static final int MSG_BLE_SCAN_DEVICE = 17;

    private static final int MSG_DEVICE_BOND_STATE_CHANGED = 18;
    private static final int MSG_DEVICE_ADDED = 19;

    private static final int MSG_CHECK_START_ACTIVITY = 26;

    private static final int MSG_A2DP_CONNECTION_STATE_CHANGED = 22;
    private static final int MSG_NOTIFY_PASSKEY_IS_SAME = 114;
    private static final int MSG_NOTIFY_PASSKEY_IS_DIFF = 115;
    private static final int MSG_NOTIFY_CLASSIC_MAC_ADDRESS = 113;
    private static final int MSG_NOTIFY_ACCOUNT_KEY = 116;
    private static final int MSG_NOTIFY_PAIR_START = 110;
    private static final int MSG_NOTIFY_PAIR_SUCCESS = 111;
    private static final int MSG_NOTIFY_PAIR_FAILURE = 112;

    private static final int MSG_HANDLE_AUX_FASTPAIR_FOR_ACTION_IGNORE = 28;
    private static final int MSG_HANDLE_AUX_FASTPAIR_FOR_WAIT_CONNECT = 29;

    /**
     * Bits of connectBondFlag passed to the product activity: 1 when the classic device is bonded
     * and 2 when it is connected, so a bonded and connected headset gives 3.
     */
    private static final int FLAG_DEVICE_CLASSIC_BONDED = 1;
    private static final int FLAG_DEVICE_CLASSIC_CONNECTED = 2;

    /**
     * Advertisement number written by updateCanceledDeviceMap(true). Any later advertisement that
     * carries a different number passes the duplicate check again.
     */
    private static final String ADV_DEFAULT_NUM="1000";

    /**
     * Device ids for which startPairAndConnectLocal sets needCreateBondDirectly, which makes it
     * bond explicitly over BR/EDR. Matching is exact string equality against getDeviceId().
     */
    private static final String[] FIRST_PAIR_EDR_FOR_LEAUDIO_DEVICE = {"0201030047","0201030048","0201030049","0201040057","0201010005","0201010006","0201010007","020101000B","020101000C","0201010015","0201010016","0201010017","0201010018","0201040054","0201040055","020103004D"};

    /**
     * Helper for the account-key path: GATT pairing, reading the scrambled key from scan results,
     * and the cloud lookup of the matching classic address.
     */
    private MiuiFastConnectV2 mMiuiFastConnectV2;

    /**
     * Last instance created by make and returned by getInstance. It is assigned even when make
     * returns null.
     */
    public static MiuiFastConnectStateMachine mStateMachine;
    private final MiuiFastConnectService mFastConnectService;
    private String mLocalMacAddress;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Classic device the dialog is about. Scanning chooses it, and it is replaced when a classic
     * address is reported or a scan with RSSI 0 arrives. It is null after
     * forceClearCurrentDeviceAllInfo.
     */
    private BluetoothDevice mCurrentDevice;
    /**
     * Classic address to bond or connect when it differs from the BLE advertiser. It comes from
     * the cloud account lookup, a bonded account key or a reported classic MAC, and
     * getAssembleAdvData writes it into bytes 12 to 17 in place of the advertiser address.
     */
    protected BluetoothDevice mRealNeedConnectDevice;

    /**
     * Set once startPairAndConnectLocal starts a bond or connect from this phone. While it is
     * true, deviceConnectionStateCallBack skips its extra bonded notice on STATE_CONNECTED.
     */
    protected boolean mStartConnectFromPhone;

    /**
     * mCurrentState is written in FastConnectStateBase.enter under mLock and read by
     * getDialogState. mPrevState only feeds the transition log.
     */
    private FastConnectStateBase mCurrentState;
    private FastConnectStateBase mPrevState;

    /**
     * Remote callback of the shown dialog. MSG_BLE_SCAN_START in Scanning sets it and
     * forceClearCurrentDeviceAllInfo drops it, and the dialog states return to Scanning whenever
     * it is null.
     */
    private FastConnectClientCallback mClientCallBack = null;

    /**
     * Last advertisement number seen per headset, kept separately for the right and left location.
     * The key is the account key id, or the classic address without the account-key protocol. The
     * V2 map is keyed by classic address and is the fallback when the key id has no entry.
     */
    private ConcurrentHashMap<String, String> mCanceledDeviceMapRight = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, String> mCanceledDeviceMapLeft = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, String> mCanceledDeviceMapV2 = new ConcurrentHashMap<String, String>();

    /**
     * AndConnect makes handleDeviceAdded resume startPairAndConnectLocal once the cached device
     * appears. NotConnect records that discovery was started for the popup.
     * mWaitForConeectAfterBond makes a later non-NONE, non-BONDING bond event continue into the
     * connect step.
     */
    private boolean mWaitForInqueryResultAndConnect;
    private boolean mWaitForInqueryResultNotConnect;
    private boolean mWaitForConeectAfterBond;

    /**
     * Copy of bit 0x20 of assembled byte 7. When it is set, updateCanceledDeviceMap stores the
     * advertisement number for both sides at once.
     */
    private boolean mTwsConnected;

    /**
     * Never null once make succeeds: the constructor sets a placeholder, and
     * forceClearCurrentDeviceAllInfo cleans the object in place instead of dropping it.
     */
    private MiuiAdvDataInfoV2 mCurrentAdvDataInfo;

    /**
     * Raw advertisement bytes last pushed to the client. Comparing them with Arrays.equals avoids
     * resending unchanged data.
     */
    private byte[] mAdvRowBytes = null;

    /**
     * All five states are added without parents, so each is top level. Connecting, Connected and
     * Resetting reuse UIDisplaying's handling only through Java inheritance and
     * super.processMessage.
     */
    private final Scanning mScanning = new Scanning();
    private final UIDisplaying mUIDisplaying = new UIDisplaying();
    private final Connecting mConnecting = new Connecting();
    private final Connected mConnected = new Connected();
    private final Resetting mResetting = new Resetting();

    /**
     * Guards the write of mCurrentState in enter.
     */
    private final Object mLock = new Object();

    /**
     * True from a launch in startProductActivity until MSG_CHECK_START_ACTIVITY or
     * MSG_BLE_SCAN_START arrives. While it is set, Scanning drops scan results, so a second popup
     * cannot start.
     */
    private boolean mWaitForActivityStarted;

    DisplayManager mDisplayManager;

    /**
     * Per-device-id settings. startPairAndConnectLocal reads bit 0 of getmLeAudioFeature from them
     * to force BR/EDR bonding.
     */
    private MiuiDeviceIdSets mDeviceIdSets;

    /**
     * Set by checkAndStartConnecting after a successful launch: true when the popup came from a
     * non-legacy (extended) advertisement, false for a legacy one.
     */
    private boolean isNeedHandAuxFP = false;

    /**
     * Requires a non-null looper and service. Without a BluetoothAdapter, mCurrentAdvDataInfo
     * stays null, and make then returns null without starting; a missing DisplayManager has the
     * same result.
     */
    private MiuiFastConnectStateMachine(Looper looper, MiuiFastConnectService headsetService,
            MiuiDeviceIdSets miuiDeviceIdSets,MiuiCloudControl miuiCloudControl) {
        super(TAG, Objects.requireNonNull(looper, "looper cannot be null"));
        setDbg(VDBG);
        mMiuiFastConnectV2 = MiuiFastConnectV2.make(looper, headsetService,miuiDeviceIdSets,miuiCloudControl);

        mDeviceIdSets = miuiDeviceIdSets;
        mFastConnectService = Objects.requireNonNull(headsetService, "headsetService cannot be null");
        // The display manager feeds the orientation check in preCheckStartProductActivity. If it
        // is null here, make returns null.
        mDisplayManager = (DisplayManager) mFastConnectService.getSystemService(Context.DISPLAY_SERVICE);
        if (mDisplayManager == null) {
            Log.e(TAG, "mDisplayManager: " + mDisplayManager);
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "mBluetoothAdapter null");
        } else {
            // Placeholder info with the all-zero address and blank arrays, so any code can
            // dereference mCurrentAdvDataInfo before the first scan.
            mCurrentAdvDataInfo = new MiuiAdvDataInfoV2(mBluetoothAdapter.getRemoteDevice("00:00:00:00:00:00"), 0, new byte[27], new byte[27]);
            mLocalMacAddress = mBluetoothAdapter.getAddress();
        }

        // Each state is registered without a parent. The machine starts in Scanning once make
        // calls start.
        addState(mScanning);
        addState(mUIDisplaying);
        addState(mConnecting);
        addState(mConnected);
        addState(mResetting);

        setInitialState(mScanning);
    }

    /**
     * Starts and returns only an instance that has both a DisplayManager and placeholder adv info.
     * Otherwise it returns null, but mStateMachine still points at the unstarted instance.
     */
    static MiuiFastConnectStateMachine make(Looper looper, MiuiFastConnectService headsetService, MiuiDeviceIdSets miuiDeviceIdSets,
            MiuiCloudControl miuiCloudControl) {
        mStateMachine = new MiuiFastConnectStateMachine(looper, headsetService, miuiDeviceIdSets, miuiCloudControl);

        if (mStateMachine.mDisplayManager == null
                || mStateMachine.mCurrentAdvDataInfo == null) {
            return null;
        } else {
            mStateMachine.start();
            return mStateMachine;
        }
    }

    /**
     * Returns the instance last assigned by make, which may be unstarted, or null if make has not
     * run.
     */
    static MiuiFastConnectStateMachine getInstance() {
        return mStateMachine;
    }

    public BluetoothDevice getmCurrentDevice() {
        return mCurrentDevice;
    }

    public boolean isNeedHandAuxFP() {
        return isNeedHandAuxFP;
    }

    public void setNeedHandAuxFP(boolean needHandAuxFP) {
        this.isNeedHandAuxFP = needHandAuxFP;
    }

    /**
     * Reads the account key as hex two characters at a time, hashes the bytes with SHA-1 and keeps
     * the first ten characters of Util.bytesToString of the digest. For "0A1B" the bytes are 0x0A
     * and 0x1B. The integer division drops an odd trailing character. A non-hex pair throws
     * NumberFormatException, which is caught, so null is returned. Null or blank input returns
     * null at once.
     */
    private String getAdvDataAccountKey(String strAccountKey) {
        String hashKey = null;
        if (strAccountKey == null || strAccountKey.trim().equals("")) {
            return hashKey;
        }

        try {
            byte[] scrambledAccountKey = new byte[strAccountKey.length() / 2];
            for (int i = 0; i < strAccountKey.length() / 2; ++i) {
                String s = strAccountKey.substring(2 * i, 2 * i + 2);
                scrambledAccountKey[i] = (byte) Integer.parseInt(s, 16);
            }

            byte[] keyHash = MessageDigest.getInstance("SHA1").digest(scrambledAccountKey);
            if (VDBG) {
                Log.d(TAG, "getScrambledAccountKey " + Util.byteArrayToString(keyHash));
            }

            hashKey = Util.bytesToString(keyHash).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashKey;
    }

    /**
     * Always yields UNKNOWN(n) for the logs; no message code is mapped to a name.
     */
    private static String getMessageName(int what) {
        return "UNKNOWN(" + what + ")";
    }

    /**
     * Logs the whole raw scan record as upper-case two-digit hex in Locale.US, each byte followed
     * by a comma. For example, bytes 0x02 and 0x01 print as [02,01,]. Returns quietly when the
     * record is missing.
     */
    private void dumpScanRecord(ScanResult scanResult, String prevState) {
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord == null) {
            return;
        }

        byte[] scanRecordByte = scanRecord.getBytes();

        if (VDBG) {
            Log.d(
                    TAG,
                    "dumpScanRecord: scanRecord: "
                            + scanRecord
                            + ", device: "
                            + scanResult.getDevice());
        }

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < scanRecordByte.length; ++i) {
            sb.append(String.format(Locale.US, "%02X,", scanRecordByte[i]));
        }
        sb.append(']');
        Log.d(
                TAG,
                "dumpScanRecord "
                        + prevState
                        + " getBytes: "
                        + sb.toString());
    }

    /**
     * Last gate before the popup. It refuses a closed box, a headset already connected to another
     * host, landscape orientation on non-pad devices, and game mode. The first three also clear
     * the device state without resetting the advertisement number; game mode only returns false.
     */
    private boolean preCheckStartProductActivity() {
        if (mCurrentAdvDataInfo.isBoxClose()) {
            Log.e(TAG, "Pre check box closed");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        // Only a headset that reports itself connected is checked against this phone's address.
        if (mCurrentAdvDataInfo.isDeviceConnected()) {
            if (mLocalMacAddress == null) {
                mLocalMacAddress = mBluetoothAdapter.getAddress();
            }
            if (mLocalMacAddress != null) {
                // Searching from index 8 limits the match to the tail of the colon-separated local
                // address. In AA:BB:CC:DD:EE:FF, index 8 starts ":DD:EE:FF", so the advertised
                // host fragment is compared with the last three octets only.
                if (mLocalMacAddress.indexOf(mCurrentAdvDataInfo.getHostMacAddress(), 8) == -1) {
                    Log.e(TAG, "Pre check headset connected");
                    forceClearCurrentDeviceAllInfo(false);
                    return false;
                }
            } else {
                Log.e(TAG, "Pre check localAddress null");
            }
        }

        // Pads skip the orientation and game-mode checks and always pass at this point.
        if (FeatureParser.getBoolean("is_pad", false)) {
            return true;
        }
        if (mDisplayManager != null) {
            Display[] displays = mDisplayManager.getDisplays();
            if (displays != null) {
                // Only the first display's rotation is read. ROTATION_90 or ROTATION_270 means
                // landscape and suppresses the popup.
                int rotation = displays[0].getRotation();
                if (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) {
                    Log.e(TAG, "Pre check phone horizontal");
                    forceClearCurrentDeviceAllInfo(false);
                    return false;
                }
            } else {
                Log.e(TAG, "Pre check displays null");
            }
        } else {
            Log.e(TAG, "Pre check displayManager null");
        }
        // Game mode refuses the popup but leaves the current device state as it is.
        if(mFastConnectService.mGameState) {
            Log.e(TAG,"in gaming not popup");
            return false;
        }
        return true;
    }

    /**
     * Resets all per-device state to what Scanning expects. With notRemoveCachedAdvNum true, the
     * current number is first replaced by ADV_DEFAULT_NUM in both side maps. That must happen
     * before mCurrentDevice is nulled, because updateCanceledDeviceMap returns false when there is
     * no current device.
     */
    private void forceClearCurrentDeviceAllInfo(boolean notRemoveCachedAdvNum) {
        Log.e(TAG, "Clear Current Device All Info, resetAdvNum:" + notRemoveCachedAdvNum);

        // Dropping the callback also unregisters it from the service, so on the next message the
        // null-callback guard in the dialog states sends the machine back to Scanning.
        mClientCallBack = null;
        mFastConnectService.setClientCallBackStateMachine(null);
        mWaitForInqueryResultAndConnect = false;
        mWaitForInqueryResultNotConnect = false;
        mWaitForConeectAfterBond = false;
        if (notRemoveCachedAdvNum) {
            updateCanceledDeviceMap(true);
        }
        mAdvRowBytes = null;
        mCurrentDevice = null;
        mRealNeedConnectDevice = null;
        mStartConnectFromPhone = false;
        // Cleaned in place rather than replaced, so mCurrentAdvDataInfo stays non-null in every
        // state.
        mCurrentAdvDataInfo.cleanUp();
        mTwsConnected = false;

    }

    /**
     * Releases the V2 helper and clears the classic-address map. The right and left maps keep
     * their entries.
     */
    public void cleanUp() {
        if (mMiuiFastConnectV2 != null) {
            mMiuiFastConnectV2.cleanUp();
        }
        if (mCanceledDeviceMapV2 != null) {
            mCanceledDeviceMapV2.clear();
        }
    }

    /**
     * Builds the 24-byte record that checkAdvData and MiuiAdvDataInfoV2 expect. The fast-pair
     * service data must be longer than 14 bytes. Byte 0 becomes 19. Bytes 1 to 8 copy service
     * bytes 0 to 3, then 15 (or 0 if absent), then 12, 4 and 5. Bytes 12 to 17 hold the target
     * MAC, bytes 18 to 20 copy service bytes 11, 13 and 14, and bytes 21 to 23 stay zero.
     */
    private byte[] getAssembleAdvData(ScanResult scanResult) {
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord == null) {
            return null;
        }
        boolean isBonded = false;

        byte[] miuiServiceData = scanRecord.getServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR);

        if (scanResult.getDevice() == null || miuiServiceData == null || miuiServiceData.length <= 14) {
            return null;
        }
        byte[] realData = new byte[24];
        realData[1] = miuiServiceData[0];
        realData[2] = miuiServiceData[1];
        realData[3] = miuiServiceData[2];
        realData[4] = miuiServiceData[3];
        if (miuiServiceData.length > 15) {
            realData[5] = miuiServiceData[15];
        } else {
            realData[5] = 0x00;
        }

        realData[6] = miuiServiceData[12];
        realData[7] = miuiServiceData[4];
        realData[8] = miuiServiceData[5];

        byte[] mac = null;
        // Checks whether the advertised account key belongs to a bonded headset. Bytes 9 to 11 are
        // filled from the local adapter address only in that case, or when the scan RSSI is 0.
        String accountKeyId = MiuiAdvDataConstantsV2.getAccountKeyId(miuiServiceData);
        String bondedAccount = mFastConnectService.getBondedDeviceAccountKey(accountKeyId);
        if (bondedAccount != null) {
            try {
                CachedBluetoothDevice cacheDevice = getCachedDevice(mBluetoothAdapter.getRemoteDevice(bondedAccount.toUpperCase()));
                if (cacheDevice != null && cacheDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    isBonded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The empty branch leaves bytes 9 to 11 at zero for an unbonded headset seen with a
        // non-zero RSSI.
        if (!isBonded && scanResult.getRssi() != 0) {
        } else {
            if (mLocalMacAddress == null) {
                mLocalMacAddress = mBluetoothAdapter.getAddress();
            }
            mac = Util.getByteMac(mLocalMacAddress);
            if (mac != null) {
                // Octets 3, 4 and 5 of the local MAC are stored in reverse at indices 11, 10 and
                // 9.
                realData[11] = mac[3];
                realData[10] = mac[4];
                realData[9] = mac[5];
            }
        }

        mac = Util.getByteMac(scanResult.getDevice().getAddress());

        // A known classic target replaces the BLE advertiser address, so the record names the
        // device that will actually be connected.
        if (mRealNeedConnectDevice != null) {
            mac = Util.getByteMac(mRealNeedConnectDevice.getAddress());
        }

        // A null or malformed address rejects the whole scan result.
        if (mac == null || mac.length != 6) {
            return null;
        }

        // Target MAC octets are stored in the order 1, 0, 2, 5, 4, 3. The
        // MSG_NOTIFY_CLASSIC_MAC_ADDRESS handler writes the same layout, and the two must stay in
        // step.
        realData[12] = mac[1];
        realData[13] = mac[0];
        realData[14] = mac[2];
        realData[15] = mac[5];
        realData[16] = mac[4];
        realData[17] = mac[3];

        realData[18] = miuiServiceData[11];
        realData[19] = miuiServiceData[13];
        realData[20] = miuiServiceData[14];

        realData[0] = 19;
        return realData;
    }

    /**
     * Validation is delegated to the service with protocol 2, the same value that
     * startProductActivity sets.
     */
    private boolean checkAdvData(byte[] advData) {
        return mFastConnectService.checkAdvData(advData, 2);
    }

    private void startBleScan(long timeOut) {
        if (mFastConnectService != null) {
            mFastConnectService.startBleScan(timeOut);
        }
    }

    private void stopBleScan() {
        if (mFastConnectService != null) {
            mFastConnectService.stopBleScan();
        }
    }

    /**
     * Publishes the dialog state through the global fast_connect_show_dialog timestamp and a
     * device-bond broadcast to the Bluetooth package. For the account-key protocol without
     * forceUseFastPairV1: clear writes 0, zero addresses and XFPS_SUPPORTED false; otherwise it
     * writes the current time, the current address as both current and peer, and XFPS_SUPPORTED
     * true. In every other case it writes the current time, the peer is the zero address and
     * XFPS_SUPPORTED is false.
     */
    private void sentIgnorePairDilogIntent(boolean clear, boolean forceUseFastPairV1) {
        Log.d(TAG, "Ignore Intent AccountKeyProtocal: " + mCurrentAdvDataInfo.isAccountKeyProtocal() + ", clear: " + clear + ", forceUseFastPairV1: " + forceUseFastPairV1);
        if (!forceUseFastPairV1 && mCurrentAdvDataInfo.isAccountKeyProtocal()) {
            String strMac = "00:00:00:00:00:00";
            if (mCurrentDevice != null && clear == false) {
                strMac = mCurrentDevice.getAddress();
            }
            Settings.Global.putLong(mFastConnectService.getContentResolver(),
                    "fast_connect_show_dialog",
                    clear ? 0 : System.currentTimeMillis());

            // send Bond FAST_CONNECT broadcast
            Intent intent = new Intent("miui.bluetooth.FAST_CONNECT_DEVICE_BOND");
            intent.putExtra("FAST_CONNECT_CURRENT_DEVICE", strMac);
            intent.putExtra("FAST_CONNECT_PEER_DEVICE", strMac);
            intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "com.xiaomi.bluetooth");
            intent.putExtra("XFPS_SUPPORTED", !clear);
            intent.setPackage(Util.getBluetoothPkgName(mFastConnectService));
            mFastConnectService.sendBroadcastAsUser(intent, Util.ALL);
        } else {
            String strMac = mCurrentDevice != null ? mCurrentDevice.getAddress() : "00:00:00:00:00:00";

            Settings.Global.putLong(mFastConnectService.getContentResolver(),
                    "fast_connect_show_dialog",
                    System.currentTimeMillis());

            // send Bond FAST_CONNECT broadcast
            Intent intent = new Intent("miui.bluetooth.FAST_CONNECT_DEVICE_BOND");
            intent.putExtra("FAST_CONNECT_CURRENT_DEVICE", strMac);
            intent.putExtra("FAST_CONNECT_PEER_DEVICE", "00:00:00:00:00:00");
            intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "com.xiaomi.bluetooth");
            intent.putExtra("XFPS_SUPPORTED", false);
            intent.setPackage(Util.getBluetoothPkgName(mFastConnectService));
            mFastConnectService.sendBroadcastAsUser(intent, Util.ALL);
        }
    }

    /**
     * Starts bonding or connecting the chosen headset; mCurrentDevice must be non-null. Returns
     * false when it hands off to GATT pairing or to a discovery wait, and true when a classic
     * bond, pair or connect step was issued or an ongoing connect was reported. connectGatt with
     * the account-key protocol uses MiuiFastConnectV2. A legacy device with no cached entry waits
     * for inquiry. All other cases bond, pair or connect over classic Bluetooth.
     */
    private boolean startPairAndConnectLocal(boolean connectGatt, boolean forceUseFastPairV1, boolean waitInqueryResult) {
        Log.d(TAG, "3 start connect gatt: " + connectGatt + ", accountKeyProtocal: " + mCurrentAdvDataInfo.isAccountKeyProtocal() + ", connect device: " + mRealNeedConnectDevice + ", fromResetting:" + waitInqueryResult);

        boolean force = false;
        // Account-key GATT path. It records the address for an unbonded Mi TWS major id, then lets
        // the V2 helper pair with the BLE device. BLE scanning and discovery are stopped
        // meanwhile.
        if (mCurrentAdvDataInfo.isAccountKeyProtocal() && connectGatt) {
            int bondState = mCurrentDevice.getBondState();
            if(mFastConnectService != null && bondState == BluetoothDevice.BOND_NONE) {
                String deviceId = mCurrentAdvDataInfo.getDeviceId();
                int majorId = Util.getMajorIdFromDeviceId(deviceId);
                Log.d(TAG, "AccountKeyProtocal device = " + mCurrentDevice + " deviceId = " + deviceId + " majorId = " + majorId);
                if (Util.isMiTws(majorId)) {
                    Log.d(TAG,"updateOrInsert");
                    mFastConnectService.updateOrInsert(mCurrentDevice.getAddress(), "" , deviceId);
                }
            }

            mMiuiFastConnectV2.startPair(mCurrentAdvDataInfo.getBleDevice(), mCurrentAdvDataInfo.getDeviceId());

            stopBleScan();
            mBluetoothAdapter.cancelDiscovery();
            // With waitInqueryResult, discovery is restarted after a 10 ms pause, so an inquiry
            // can create the classic cached device while GATT pairing runs.
            if (waitInqueryResult) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBluetoothAdapter.startDiscovery();
            }

            return false;
        }

        if (!mCurrentDevice.equals(mRealNeedConnectDevice)) {
            Log.e(TAG, "connect address may be error");
        }

        CachedBluetoothDevice cachedDevice = getCachedDevice(mCurrentDevice);
        // Legacy protocol with no cached device: there is nothing to connect yet. Discovery is
        // restarted, and mWaitForInqueryResultAndConnect lets handleDeviceAdded call back into
        // this method when the device appears. The two timers are posted at 2.5 s and 15 s.
        if (cachedDevice == null && !mCurrentAdvDataInfo.isAccountKeyProtocal()) {
            mWaitForInqueryResultAndConnect = true;
            mBluetoothAdapter.cancelDiscovery();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothAdapter.startDiscovery();

            sendMessageDelayedLocal(MSG_WAIT_INQUERY_RESULT_AND_CONNECT, 0, 2500);
            sendMessageDelayedLocal(MSG_WAIT_INQUERY_RESULT_NOT_CONNECT, 0, 15000);
            return false;
        } else {
            // Before the classic steps, it sends the ignore-dialog broadcast, starts a fresh 5 s
            // BLE scan and cancels discovery. Both inquiry wait flags are cleared because this
            // branch no longer waits for handleDeviceAdded.
            sentIgnorePairDilogIntent(false, forceUseFastPairV1);
            stopBleScan();
            startBleScan(5000);
            mBluetoothAdapter.cancelDiscovery();
            mWaitForInqueryResultNotConnect = false;
            mWaitForInqueryResultAndConnect = false;

            String deviceId = mCurrentAdvDataInfo.getDeviceId();
            boolean needCreateBondDirectly = false;

            // needCreateBondDirectly is set when the device id is in
            // FIRST_PAIR_EDR_FOR_LEAUDIO_DEVICE or bit 0 of its LE audio feature is set. Either
            // one forces the BR/EDR calls below.
            for (String edrForLeauDeviceId: FIRST_PAIR_EDR_FOR_LEAUDIO_DEVICE) {
                if (edrForLeauDeviceId.equals(deviceId)) {
                    Log.d(TAG, "need createBond EDR: " + mCurrentAdvDataInfo);
                    needCreateBondDirectly = true;
                }
            }

            int leAudioFeature = 0;
            if (mDeviceIdSets != null && mDeviceIdSets.getDeviceIdInfo(deviceId) != null) {
                leAudioFeature = mDeviceIdSets.getDeviceIdInfo(deviceId).getmLeAudioFeature();
            }

            if((leAudioFeature & 1) == 1) {
                Log.d(TAG, "Leaudio need createBond EDR. ");
                needCreateBondDirectly = true;
            }

            mStartConnectFromPhone = true;

            // No cached device yet: it bonds through BluetoothDevice and sets
            // mWaitForConeectAfterBond. The later BONDED event then re-enters this method, which
            // finds the cached device and connects.
            if (cachedDevice == null) {
                Log.d(TAG, "start connect createBond: " + Util.getMaskAddress(mCurrentDevice.getAddress()));

                mWaitForConeectAfterBond = true;
                if (mFastConnectService != null) {
                    force = mFastConnectService.checkPairEdr(cachedDevice);
                }
                if (!TextUtils.isEmpty(deviceId) && mFastConnectService != null
                        && mCurrentDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    int majorId = Util.getMajorIdFromDeviceId(deviceId);

                    if (Util.isMiTws(majorId)) {
                        Log.d(TAG, "strMac updateOrInsert deviceId = " + deviceId);
                        mFastConnectService.updateOrInsert(mCurrentDevice.getAddress(), "", deviceId);
                    }
                }
                // Either the service's checkPairEdr or the device-id rule selects createBond with
                // TRANSPORT_BREDR through BluetoothReflect. Otherwise the plain createBond is
                // used.
                if (force || needCreateBondDirectly) {
                    BluetoothReflect.createBond(mCurrentDevice, BluetoothDevice.TRANSPORT_BREDR);
                    Log.d(TAG, "start to connect edr for lea force " + force);
                } else {
                    mCurrentDevice.createBond();
                }
            } else {
                int connectState = getDeviceConnectState(cachedDevice);
                // A connection already in progress that does not follow our own bond is only
                // reported as connecting. The method returns true without issuing another connect.
                if (!mWaitForConeectAfterBond && connectState == BluetoothProfile.STATE_CONNECTING) {
                    Log.e(TAG, "start connect device not disconnected");
                    deviceConnectionStateCallBack(mCurrentDevice.getAddress(), connectState);
                    return true;
                } else {
                    mWaitForConeectAfterBond = false;
                    Log.d(TAG, "start connect connect: " + Util.getMaskAddress(mCurrentDevice.getAddress()));
                    int bondState = cachedDevice.getBondState();
                    // Bonded: it reports connecting, connects through connect(true) and lets the
                    // service check for an LE audio link. Unbonded: it pairs with startPairing, or
                    // through the service when BR/EDR is forced. A BONDING state issues nothing
                    // here.
                    if(bondState == BluetoothDevice.BOND_BONDED) {
                        deviceConnectionStateCallBack(mCurrentDevice.getAddress(), BluetoothProfile.STATE_CONNECTING);
                        cachedDevice.connect(true);
                        if (mFastConnectService != null) {
                            mFastConnectService.checkLeConnect(cachedDevice);
                        }
                    }else if (bondState == BluetoothDevice.BOND_NONE) {
                        if(mFastConnectService != null) {
                            int majorId = Util.getMajorIdFromDeviceId(deviceId);
                            Log.d(TAG,"device = " + mCurrentDevice + " deviceId = " + deviceId + " majorId = " + majorId);
                            if (Util.isMiTws(majorId)) {
                                Log.d(TAG,"updateOrInsert");
                                mFastConnectService.updateOrInsert(mCurrentDevice.getAddress(), "" , deviceId);
                            }
                        }
                        if (mFastConnectService != null) {
                            force = mFastConnectService.checkPairEdr(cachedDevice);
                        }
                        if(!force && !needCreateBondDirectly) {
                            cachedDevice.startPairing();
                        } else {
                            mFastConnectService.startPair(cachedDevice);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Reports a connection state for strMac to the dialog client, and does nothing without a
     * client or a current device. When the current device connects, the connect was not started
     * from this phone and the device is bonded, a BOND_BONDED update is sent first. Remote
     * failures are only logged.
     */
    private void deviceConnectionStateCallBack(String strMac, int connectionState) {
        if (mClientCallBack != null && mCurrentDevice != null) {
            try {
                CachedBluetoothDevice cachedDevice = null;
                if (connectionState == BluetoothProfile.STATE_CONNECTED && strMac.equals(mCurrentDevice.getAddress()) && !mStartConnectFromPhone) {
                    cachedDevice = getCachedDevice(mCurrentDevice);
                    if (cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        mClientCallBack.deviceBondStateUpdate(strMac, BluetoothDevice.BOND_BONDED);
                    }
                }
                mClientCallBack.deviceConnectionState(strMac, connectionState, null);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException: " + e);
            }
        }
    }

    /**
     * Same as the two-argument form, but also passes strDeviceName to the client; Connected uses
     * it to show the classic name.
     */
    private void deviceConnectionStateCallBack(String strMac, int connectionState, String strDeviceName) {
        if (mClientCallBack != null && mCurrentDevice != null) {
            try {
                CachedBluetoothDevice cachedDevice = null;
                if (connectionState == BluetoothProfile.STATE_CONNECTED && strMac.equals(mCurrentDevice.getAddress()) && !mStartConnectFromPhone) {
                    cachedDevice = getCachedDevice(mCurrentDevice);
                    if (cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        mClientCallBack.deviceBondStateUpdate(strMac, BluetoothDevice.BOND_BONDED);
                    }
                }
                mClientCallBack.deviceConnectionState(strMac, connectionState, strDeviceName);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException: " + e);
            }
        }
    }

    /**
     * Decides whether a new scan belongs to the headset in the dialog. Account-key adverts match
     * on any of four conditions: an equal account key id; RSSI -900 with a BLE address equal to
     * the current device; the current classic address equal to either earbud address; or earbud
     * addresses matching the current info. Legacy adverts match on the advertised MAC. Without a
     * current device or temp info, nothing matches.
     */
    private boolean allowUpdateUIInfo(MiuiAdvDataInfoV2 tempAdvInfo) {
        boolean updateData = false;

        if (mCurrentDevice == null || tempAdvInfo == null) {
            return updateData;
        }

        if (tempAdvInfo.isAccountKeyProtocal()) {
            if (tempAdvInfo.getAccountKeyId().equals(mCurrentAdvDataInfo.getAccountKeyId())) {
                updateData = true;
            } else if (tempAdvInfo.getRssi() == -900 && tempAdvInfo.getBleDevice() != null &&
                    mCurrentDevice.getAddress().equals(tempAdvInfo.getBleDevice().getAddress())) {

                Log.d(TAG, "1 allowUpdateUIInfo Temp Account Key: " + tempAdvInfo.getAccountKeyId() + ", Current Account Key: " + mCurrentAdvDataInfo.getAccountKeyId());

                updateData = true;
            } else {
                String rightAddress = tempAdvInfo.getRightAddress();
                String leftAddress = tempAdvInfo.getLeftAddress();

                if (VDBG) Log.d(TAG, "rightMac: " + rightAddress + ", leftMac: " + leftAddress + ", mCurrentDevice:" + mCurrentDevice);

                if (!TextUtils.isEmpty(mCurrentDevice.getAddress()) && (mCurrentDevice.getAddress().equalsIgnoreCase(rightAddress) || mCurrentDevice.getAddress().equalsIgnoreCase(leftAddress))) {
                    Log.d(TAG, "2 allowUpdateUIInfo due to br/edr address are equal");
                    updateData = true;
                } else if (checkAdvInfoMacEquals(mCurrentAdvDataInfo, tempAdvInfo)) {
                    Log.d(TAG, "2 allowUpdateUIInfo, currentAdvDataInfo equals temAdvInfo");
                    updateData = true;
                }

                if (VDBG) {
                    Log.d(TAG, "2 allowUpdateUIInfo Temp Account Key: " + tempAdvInfo.getAccountKeyId() + ", Current Account Key: " + mCurrentAdvDataInfo.getAccountKeyId());
                }
            }
        } else if (tempAdvInfo.getMacAddress().equals(mCurrentDevice.getAddress())) {
            updateData = true;
        }

        Log.d(TAG, "current device: " + Util.getMaskAddress(mCurrentDevice.getAddress()) + ", updateData: " + updateData);

        return updateData;
    }

    /**
     * True when the current right address is non-empty and equals the temp one, ignoring case.
     * Failing that, the same test is made for left. Any exception gives false.
     */
    private boolean checkAdvInfoMacEquals(MiuiAdvDataInfoV2 currentInfo, MiuiAdvDataInfoV2 tempInfo) {
        boolean isMacEquals = false;
        try {
            if (VDBG) {
                Log.d(TAG, "rightMac: " + currentInfo.getRightAddress() + ", leftMac: " + currentInfo.getLeftAddress());
            }
            if (currentInfo == null || tempInfo == null) return isMacEquals;

            if (!(TextUtils.isEmpty(currentInfo.getRightAddress())) && currentInfo.getRightAddress().equalsIgnoreCase(tempInfo.getRightAddress())) {
                isMacEquals = true;
            } else if (!(TextUtils.isEmpty(currentInfo.getLeftAddress())) && currentInfo.getLeftAddress().equalsIgnoreCase(tempInfo.getLeftAddress())) {
                isMacEquals = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMacEquals;
    }

    /**
     * Pushes the current advertisement to the dialog. A closed box closes the dialog and returns
     * without a transition. Otherwise, changed raw bytes are sent through deviceBleAdvDataUpdate.
     * A remote failure clears the state with the advertisement number reset.
     */
    private void updateUIInfo() {
        boolean refreshUILocal = false;

        if (mCurrentAdvDataInfo.isBoxClose()) {
            Log.e(TAG, "updateUIInfo check box closed");
            if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, false);
            }
            try {
                mClientCallBack.closeDialog();
            } catch (RemoteException e) {
                forceClearCurrentDeviceAllInfo(true);
                Log.e(TAG, "RemoteException: " + e);
            }
            return;
        }

        if (!Arrays.equals(mAdvRowBytes, mCurrentAdvDataInfo.getAdvRowBytes())) {
            mAdvRowBytes = mCurrentAdvDataInfo.getAdvRowBytes();
            refreshUILocal = true;
        }

        // Records the current number while the dialog is shown. After a return to Scanning, the
        // same number then fails the duplicate check in checkAndStartConnecting.
        updateCanceledDeviceMap(false);

        if (refreshUILocal) {
            try {
                mClientCallBack.deviceBleAdvDataUpdate(mCurrentDevice.getAddress(), mCurrentAdvDataInfo.getBleDevice(), mCurrentAdvDataInfo.getAdvData(), mCurrentAdvDataInfo.getAdvRowBytes());
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException: " + e);
                forceClearCurrentDeviceAllInfo(true);
            }
        }
    }

    /**
     * Runs the popup gates in order: RSSI threshold, duplicate advertisement number, left box, a
     * recent audio-share dialog for the same device, then startProductActivity. Every refusal
     * clears the device state, but only a failed launch also resets the stored number. On success
     * it records whether the advert was extended, restarts discovery if there is no cached device,
     * and posts the inquiry timers.
     */
    private boolean checkAndStartConnecting(ScanResult scanResult) {
        if (!Arrays.equals(mAdvRowBytes, mCurrentAdvDataInfo.getAdvRowBytes())) {
            mAdvRowBytes = mCurrentAdvDataInfo.getAdvRowBytes();
        }

        int rssiThreshold;
        byte rssiTmp = mCurrentAdvDataInfo.getRssiThreshold();
        // An advertised threshold of 0, or one above -30, is replaced by the service default.
        // Otherwise the tuning is added: threshold -60 with tuning 5 gives -55, so RSSI -70 is
        // refused and -50 passes.
        if (rssiTmp == 0 || rssiTmp > -30) {
            rssiThreshold = mFastConnectService.getRssiThresdhold();
        } else {
            rssiThreshold = rssiTmp + mFastConnectService.getTuningRssi();
        }

        if (mCurrentAdvDataInfo.getRssi() < rssiThreshold) {
            Log.d(TAG, "can't start activity rssi=" + mCurrentAdvDataInfo.getRssi() + ", rssiThreshold=" + rssiThreshold);
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        // A true result also stores the new number, so a second scan with the same number returns
        // false here.
        if (!updateCanceledDeviceMap(false)) {
            Log.d(TAG, "can't start activity same adv number");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        if (mCurrentAdvDataInfo.isLeftBox()) {
            Log.d(TAG, "can't start activity left box");
            forceClearCurrentDeviceAllInfo(false);
            return false;
        }

        // A showing_dialog_time within the last 60 s, with is_showing_audio_share_dialog naming
        // this device, means another pairing dialog is already up for it, so the popup is skipped.
        long timeTmp = Settings.Global.getLong(mFastConnectService.getContentResolver(),"showing_dialog_time",0);
        if((System.currentTimeMillis() - timeTmp) < 60 * 1000) {
            if(mCurrentDevice != null && mCurrentDevice.getAddress() != null
                    && mCurrentDevice.getAddress().equals(Settings.Global.getString(mFastConnectService.getContentResolver(),"is_showing_audio_share_dialog"))){
                Log.d(TAG,"pairing dialog has showing, device is " +mCurrentDevice.getAddress());
                forceClearCurrentDeviceAllInfo(false);
                return false;
            }
        }

        String strDeviceName = null;
        int connectBondFlag = 0;
        CachedBluetoothDevice cachedDevice = getCachedDevice(mCurrentDevice);
        if (cachedDevice != null) {
            int state = getDeviceConnectState(cachedDevice);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                connectBondFlag |= FLAG_DEVICE_CLASSIC_CONNECTED;
            }

            if (cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                connectBondFlag |= FLAG_DEVICE_CLASSIC_BONDED;
            }

            String strTemp = cachedDevice.getName();
            // The cached name is passed only when it is a real name rather than the address, and
            // when the BLE advertiser is absent, differs from the classic device, or the classic
            // device is already bonded.
            if (!mCurrentDevice.getAddress().equals(strTemp)
                    && (mCurrentAdvDataInfo.getBleDevice() == null
                            || !mCurrentDevice.equals(mCurrentAdvDataInfo.getBleDevice())
                            || (connectBondFlag & FLAG_DEVICE_CLASSIC_BONDED) != 0)) {
                strDeviceName = strTemp;
            } else {
                Log.e(TAG, "checkAndStartConnecting device name is null");
            }
        }

        Log.d(TAG, "check state for MSG_CONNECT connectBondFlag: " + connectBondFlag + ", strDeviceName: " + strDeviceName);

        // An already shown dialog is only logged; it does not block the launch.
        String currentDialog = Settings.Global.getString(mFastConnectService.getContentResolver(), "miui_nearby_show_dialog");
        if (!TextUtils.isEmpty(currentDialog)) {
            Log.e(TAG, "current already show dialog: " + currentDialog);
        }

        if (!startProductActivity(connectBondFlag, strDeviceName, scanResult)) {
            forceClearCurrentDeviceAllInfo(true);
            return false;
        }

        // Non-legacy results are extended advertisements. isNeedHandAuxFP records this, and a
        // verbose log property also shows a test toast.
        if (!scanResult.isLegacy()) {
            isNeedHandAuxFP = true;
            Log.d(TAG, "aux result " + scanResult);
            if (Log.isLoggable("isShowAuxTestV4", Log.VERBOSE)) {
                Toast.makeText(mFastConnectService, "FastPair with V4", Toast.LENGTH_SHORT).show();
            }
        } else {
            isNeedHandAuxFP = false;
        }

        // Without a cached classic device, discovery is cancelled and restarted after 10 ms, so an
        // inquiry result can create the device and arrive as MSG_DEVICE_ADDED.
        if (getCachedDevice(mCurrentDevice) == null) {
            mBluetoothAdapter.cancelDiscovery();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothAdapter.startDiscovery();
        }
        mWaitForInqueryResultNotConnect = true;
        sendMessageDelayedLocal(MSG_WAIT_INQUERY_RESULT_AND_CONNECT, 2500);
        sendMessageDelayedLocal(MSG_WAIT_INQUERY_RESULT_NOT_CONNECT, 15000);
        return true;
    }

    /**
     * Duplicate filter, keyed by account key id (or classic address for the legacy protocol), in
     * the map for the side the headset reports. resetAdvNum writes ADV_DEFAULT_NUM to both maps,
     * and to the address map for account-key adverts, then returns true. Otherwise it returns
     * false when the stored number, with the address map as fallback, equals the current one, and
     * stores and returns true otherwise. Example: with 7 stored, a scan with 7 gives false and a
     * scan with 8 gives true and stores 8. With no current device it returns false.
     */
    private boolean updateCanceledDeviceMap(boolean resetAdvNum) {
        if (mCurrentDevice == null) {
            return false;
        }
        String advNum = resetAdvNum ? ADV_DEFAULT_NUM : mCurrentAdvDataInfo.getAdvNumString();
        String accountKeyId = mCurrentAdvDataInfo.isAccountKeyProtocal() ? mCurrentAdvDataInfo.getAccountKeyId() : mCurrentDevice.getAddress();
        String localAddress = null;
        if (mCurrentDevice != null) {
            localAddress = mCurrentDevice.getAddress();
        }
        ConcurrentHashMap<String, String> canceledDeviceMap = mCurrentAdvDataInfo.isCurrentLocationRight() ? mCanceledDeviceMapRight : mCanceledDeviceMapLeft;

        if (resetAdvNum) {
            mCanceledDeviceMapRight.put(accountKeyId, advNum);
            mCanceledDeviceMapLeft.put(accountKeyId, advNum);
            if (!TextUtils.isEmpty(localAddress) && mCurrentAdvDataInfo.isAccountKeyProtocal()) {
                mCanceledDeviceMapV2.put(localAddress, advNum);
            } else {
                Log.d(TAG, "address is empty, when put cachedadvnum");
            }
            return true;
        } else if (canceledDeviceMap != null) {
            String cachedAdvNum = canceledDeviceMap.get(accountKeyId);
            if (TextUtils.isEmpty(cachedAdvNum)) {
                Log.d(TAG, "cachedAdvNum with accountkeyId is empty, check cachedAdvNum with mac");
                if (!TextUtils.isEmpty(localAddress) && mCurrentAdvDataInfo.isAccountKeyProtocal()) {
                    cachedAdvNum = mCanceledDeviceMapV2.get(localAddress);
                } else {
                    Log.d(TAG, "address is empty, when get cachedadvnum");
                }
            }
            Log.d(TAG, "mClientCallBack: " + mClientCallBack + ", cachedAdvNum: " + cachedAdvNum + ", advNum: " + advNum + ", r: " + mCurrentAdvDataInfo.isCurrentLocationRight());
            if (cachedAdvNum == null || !cachedAdvNum.equals(advNum)) {
                // With both earbuds connected, the number is stored for both sides, so the other
                // earbud's advert does not pop the dialog again.
                if (mTwsConnected) {
                    mCanceledDeviceMapRight.put(accountKeyId, advNum);
                    mCanceledDeviceMapLeft.put(accountKeyId, advNum);
                } else {
                    canceledDeviceMap.put(accountKeyId, advNum);
                }
                if (!TextUtils.isEmpty(localAddress) && mCurrentAdvDataInfo.isAccountKeyProtocal()) {
                    mCanceledDeviceMapV2.put(localAddress, advNum);
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Keeps the local flag and the service's copy in step. setWaitingForActivityStarted below
     * updates only the local flag.
     */
    private void setWaitForActivityStarted(boolean waitForActivityStarted) {
        mWaitForActivityStarted = waitForActivityStarted;
        if (mFastConnectService != null) {
            mFastConnectService.setWaitingForActivityStarted(waitForActivityStarted);
        }
    }

    public void setWaitingForActivityStarted(boolean waitForActivityStarted) {
        mWaitForActivityStarted = waitForActivityStarted;
    }

    /**
     * Launches MiuiFastConnectActivity for the current headset, using the device id mapped through
     * the cloud record. Returns false for an N76G id while an N76 dongle is attached, when
     * Bluetooth is off, or on any exception. Otherwise it returns true even if checkStartActivity
     * declines to show the activity, and it then posts MSG_CHECK_START_ACTIVITY after 5 s and sets
     * the wait flag that blocks Scanning.
     */
    private boolean startProductActivity(int connectBondFlag, String strDeviceName, ScanResult result) {
        mFastConnectService.setProtocol(2);
        String cachedDeviceId = mFastConnectService.getDeviceId(2, mCurrentAdvDataInfo.getAdvData());
        String deviceId = null;
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            // When a mapped id exists, it takes precedence over the cached id in the plugin and
            // notify lookups below.
            deviceId = getMappingDeviceId(cachedDeviceId);
        }

        Log.d(TAG, "startProductActivity: mappingV1DeviceId=" + deviceId);

        if (Constants.isN76GDeviceId(cachedDeviceId) && mFastConnectService.isN76DongleAttached()) {
            Log.d(TAG, "not start because N76 dobgle");
            return false;
        }

        Intent intent = new Intent(mFastConnectService, MiuiFastConnectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setAction("com.android.bluetooth.FAST_CONNECT_DEVICE");
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mCurrentAdvDataInfo.getBleDevice());
        // headset_addresses carries the classic address, the all-zero address in the second slot,
        // and the cached device name, which may be null.
        intent.putExtra("headset_addresses", new String[]{mCurrentDevice.getAddress(), "00:00:00:00:00:00", strDeviceName});

        intent.putExtra("headset_miui_data", mCurrentAdvDataInfo.getAdvData());
        intent.putExtra("headset_adv_row_bytes", mCurrentAdvDataInfo.getAdvRowBytes());
        // headset_extra_data holds five values: the RSSI; connectBondFlag; 1 when dynamic
        // resources are enabled; the protocol number 2; and 1 when the plugin's extra settings are
        // enabled for the mapped or cached id.
        intent.putExtra("headset_extra_data", new int[]{mCurrentAdvDataInfo.getRssi(),
                                                          connectBondFlag,
            Constants.ENABLE_DYNAMIC_RESOURCE ? 1 : 0,
            2,
            (mFastConnectService.isPluginmoreSettingEnable(TextUtils.isEmpty(deviceId) ? cachedDeviceId : deviceId) ? 1 : 0)});

        intent.putExtra("current_a2dp_devices", mFastConnectService.getHeadsetNum());
        intent.putExtra("DATA_AURACAST_ENABLE", mFastConnectService.isAuracastSourceEnable());
        intent.putExtra("DATA_BASS_DEVICE_LIST_SIZE", mFastConnectService.getBASSDeviceSize());
        boolean isPuginDevice = mFastConnectService.isPluginDeviceSupport(TextUtils.isEmpty(deviceId) ? cachedDeviceId : deviceId);
        Log.d(TAG, "startProductActivity: isPluginDevice=" + isPuginDevice);
        Bundle bundle = new Bundle();
        // The plugin flag is keyed by the raw cached device id, and plugin device info is added
        // only for plugin devices.
        bundle.putBoolean(cachedDeviceId, isPuginDevice); // plugin device or not
        if (isPuginDevice) {
            bundle.putString("pluginDeviceInfo",mFastConnectService.getDeviceInfoFromPlugin(cachedDeviceId));
        }
        intent.putExtras(bundle);

        // The intent is already built at this point. With Bluetooth off the method returns false,
        // and checkAndStartConnecting then clears the state with the number reset.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "startProductActivity: bluetooth is off");
            return false;
        }
        // The scan result is handed to saveBattery only after the Bluetooth check passes.
        mFastConnectService.saveBattery(result);

        Log.d(TAG, "startProductActivity: mCurrentDevice=" + mCurrentDevice.getAddress());
        boolean lashoState = BluetoothReflect.isConnectedLeAudioDevice(getCachedDevice(mCurrentDevice));

        try {
            int hfpState = getHFPConnectState(mCurrentDevice);
            Log.d(TAG, "startProductActivity: getHFPConnectState = " + hfpState
                + ",getNotifyFlags = " + MiuiCloudParser.getNotifyFlags(TextUtils.isEmpty
                (deviceId) ? cachedDeviceId : deviceId, mFastConnectService)
                + ", getLEAConnectState = " + lashoState);
            // showNotifyBar needs both the cloud notify flag and a cached device id for the
            // current address. The service weighs it together with the LE audio state in
            // checkStartActivity.
            boolean showNotifyBar = MiuiCloudParser.getNotifyFlags(TextUtils.isEmpty(deviceId)
                ? cachedDeviceId : deviceId, mFastConnectService) && !TextUtils.isEmpty(
                mFastConnectService.getCachedDeviceId(mCurrentDevice.getAddress()));
            boolean isStartActivity = mFastConnectService.checkStartActivity
                (mCurrentDevice,showNotifyBar,lashoState);
            if (isStartActivity) {
                if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                    mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, true);
                }
                mFastConnectService.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkAndStartConnecting: Exception " + e);
            return false;
        }
        sendMessageDelayedLocal(MSG_CHECK_START_ACTIVITY, 5000);
        setWaitForActivityStarted(true);
        InflectHelper.toTrackBluetoothFastConnectInternal(mCurrentAdvDataInfo.getDeviceId());
        return true;
    }

    private CachedBluetoothDevice getCachedDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }

        return mFastConnectService.getCachedDevice(device);
    }

    private int getHFPConnectState(BluetoothDevice device) {
        return mFastConnectService.getHFPConnectState(device);
    }

    private int getDeviceConnectState(CachedBluetoothDevice device) {
        return mFastConnectService.getDeviceConnectState(device);
    }

    private int getDeviceConnectState(BluetoothDevice device) {
        return mFastConnectService.getDeviceConnectState(device);
    }

    /**
     * Forwards bond changes of the current device to the client as connection states: NONE as
     * disconnected, BONDING as connecting. Any other state continues into connecting only when
     * mWaitForConeectAfterBond was set by a bond this machine issued.
     */
    private void handleDeviceBondStateChanged(CachedBluetoothDevice device, int bondState) {
        if (device == null || !device.getDevice().equals(mCurrentDevice)) {
            return;
        }

        Log.d(TAG, "onDeviceBondStateChanged: cachedDevice: " + Util.getMaskAddress(device.getDevice().getAddress()) + ", bondState: " + bondState + ", device: " + Util.getMaskAddress(mCurrentDevice.getAddress()));

        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                deviceConnectionStateCallBack(device.getDevice().getAddress(), BluetoothProfile.STATE_DISCONNECTED);
                break;
            case BluetoothDevice.BOND_BONDING:
                deviceConnectionStateCallBack(device.getDevice().getAddress(), BluetoothProfile.STATE_CONNECTING);
                break;
            default:
                if(mWaitForConeectAfterBond) {
                    startPairAndConnectLocal(false, false,false);
                }
                break;
        }
    }

    /**
     * Handles MSG_DEVICE_ADDED for the current device. It cancels the pending 15 s not-connect
     * timer, stops discovery if a dialog client exists, and resumes startPairAndConnectLocal when
     * it was waiting for this inquiry result.
     */
    private void handleDeviceAdded(CachedBluetoothDevice device) {
        if (device == null) {
            return;
        }
        BluetoothDevice bluetoothDevice = device.getDevice();
        if (mCurrentDevice == null || bluetoothDevice == null || !bluetoothDevice.equals(mCurrentDevice)) {
            return;
        }

        // Removes the 15 s fallback posted when discovery was started.
        sendMessageDelayedLocal(MSG_WAIT_INQUERY_RESULT_NOT_CONNECT, -1);

        Log.d(TAG, "onDeviceAdded: wait for inquery result: " + mWaitForInqueryResultNotConnect + ", connect: " + mWaitForInqueryResultAndConnect);

        if (mClientCallBack != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mWaitForInqueryResultNotConnect = false;
        // The flag is cleared before the call. startPairAndConnectLocal sets it again only if the
        // cached device is still missing.
        if (mWaitForInqueryResultAndConnect) {
            mWaitForInqueryResultAndConnect = false;
            startPairAndConnectLocal(false, false,false);
        }
    }

    /**
     * A delay of -1 removes every pending message with that code instead of posting. Any other
     * delay posts the message with arg1 and arg2 set to 0 and no object.
     */
    private void sendMessageDelayedLocal(int msgWhat, long delayedTime) {
        if (delayedTime == -1) {
            removeMessages(msgWhat);
        } else {
            sendMessageDelayed(msgWhat, 0, 0, null, delayedTime);
        }
    }

    /**
     * Same -1 rule as above, with arg1 supplied.
     */
    private void sendMessageDelayedLocal(int msgWhat, int arg1, long delayedTime) {
        if (delayedTime == -1) {
            removeMessages(msgWhat);
        } else {
            sendMessageDelayed(msgWhat, arg1, 0, null, delayedTime);
        }
    }

    /**
     * Full form, used by Connected to post a synthetic A2DP change that carries the device.
     */
    private void sendMessageDelayedLocal(int msgWhat, int arg1, int arg2, Object obj, long delayedTime) {
        if (delayedTime == -1) {
            removeMessages(msgWhat);
        } else {
            sendMessageDelayed(msgWhat, arg1, arg2, obj, delayedTime);
        }
    }

    /**
     * The account-key helpers delegate to the V2 helper and return null or false when it is
     * missing.
     */
    public byte[] accountKeyGenerator() {
        if(mMiuiFastConnectV2 != null) {
            return mMiuiFastConnectV2.accountKeyGenerator();
        }
        return null;
    }

    public byte[] getAccountKey(BluetoothDevice device) {
        if(mMiuiFastConnectV2 != null) {
            return mMiuiFastConnectV2.getAccountKey(device);
        }
        return null;
    }

    public boolean uploadAccountKey(BluetoothDevice device, String accountKey, String deviceId) {
        if(mMiuiFastConnectV2 != null) {
            return mMiuiFastConnectV2.uploadAccountKey(device,accountKey,deviceId);
        }
        return false;
    }

    /**
     * Resolves the V1 id for deviceId from resource_record.xml under files/fc_resources/00000000.
     * Returns null when the file, the record or the mapping is missing, or when dynamic resources
     * are disabled.
     */
    private String getMappingDeviceId(String deviceId) {
        return parseCloudControlXml(loadCloudControlXml(new File(this.mFastConnectService.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml")), deviceId);
    }

    /**
     * Makes sure files/fc_resources is a directory, deleting a plain file of that name and then
     * creating the directory; returns null if that fails. The record is parsed only when it exists
     * and is non-empty, and parse errors are caught, giving null.
     */
    private Document loadCloudControlXml(File recordFile) {

        if (recordFile == null) return null;

        File file = new File(this.mFastConnectService.getFilesDir() + File.separator + "fc_resources");
        boolean dirExists = true;

        try {
            if (file.exists() && !file.isDirectory()) {
                dirExists = file.delete();
            }
            if (dirExists && !file.exists()) {
                dirExists = file.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (!dirExists) {
            Log.e(TAG, "loadCloudControlXml folder " + "fc_resources" + " not exists");
            return null;
        }

        Document doc = null;

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so that no external entities are resolved
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                Log.w(TAG, "loadCloudControlXml doctype feature not supported");
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            if (recordFile.exists() && recordFile.length() != 0) {
                doc = documentBuilder.parse(recordFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Synchronized on this instance. It needs a cloudControlRecord element, then walks the direct
     * element children of the document root. The disabled text under device_00000000 sets the
     * global Constants.ENABLE_DYNAMIC_RESOURCE, which startProductActivity also passes to the
     * activity. The first child whose deviceId equals deviceId yields its mapping_to_v1 text. A
     * child without deviceId met before the match, or a match without mapping_to_v1, throws and is
     * caught, giving null.
     */
    private synchronized String parseCloudControlXml(Document doc, String deviceId) {
        if (doc == null) {
            Log.e(TAG, "parseCloudControlXml document null");
            return null;
        }

        Element rootElement = (Element) doc.getElementsByTagName("cloudControlRecord").item(0);
        if (rootElement == null) {
            Log.e(TAG, "parseCloudControlXml root node null error!");
            return null;
        }

        // The element found by tag is replaced by the document element, so the tag lookup only
        // confirms that a record is present.
        rootElement = doc.getDocumentElement();
        if (rootElement == null) {
            Log.e(TAG, "parseCloudControlXml rootElement null");
            return null;
        }

        try {
            // Only text that parses as true, in any case, disables dynamic resources and makes
            // this method return null. For example, false keeps them on, TRUE turns them off, and
            // a missing element throws and is caught.
            Constants.ENABLE_DYNAMIC_RESOURCE = !Boolean.parseBoolean(((Element) rootElement.getElementsByTagName("device_00000000").item(0)).getElementsByTagName("disabled").item(0).getTextContent());

            if (!Constants.ENABLE_DYNAMIC_RESOURCE) {
                Log.e(TAG, "parseCloudControlXml disable dynamic resource");

                return null;
            }

            String mappingV1 = null;

            NodeList rootList = rootElement.getChildNodes();
            // Only direct children are walked; text and comment nodes between elements are
            // skipped.
            for (int i = 0; i < rootList.getLength(); ++i) {
                Node node = rootList.item(i);
                if (node.getNodeType() != Element.ELEMENT_NODE) {
                    if (VDBG) {
                        Log.d(TAG,"not an element node: " + i + ", " + node.getNodeType() + ", " + node.getNodeName() + ", " + node.getNodeValue());
                    }

                    continue;
                }

                Element device = (Element) node;
                String id = device.getElementsByTagName("deviceId").item(0).getTextContent();
                if (!TextUtils.isEmpty(id) && id.equals(deviceId)) {
                    mappingV1 = device.getElementsByTagName("mapping_to_v1").item(0).getTextContent();
                    break;
                }
            }

            return mappingV1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps the current state to 0 for Scanning, 1 UIDisplaying, 2 Connecting, 3 Connected, 4
     * Resetting, and -1 for anything else.
     */
    public int getDialogState() {
        if (mCurrentState.equals(mScanning)) {
            return 0;
        }
        if (mCurrentState.equals(mUIDisplaying)) {
            return 1;
        }
        if (mCurrentState.equals(mConnecting)) {
            return 2;
        }
        if (mCurrentState.equals(mConnected)) {
            return 3;
        }
        if (mCurrentState.equals(mResetting)) {
            return 4;
        }
        return -1;
    }

    /**
     * Shared state behaviour. enter logs the transition, publishes mCurrentState and updates the
     * notification side; exit records the state for the next transition log.
     */
    private abstract class FastConnectStateBase extends State {
        protected String mName = "StateBase";

        @Override
        public void enter() {
            enforceValidConnectionStateTransition();
            synchronized (mLock) {
                mCurrentState = this;
                Log.d(TAG, "Setting mCurrentState as " + mCurrentState);
                try {
                    // Runs only with a current device. When checkBaseVersionForMiuiNotification is
                    // true, entering Connected marks the dialog as shown to the connection
                    // manager. Otherwise status bar display is turned off in every state except
                    // Scanning, which turns it back on.
                    if( mCurrentDevice!= null){
                        if (mFastConnectService.checkBaseVersionForMiuiNotification()) {
                            if(mCurrentState.equals(mConnected) && mFastConnectService != null) {
                                mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, true);
                            }
                        } else {
                            if (!mCurrentState.equals(mScanning)) {
                                MiuiBluetoothNotificationApi.setShowStatusBar(false);
                            }else {
                                MiuiBluetoothNotificationApi.setShowStatusBar(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage(), e);
                }
            }
        }

        @Override
        public void exit() {
            mPrevState = this;
        }

        @Override
        public String toString() {
            return mName;
        }

        void enforceValidConnectionStateTransition() {
            Log.d(TAG, "State transition from " + mPrevState + " to " + this
                    + " for device:" + mCurrentDevice + ", ble device="
                    + mCurrentAdvDataInfo.getBleDevice());
        }
    }

    /**
     * Idle state that looks for a headset to offer. Entering it wipes the current device and
     * broadcasts the cleared dialog state. Scan results may start the popup, and
     * MSG_BLE_SCAN_START from the dialog client moves the machine on to UIDisplaying or Connected.
     */
    class Scanning extends FastConnectStateBase {
        public Scanning() {
            super();
            mName = "Scanning";
        }

        @Override
        public void enter() {
            super.enter();
            forceClearCurrentDeviceAllInfo(false);
            sentIgnorePairDilogIntent(true, false);
        }

        @Override
        public void exit() {
            super.exit();
        }

        @Override
        public boolean processMessage(Message message) {
            switch (message.what) {
                // message.obj carries the dialog client's callback. An already connected classic
                // device skips straight to Connected.
                case MSG_BLE_SCAN_START:
                    setWaitForActivityStarted(false);
                    mFastConnectService.setLastUseHeadsetTime(System.currentTimeMillis());
                    mClientCallBack = (FastConnectClientCallback) message.obj;

                    mFastConnectService.setClientCallBackStateMachine(mClientCallBack);
                    CachedBluetoothDevice cachedDevice = getCachedDevice(mCurrentDevice);
                    int connectBondFlag = 0;
                    if (cachedDevice != null) {
                        if (getDeviceConnectState(cachedDevice) == BluetoothProfile.STATE_CONNECTED) {
                            connectBondFlag |= FLAG_DEVICE_CLASSIC_CONNECTED;
                        }
                        if (cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            connectBondFlag |= FLAG_DEVICE_CLASSIC_BONDED;
                        }
                    }

                    if ((connectBondFlag & FLAG_DEVICE_CLASSIC_CONNECTED) != 0) {
                        transitionTo(mConnected);
                    } else {
                        transitionTo(mUIDisplaying);
                    }
                    break;
                case MSG_CHECK_START_ACTIVITY:
                    setWaitForActivityStarted(false);
                    break;
                case MSG_DEVICE_ADDED:
                    handleDeviceAdded((CachedBluetoothDevice) message.obj);
                    break;
                case MSG_NOTIFY_CLASSIC_MAC_ADDRESS:
                    // A classic address reported before a dialog state is entered is kept and
                    // handled again after the next transition, where UIDisplaying's handler
                    // processes it.
                    deferMessage(message);
                    break;
                case MSG_BLE_SCAN_DEVICE:
                    Log.d(TAG, "Scanning: MSG_BLE_SCAN_DEVICE");
                    // Ignored while a popup launch is pending, so a burst of scan results cannot
                    // start the activity twice.
                    if (mWaitForActivityStarted) {
                        break;
                    }
                    ScanResult scanResult = (ScanResult) message.obj;

                    dumpScanRecord(scanResult, "Scanning");
                    ScanRecord scanRecord = scanResult.getScanRecord();
                    BluetoothDevice device = scanResult.getDevice();
                    if (device == null || scanRecord == null) {
                        break;
                    }

                    // Assembly fails for results without fast-pair service data longer than 14
                    // bytes or with a bad address, and checkAdvData may still reject the record.
                    byte[] advData = getAssembleAdvData(scanResult);
                    if (advData == null) {
                        break;
                    }

                    if (!checkAdvData(advData)) {
                        break;
                    }
                    // The new info replaces the current one before the gates below, since they all
                    // read it.
                    mCurrentAdvDataInfo = new MiuiAdvDataInfoV2(device, scanResult.getRssi(), scanRecord.getBytes(), advData);
                    mCurrentAdvDataInfo.updateLeftAndRightAddress(scanResult);

                    // check by scrambledAccountKey in scanRecord
                    byte[] scrambledAccountKey = mMiuiFastConnectV2.getAccountKeyFromScanResult(scanResult);
                    String accountMac = mMiuiFastConnectV2.syncFromCloud(scrambledAccountKey);
                    MiuiAdvDataConstantsV2.printBytes("scrambledAccountKey: ", scrambledAccountKey);
                    Log.d(TAG, "account strMac: " +accountMac);
                    if (accountMac != null) {

                        try {
                            mRealNeedConnectDevice = mBluetoothAdapter.getRemoteDevice(accountMac.toUpperCase());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mRealNeedConnectDevice = null;
                        }
                        mCurrentAdvDataInfo.setSameKeyProtocal(true);
                        if (mLocalMacAddress == null) {
                            mLocalMacAddress = mBluetoothAdapter.getAddress();
                        }
                        mCurrentAdvDataInfo.setHostMacAddress(Util.getByteMac(mLocalMacAddress));
                    }

                    // Bit 0x20 of byte 7, copied from service byte 4, feeds mTwsConnected for
                    // updateCanceledDeviceMap.
                    mTwsConnected = (advData[7] & 0x20) != 0x00 ? true : false;

                    Log.d(TAG, "scanCallback: " + Util.byteArrayToString(advData) + ", rssi: " + scanResult.getRssi());
                    if (!preCheckStartProductActivity()) {
                        break;
                    }

                    byte[] miuiServiceData = scanRecord.getServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR);
                    // A first service byte of 1 selects the account-key protocol. If the
                    // advertised host is this phone, a bonded device that owns the account key
                    // becomes the connect target.
                    if (miuiServiceData != null && miuiServiceData.length > 14 &&
                            1 == miuiServiceData[0]) {
                        String accountKeyId = MiuiAdvDataConstantsV2.getAccountKeyId(miuiServiceData);
                        mCurrentAdvDataInfo.setAccountKeyId(accountKeyId);
                        mCurrentAdvDataInfo.setAccountKeyProtocal(true);

                        if (mLocalMacAddress != null && mLocalMacAddress.indexOf(mCurrentAdvDataInfo.getHostMacAddress(), 8) != -1) {
                            String bondedAccount = mFastConnectService.getBondedDeviceAccountKey(accountKeyId);
                            if (bondedAccount != null) {
                                try {
                                    BluetoothDevice cacheDevice = mBluetoothAdapter.getRemoteDevice(bondedAccount.toUpperCase());
                                    CachedBluetoothDevice cacheDeviceCtrl = getCachedDevice(cacheDevice);
                                    if (cacheDeviceCtrl != null && cacheDeviceCtrl.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        mRealNeedConnectDevice = cacheDevice;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        mCurrentAdvDataInfo.setAccountKeyProtocal(false);
                    }

                    // For account-key adverts the classic device in the dialog is the resolved
                    // target; otherwise it is the MAC carried in the advertisement.
                    if (mRealNeedConnectDevice != null && mCurrentAdvDataInfo.isAccountKeyProtocal()) {
                        mCurrentDevice = mRealNeedConnectDevice;
                    } else {
                        try {
                            mCurrentDevice = mBluetoothAdapter.getRemoteDevice(mCurrentAdvDataInfo.getMacAddress());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    checkAndStartConnecting(scanResult);

                    break;
                default:
                    Log.e(TAG, "Unexpected message " + getMessageName(message.what) + ": " + message);
                    return false;
            }
            return true;
        }
    }

    /**
     * Dialog shown and waiting for the user. Handles user actions, pairing notifications, bond and
     * device-added events, and further scans of the same headset. Connecting, Connected and
     * Resetting extend it and fall back to this handler.
     */
    class UIDisplaying extends FastConnectStateBase {
        public UIDisplaying() {
            super();
            mName = "UIDisplaying";
        }

        @Override
        public void enter() {
            super.enter();
            mCurrentAdvDataInfo.setTimesOfScanedDevice(0);
            // Subclasses run this enter too, but they rename mName, so only the UIDisplaying
            // instance itself clears the dialog broadcast and the activity wait flag.
            if ("UIDisplaying".equals(mName)) {
                sentIgnorePairDilogIntent(true, false);
                setWaitForActivityStarted(false);
            }
        }

        @Override
        public void exit() {
            super.exit();
        }

        @Override
        public boolean processMessage(Message message) {
            // With no client, no current device or no BLE device there is nothing to show. The
            // dialog is closed if possible, the state is cleared, and the machine returns to
            // Scanning, consuming the message.
            if (mClientCallBack == null || mCurrentDevice == null || mCurrentAdvDataInfo.getBleDevice() == null) {
                Log.e(TAG,"mClientCallBack is null");
                if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                    mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, false);
                }
                if (mClientCallBack != null) {
                    try {
                        mClientCallBack.closeDialog();
                    } catch (RemoteException e) {
                        forceClearCurrentDeviceAllInfo(true);
                        Log.e(TAG, "RemoteException: " + e);
                    }
                } else {
                    forceClearCurrentDeviceAllInfo(false);
                }
                transitionTo(mScanning);
                return true;
            }
            switch (message.what) {
                // User dismissed the popup. The state is cleared without resetting the
                // advertisement number, so the same advert will not pop again, and any running
                // discovery is stopped.
                case MSG_EXIT_FAST_CONNECT:
                    if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                        mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, false);
                    }
                    forceClearCurrentDeviceAllInfo(false);
                    transitionTo(mScanning);
                    mFastConnectService.setLastUseHeadsetTime(System.currentTimeMillis());
                    if (mFastConnectService.getDiscoveryState()) {
                        try {
                            mBluetoothAdapter.cancelDiscovery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_CONNECT: {
                    // arg1 non-zero means the activity is still starting, so only a 500 ms scan
                    // runs. arg2 non-zero moves to Resetting to wait for the headset to become
                    // connectable and discoverable again. Otherwise the connection is queued
                    // through MSG_HANDLE_AUX_FASTPAIR_FOR_ACTION_IGNORE.
                    String state = (String) message.obj;
                    boolean waitingForActivityStarted = false;
                    if (message.arg1 != 0) {
                        waitingForActivityStarted = true;
                    }
                    if (waitingForActivityStarted) {
                        startBleScan(500);
                    } else if (message.arg2 != 0) {
                        transitionTo(mResetting);
                    } else {
                        sendMessageDelayedLocal(MSG_HANDLE_AUX_FASTPAIR_FOR_ACTION_IGNORE, 0);
                    }
                }
                break;
                case MSG_DEVICE_BOND_STATE_CHANGED:
                    handleDeviceBondStateChanged((CachedBluetoothDevice) message.obj, message.arg1);
                    break;
                case MSG_DEVICE_ADDED:
                    handleDeviceAdded((CachedBluetoothDevice) message.obj);
                    break;
                case MSG_CLOSE_DIALOG:
                    // the dialog stays open while the screen is locked
                    if (mFastConnectService.isScreenUnlock() && message.arg1 == 0) {
                        try {
                            mClientCallBack.closeDialog();
                            if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                                mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, false);
                            }
                        } catch (RemoteException e) {
                            Log.e(TAG, "RemoteException: " + e);
                        }
                    }
                    break;
                case MSG_HANDLE_AUX_FASTPAIR_FOR_WAIT_CONNECT:
                // connectGatt follows the account-key protocol unless the classic device is
                // already bonded, in which case that device is connected directly. On the GATT
                // path, the first ACTION_IGNORE with at most two sightings waits up to 5 s for
                // WAIT_CONNECT. The scan handler posts WAIT_CONNECT early once the count passes
                // two: one sighting at the click plus two more scans fires it at once.
                case MSG_HANDLE_AUX_FASTPAIR_FOR_ACTION_IGNORE: {
                    CachedBluetoothDevice cachedDevice = getCachedDevice(mCurrentDevice);
                    boolean connectGatt = mCurrentAdvDataInfo.isAccountKeyProtocal();

                    if(cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        mRealNeedConnectDevice = mCurrentDevice;
                        connectGatt = false;
                    }
                    removeMessages(MSG_HANDLE_AUX_FASTPAIR_FOR_WAIT_CONNECT);
                    Log.e(TAG,"MSG_WAIT_FOR_CONNECT timesOfScanedDevice" + mCurrentAdvDataInfo.getTimesOfScanedDevice());
                    if(mCurrentAdvDataInfo.getTimesOfScanedDevice() <= 2 && connectGatt && message.what == MSG_HANDLE_AUX_FASTPAIR_FOR_ACTION_IGNORE) {
                        sendMessageDelayedLocal(MSG_HANDLE_AUX_FASTPAIR_FOR_WAIT_CONNECT, 5000);
                    } else {
                        // If click_auracast_share is true on the GATT path,
                        // startPairAndConnectLocal restarts discovery while pairing.
                        String needInquiry = "";
                        if (connectGatt == true) {
                            needInquiry = Settings.Secure.getString(mFastConnectService.getContentResolver(), "click_auracast_share");
                        }
                        mCurrentAdvDataInfo.setTimesOfScanedDevice(0);
                        startPairAndConnectLocal(connectGatt, !connectGatt,"true".equals(needInquiry));
                        Log.d(TAG,"connectGatt: "+ connectGatt + ", needInquiry=" + needInquiry);
                    }
                }
                break;
                case MSG_A2DP_CONNECTION_STATE_CHANGED: {

                    // Only the current device counts. A non-connected A2DP state is replaced by
                    // the overall connection state unless that is disconnected. The result is
                    // reported and then moves the machine to Connecting or Connected.
                    BluetoothDevice strDevice = (BluetoothDevice) message.obj;
                    if (strDevice != null && strDevice.equals(mCurrentDevice)) {
                        stopBleScan();
                        startBleScan(5000);
                        int a2dpState = message.arg1;
                        if (a2dpState != BluetoothProfile.STATE_CONNECTED) {
                            int connectState = getDeviceConnectState(mCurrentDevice);
                            if (connectState != BluetoothProfile.STATE_DISCONNECTED) {
                                a2dpState = connectState;
                            }
                        }

                        deviceConnectionStateCallBack(strDevice.getAddress(), a2dpState);

                        if (BluetoothProfile.STATE_CONNECTING == a2dpState) {
                            transitionTo(mConnecting);
                        } else if (BluetoothProfile.STATE_CONNECTED == a2dpState) {
                            transitionTo(mConnected);
                        }
                    }
                }
                break;

                case MSG_NOTIFY_PASSKEY_IS_SAME:
                    Log.e(TAG, "received MSG_NOTIFY_PASSKEY_IS_SAME!");
                    // The passkey comparison result accepts or rejects the pending pairing
                    // confirmation of the current device.
                    mCurrentDevice.setPairingConfirmation(true);
                    break;
                case MSG_NOTIFY_PASSKEY_IS_DIFF:
                    Log.e(TAG, "received MSG_NOTIFY_PASSKEY_IS_DIFF!");
                    mCurrentDevice.setPairingConfirmation(false);
                    break;
                case MSG_NOTIFY_PAIR_START:
                    deviceConnectionStateCallBack(mCurrentDevice.getAddress(), BluetoothProfile.STATE_CONNECTING);
                    Log.e(TAG, "received MSG_NOTIFY_PAIR_START!");
                    break;
                case MSG_NOTIFY_PAIR_SUCCESS:
                    deviceConnectionStateCallBack(mCurrentDevice.getAddress(), BluetoothProfile.STATE_CONNECTING);
                    Log.e(TAG, "received MSG_NOTIFY_PAIR_SUCCESS!");
                    break;
                case MSG_NOTIFY_PAIR_FAILURE:
                    deviceConnectionStateCallBack(mCurrentDevice.getAddress(), BluetoothProfile.STATE_DISCONNECTED);
                    Log.e(TAG, "received MSG_NOTIFY_PAIR_FAILURE!");
                    break;
                case MSG_NOTIFY_CLASSIC_MAC_ADDRESS:
                    // A reported classic address rewrites bytes 12 to 17 of the advert in
                    // getAssembleAdvData's order and becomes the connect target, and the client
                    // gets the new data before connecting. Any exception, including a malformed
                    // address, clears the state with the number reset.
                    deviceConnectionStateCallBack(mCurrentDevice.getAddress(), BluetoothProfile.STATE_CONNECTING);
                    Log.e(TAG, "received MSG_NOTIFY_CLASSIC_MAC_ADDRESS!");
                    try {
                        String strMac = (String)message.obj;
                        Log.e(TAG,"strMac=" + strMac);

                        byte[] data = mCurrentAdvDataInfo.getAdvData();

                        byte[] mac = Util.getByteMac(strMac);
                        if (mac != null && mac.length == 6) {
                            data[12] = mac[1];
                            data[13] = mac[0];
                            data[14] = mac[2];
                            data[15] = mac[5];
                            data[16] = mac[4];
                            data[17] = mac[3];
                        }
                        mCurrentAdvDataInfo.setAdvData(data);
                        mRealNeedConnectDevice = mBluetoothAdapter.getRemoteDevice(strMac.toUpperCase());
                        mCurrentDevice = mRealNeedConnectDevice;
                        CachedBluetoothDevice cachedDevice2 = getCachedDevice(mCurrentDevice);
                        if (cachedDevice2 != null && cachedDevice2.getBondState() == BluetoothDevice.BOND_BONDED) {
                            mClientCallBack.deviceBondStateUpdate(mCurrentDevice.getAddress(), BluetoothDevice.BOND_BONDED);
                        }
                        mClientCallBack.deviceBleAdvDataUpdate(mCurrentDevice.getAddress(), mCurrentAdvDataInfo.getBleDevice(), mCurrentAdvDataInfo.getAdvData(), mCurrentAdvDataInfo.getAdvRowBytes());

                        startPairAndConnectLocal(false, false,false);

                    } catch (Exception e) {
                        Log.e(TAG, "RemoteException: " + e);
                        forceClearCurrentDeviceAllInfo(true);
                    }
                    break;
                case MSG_NOTIFY_ACCOUNT_KEY: {
                    // The account key is hashed into an account key id, so later scans that carry
                    // that id match in allowUpdateUIInfo.
                    String strAccountKey = (String) message.obj;
                    if (strAccountKey != null) {
                        String accountKeyId = getAdvDataAccountKey(strAccountKey);
                        if (accountKeyId != null) {
                            mCurrentAdvDataInfo.updateAccountKeyId(accountKeyId);
                        }
                    }
                }
                break;
                case MSG_BLE_SCAN_DEVICE:
                  // Refresh path. A scan that passes assembly, validation and allowUpdateUIInfo
                  // replaces the current info but keeps its same-key flag and sighting count. The
                  // count is then incremented and the dialog updated.
                  ScanResult scanResult = (ScanResult) message.obj;
                  dumpScanRecord(scanResult, "UIDisplaying");
                  ScanRecord scanRecord = scanResult.getScanRecord();
                  if (scanRecord == null) {
                      Log.e(TAG, "MSG_BLE_SCAN_DEVICE scanRecord is null");
                      break;
                  }
                  BluetoothDevice deviceScaned = scanResult.getDevice();
                  if (deviceScaned == null) {
                      Log.e(TAG, "MSG_BLE_SCAN_DEVICE deviceScaned is null");
                      break;
                  }
                  byte[] advData = getAssembleAdvData(scanResult);
                  if (advData == null) {
                      Log.e(TAG, "MSG_BLE_SCAN_DEVICE advData is null");
                      break;
                  }

                  if (!checkAdvData(advData)) {
                      break;
                  }
                  if (VDBG) {
                      Log.d(TAG,"2 scanCallback: " + Util.byteArrayToString(advData) + ", rssi: " + scanResult.getRssi());
                  }
                  MiuiAdvDataInfoV2 temAdvInfo = new MiuiAdvDataInfoV2(deviceScaned, scanResult.getRssi(), scanRecord.getBytes(), advData);
                  temAdvInfo.updateLeftAndRightAddress(scanResult);
                  byte[] miuiServiceData = scanRecord.getServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR);
                  if (miuiServiceData != null && miuiServiceData.length > 14 &&
                          1 == miuiServiceData[0]) {
                      temAdvInfo.setAccountKeyId(MiuiAdvDataConstantsV2.getAccountKeyId(miuiServiceData));
                      temAdvInfo.setAccountKeyProtocal(true);
                  } else {
                      temAdvInfo.setAccountKeyProtocal(false);
                  }

                  if (allowUpdateUIInfo(temAdvInfo)) {
                  } else {
                      break;
                  }
                  temAdvInfo.setSameKeyProtocal(mCurrentAdvDataInfo.isSameKeyProtocal());
                  temAdvInfo.setTimesOfScanedDevice(mCurrentAdvDataInfo.getTimesOfScanedDevice());
                  mCurrentAdvDataInfo = temAdvInfo;
                  mCurrentAdvDataInfo.addTimesOfScanedDevice();

                  mTwsConnected = (advData[7] & 0x20) != 0x00;

                  Log.d(TAG, "scanCallback: " + Util.byteArrayToString(advData) + ", rssi: " + scanResult.getRssi());

                  updateUIInfo();
                  // A result with RSSI 0 makes its device the connect target and pushes the data
                  // to the client. If that device is already connected, the machine jumps to
                  // Connected.
                  if (scanResult.getRssi() == 0) {
                      mRealNeedConnectDevice = deviceScaned;
                      mCurrentDevice = mRealNeedConnectDevice;

                      try {
                          CachedBluetoothDevice cachedDevice2 = getCachedDevice(mCurrentDevice);
                          if (cachedDevice2 != null && cachedDevice2.getBondState() == BluetoothDevice.BOND_BONDED) {
                              mClientCallBack.deviceBondStateUpdate(mCurrentDevice.getAddress(), BluetoothDevice.BOND_BONDED);
                          }
                          mClientCallBack.deviceBleAdvDataUpdate(mCurrentDevice.getAddress(), mCurrentAdvDataInfo.getBleDevice(), mCurrentAdvDataInfo.getAdvData(), mCurrentAdvDataInfo.getAdvRowBytes());
                      } catch (Exception e) {
                          e.printStackTrace();
                      }

                      if (mFastConnectService.getDeviceConnectState(mCurrentDevice) == BluetoothProfile.STATE_CONNECTED) {
                          transitionTo(mConnected);
                      }
                  } else if (mCurrentAdvDataInfo.getTimesOfScanedDevice() > 2 && hasMessages(MSG_HANDLE_AUX_FASTPAIR_FOR_WAIT_CONNECT)) {
                      removeMessages(MSG_HANDLE_AUX_FASTPAIR_FOR_WAIT_CONNECT);
                      sendMessageDelayedLocal(MSG_HANDLE_AUX_FASTPAIR_FOR_WAIT_CONNECT,0);
                  }
                  break;
                default:
                    Log.e(TAG, "Unexpected message " + getMessageName(message.what) + ": " + message);
                    return false;
            }

            return true;
        }
    }

    /**
     * Connection in progress. Scanning and discovery stop on entry, scan results only stop
     * scanning again, and A2DP changes move the machine to Connected or back to UIDisplaying. Any
     * other message goes to UIDisplaying's handler.
     */
    class Connecting extends UIDisplaying {
        public Connecting() {
            super();
            mName = "Connecting";
        }

        @Override
        public void enter() {
            super.enter();
            // BLE scanning and inquiry are stopped for the duration of the connection attempt.
            stopBleScan();
            mBluetoothAdapter.cancelDiscovery();
        }

        @Override
        public void exit() {
            super.exit();
        }

        @Override
        public boolean processMessage(Message message) {
            // Repeats UIDisplaying's guard, so messages handled only here also return the machine
            // to Scanning when the client or device is gone.
            if (mClientCallBack == null || mCurrentDevice == null || mCurrentAdvDataInfo.getBleDevice() == null) {
                Log.e(TAG,"mClientCallBack is null");
                if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                    mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, false);
                }
                if (mClientCallBack != null) {
                    try {
                        mClientCallBack.closeDialog();
                    } catch (RemoteException e) {
                        forceClearCurrentDeviceAllInfo(true);
                        Log.e(TAG, "RemoteException: " + e);
                    }
                } else {
                    forceClearCurrentDeviceAllInfo(false);
                }
                transitionTo(mScanning);


                return true;
            }
            switch (message.what) {
                // Connected moves on to Connected and disconnected returns to UIDisplaying; a
                // connecting state stays here.
                case MSG_A2DP_CONNECTION_STATE_CHANGED: {
                    BluetoothDevice strDevice = (BluetoothDevice) message.obj;
                    if (strDevice == null || !strDevice.equals(mCurrentDevice)) {
                        break;
                    }
                    int a2dpState = message.arg1;
                    if (a2dpState != BluetoothProfile.STATE_CONNECTED) {
                        int connectState = getDeviceConnectState(mCurrentDevice);
                        if (connectState != BluetoothProfile.STATE_DISCONNECTED) {
                            a2dpState = connectState;
                        }
                    }

                    deviceConnectionStateCallBack(strDevice.getAddress(), a2dpState);

                    if (BluetoothProfile.STATE_CONNECTED == a2dpState) {
                        transitionTo(mConnected);
                    } else if (a2dpState == BluetoothProfile.STATE_DISCONNECTED) {
                        transitionTo(mUIDisplaying);
                    }
                }
                break;
                // Scan results are not needed while connecting, so any that still arrive stop the
                // scan.
                case MSG_BLE_SCAN_DEVICE:
                    stopBleScan();
                    break;
                default:
                    return super.processMessage(message);
            }
            return true;
        }
    }

    /**
     * Headset connected. Entry starts a 1 s scan, reports the connection with the device name and
     * schedules a recheck of the link. A2DP changes move the machine to Connecting or
     * UIDisplaying; other messages go to UIDisplaying's handler.
     */
    class Connected extends UIDisplaying {
        public Connected() {
            super();
            mName = "Connected";
        }

        @Override
        public void enter() {
            super.enter();
            // A synthetic A2DP change with arg1 0 is posted after 2.5 s. Since 0 is not
            // STATE_CONNECTED, the handler re-reads the real connection state: connecting goes to
            // Connecting, disconnected to UIDisplaying, and connected stays here.
            startBleScan(1000);
            sendMessageDelayedLocal(MSG_A2DP_CONNECTION_STATE_CHANGED, 0, 0, mCurrentDevice, 2500);
            CachedBluetoothDevice cacheDevice = getCachedDevice(mCurrentDevice);
            if (cacheDevice != null && mCurrentDevice != null) {
                // The client gets the device name only when it differs from the address.
                String strTemp = cacheDevice.getName();
                if (!strTemp.equals(mCurrentDevice.getAddress())) {
                    deviceConnectionStateCallBack(mCurrentDevice.getAddress(), BluetoothProfile.STATE_CONNECTED, strTemp);
                } else {
                    Log.e(TAG, "device name is null");
                }
            }
        }

        @Override
        public void exit() {
            super.exit();
        }

        @Override
        public boolean processMessage(Message message) {
            if (mClientCallBack == null || mCurrentDevice == null || mCurrentAdvDataInfo.getBleDevice() == null) {
                Log.e(TAG,"mClientCallBack is null");
                if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                    mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, false);
                }
                if (mClientCallBack != null) {
                    try {
                        mClientCallBack.closeDialog();
                    } catch (RemoteException e) {
                        forceClearCurrentDeviceAllInfo(true);
                        Log.e(TAG, "RemoteException: " + e);
                    }
                } else {
                    forceClearCurrentDeviceAllInfo(false);
                }
                transitionTo(mScanning);
                return true;
            }
            switch (message.what) {
                // CONNECTING moves back to Connecting and DISCONNECTED to UIDisplaying; a
                // connected state keeps the machine here.
                case MSG_A2DP_CONNECTION_STATE_CHANGED: {

                    BluetoothDevice strDevice = (BluetoothDevice) message.obj;
                    if (strDevice != null && strDevice.equals(mCurrentDevice)) {
                        int a2dpState = message.arg1;
                        if (a2dpState != BluetoothProfile.STATE_CONNECTED) {
                            int connectState = getDeviceConnectState(mCurrentDevice);
                            if (connectState != BluetoothProfile.STATE_DISCONNECTED) {
                                a2dpState = connectState;
                            }
                        }

                        deviceConnectionStateCallBack(strDevice.getAddress(), a2dpState);

                        if (BluetoothProfile.STATE_CONNECTING == a2dpState) {
                            transitionTo(mConnecting);
                        } else if (a2dpState == BluetoothProfile.STATE_DISCONNECTED) {
                            transitionTo(mUIDisplaying);
                        }
                    }
                }
                break;
                default:
                    return super.processMessage(message);
            }
            return true;
        }
    }

    /**
     * Waits for the headset to advertise as connectable and discoverable again, then connects.
     * Entry runs a 500 ms scan, cancels discovery and clears the dialog broadcast.
     */
    class Resetting extends UIDisplaying {
        public Resetting() {
            super();
            mName = "Resetting";
        }

        @Override
        public void enter() {
            super.enter();
            startBleScan(500);
            mBluetoothAdapter.cancelDiscovery();
            sentIgnorePairDilogIntent(true, false);
            Log.d(TAG, "start connect wait for reset headset");
        }

        @Override
        public void exit() {
            super.exit();
        }

        @Override
        public boolean processMessage(Message message) {
            // Unlike the other dialog states, this guard clears the state without closing the
            // dialog.
            if (mClientCallBack == null || mCurrentDevice == null || mCurrentAdvDataInfo.getBleDevice() == null) {
                Log.e(TAG, "mClientCallBack is null");
                if (mFastConnectService != null && mFastConnectService.checkBaseVersionForMiuiNotification()) {
                    mFastConnectService.saveShowDialogToConnectManager(mCurrentDevice, false);
                }

                forceClearCurrentDeviceAllInfo(false);
                transitionTo(mScanning);
                return true;
            }
            switch (message.what) {
                case MSG_BLE_SCAN_DEVICE:
                    ScanResult scanResult = (ScanResult) message.obj;
                    dumpScanRecord(scanResult, "Resetting");
                    ScanRecord scanRecord = scanResult.getScanRecord();
                    if (scanRecord == null) {
                        break;
                    }
                    BluetoothDevice deviceScaned = scanResult.getDevice();
                    if (deviceScaned == null) {
                        break;
                    }
                    byte[] advData = getAssembleAdvData(scanResult);
                    if (advData == null) {
                        break;
                    }

                    if (!checkAdvData(advData)) {
                        break;
                    }
                    // Same acceptance path as UIDisplaying, except the sighting count is raised
                    // below only for connectable, discoverable adverts.
                    MiuiAdvDataInfoV2 temAdvInfo = new MiuiAdvDataInfoV2(deviceScaned, scanResult.getRssi(), scanRecord.getBytes(), advData);
                    temAdvInfo.updateLeftAndRightAddress(scanResult);
                    byte[] miuiServiceData = scanRecord.getServiceData(MiuiAdvDataConstantsV2.UUID_SERVICE_FAST_PAIR);
                    if (miuiServiceData != null && miuiServiceData.length > 14 &&
                            1 == miuiServiceData[0]) {
                        temAdvInfo.setAccountKeyId(MiuiAdvDataConstantsV2.getAccountKeyId(miuiServiceData));
                        temAdvInfo.setAccountKeyProtocal(true);
                    } else {
                        temAdvInfo.setAccountKeyProtocal(false);
                    }

                    if (allowUpdateUIInfo(temAdvInfo)) {
                    } else {
                        break;
                    }
                    temAdvInfo.setSameKeyProtocal(mCurrentAdvDataInfo.isSameKeyProtocal());
                    temAdvInfo.setTimesOfScanedDevice(mCurrentAdvDataInfo.getTimesOfScanedDevice());
                    mCurrentAdvDataInfo = temAdvInfo;

                    Log.d(TAG, "scanCallback: " + Util.byteArrayToString(advData) + ", rssi: " + scanResult.getRssi());
                    updateUIInfo();

                    // Only connectable and discoverable sightings count. With both earbuds
                    // connected, the connection starts at the second such sighting, otherwise at
                    // the fourth, and the count is then reset.
                    if (mCurrentAdvDataInfo.isCurrentConnectAble() && mCurrentAdvDataInfo.isCurrentDiscoveryAble()) {
                        mCurrentAdvDataInfo.addTimesOfScanedDevice();
                        Log.d(TAG, "scanCallback timesOfAccoutKey: " + mCurrentAdvDataInfo.getTimesOfScanedDevice()
                                + ", twsConnected: " + mCurrentAdvDataInfo.isTwsConnected());
                        if (mCurrentAdvDataInfo.getTimesOfScanedDevice() > 1
                                && (mCurrentAdvDataInfo.getTimesOfScanedDevice() > 3 || mCurrentAdvDataInfo.isTwsConnected())) {
                            mCurrentAdvDataInfo.setTimesOfScanedDevice(0);
                            deviceConnectionStateCallBack(deviceScaned.getAddress(), BluetoothProfile.STATE_CONNECTING);
                            boolean connectGatt = mCurrentAdvDataInfo.isAccountKeyProtocal();
                            CachedBluetoothDevice cachedDevice = getCachedDevice(mCurrentDevice);
                            if(cachedDevice != null && cachedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                mRealNeedConnectDevice = mCurrentDevice;
                                connectGatt = false;
                            }
                            // transitionTo takes effect after this handler returns, so
                            // startPairAndConnectLocal below still runs in Resetting, with
                            // discovery restarted for the inquiry.
                            transitionTo(mUIDisplaying);
                            startPairAndConnectLocal(connectGatt,!connectGatt,true);
                        }
                    }
                    break;
                default:
                    return super.processMessage(message);
            }

            return true;
        }
    }
}
