/*
 * Defines and maintains the local SQLite file micloudbluetooth.db behind the Bluetooth content
 * provider. It creates nine tables the first time the file is opened. Whenever the stored schema
 * version differs from DB_VERSION, in either direction, it drops every table and rebuilds them all
 * from the same CREATE strings, so no rows are carried across versions. After a rebuild it sets a
 * global settings flag so other code can tell that the stored data was wiped. The table-name
 * constants and the CREATE statements must stay in step, because the drops use the names while
 * creation uses the literal SQL.
 */
package com.android.bluetooth.ble.app.miuibluetoothprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

public class MiBluetoothDatabaseHelper extends SQLiteOpenHelper {
    /**
     * These names are repeated literally inside the CREATE statements below. Renaming one here
     * without editing its statement makes onUpgrade drop a table that onCreate never creates
     * again.
     */
    public static final String TABLE_SYNCED = "bluetooth_synced";//已同步数据
    public static final String TABLE_UNSYNCED = "bluetooth_unsynced";//未同步数据
    public static final String TABLE_DEVICE_INFO = "bluetooth_device_info";
    public static final String TABLE_SUPPORT_DEVICEID = "support_bluetooth_device_info";
    public static final String TABLE_GRAY_RELEASE_SUPPORT = "gray_release_support_info";
    public static final String TABLE_BT_SUPPORT_DEVICEID = "bt_support_bluetooth_device_info";
    public static final String TABLE_BT_GRAY_RELEASE_SUPPORT = "bt_gray_release_support_info";
    public static final String TABLE_DISPATCH_UNSYNC = "bt_dispatch_unsync";
    public static final String TABLE_DISPATCH_SYNC = "bt_dispatch_sync";
    static final String DB_NAME = "micloudbluetooth.db";
    /**
     * Global settings key that is written with 1 after every rebuild in onUpgrade or onDowngrade;
     * nothing in this class ever writes any other value.
     */
    private static final String DATABASE_CHANGED = "bt_database_changed_cloud_sync";
    private static final String TAG = "MiBluetoothDatabaseHelper_Plugin";
    /**
     * Changing this number makes the next open of an existing file call onUpgrade or onDowngrade,
     * and both of them discard all stored rows rather than migrating them.
     */
    private static final int DB_VERSION = 5;
    // 创建同步表
    public static final String CREATE_BTDEVICEDATA = "create table bluetooth_synced(" + "id integer primary key autoincrement, " + "mac string, " + "version string, " + "accountKey string, " + "syncId string, " + "eTag long, " + "name text, " + "avrcpCtVersion double, " + "avrcpFeatures double, " + "codecs string, " + "btDevType integer, " + "addrType integer, " + "timestamp long, " + "manufacturer string, " + "lmpVer string, " + "lmpSubVer string, " + "devClass long, " + "linkKeyType integer, " + "pinLength long, " + "linkKey string, " + "a2dpVersion double, " +
            // bt profile version
            "avdtpVersion double, " + "hfpVersion double, " + "avrcpTgVersion double, " +
            "service string, " + "aliase string, " + "lbsLongitude string, " + "lbsLatitude string, " + "lbsTimestamp string, " + "extend string, " + "devId string not null, " + "devType string not null, " + "hasGps string default false, " + "gps string );";
    // 创建未同步表
    public static final String CREATE_BTDEVICEDATA_UNSYNCED = "create table bluetooth_unsynced(" + "id integer primary key autoincrement, " + "mac string, " + "version string, " + "accountKey string, " + "status string, " + "syncId string, " + "eTag long, " + "name text, " + "avrcpCtVersion double, " + "avrcpFeatures double, " + "codecs string, " + "btDevType integer, " + "addrType integer, " + "timestamp long, " + "manufacturer string, " + "lmpVer string, " + "lmpSubVer string, " + "devClass long, " + "linkKeyType integer, " + "pinLength long, " + "linkKey string, " + "a2dpVersion double, " +
            // bt profile version
            "avdtpVersion double, " + "hfpVersion double, " + "avrcpTgVersion double, " +
            "service string, " + "aliase string, " + "lbsLongitude string, " + "lbsLatitude string, " + "lbsTimestamp string, " + "extend string, " + "devId string not null, " + "devType string not null, " + "hasGps string default false, " + "gps string );";
    // 创建设备支持功能列表
    public static final String CREATE_BTDEVICEDATA_SUPPORTINFO = "create table bluetooth_device_info(" + "id integer primary key autoincrement, " + "deviceMac string, " + "supportfeature text, " + "deviceId text );";
    // 创建设备ID支持
    public static final String CREATE_DEVICE_ID_SUPPORTINFO = "create table support_bluetooth_device_info(" + "id integer primary key autoincrement, " + "pluginversion text," + "deviceid text );";

    /**
     * This table and the three support tables around it share the same three-column layout (id,
     * pluginversion, deviceid) and differ only in name.
     */
    public static final String CREATE_PLUGIN_GRAY_RELEASE_SUPPORTINFO = "create table gray_release_support_info(" + "id integer primary key autoincrement, " + "pluginversion text," + "deviceid text );";

    public static final String CREATE_BT_DEVICE_ID_SUPPORTINFO = "create table bt_support_bluetooth_device_info(" + "id integer primary key autoincrement, " + "pluginversion text," + "deviceid text );";

    public static final String CREATE_BT_PLUGIN_GRAY_RELEASE_SUPPORTINFO = "create table bt_gray_release_support_info(" + "id integer primary key autoincrement, " + "pluginversion text," + "deviceid text );";

    /**
     * In SQLite, columns declared as string or long get NUMERIC affinity, so a value such as "42"
     * is stored as the integer 42. Columns declared as text, double or integer keep TEXT, REAL or
     * INTEGER affinity.
     */
    public static final String CREATE_DISPATCH_UNSYNC = "create table bt_dispatch_unsync(" + "id integer primary key autoincrement," + "status string," + "syncId string," + "eTag long," + "version text," + "accountKey text," + "sha256 text," + "extend1 text," + "extend2 text," + "timestamp text);";

    /**
     * Same columns as the unsynced dispatch table except that it has no status column.
     */
    public static final String CREATE_DISPATCH_SYNC = "create table bt_dispatch_sync(" + "id integer primary key autoincrement, " + "version text," + "accountKey text," + "syncId string," + "eTag long,sha256 text,extend1 text,extend2 text,timestamp text);";


    /**
     * May be null; it is only used to write the settings flag after a rebuild, and that write is
     * guarded.
     */
    private Context mContext;

    /**
     * SQLiteOpenHelper does not touch the file here; the file is created or migrated only when
     * getWritableDatabase or getReadableDatabase is first called.
     */
    public MiBluetoothDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Called inside the helper's open transaction when the file has no schema version yet, and
     * called again by onUpgrade and onDowngrade after their drops. The statements run in order in
     * one try block, so any statements after one that throws are skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_BTDEVICEDATA);
            db.execSQL(CREATE_BTDEVICEDATA_UNSYNCED);
            db.execSQL(CREATE_BTDEVICEDATA_SUPPORTINFO);
            db.execSQL(CREATE_DEVICE_ID_SUPPORTINFO);
            db.execSQL(CREATE_PLUGIN_GRAY_RELEASE_SUPPORTINFO);
            db.execSQL(CREATE_BT_DEVICE_ID_SUPPORTINFO);
            db.execSQL(CREATE_BT_PLUGIN_GRAY_RELEASE_SUPPORTINFO);
            db.execSQL(CREATE_DISPATCH_SYNC);
            db.execSQL(CREATE_DISPATCH_UNSYNC);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The version numbers are never inspected, so an upgrade from 4 to 5 and one from 1 to 5 both
     * wipe everything. "if exists" lets the drops succeed even when an older schema lacked some of
     * these tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table if exists " + TABLE_SYNCED);
            db.execSQL("drop table if exists " + TABLE_UNSYNCED);
            db.execSQL("drop table if exists " + TABLE_DEVICE_INFO);
            db.execSQL("drop table if exists " + TABLE_SUPPORT_DEVICEID);
            db.execSQL("drop table if exists " + TABLE_GRAY_RELEASE_SUPPORT);
            db.execSQL("drop table if exists " + TABLE_BT_SUPPORT_DEVICEID);
            db.execSQL("drop table if exists " + TABLE_BT_GRAY_RELEASE_SUPPORT);
            db.execSQL("drop table if exists " + TABLE_DISPATCH_UNSYNC);
            db.execSQL("drop table if exists " + TABLE_DISPATCH_SYNC);
            onCreate(db);
            // Without a context there is no way to reach the content resolver, so the rebuild
            // still happens but the flag is left unchanged.
            if (mContext != null) {
                Log.d(TAG, "onUpgrade");
                Settings.Global.putInt(mContext.getContentResolver(), DATABASE_CHANGED, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overridden because the default SQLiteOpenHelper.onDowngrade throws. Here, a file stamped
     * with a version above 5 is wiped and rebuilt at version 5 instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table if exists " + TABLE_SYNCED);
            db.execSQL("drop table if exists " + TABLE_UNSYNCED);
            db.execSQL("drop table if exists " + TABLE_DEVICE_INFO);
            db.execSQL("drop table if exists " + TABLE_SUPPORT_DEVICEID);
            db.execSQL("drop table if exists " + TABLE_GRAY_RELEASE_SUPPORT);
            db.execSQL("drop table if exists " + TABLE_BT_SUPPORT_DEVICEID);
            db.execSQL("drop table if exists " + TABLE_BT_GRAY_RELEASE_SUPPORT);
            db.execSQL("drop table if exists " + TABLE_DISPATCH_UNSYNC);
            db.execSQL("drop table if exists " + TABLE_DISPATCH_SYNC);
            onCreate(db);
            if (mContext != null) {
                Log.d(TAG, "onDowngrade");
                Settings.Global.putInt(mContext.getContentResolver(), DATABASE_CHANGED, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
