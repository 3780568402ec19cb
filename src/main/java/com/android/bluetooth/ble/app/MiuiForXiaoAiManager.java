/*
 * Decides whether one signature-checked caller may run a low-latency BLE scan, runs that scan, and
 * limits how many scans start each day. registerScanTarget stores a ScanResultInfo target.
 * restartScan tells the target's listener and posts to a private handler thread, which builds a
 * manufacturer-data filter and starts scanning; while the screen stays on, the thread keeps
 * restarting the scan. checkCallerPermission, checkScanPermissions and tryConsumeScanCount are
 * separate public gates that this class never calls itself. They use settings parsed from a JSON
 * file and a 14-day activity history kept in SharedPreferences. The profile proxies and their
 * flags are static, so every instance in the process shares them.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.android.bluetooth.ble.DeviceUtils2;
import com.android.settingslib.bluetooth.HeadsetProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiuiForXiaoAiManager {

    /**
     * Appended to the app's data directory path in fetchAndParseFDS to locate the JSON config
     * file.
     */
    private static final String SCAN_CONFIG_PATH = "/files/fc_resources/00000101/fc_xiaoai_scan.json";
    private static final String SHARED_NAME_XIAOAI_SCAN = "XiaoaiScanControl";
    /**
     * Stores the 14-day connection and scan history strings together with the timestamp of each
     * one's last update.
     */
    private static final String SHARED_NAME_MICAR_SCAN = "RecorcMiCar";
    /**
     * The per-day counter, its day-of-year and its timestamp are read and written only by
     * tryConsumeScanCount.
     */
    private static final String KEY_SCAN_COUNT = "XiaoaiScanCount";
    private static final String KEY_SCAN_DAY = "XiaoaiScanDay";
    private static final String KEY_SCAN_TIMESTAMP = "XiaoaiScanTimeStamp";
    private static final String KEY_REC_MICAR_SCAN_TIMESTAMP = "RecordScanTimeStamp";
    private static final String KEY_MICAR_SCAN_DAY = "ScanDay";
    private static final String KEY_REC_MICAR_CONNECT_TIMESTAMP = "RecordConnectTimeStamp";
    private static final String KEY_MICAR_CONNECTED_DAY = "ConnectedDay";
    /**
     * Each history string is exactly 14 characters, oldest day first. Shifting with substring(gap)
     * and appending the same number of characters keeps the length at 14. This seed counts as one
     * active day.
     */
    private static final String DUMMY_DAY = "00000000000001"; //前13位表示小米车载14天内是否蓝牙连接/扫描，最后一位表示今天是否车载扫描

    /**
     * Set from getScanConfigPath in the constructor before fetchAndParseFDS reads it.
     */
    private String AO_SCAN_PATH = "";
    private final String TAG_XIAOAI = "MiuiForXiaoAiManager";

    /**
     * Written as 1 in Settings.Global during construction and never cleared by this class.
     */
    private static final String BT_SUPPORT_XIAOAI_SCAN = "bluetooth_support_xiao_ai_scan";

    /**
     * Keyed by package name. Each value keeps the expected MD5, SHA-1 and SHA-256 certificate
     * digests in its advertiseData, serviceData and manufacturerData fields. Only packages present
     * here can pass checkCallerPermission or hasAppConfig.
     */
    private HashMap<String, MiuiForXiaoAiData> mAppConfigs = new HashMap<>();

    /**
     * Expected 32-byte SHA-256 digest of the caller's signing certificate, compared byte for byte
     * with Arrays.equals in matchSha256.
     */
    private static final byte[] sha256Hash = { -56, -94, -23, -68, -49, 89, 124, 47, -74, -36, 102, -66, -30, -109, -4,
            19, -14, -4, 71, -20, 119, -68, 107, 43, 13, 82, -63, 31, 81, 25, 42, -72 };
    /**
     * Expected 16-byte MD5 certificate digest, compared in matchMd5.
     */
    private static final byte[] md5Hash    = { -115, -37, 52, 47, 45, -91, 64, -124, 2, -41, 86, -118, -14, 30, 41,
            -7 };
    /**
     * Expected 20-byte SHA-1 certificate digest, compared in matchSha1.
     */
    private static final byte[] sha1Hash   = { 123, 109, -57, 7, -100, 52, 115, -100, -24, 17, 89, 113, -97, -75, -21, 97,
            -46, -96, 50, 37 };

    /**
     * Makes the handler thread call startThirdPartScan.
     */
    private static final int MSG_RESTART_SCAN = 1;
    /**
     * Posted one second after a successful scan start. Its handler re-arms MSG_RESTART_SCAN five
     * seconds later while the screen is on.
     */
    private static final int MSG_CHECK_SCAN = 2;

    private Context mContext;
    private HandlerThread mHandlerThread = null;
    private MiuiForXiaoAiManager.ScanHandler mHandler;
    private Object mLock = new Object();
    /**
     * Guards reads of mHandler while sendMessageDelayed posts a message.
     */
    private Object mHandlerLock = new Object();

    private ScanEventReceiver mReceiver;

    private AudioManager mAudioManager;
    private BluetoothLeScanner mScanner;

    /**
     * These connection flags are static, so all instances share them. ProfileServiceListener sets
     * them, and checkScanPermissions recomputes the A2DP and headset flags from the live proxies.
     */
    private static boolean bHeadsetConnect = false;
    private static boolean bA2DPConnect = false;
    private static boolean bLEAudioConnect = false;
    /**
     * Stays null until ProfileServiceListener receives the matching proxy asynchronously.
     */
    private static BluetoothA2dp mA2dpProfile = null;
    private static BluetoothHeadset mHeadsetProfile = null;
    private static BluetoothLeAudio mLEAudioProfile = null;

    /**
     * Non-null after the first initProfileProxies call in the process, which stops later instances
     * from requesting the proxies again.
     */
    private static BluetoothProfile.ServiceListener mProfileServiceListener = null;

    private boolean mOperating = false;
    /**
     * Comes from permit_sbc_codec. When false, checkScanPermissions refuses whenever A2DP is
     * playing, whatever the codec.
     */
    private boolean mPermitSbcCodec = true;
    /**
     * Set only by fetchAndParseFDS. It keeps its previous value when the config file is missing or
     * fails to parse.
     */
    public boolean mDeviceSupport = false;
    /**
     * Refreshed in the constructor and on every MSG_CHECK_SCAN.
     */
    public boolean mScreenOn = false;


    /**
     * tryConsumeScanCount applies this cap when the car app is installed or scanLimitTime lies in
     * the future. modifyScanCount sets it to the smaller of its argument and maxScanCount.
     */
    private int currentMaxScanCount = 400; //小米车载未安装时，允许扫描次数
    /**
     * Loaded from max_scan_count_v2. It falls back to 400 when that value is not a number.
     */
    private int maxScanCount = 400;
    /**
     * Length in days of the current boosted window. tryConsumeScanCount uses it to spot a limit
     * that lies too far in the future.
     */
    private int scanDay = 0;
    /**
     * Epoch milliseconds, where zero means no window. modifyScanCount only ever moves it later;
     * tryConsumeScanCount resets it to zero.
     */
    private long scanLimitTime = 0; //小米车载未安装时记录最大允许扫描次数生效截至时间

    public int scanStatus = 0;
    public boolean miCarInstalled = false;

    public BluetoothAdapter mBluetoothAdapter = null;


    private ScanSettings scanSettings;
    /**
     * Holds the single registered target. A new registerScanTarget call replaces it without
     * calling the previous listener.
     */
    public ScanResultInfo scanTarget = null;
    private ScanCallback scanCallback;

    /**
     * The order of steps matters. AO_SCAN_PATH must be set before fetchAndParseFDS, and
     * displayManager before isScreenOn. fetchAndParseFDS must run before the checkMiCar calls,
     * because modifyScanCount caps its value against the maxScanCount loaded there. The service
     * argument is used only to get the audio service.
     */
    public MiuiForXiaoAiManager(Context context, MiuiNearbyServiceV2 service) {
        // Scan mode 2 is SCAN_MODE_LOW_LATENCY and callback type 1 is CALLBACK_TYPE_ALL_MATCHES,
        // so every matching advertisement is reported at the highest duty cycle.
        scanSettings = new ScanSettings.Builder().setScanMode(2).setCallbackType(1).build();
        scanCallback = new ScanResultCallback(this);
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // setLeScanner can later replace or null this, which is why startThirdPartScan and
        // stopScan check it.
        mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        AO_SCAN_PATH = getScanConfigPath();
        initProfileProxies();
        mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        registerLockScreen();
        fetchAndParseFDS();
        displayManager = (DisplayManager)mContext.getSystemService("display");
        mScreenOn = isScreenOn();
        // Registers exactly one package. Its three expected digests fill the data fields that the
        // match helpers read.
        MiuiForXiaoAiData miuiForXiaoAiData = new MiuiForXiaoAiData(this);
        miuiForXiaoAiData.advertiseData = md5Hash;
        miuiForXiaoAiData.serviceData = sha1Hash;
        miuiForXiaoAiData.manufacturerData = sha256Hash;
        mAppConfigs.put("com.miui.voicetrigger", miuiForXiaoAiData);
        Settings.Global.putInt(mContext.getContentResolver(), BT_SUPPORT_XIAOAI_SCAN, 1);
        // The field is always still null in a fresh instance, so the thread is always created here
        // and mHandler is set before any message can be posted.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("XiaoAiScanServiceHandler");
            mHandlerThread.start();
            Looper looper = mHandlerThread.getLooper();
            mHandler = new ScanHandler(looper);
        } else {
            Log.e(TAG_XIAOAI, "XiaoAiScan thread is not null, do not create it.");
        }

        // Exceptions from the history checks are swallowed. Construction still finishes, with the
        // default daily quota of 10 when the car app is not found.
        try {
            checkMiCarInstalled();
            checkMiCarScan();
            checkMiCarConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the scan and calls the target's listener before unregistering the receiver. The
     * handler thread is quit last, so messages posted after this are not processed. The static
     * profile proxies are left in place.
     */
    public void release(){
        try{
            stopScan();
            deleteScanTarget();
            if(mReceiver != null){
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    private String getScanConfigPath(){
        return SCAN_CONFIG_PATH;
    }

    /**
     * Requests the HEADSET, A2DP and LE_AUDIO proxies only once per process, because the static
     * listener guard outlives any instance. The proxies arrive asynchronously in
     * ProfileServiceListener.
     */
    public void initProfileProxies() {
        try {
            if (mBluetoothAdapter == null || mProfileServiceListener != null) {
                Log.e(TAG_XIAOAI, "mProfileServiceListener exist");
            } else {
                Log.d(TAG_XIAOAI, "getProfileProxy");
                mProfileServiceListener = new ProfileServiceListener(this);
                mBluetoothAdapter.getProfileProxy(mContext.getApplicationContext(), mProfileServiceListener, BluetoothProfile.HEADSET);
                mBluetoothAdapter.getProfileProxy(mContext.getApplicationContext(), mProfileServiceListener, BluetoothProfile.A2DP);
                mBluetoothAdapter.getProfileProxy(mContext.getApplicationContext(), mProfileServiceListener, BluetoothProfile.LE_AUDIO);
            }
        } catch (Exception e) {
            Log.e(TAG_XIAOAI, "error " + e);
        }
    }
    /**
     * Listens for OPP transfer start and end, file download completion, fast-connect scan stop,
     * adapter state changes and ACL connections. Flag 2 is Context.RECEIVER_EXPORTED.
     */
    private void registerLockScreen() {
        mReceiver = new ScanEventReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_START");
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_END");
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_START");
        intentFilter.addAction("com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_END");
        intentFilter.addAction("com.xiaomi.bluetooth.FILE_DOWNLOAD_COMPLETE");
        intentFilter.addAction("miui.bluetooth.FAST_CONNECT_STOP_BLE_SCAN");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        if (mContext != null && mReceiver != null) {
            mContext.registerReceiver(mReceiver, intentFilter, 2);
        }
    }

    DisplayManager displayManager;
    /**
     * Reports the screen as on when any display is in state 2, which is Display.STATE_ON; dozing
     * or off displays do not count. A missing manager or display list reads as off.
     */
    private boolean isScreenOn() {
        if (this.displayManager == null) {
            Log.e(TAG_XIAOAI, "DisplayManager null");
            return false;
        } else {
            Display[] displays = this.displayManager.getDisplays();
            if (displays == null) {
                Log.e(TAG_XIAOAI, "displays null");
                return false;
            } else {
                int displayCount = displays.length;

                for(int index = 0; index < displayCount; ++index) {
                    Display display = displays[index];
                    if (display.getState() == 2) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Set through setOppTransferring. While true, checkScanPermissions returns -18.
     */
    private boolean mOppTransferring = false;

    /**
     * These package-private static accessors give other classes in this package access to private
     * fields and methods through a manager reference.
     */
    static void setOppTransferring(MiuiForXiaoAiManager manager, boolean transferring) {
        manager.mOppTransferring = transferring;
    }

    static BluetoothLeScanner getLeScanner(MiuiForXiaoAiManager manager) {
        return manager.mScanner;
    }

    static void setLeScanner(MiuiForXiaoAiManager manager, BluetoothLeScanner scanner) {
        manager.mScanner = scanner;
    }

    static boolean isTargetAddress(MiuiForXiaoAiManager manager, String address) {
        return manager.isXiaoAiAddress(address);
    }

    static Context getContext(MiuiForXiaoAiManager manager) {
        return manager.mContext;
    }

    /**
     * Records today as an active connection day in the 14-day history.
     */
    static void handleTargetConnected(MiuiForXiaoAiManager manager) {
        manager.recordMiCarConnected();
    }

    /**
     * Requires a non-null mHeadsetProfile. checkScanPermissions calls this only after
     * bHeadsetConnect, which it sets only when that proxy is non-null.
     */
    private boolean isHeadsetAudioOn() {
        for (BluetoothDevice device : mHeadsetProfile.getConnectedDevices()) {
            if (mHeadsetProfile.isAudioConnected(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only syntactically valid addresses. The hex string without colons is read as a
     * 48-bit number and checked against a fixed inclusive range. For example, "00:00:00:00:00:01"
     * parses to 1, below the range, so the result is false.
     */
    private boolean isXiaoAiAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                return false;
            } else {
                long addressValue = Long.parseLong(address.replaceAll(":", ""), 16);
                return addressValue >= 97599348539392L && addressValue <= 97599349587967L;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes each byte as two lowercase hex digits of its unsigned value, so the byte -1 prints as
     * "ff".
     */
    private void logCertificate(byte[] cert) {
        StringBuilder sb = new StringBuilder();
        int length = cert.length;

        for(int index = 0; index < length; ++index) {
            sb.append(String.format("%02x", cert[index]));
        }

        Log.v(TAG_XIAOAI, "Cert: (" + cert.length + "): " + sb.toString());
    }

    /**
     * Decodes the whole file as UTF-8, one char at a time. It returns null for an empty path or
     * any read error, and an empty string for an empty file. The finally block closes both
     * readers, including on the return from inside the loop.
     */
    private String readFileText(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            String strRead = null;
            FileReader fileReader = null;
            InputStreamReader reader = null;

            String result;
            try {
                File file = new File(filePath);
                fileReader = new FileReader(file);
                reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                StringBuffer sb = new StringBuffer();

                while(true) {
                    int ch = reader.read();
                    if (ch == -1) {
                        strRead = sb.toString();
                        return strRead;
                    }

                    sb.append((char)ch);
                }
            } catch (Exception e) {
                Log.e(TAG_XIAOAI, "File Not Found");
                result = null;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return result;
        }
    }

    /**
     * Shifts the connection string forward by the whole days since the last record and marks today
     * with 1; a second event on the same day (gap 0) changes nothing. Example: stored
     * "00000000000011" with gap 1 becomes "00000000000111". That has three 1s, so it opens a
     * 14-day window via modifyScanCount(400, 14). A gap of 3 drops three old days and appends
     * "001".
     */
    private void recordMiCarConnected() {
        Log.e(TAG_XIAOAI, "recordMiCarConnected");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_NAME_MICAR_SCAN, 0);
        long lastTimeStamp = sharedPreferences.getLong(KEY_REC_MICAR_CONNECT_TIMESTAMP, -1);
        String preDays = sharedPreferences.getString(KEY_MICAR_CONNECTED_DAY, "");
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The first record ever only seeds DUMMY_DAY. It does not change the quota, even though
        // today was active.
        if (lastTimeStamp == -1 || TextUtils.isEmpty(preDays)) {
            editor.putLong(KEY_REC_MICAR_CONNECT_TIMESTAMP, now);
            editor.putString(KEY_MICAR_CONNECTED_DAY, DUMMY_DAY);
        } else {
            // Days are whole UTC days since the epoch (milliseconds divided by 86,400,000). The
            // gap therefore counts UTC midnights crossed, not 24-hour periods.
            LocalDate previous = LocalDate.ofEpochDay(lastTimeStamp / (24 * 60 * 60 * 1000));
            LocalDate daNow = LocalDate.ofEpochDay(now / (24 * 60 * 60 * 1000));
            long daysBetween  = ChronoUnit.DAYS.between(previous, daNow);
            int gap = (int) daysBetween;
            if (gap > 0) {
                editor.putLong(KEY_REC_MICAR_CONNECT_TIMESTAMP, now);
                String currentConnectedDay = "";
                // At 14 or more days nothing overlaps the old window, so the string restarts from
                // DUMMY_DAY. currentConnectedDay stays empty, so the quota check below is skipped.
                if (gap >= 14){
                    editor.putString(KEY_MICAR_CONNECTED_DAY, DUMMY_DAY);
                }else if (gap > 1 && gap < 14) {
                    //断联天数置零，最后一天置1
                    currentConnectedDay = preDays.substring(gap) + "0".repeat(gap-1) + 1;
                }else if (gap == 1){
                    currentConnectedDay =  preDays.substring(gap) + 1;
                }
                Log.d(TAG_XIAOAI, "previous: " + previous + " now: " + daNow + " currentConnectedDay: " + currentConnectedDay);
                if (!TextUtils.isEmpty(currentConnectedDay)) {
                    editor.putString(KEY_MICAR_CONNECTED_DAY, currentConnectedDay);
                    // Three active days within the 14-day window unlock the higher quota for the
                    // next 14 days.
                    if (countConnectedDays(currentConnectedDay) >= 3) {
                        modifyScanCount(400, 14);
                    }
                }
            }
        }
        // commit writes synchronously. The timestamp advances on any positive gap, so later gaps
        // are measured from the most recent recorded day.
        editor.commit();
    }

    /**
     * Any pending message of the same kind is removed first, so at most one of each kind is
     * queued. The second argument is a delay in milliseconds. Returns false when there is no
     * handler or posting throws.
     */
    private boolean sendMessageDelayed(int message, long day) {
        try{
            synchronized (mHandlerLock) {
                if (mHandler == null) {
                    Log.e(TAG_XIAOAI, "sendMessageDelay handler null");
                    return false;
                } else {
                    if (mHandler.hasMessages(message)) {
                        mHandler.removeMessages(message);
                    }
                    mHandler.sendEmptyMessageDelayed(message, day);
                    return true;
                }
            }
        }catch (Exception e){
            Log.e(TAG_XIAOAI, "send message error:  " + e);
        }
        return false;
    }

    /**
     * Posts MSG_RESTART_SCAN with no delay, and only while the adapter is enabled.
     */
    private void scheduleScanCheck() {
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        } else {
            sendMessageDelayed(1, 0);
        }
    }

    /**
     * Throws NullPointerException for a package missing from mAppConfigs; checkCallerPermission
     * calls these helpers only for packages it has already found there.
     */
    private boolean matchMd5(String packageName, byte[] certificate) {
        MiuiForXiaoAiData miuiForXiaoAiData = mAppConfigs.get(packageName);
        byte[] certMd5 = miuiForXiaoAiData.advertiseData;
        return Arrays.equals(certMd5, certificate);
    }

    private boolean matchSha1(String packageName, byte[] certificate) {
        MiuiForXiaoAiData miuiForXiaoAiData = mAppConfigs.get(packageName);
        byte[] certSha1 = miuiForXiaoAiData.serviceData;
        return Arrays.equals(certSha1, certificate);
    }

    private boolean matchSha256(String packageName, byte[] certificate) {
        MiuiForXiaoAiData appData = mAppConfigs.get(packageName);
        byte[] certSha256 = appData.manufacturerData;
        return Arrays.equals(certSha256, certificate);
    }

    /**
     * Works out how the connection history would look today without writing to storage: days that
     * have passed are dropped and zeros are appended. If the days still inside the window hold at
     * least three 1s, the quota is raised until the latest active day leaves the window. Example:
     * "00000000000111" recorded two days ago becomes "00000000011100". lastIndex is 11, so the
     * call is modifyScanCount(400, 12).
     */
    private void checkMiCarConnected() {
        Log.e(TAG_XIAOAI, "checkXiaoMiCarConnected");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_NAME_MICAR_SCAN, 0);
        long lastTimeStamp = sharedPreferences.getLong(KEY_REC_MICAR_CONNECT_TIMESTAMP, -1);
        long now = System.currentTimeMillis();
        String preDays = sharedPreferences.getString(KEY_MICAR_CONNECTED_DAY, "");
        // A stored timestamp later than now, for example after the clock moved back, is ignored.
        if (lastTimeStamp == -1 || TextUtils.isEmpty(preDays) || lastTimeStamp > now) {
            return;
        }
        LocalDate previous = LocalDate.ofEpochDay(lastTimeStamp / (24 * 60 * 60 * 1000));
        LocalDate daNow = LocalDate.ofEpochDay(now / (24 * 60 * 60 * 1000));
        long daysBetween  = ChronoUnit.DAYS.between(previous, daNow);
        int gap = (int) daysBetween;
        if (gap < 0 || gap >= 14) {
            return;
        }
        String currentConnectedDay = preDays.substring(gap) + "0".repeat(gap);
        int lastIndex = currentConnectedDay.lastIndexOf("1");
        Log.d(TAG_XIAOAI, "previous: " + previous + " now: " + daNow + " connectDay: " + currentConnectedDay);
        if (countConnectedDays(preDays.substring(gap)) >= 3) {
            modifyScanCount(400, lastIndex + 1);
        }
    }

    /**
     * Scans a JSON array stored by another component for an entry whose app_package_name_v2
     * matches the car package, ignoring case. The flag is only ever set to true, and malformed
     * JSON leaves it unchanged.
     */
    private void checkMiCarInstalled() {
        Log.e(TAG_XIAOAI, "checkXiaoMiCarKey");
        SharedPreferences preferences = mContext.getSharedPreferences("ThirdPartConfigForMiuiNearby", 0);
        String packagenames = preferences.getString("MiuiNearbyScanInfoV2", "");
        if (TextUtils.isEmpty(packagenames)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(packagenames);
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.has("app_package_name_v2") && "com.mi.car.mobile".equalsIgnoreCase(obj.getString("app_package_name_v2"))) {
                    miCarInstalled = true;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same window arithmetic as checkMiCarConnected on the scan history, but needs seven
     * active days out of the 14 instead of three.
     */
    private void checkMiCarScan() {
        Log.e(TAG_XIAOAI, "checkXiaoMiCarScan");
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(SHARED_NAME_MICAR_SCAN, 0);
        long lastTimeStamp = mSharedPreferences.getLong(KEY_REC_MICAR_SCAN_TIMESTAMP, -1);
        long now = System.currentTimeMillis();
        String preScanDay = mSharedPreferences.getString(KEY_MICAR_SCAN_DAY, "");
        if (lastTimeStamp == -1 || TextUtils.isEmpty(preScanDay) || lastTimeStamp > now) {
            return;
        }

        LocalDate previous = LocalDate.ofEpochDay(lastTimeStamp / (24 * 60 * 60 * 1000));
        LocalDate daNow = LocalDate.ofEpochDay(now / (24 * 60 * 60 * 1000));
        long daysBetween  = ChronoUnit.DAYS.between(previous, daNow);
        int gap = (int) daysBetween;
        if (gap < 0 || gap >= 14) {
            return;
        }
        String scanDay = preScanDay.substring(gap) + "0".repeat(gap);
        int lastIndex = scanDay.lastIndexOf("1");
        Log.d(TAG_XIAOAI, "previous: " + previous + " now: " + daNow + " scanDay: " + scanDay);
        if (countConnectedDays(preScanDay.substring(gap)) >= 7) {
            modifyScanCount(400,  lastIndex + 1);
        }
    }

    /**
     * Counts only '1' characters and ignores all others. An empty string gives 0; "0101" gives 2.
     */
    public static int countConnectedDays(String s) {
        int count = 0;
        for (int i = 0;i < s.length(); i ++) {
            if (s.charAt(i) == '1') {
                count ++;
            }
        }
        return count;
    }

    /**
     * Returns an empty array instead of null when MD5 is unavailable, so it can never equal the
     * stored 16-byte digest.
     */
    private byte[] digestMd5(Signature signature) {
        byte[] digested = null;
        byte[] input = signature.toByteArray();

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Log.e(TAG_XIAOAI, "Does not support MD5");
            digested = new byte[0];
            return digested;
        }

        digested = md5.digest(input);
        return digested;
    }

    /**
     * Returns an empty array when SHA1 is unavailable, so it can never equal the stored 20-byte
     * digest.
     */
    private byte[] digestSha1(Signature signature) {
        byte[] digested = null;
        byte[] input = signature.toByteArray();

        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
        } catch (Exception e) {
            Log.e(TAG_XIAOAI, "Does not support SHA1");
            digested = new byte[0];
            return digested;
        }

        digested = sha1.digest(input);
        return digested;
    }

    /**
     * Returns an empty array when SHA256 is unavailable, so it can never equal the stored 32-byte
     * digest.
     */
    private byte[] digestSha256(Signature signature) {
        byte[] digested = null;
        byte[] input = signature.toByteArray();

        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA256");
        } catch (Exception e) {
            Log.e(TAG_XIAOAI, "Does not support SHA256");
            digested = new byte[0];
            return digested;
        }

        digested = sha256.digest(input);
        return digested;
    }

    /**
     * Returns null when no target is registered, which startThirdPartScan treats as nothing to
     * scan. Only result code 1007 produces a filter: it matches manufacturer data using
     * getStatus() as the manufacturer id and getData() as the payload. Any other code, including
     * 1008, returns an empty list, so no scan starts.
     */
    protected List buildScanFilters() {
        ArrayList<ScanFilter> filters = new ArrayList<>();
        int filterType = 0;

        try {
            if (scanTarget == null) {
                return null;
            }
            filterType = ScanResultInfo.getResultCode(scanTarget);
            if (filterType != 1008) {
                if (filterType != 1007) {
                    return filters;
                }

                Log.d(TAG_XIAOAI, "add filter SCAN_STRATEGY_MANUFACTURE_WITHOUTMANU");
                filters.add((new ScanFilter.Builder()).setManufacturerData(scanTarget.getStatus(), scanTarget.getData()).build());
            }
            return filters;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filters;
    }

    /**
     * When the XiaoaiAppPermissionDebug tag is loggable at level 2 (VERBOSE), every package
     * passes.
     */
    public boolean hasAppConfig(String packageName) {
        if (Log.isLoggable("XiaoaiAppPermissionDebug", 2)) {
            return true;
        }
        return mAppConfigs.containsKey(packageName);
    }

    /**
     * Calls onScanStop on the target's listener and then clears the target. The target is cleared
     * even when the listener call throws.
     */
    protected void onBluetoothOff(){
        Log.d(TAG_XIAOAI, "onBluetoothOff");
        try {
            if (scanTarget != null) {
                scanTarget.listener.onScanStop();
                scanTarget = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            scanTarget = null;
        }
    }

    /**
     * Only informs the listener; the scan itself starts later on the handler thread.
     */
    protected void onScanStart(){
        Log.d(TAG_XIAOAI, "onScanStart : ");
        if (scanTarget == null) {
            return;
        }
        try {
            if (scanTarget.listener != null) {
                scanTarget.listener.onScanStart();
            }
        } catch (Exception e) {
            Log.e(TAG_XIAOAI, "onScanStart", e);
        }
    }

    /**
     * Does nothing when the adapter is disabled. In that case registerScanTarget still returns 0
     * even though no scan is posted.
     */
    public void restartScan() {
        if (mBluetoothAdapter.isEnabled()) {
            onScanStart();
            scheduleScanCheck();
        }
    }

    /**
     * Clears the target even if onScanStop throws, so a failing listener cannot stay registered.
     */
    protected void deleteScanTarget(){
        Log.d(TAG_XIAOAI, "deleteXiaoAiScanTarget");
        if(scanTarget != null){
            try{
                scanTarget.listener.onScanStop();
                scanTarget = null;
            }catch (Exception e){
                e.printStackTrace();
                scanTarget = null;
            }
        }
    }
    protected boolean checkScreenOn()
    {
        return isScreenOn();
    }
    /**
     * Runs on the handler thread through MSG_RESTART_SCAN. After a successful start it arms
     * MSG_CHECK_SCAN for one second later, and that check posts another restart five seconds
     * after. The scan is therefore reissued about every six seconds until the screen turns off.
     */
    public void startThirdPartScan() {
        Log.d(TAG_XIAOAI, "startThirdPartAppScan()");
        if (mScanner == null) {
            Log.w(TAG_XIAOAI, "scanner is null, scan failed!");
        } else {
            List filters = buildScanFilters();
            if (filters != null && filters.size() > 0) {
                try {
                    mScanner.startScan(filters, scanSettings, scanCallback);
                    sendMessageDelayed(2, 1000);
                    Log.d(TAG_XIAOAI, "start scan success");
                } catch (Exception e) {
                    Log.e(TAG_XIAOAI, "startScan error: " + e);
                }
            } else {
                Log.d(TAG_XIAOAI, "No need start scan");
            }
        }
    }

    /**
     * Stops only the scan started with this manager's scanCallback. Exceptions are logged, not
     * thrown.
     */
    public void stopScan() {
        if (mScanner == null) {
            Log.w(TAG_XIAOAI, "scanner is null when stop scan.");
        } else {
            try {
                mScanner.stopScan(scanCallback);
            } catch (Exception e) {
                Log.e(TAG_XIAOAI, "stopScan error: " + e);
            }
        }
    }

    /**
     * Loads settings from the JSON file under the data directory; any exception leaves the earlier
     * values as they were. majorVersion "0" disables support, while a missing or non-numeric value
     * counts as 2 and passes. A buildtime later than ro.build.date.utc (both in seconds) also
     * disables support. Otherwise a "devices" entry of "all", or one that is a substring of the
     * product device, enables support. A matching "exclude_devices" entry disables it afterwards
     * and wins.
     */
    public void fetchAndParseFDS() {
        Log.e(TAG_XIAOAI, "fetchAndParseFDS");

        try {
            StringBuilder mConfigPathSB = new StringBuilder("");
            mConfigPathSB.append(mContext.getDataDir().getAbsolutePath() + AO_SCAN_PATH);
            String pathsb = mConfigPathSB.toString();
            String text = readFileText(pathsb);
            if (!TextUtils.isEmpty(text)) {
                JSONObject json = new JSONObject(text);
                String maxScanCountV2 = json.optString("max_scan_count_v2");
                String sbcCodec = json.optString("permit_sbc_codec");

                if(!TextUtils.isEmpty(maxScanCountV2)){
                    try {
                        maxScanCount = Integer.parseInt(maxScanCountV2);
                    }catch (Exception e){
                        e.printStackTrace();
                        maxScanCount = 400;
                    }
                }
                // Reset to true on every parse, so only an explicit "no" turns SBC playback into a
                // blocker.
                mPermitSbcCodec = true;
                if ("no".equalsIgnoreCase(sbcCodec)) {
                    mPermitSbcCodec = false;
                }

                String remoteVersion = json.optString("majorVersion");
                int localVersion;
                try {
                    localVersion = Integer.parseInt(remoteVersion);
                }catch (Exception e){
                    e.printStackTrace();
                    localVersion = 2;
                }
                if(1 > localVersion){
                    Log.d(TAG_XIAOAI, "current version is not match. remoteVersion: " + remoteVersion + ", localVersion: 1" );
                    mDeviceSupport = false;
                    return;
                }

                // getJSONArray throws when "devices" is absent, which skips all the support checks
                // through the outer catch.
                JSONArray remoteDevices = json.getJSONArray("devices");
                JSONArray excludeDevices = json.optJSONArray("exclude_devices");
                String buildTime = json.optString("buildtime");
                String buildStamp = SystemProperties.get("ro.build.date.utc");
                if(!TextUtils.isEmpty(buildTime)){
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The buildtime string is parsed in the device's default time zone and reduced
                    // to seconds to match the unit of ro.build.date.utc.
                    long remoteDate = format.parse(buildTime).getTime() / 1000;
                    if(remoteDate > Long.parseLong(buildStamp)){
                        Log.e(TAG_XIAOAI, "build time is not permission remoteDate: " + remoteDate + " buildStamp: "+ buildStamp);
                        mDeviceSupport = false;
                        return;
                    }
                }
                String device = DeviceUtils2.getProductDevice();
                if(remoteDevices != null && !TextUtils.isEmpty(device)){
                    for (int i = 0; i < remoteDevices.length(); i ++) {
                        String d = remoteDevices.optString(i);
                        if("all".equalsIgnoreCase(d)){
                            Log.e(TAG_XIAOAI, "device can scan ");
                            mDeviceSupport = true;
                            break;
                        }
                        if (!TextUtils.isEmpty(d)) {
                            if(device.contains(d)){
                                Log.e(TAG_XIAOAI, "device can scan ");
                                mDeviceSupport = true;
                                break;
                            }
                        }
                    }
                }
                if (excludeDevices != null && !TextUtils.isEmpty(device)) {
                    for (int i = 0; i < excludeDevices.length(); i ++) {
                        String d = excludeDevices.optString(i);
                        if (!TextUtils.isEmpty(d)) {
                            if(device.contains(d)){
                                mDeviceSupport = false;
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on success and -10 for a null argument or any failure; on failure the target is
     * cleared.
     */
    protected int registerScanTarget(NearbyScanCallback callback,  ScanResultInfo target) {
        if(target == null || callback == null){
            return -10;
        }

        try{
            scanTarget = target;
            target.setListener(callback);
            restartScan();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
            scanTarget = null;
            return -10;
        }

    }


    /**
     * Caps the quota at the smaller of scanCount and maxScanCount. It moves scanLimitTime to
     * scanDays days from now, but never earlier. scanDays of zero or less does nothing. Example:
     * with maxScanCount 300, modifyScanCount(400, 12) sets the cap to 300 and a window ending 12 ×
     * 86,400,000 ms from now. The cap changes even when the existing window already ends later.
     */
    public void modifyScanCount(int scanCount, int scanDays) {
        Log.d(TAG_XIAOAI, "modifyScanCount  count: " + scanCount + " scanDay: " + scanDays);
        if(scanDays > 0) {
            currentMaxScanCount = maxScanCount > scanCount ? scanCount : maxScanCount;
            long now = System.currentTimeMillis();
            long limiteTime =  now + scanDays * 24 * 60 * 60 * 1000L;
            if (this.scanLimitTime < limiteTime) {
                this.scanLimitTime = limiteTime;
                this.scanDay = scanDays;
            }
        }
    }

    /**
     * Root and system callers, and the verbose debug tag, pass at once. Otherwise each calling
     * package found in mAppConfigs must have a signing certificate whose MD5, SHA-1 or SHA-256
     * digest equals the stored one. A calling pid of 0 checks every package of the uid; any other
     * pid uses the single name from getNameForUid.
     */
    public boolean checkCallerPermission(PackageManager packageManager) {
        if (Log.isLoggable("XiaoaiAppPermissionDebug", 2)) {
            return true;
        }
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        Log.v(TAG_XIAOAI, "checkPermission call from uid/pid " + callingUid + "/" + callingPid);
        if (callingUid != Process.ROOT_UID && callingUid != Process.SYSTEM_UID) {
            if (packageManager == null) {
                Log.e(TAG_XIAOAI, "packageManager null");
                return false;
            } else {
                String[] packageNames;

                if (callingPid == 0) {
                    packageNames = packageManager.getPackagesForUid(callingUid);
                } else {
                    String packageName = packageManager.getNameForUid(callingUid);
                    if (packageName == null) {
                        Log.e(TAG_XIAOAI, "package null");
                        return false;
                    }

                    packageNames = new String[]{packageName};
                }

                if (packageNames == null) {
                    Log.e(TAG_XIAOAI, "packageNames is null");
                    return false;
                } else {
                    int packageCount = packageNames.length;

                    for(int packageIndex = 0; packageIndex < packageCount; ++packageIndex) {
                        String tempPkg = packageNames[packageIndex];
                        if (!mAppConfigs.containsKey(tempPkg)) {
                            continue;
                        }

                        try {
                            // Flag 64 is PackageManager.GET_SIGNATURES, which fills
                            // info.signatures.
                            PackageInfo info = packageManager.getPackageInfo(tempPkg, 64);
                            Signature[] signatures = info.signatures;
                            int signatureCount = signatures.length;
                            // Each signature is tried with MD5, then SHA-1, then SHA-256. The
                            // first match for any signature returns true, and each mismatch logs
                            // the computed digest in hex.
                            for(int signatureIndex = 0; signatureIndex < signatureCount; ++signatureIndex) {
                                Signature sig = signatures[signatureIndex];
                                byte[] cert = this.digestMd5(sig);
                                if (cert == null) {
                                    Log.e(TAG_XIAOAI, tempPkg + " has no MD5 signature");
                                } else {
                                    if (this.matchMd5(tempPkg, cert)) {
                                        Log.v(TAG_XIAOAI, "check MD5 pass");
                                        return true;
                                    }

                                    this.logCertificate(cert);
                                }

                                cert = this.digestSha1(sig);
                                if (cert == null) {
                                    Log.e(TAG_XIAOAI, tempPkg + " has no SHA1 signature");
                                } else {
                                    if (this.matchSha1(tempPkg, cert)) {
                                        Log.v(TAG_XIAOAI, "check SHA1 pass");
                                        return true;
                                    }

                                    this.logCertificate(cert);
                                }

                                cert = this.digestSha256(sig);
                                if (cert == null) {
                                    Log.e(TAG_XIAOAI, tempPkg + " has no SHA256 signature");
                                } else {
                                    if (this.matchSha256(tempPkg, cert)) {
                                        Log.v(TAG_XIAOAI, "check SHA256 pass");
                                        return true;
                                    }

                                    this.logCertificate(cert);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e(TAG_XIAOAI, "get package [" + tempPkg + "] info fail", e);
                        }
                    }

                    Log.v(TAG_XIAOAI, "checkPermission failed");
                    return false;
                }
            }
        } else {
            return true;
        }
    }


    /**
     * Decides whether one more scan is allowed today and records it. The first call on a new day,
     * or one made more than 24 hours after the stored timestamp, resets the count to 1 and always
     * allows. After that, the count may reach currentMaxScanCount when the car app is installed or
     * a boosted window is open, and only 10 otherwise.
     */
    public boolean tryConsumeScanCount() {
        SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(SHARED_NAME_XIAOAI_SCAN, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int scanCount = sharedPreferences.getInt(KEY_SCAN_COUNT, 0);
        // Calendar field 6 is DAY_OF_YEAR. The same day of year a year later is more than 24 hours
        // away, so it still resets.
        int today = Calendar.getInstance().get(6);
        int lastDay = sharedPreferences.getInt(KEY_SCAN_DAY, -1);
        long lastTimeStamp = sharedPreferences.getLong(KEY_SCAN_TIMESTAMP, 0);
        long now = System.currentTimeMillis();
        // A clock that moved back, or a window that ends more than scanDay days ahead, drops the
        // boosted window.
        if(now >= lastTimeStamp) {
            if (now < scanLimitTime && (scanLimitTime - now > (scanDay * 24 * 60 * 60 * 1000L))) {
                scanLimitTime = 0;
            }
        }else{
            scanLimitTime = 0;
        }
        if(today == lastDay && Math.abs(now-lastTimeStamp) <= (24 * 60 * 60 * 1000L)){

        }else {
            editor.putLong(KEY_SCAN_TIMESTAMP, now);
            editor.putInt(KEY_SCAN_DAY, today);
            editor.putInt(KEY_SCAN_COUNT, 1);
            editor.commit();
            return true;
        }
        if (today == lastDay) {
            // Example: without the car app or an open window, stored count 10 gives 10 >= 10 and
            // the scan is refused. With a window open and a cap of 400, the count keeps rising
            // until it reaches 400.
            int accessableCount = miCarInstalled ? currentMaxScanCount : now < scanLimitTime ? currentMaxScanCount : 10;
            if (scanCount >= accessableCount) {
                Log.e(TAG_XIAOAI, "scan count too much. max scan count: " + accessableCount);
                return false;
            } else {
                editor.putInt(KEY_SCAN_COUNT, scanCount + 1);
                editor.commit();
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * Returns 0 to allow the scan, or the first matching negative code from checks run in a fixed
     * order. An exception anywhere also returns 0.
     */
    public int checkScanPermissions() {
        boolean bLeaudioPlaying = false;
        try{
            Log.d(TAG_XIAOAI, "checkXiaoAiScanPermissions");
            boolean isDisableXiaoAiFastConnect = SystemProperties.getBoolean("persist.bluetooth.disablemifastconnect", false);
            if(isDisableXiaoAiFastConnect){
                Log.d(TAG_XIAOAI, "fast connect switch is closed");
                return -14;
            }
            // Profile 22 is BluetoothProfile.LE_AUDIO. Any active LE audio device while music is
            // active returns -15.
            List<BluetoothDevice> bluetoothDevices = mBluetoothAdapter.getActiveDevices(22);
            for (BluetoothDevice device : bluetoothDevices){
                if (device != null){
                    bLeaudioPlaying = true;
                    break;
                }
            }
            if (mAudioManager != null && mAudioManager.isMusicActive()) {
                if (bLeaudioPlaying) {
                    Log.d(TAG_XIAOAI, "is playing music by leaudio");
                    return -15;
                }
            }

            // Both flags are recomputed from the live proxies here, rather than trusting the
            // values set by the service listener.
            bA2DPConnect = mA2dpProfile != null && !mA2dpProfile.getConnectedDevices().isEmpty();
            bHeadsetConnect = mHeadsetProfile != null && !mHeadsetProfile.getConnectedDevices().isEmpty();
            // During A2DP playback the scan is refused outright when SBC is not permitted;
            // otherwise it is refused only when the active codec is something other than SBC.
            if (bA2DPConnect && mA2dpProfile.isA2dpPlaying(mA2dpProfile.getActiveDevice())) {
                if (!mPermitSbcCodec) {
                    return -5;
                }

                BluetoothDevice activeDevice = mA2dpProfile.getActiveDevice();
                if (activeDevice != null) {
                    BluetoothCodecStatus codecStatus =  mA2dpProfile.getCodecStatus(activeDevice);
                    if (codecStatus != null) {
                        BluetoothCodecConfig currentCodecConfig = codecStatus.getCodecConfig();
                        if (currentCodecConfig != null) {
                            String codeName = BluetoothCodecConfig.getCodecName(currentCodecConfig.getCodecType());
                            Log.d(TAG_XIAOAI, "codeName: " + codeName);
                            if (!"SBC".equalsIgnoreCase(codeName)) {
                                Log.e(TAG_XIAOAI, "not SBC");
                                return -5;
                            }
                        }
                    }
                }
            }
            if (bHeadsetConnect && isHeadsetAudioOn()) {
                Log.e(TAG_XIAOAI, "mBluetoothHeadsetProxy.  isAudioOn()");
                return -6;
            }


            // Power saving, a region other than CN and a nonzero latency_start each block the scan
            // with their own code.
            if (Settings.System.getInt(mContext.getContentResolver(), "POWER_SAVE_MODE_OPEN", 0) == 1) {
                Log.e(TAG_XIAOAI, "powerModeOpen");
                return -7;
            }
            if(!"CN".equalsIgnoreCase(DeviceUtils2.getRegion())) {
                Log.e(TAG_XIAOAI, "is not CN");
                return -16;
            }
            int latency_start = Settings.Secure.getInt(mContext.getContentResolver(), "latency_start", 0);
            if (latency_start !=0) {
                Log.e(TAG_XIAOAI, "latency mode start");
                return -17;
            }
            // Any bonded device whose headset connection is still connecting returns -9.
            LocalBluetoothManager btMgr = LocalBluetoothManager.getInstance(mContext, null);
            HeadsetProfile hes =  btMgr.getProfileManager().getHeadsetProfile();
            Set<BluetoothDevice> bluetoothDevices2 = mBluetoothAdapter.getBondedDevices();
            if (bluetoothDevices2.size() > 0) {
                for (BluetoothDevice device : bluetoothDevices2) {
                    int status = hes.getConnectionStatus(device);
                    if(status == BluetoothProfile.STATE_CONNECTING){
                        Log.e(TAG_XIAOAI, "bluetooth device connecting");
                        return -9;
                    }
                }
            }
            if (mOppTransferring) {
                Log.e(TAG_XIAOAI, "is opping");
                return -18;
            }
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs on the XiaoAiScanServiceHandler thread, so scans start and screen checks happen off the
     * caller's thread.
     */
    private class ScanHandler extends Handler {
        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_RESTART_SCAN:
                    startThirdPartScan();
                    break;

                case MSG_CHECK_SCAN:
                    mScreenOn = isScreenOn();
                    if (mScreenOn) {
                        MiuiForXiaoAiManager.this.sendMessageDelayed(MSG_RESTART_SCAN, 5000L);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the outer class's static proxy and flag fields, so every manager instance sees the
     * same proxies.
     */
    static class ProfileServiceListener implements BluetoothProfile.ServiceListener {
        MiuiForXiaoAiManager mClient = null;

        public ProfileServiceListener(MiuiForXiaoAiManager client) {
            this.mClient = client;
        }

        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d("MiuiForXiaoAiManager", "ProfileServiceListener onServiceConnected , profile = " + profile);
            switch (profile) {
                case BluetoothProfile.A2DP:
                    mA2dpProfile = (BluetoothA2dp) proxy;
                    if (mA2dpProfile.getConnectedDevices().isEmpty()) {
                        bA2DPConnect = false;
                    } else {
                        bA2DPConnect = true;
                    }
                    break;

                case BluetoothProfile.HEADSET:
                    mHeadsetProfile = (BluetoothHeadset) proxy;
                    if (mHeadsetProfile.getConnectedDevices().isEmpty()) {
                        bHeadsetConnect = false;
                    } else {
                        bHeadsetConnect = true;
                    }
                    break;

                case BluetoothProfile.LE_AUDIO:
                    mLEAudioProfile = (BluetoothLeAudio) proxy;
                    if (mLEAudioProfile.getConnectedDevices().isEmpty()) {
                        bLEAudioConnect = false;
                    } else {
                        bLEAudioConnect = true;
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Only the flags are cleared; the proxy fields keep their last value. Case 22 is
         * BluetoothProfile.LE_AUDIO.
         */
        public void onServiceDisconnected(int profile) {
            Log.d("MiuiForXiaoAiManager", "ProfileServiceListener onServiceDisconnected , profile = " + profile);
            switch (profile) {
                case BluetoothProfile.A2DP:
                    bA2DPConnect = false;
                    break;

                case BluetoothProfile.HEADSET:
                    bHeadsetConnect = false;
                    break;

                case 22:
                    bLEAudioConnect = false;
                    break;

                default:
                    break;
            }
        }
    }

}
