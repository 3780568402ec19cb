/*
 * Opens a SQLite database file at schema version 7 that holds ten tables of Bluetooth device data:
 * synced and unsynced device records, device support and plugin-version info, dispatch sync
 * records and MMA address info. onCreate builds every table, and both onUpgrade and onDowngrade
 * drop every table and then call onCreate, so any version change throws away all stored rows
 * instead of migrating them. After such a rebuild, when a context is held, the global setting
 * bt_database_changed_cloud_sync is set to 1. Each method catches and prints exceptions, so a
 * failing statement stops the statements after it without reporting to the caller.
 */
package app.devicedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

public class BluetoothDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only so the rebuild paths can reach a ContentResolver for the global-settings write.
     */
    private Context context;

    public BluetoothDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 7 with the version stored in the file to decide whether
        // onCreate, onUpgrade or onDowngrade runs; a null factory gives the default cursors.
        super(context, "micloudbluetooth.db", null, 7);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try covers every statement, so if a create fails, the later tables are not created
        // and the error is only printed.
        try {
            db.execSQL("create table bluetooth_synced(id integer primary key autoincrement, mac string, version string, accountKey string, syncId string, eTag long, name text, avrcpCtVersion double, avrcpFeatures double, codecs string, btDevType integer, addrType integer, timestamp long, manufacturer string, lmpVer string, lmpSubVer string, devClass long, linkKeyType integer, pinLength long, linkKey string, a2dpVersion double, avdtpVersion double, hfpVersion double, avrcpTgVersion double, service string, aliase string, lbsLongitude string, lbsLatitude string, lbsTimestamp string, extend string, devId string not null, devType string not null, hasGps string default false, gps string );");
            // Same columns as bluetooth_synced plus a status column; both require devId and
            // devType to be non-null on insert.
            db.execSQL("create table bluetooth_unsynced(id integer primary key autoincrement, mac string, version string, accountKey string, status string, syncId string, eTag long, name text, avrcpCtVersion double, avrcpFeatures double, codecs string, btDevType integer, addrType integer, timestamp long, manufacturer string, lmpVer string, lmpSubVer string, devClass long, linkKeyType integer, pinLength long, linkKey string, a2dpVersion double, avdtpVersion double, hfpVersion double, avrcpTgVersion double, service string, aliase string, lbsLongitude string, lbsLatitude string, lbsTimestamp string, extend string, devId string not null, devType string not null, hasGps string default false, gps string );");
            db.execSQL("create table bluetooth_device_info(id integer primary key autoincrement, deviceMac string, supportfeature text, deviceId text );");
            // This table and the next three share one shape: an id, a pluginversion and a
            // deviceid.
            db.execSQL("create table support_bluetooth_device_info(id integer primary key autoincrement, pluginversion text,deviceid text );");
            db.execSQL("create table gray_release_support_info(id integer primary key autoincrement, pluginversion text,deviceid text );");
            db.execSQL("create table bt_support_bluetooth_device_info(id integer primary key autoincrement, pluginversion text,deviceid text );");
            db.execSQL("create table bt_gray_release_support_info(id integer primary key autoincrement, pluginversion text,deviceid text );");
            db.execSQL("create table bt_dispatch_sync(id integer primary key autoincrement, version text,accountKey text,syncId string,eTag long,sha256 text,extend1 text,extend2 text,timestamp text);");
            // Mirrors bt_dispatch_sync with an extra status column.
            db.execSQL("create table bt_dispatch_unsync(id integer primary key autoincrement,status string,syncId string,eTag long,version text,accountKey text,sha256 text,extend1 text,extend2 text,timestamp text);");
            db.execSQL("create table bluetooth_mma_device_info(id integer primary key autoincrement, deviceMac string, edrMac string, mmaType text );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // "if exists" lets the drop succeed even when an older file never had this table.
            db.execSQL("drop table if exists bluetooth_synced");
            db.execSQL("drop table if exists bluetooth_unsynced");
            db.execSQL("drop table if exists bluetooth_device_info");
            db.execSQL("drop table if exists support_bluetooth_device_info");
            db.execSQL("drop table if exists gray_release_support_info");
            db.execSQL("drop table if exists bt_support_bluetooth_device_info");
            db.execSQL("drop table if exists bt_gray_release_support_info");
            db.execSQL("drop table if exists bt_dispatch_unsync");
            db.execSQL("drop table if exists bt_dispatch_sync");
            db.execSQL("drop table if exists bluetooth_mma_device_info");
            // Rebuilds the current schema empty; no oldVersion is treated differently.
            onCreate(db);
            // A null context skips only the settings flag; the tables are still rebuilt.
            if (this.context != null) {
                Log.d("MiBluetoothDatabaseHelper", "onDowngrade");
                // Settings.Global writes need the WRITE_SECURE_SETTINGS permission; a
                // SecurityException is caught below after the tables are already rebuilt.
                Settings.Global.putInt(this.context.getContentResolver(), "bt_database_changed_cloud_sync", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops in the same order as onDowngrade, then recreates through onCreate below.
            db.execSQL("drop table if exists bluetooth_synced");
            db.execSQL("drop table if exists bluetooth_unsynced");
            db.execSQL("drop table if exists bluetooth_device_info");
            db.execSQL("drop table if exists support_bluetooth_device_info");
            db.execSQL("drop table if exists gray_release_support_info");
            db.execSQL("drop table if exists bt_support_bluetooth_device_info");
            db.execSQL("drop table if exists bt_gray_release_support_info");
            db.execSQL("drop table if exists bt_dispatch_unsync");
            db.execSQL("drop table if exists bt_dispatch_sync");
            db.execSQL("drop table if exists bluetooth_mma_device_info");
            onCreate(db);
            if (this.context != null) {
                Log.d("MiBluetoothDatabaseHelper", "onUpgrade");
                Settings.Global.putInt(this.context.getContentResolver(), "bt_database_changed_cloud_sync", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
