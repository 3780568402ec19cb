/* Part of the Qigsaw stand-in: the set of installed splits, kept in the app's preferences. */
package com.iqiyi.android.qigsaw.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class InstalledSplits {
    private static final String PREFS = "qigsaw_installed_splits";

    private InstalledSplits() {
    }

    public static synchronized Set<String> get(Context context) {
        return new HashSet<>(prefs(context).getStringSet("splits", new HashSet<>()));
    }

    public static synchronized boolean isInstalled(Context context, String name) {
        return get(context).contains(name);
    }

    public static synchronized void add(Context context, String name) {
        Set<String> splits = get(context);
        splits.add(name);
        prefs(context).edit().putStringSet("splits", splits).commit();
    }

    public static synchronized void remove(Context context, String name) {
        Set<String> splits = get(context);
        splits.remove(name);
        prefs(context).edit().putStringSet("splits", splits).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
