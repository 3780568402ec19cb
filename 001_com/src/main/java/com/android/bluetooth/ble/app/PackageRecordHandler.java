package com.android.bluetooth.ble.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.bluetooth.ble.OneTrackInterfaceUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Records package names that requested scans and reports them once per window.
 */
final class PackageRecordHandler extends Handler {
    private Context context;

    public PackageRecordHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    private void saveScannedPackage(String packageName) {
        try {
            Map hashMap = new HashMap();
            // Times are in seconds, matching the 259200 window below.
            long timeInMillis = Calendar.getInstance().getTimeInMillis() / 1000;
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("data", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            long j = sharedPreferences.getLong("time", 0);
            // A stored time of 0 means nothing has been recorded yet, so this package starts a new
            // window.
            if (j == 0) {
                edit.putLong("time", timeInMillis);
                edit.putString("package" + 0, packageName);
                edit.putInt("count", 1);
                edit.commit();
            } else if (timeInMillis - j < 259200) {
                int i = sharedPreferences.getInt("count", -1);
                // At most 4 packages are kept per window; further ones are dropped until the
                // window ends.
                if (i < 4) {
                    for (int i2 = 0; i2 < i; i2++) {
                        // Duplicates are matched case-insensitively, so "Foo" and "foo" count
                        // once.
                        if (sharedPreferences.getString("package" + i2, null).equalsIgnoreCase(packageName)) {
                            return;
                        }
                    }
                    edit.putString("package" + i, packageName);
                    edit.putInt("count", i + 1);
                    edit.commit();
                }
            } else {
                // Window expired: report the stored names joined with ";", for example "a;b;",
                // then start a new window.
                int i = sharedPreferences.getInt("count", -1);
                StringBuilder stringBuilder = new StringBuilder();
                for (int i3 = 0; i3 < i; i3++) {
                    if (!TextUtils.isEmpty(sharedPreferences.getString("package" + i3, null))) {
                        stringBuilder.append(sharedPreferences.getString("package" + i3, null));
                        stringBuilder.append(";");
                    }
                    // Every slot is removed, even empty ones, so the new window starts with only
                    // slot 0.
                    edit.remove("package" + i3);
                }
                // Nothing is reported if every stored name was empty.
                if (!TextUtils.isEmpty(stringBuilder)) {
                    hashMap.put("packageNames", stringBuilder.toString());
                    OneTrackInterfaceUtil.getInstance().track("packagename_getscanresult", hashMap);
                }
                edit.putLong("time", timeInMillis);
                edit.putString("package" + 0, packageName);
                edit.putInt("count", 1);
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleMessage(Message msg) {
        try {
            String toString = msg.obj.toString();
            // Empty names are not recorded.
            if (!TextUtils.isEmpty(toString)) {
                saveScannedPackage(toString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
