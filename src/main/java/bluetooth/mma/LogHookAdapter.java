/*
 * Log hook that writes every log line to the Android error log under the tag DebugConfig, whatever
 * its level, with the level number prefixed.
 */
package bluetooth.mma;

import android.util.Log;

import com.xiaomi.aivsbluetoothsdkplugin.interfaces.ILogHook;

class LogHookAdapter implements ILogHook {

    final MiuiMmaManager owner;

    LogHookAdapter(MiuiMmaManager manager) {
        this.owner = manager;
    }

    @Override
    public void onLog(int logLevel, String log) {
        Log.e("DebugConfig", "level:" + logLevel + log);
    }
}
