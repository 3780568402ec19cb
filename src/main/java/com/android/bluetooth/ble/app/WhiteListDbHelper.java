/*
 * Creates and versions the SQLite database that holds a single whitelist table of per-package
 * entries. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored
 * version is lower than the version passed to the constructor.
 */
package com.android.bluetooth.ble.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WhiteListDbHelper extends SQLiteOpenHelper {
    private Context context;

    public WhiteListDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d("WhiteListDbHelper", "onCreate()");
        // Because id is the primary key, inserting a row with an existing id fails.
        database.execSQL("create table whitelist(id text primary key, packagename text,MD5 text, SHA1 text, SHA256 text, timeLimit integer, screenOnCount integer, screenOffCount integer, screenOnCountBle integer, screenOffCountBle integer, skipSignature integer, isBle integer, isSpp integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every row is dropped and the table is recreated empty, so no entries survive a version
        // increase.
        database.execSQL("drop table if exists whitelist");
        onCreate(database);
    }
}
