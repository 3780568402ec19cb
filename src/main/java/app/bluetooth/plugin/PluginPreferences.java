/*
 * Keeps a small key/value table in one private SharedPreferences file and offers it in the shapes
 * a content provider deals in: a Cursor for reads, ContentValues for writes and key arrays for
 * deletes. Values are always written with putString and read with getString, so only text
 * round-trips. Every method opens the same file through prefs, so a write by one is seen by the
 * others, and each write is committed synchronously before the method returns.
 */
package app.bluetooth.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * The targeted plugin upgrade values that the headset data provider serves under
 * targeted_bt_plugin: one key/value store, read as a one-row cursor whose columns are the keys asked.
 */
public class PluginPreferences {
    private static final String PREFS_NAME = "targeted_bt_plugin";

    private PluginPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One row holding each asked key's value; a key never stored reads as null. */
    public static Cursor queryKeys(Context context, String[] keys) {
        // With no keys there are no columns to build, so the caller gets null instead of an empty
        // cursor.
        if (keys == null || keys.length == 0) {
            return null;
        }
        SharedPreferences sp = prefs(context);
        MatrixCursor cursor = new MatrixCursor(keys);
        Object[] row = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Column order follows keys. For example, keys {a, b} with only b stored give the row
            // {null, b's value}.
            row[i] = sp.getString(keys[i], null);
        }
        cursor.addRow(row);
        return cursor;
    }

    /** Stores every value as a string; returns the number stored, or -1 when there was nothing to store. */
    public static long updateValues(Context context, ContentValues values) {
        if (values == null || values.size() == 0) {
            return -1;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : values.keySet()) {
            editor.putString(key, values.getAsString(key));
        }
        // The count is the input size, not the number of keys that changed; -1 covers both empty
        // input and a failed commit.
        return editor.commit() ? values.size() : -1;
    }

    /** Removes the given keys, or all when none are given; returns how many were held. */
    public static int clearKeys(Context context, String[] keys) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        int count = 0;
        if (keys == null || keys.length == 0) {
            count = sp.getAll().size();
            editor.clear();
        } else {
            for (String key : keys) {
                // A key is counted only if present but is removed in any case. For example, keys
                // {a, b} with only a stored return 1.
                if (sp.contains(key)) {
                    count++;
                }
                editor.remove(key);
            }
        }
        editor.commit();
        return count;
    }
}
