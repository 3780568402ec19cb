/*
 * Records package names sent as Message.obj in the "data" SharedPreferences file, under a window
 * start time in seconds, a count and the slots package0, package1 and so on. Within a 3-day
 * window, up to 4 distinct names are kept. Once the window has passed, the stored names are sent
 * to OneTrack and a new window starts with the latest name.
 */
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

final class PackageRecordHandler extends Handler {
    private Context context;

    public PackageRecordHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    private void saveScannedPackage(String packageName) {
        try {
            Map hashMap = new HashMap();
            long nowSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("data", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            long windowStart = sharedPreferences.getLong("time", 0);
            // A stored time of 0 means no window has started yet, so this name starts one in slot
            // 0.
            if (windowStart == 0) {
                edit.putLong("time", nowSeconds);
                edit.putString("package" + 0, packageName);
                edit.putInt("count", 1);
                edit.commit();
            } else if (nowSeconds - windowStart < 259200) {
                int count = sharedPreferences.getInt("count", -1);
                if (count < 4) {
                    for (int slot = 0; slot < count; slot++) {
                        // Names compare case-insensitively, so "Com.App" is not stored again after
                        // "com.app".
                        if (sharedPreferences.getString("package" + slot, null).equalsIgnoreCase(packageName)) {
                            return;
                        }
                    }
                    edit.putString("package" + count, packageName);
                    edit.putInt("count", count + 1);
                    edit.commit();
                }
            } else {
                int count = sharedPreferences.getInt("count", -1);
                StringBuilder stringBuilder = new StringBuilder();
                for (int slot = 0; slot < count; slot++) {
                    if (!TextUtils.isEmpty(sharedPreferences.getString("package" + slot, null))) {
                        stringBuilder.append(sharedPreferences.getString("package" + slot, null));
                        stringBuilder.append(";");
                    }
                    edit.remove("package" + slot);
                }
                // The joined names end with ";", as in "a;b;"; the event is skipped when no slot
                // held a non-empty name.
                if (!TextUtils.isEmpty(stringBuilder)) {
                    hashMap.put("packageNames", stringBuilder.toString());
                    OneTrackInterfaceUtil.getInstance().track("packagename_getscanresult", hashMap);
                }
                edit.putLong("time", nowSeconds);
                // Slot 0 was removed in the loop above, but this later put on the same editor key
                // wins, so the slot holds the new name.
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
            if (!TextUtils.isEmpty(toString)) {
                saveScannedPackage(toString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
