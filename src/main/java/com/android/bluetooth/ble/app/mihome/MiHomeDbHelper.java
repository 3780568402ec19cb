/*
 * Creates and versions the database behind the content provider. onCreate builds the mihome table
 * with an autoincrement id, device address, times count and wifi MAC. Both upgrade and downgrade
 * drop the table and rebuild it, so any version change discards existing rows.
 */
package com.android.bluetooth.ble.app.mihome;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MiHomeDbHelper extends SQLiteOpenHelper {

    final MiHomeContentProvider provider;

    public MiHomeDbHelper(MiHomeContentProvider provider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table mihome (id integer primary key autoincrement, deviceaddress text, times integer, wifimac text );");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists mihome");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists mihome");
        onCreate(db);
    }
}
