/*
 * Holds the Bluetooth engine for the whole process. The first getInstance call builds the single
 * manager, which configures and creates the engine from stored preferences and keeps a list of
 * device extensions. The stored priority feeds both the engine config and the communication-way
 * callback, so later engine queries see a changed value.
 */
package bluetooth.mma;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothConfig;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;

import java.util.ArrayList;
import java.util.List;

public class MiuiMmaManager {
    private static String TAG = "MiuiMMAManager";
    private static volatile MiuiMmaManager instance;
    private static volatile BluetoothEngineImpl engine;
    private ICustomizeCommWay commWay;
    private Context context;
    private List deviceExts;
    private String modelInfo;

    private MiuiMmaManager(Context context) {
        XLog.i(MiuiMmaManager.TAG, "-MiuiMMAManager Create-");
        this.context = context;
        // The engine config reads getCommWayPriority, which needs the context, so the context must
        // be set first.
        initEngine();
        deviceExts = new ArrayList();
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The string is the model, a space, the OS release, a newline, then
            // versionName.versionCode; if the package lookup fails, modelInfo stays null.
            this.modelInfo = Build.MODEL + " " + Build.VERSION.RELEASE + "\n" + packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initEngine() {
        BluetoothConfig bluetoothConfig = new BluetoothConfig();
        bluetoothConfig.putInt("rcsp.comm.way", getCommWayPriority());
        bluetoothConfig.putBoolean("rcsp.debug_voice_file", true);
        bluetoothConfig.putBytes("rcsp.ble.virtualAddress", new byte[]{0, 0, 0, 0});
        bluetoothConfig.putObject("rcsp.log.callback", new LogHookAdapter(this));
        // Verbose engine logging is turned on only when the MMAServiceDefault tag is loggable at
        // VERBOSE (level 2).
        if (Log.isLoggable("MMAServiceDefault", 2)) {
            bluetoothConfig.putInt("rcsp.log.level", 2);
        }
        bluetoothConfig.putObject("rcsp.customized.comm.way", getCustomizeCommWay());
        // Only the constructor of the single instance calls this, so the static engine is assigned
        // once.
        engine = new BluetoothEngineImpl(this.context.getApplicationContext(), bluetoothConfig);
    }

    /**
     * Created lazily once per manager and reused afterwards.
     */
    private ICustomizeCommWay getCustomizeCommWay() {
        if (this.commWay == null) {
            this.commWay = new CommWayProvider(this);
        }
        return this.commWay;
    }

    /**
     * Double-checked locking on the class: the first call's context is kept and later contexts are
     * ignored.
     */
    public static MiuiMmaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MiuiMmaManager.class) {
                if (instance == null) {
                    instance = new MiuiMmaManager(context);
                }
            }
        }
        return instance;
    }

    public void addDeviceExt(BluetoothDeviceExt bluetoothDeviceExt) {
        XLog.w(TAG, "Add DeviceExt:" + bluetoothDeviceExt);
        // Entries that are equal by equals are not added twice.
        if (!this.deviceExts.contains(bluetoothDeviceExt)) {
            this.deviceExts.add(bluetoothDeviceExt);
        }
    }

    public int getCommWayPriority() {
        // Mode 0 opens a private preference file; the priority defaults to 1 when it was never
        // stored.
        return this.context.getSharedPreferences("bluetooth_preference", 0).getInt("bluetoothPriority", 1);
    }

    public int getMmaOverBle(String str) {
        // Example: a stored "true" under mma_over_ble plus the given id yields 0; a missing key or
        // any other value yields 1.
        return "true".equals(this.context.getSharedPreferences("DeviceIdCached", 4).getString("mma_over_ble" + str, "false")) ? 0 : 1;
    }

    public BluetoothEngineImpl getEngine() {
        return engine;
    }

    public void removeDeviceExt(BluetoothDeviceExt bluetoothDeviceExt) {
        if (this.deviceExts.contains(bluetoothDeviceExt)) {
            XLog.w(TAG, "remove DeviceExt:" + bluetoothDeviceExt);
            this.deviceExts.remove(bluetoothDeviceExt);
        }
    }
}
