/*
 * Creates and keeps the SQLite table behind the config-net provider: a confignet table with an
 * autoincrement id, a device address and a times counter. Any version change, up or down, drops
 * the table and recreates it, so every stored count is lost. SQL errors are printed and swallowed.
 */
package com.android.bluetooth.ble.app.confignet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigNetDatabaseHelper extends SQLiteOpenHelper {
    final ConfigNetContentProvider provider;

    public ConfigNetDatabaseHelper(ConfigNetContentProvider provider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // deviceaddress is not unique, so duplicate rows can exist; getTimes keeps the last
            // one its cursor returns.
            db.execSQL("create table confignet(id integer primary key autoincrement, deviceaddress text, times integer);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table if exists confignet");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
        try {
            db.execSQL("drop table if exists confignet");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
