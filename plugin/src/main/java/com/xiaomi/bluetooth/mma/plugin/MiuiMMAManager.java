/*
 * Keeps one process-wide manager that builds a BluetoothEngineImpl from a BluetoothConfig and
 * tracks the connected devices and which of them is active. The first getInstance call creates the
 * manager and, through configureBluetoothManager, the engine. The priority saved by
 * setBluetoothPriority is copied into that config once and is reread on each call by the custom
 * comm-way callback.
 */
package com.xiaomi.bluetooth.mma.plugin;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothConfig;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ILogHook;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;
import java.util.List;

public class MiuiMMAManager {
    private static String TAG = "MiuiMMAManager";
    private static volatile MiuiMMAManager sInstance;
    private static volatile BluetoothEngineImpl sBluetoothEngine;
    private Context mContext;
    private List<BluetoothDeviceExt> mConnectedDevices;
    private String mVersionName;
    private ICustomizeCommWay mCustomizeCommWay;
    private int mActiveIndex;

    /**
     * Double-checked locking on the volatile field creates the instance once; the Context from the
     * first call is the one kept, and later arguments are ignored.
     */
    public static MiuiMMAManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MiuiMMAManager.class) {
                if (sInstance == null) {
                    sInstance = new MiuiMMAManager(context);
                }
            }
        }
        return sInstance;
    }

    private MiuiMMAManager(Context context) {
        XLog.i(TAG,"-MiuiMMAManager Create-");
        mContext = context;
        // Must run after mContext is set, because the priority lookup it makes reads shared
        // preferences through mContext.
        configureBluetoothManager();
        mConnectedDevices = new ArrayList<>();
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // Built as MODEL, a space, RELEASE, a newline, versionName, a dot, then versionCode;
            // it stays null if the package lookup throws.
            mVersionName = Build.MODEL + " " + Build.VERSION.RELEASE + "\n" + info.versionName
                    + "." + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getmVersionName() {
        return mVersionName;
    }

    private void configureBluetoothManager(){
        BluetoothConfig config = new BluetoothConfig();
        // The priority is copied in as an int here, so a later setBluetoothPriority leaves this
        // entry unchanged and only changes what the comm-way callback returns.
        config.putInt("rcsp.comm.way",getBluetoothPriority());
        config.putBoolean("rcsp.debug_voice_file",true);
        config.putBytes("rcsp.ble.virtualAddress",new byte[]{0x00, 0x00, 0x00, 0x00});
        // Every engine log line goes to Log.e under a single tag, whatever its level.
        config.putObject("rcsp.log.callback", new ILogHook() {
            @Override
            public void onLog(int level, String message) {
                Log.e("DebugConfig", "level:" + level + message);
            }
        });
        if (Log.isLoggable("MMAServiceDefault", Log.VERBOSE)) {
            config.putInt("rcsp.log.level", Log.VERBOSE);
        }
        config.putObject("rcsp.customized.comm.way",getCustomizedWay());
        sBluetoothEngine = new BluetoothEngineImpl(mContext.getApplicationContext(),config);
    }

    public void addConnectedDeviceExt(BluetoothDeviceExt deviceExt){
        XLog.w(TAG,"Add DeviceExt:"+deviceExt);
        // Duplicates, as judged by BluetoothDeviceExt.equals, are skipped, so each device is
        // listed once.
        if(!mConnectedDevices.contains(deviceExt)){
            mConnectedDevices.add(deviceExt);
        }
    }

    public void removeConnectedDeviceExt(BluetoothDeviceExt deviceExt){
        if(mConnectedDevices.contains(deviceExt)) {
            XLog.w(TAG, "remove DeviceExt:" + deviceExt);
            mConnectedDevices.remove(deviceExt);
        }
    }

    public List<BluetoothDeviceExt> getConnectedDeviceExts(){
        // Returns the live list, so any change a caller makes alters what this manager tracks.
        return mConnectedDevices;
    }

    public BluetoothDeviceExt getActiveConnectedDeviceExt(){
        // Returns null when the index is past the end, for example index 2 with two devices.
        // mActiveIndex starts at 0, so the first added device is active by default. Removing an
        // earlier entry shifts the list, so the same index can then point to a different device.
        if(mConnectedDevices.size() > mActiveIndex){
            return  mConnectedDevices.get(mActiveIndex);
        }
        return null;
    }

    public int getBluetoothPriority(){
        SharedPreferences p = mContext.getSharedPreferences("bluetooth_preference", 0);
        // Defaults to 1 when nothing has been stored.
        return p.getInt("bluetoothPriority",1);
    }

    public void setBluetoothPriority(int way){
        SharedPreferences p = mContext.getSharedPreferences("bluetooth_preference", 0);
        p.edit().putInt("bluetoothPriority",way).apply();
    }

    public int getMmaOverBleType(String address){
        // Mode 4 is Context.MODE_MULTI_PROCESS; the key is mma_over_ble followed by the address.
        SharedPreferences p = mContext.getSharedPreferences("DeviceIdCached", 4);
        String mma_over_ble = p.getString("mma_over_ble"+address,"false");
        // Only the exact string true gives 0; a missing key or any other value gives 1.
        if("true".equals(mma_over_ble)){
            return 0;
        }
        return 1;
    }

    public BluetoothEngineImpl getXm_bluetoothManager() {
        return sBluetoothEngine;
    }

    public void setActiveDeviceIndex(int i){
        mActiveIndex = i;
    }

    private   ICustomizeCommWay getCustomizedWay(){
        // Created once and cached, so repeated calls return the same callback object; its comm-way
        // method ignores both arguments and rereads the stored priority each time.
        if(mCustomizeCommWay == null){
            mCustomizeCommWay = new ICustomizeCommWay() {
                @Override
                public int getCustomizeCommWay(int way, int deviceType) {
                    return getBluetoothPriority();
                }

                @Override
                public boolean createBondWithoutDialog(String address, int i) {
                    return true;
                }

                @Override
                public BluetoothDevice getDeviceToActive() {
                    return null;
                }

                @Override
                public BluetoothDevice getDeviceToDisconnect(BluetoothDevice bluetoothDevice) {
                    return null;
                }

                @Override
                public boolean judgeDeviceMatchAppVersion(int i, int i1) {
                    return true;
                }
            };

        }
        return mCustomizeCommWay;
    }
}
