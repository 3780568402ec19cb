package com.android.bluetooth.ble.app.headset;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves read-only files from the app's files directory for two URI prefixes. All other provider
 * operations are no-ops.
 */
public class HeadsetProvider extends ContentProvider {

    private static final String resourceDir;

    private static final String internalFilesDir;
    private static final String pluginUpdateUri;
    private static final String headsetUpdateUri;

    static {
        // File.separator is "/" on Android, so these prefixes match normal content URIs.
        String str = File.separator;
        resourceDir = str + "fc_resources";
        internalFilesDir = str + "my_internal_files";
        pluginUpdateUri = "content://com.android.bluetooth.ble.app.headset.provider" + str + "plugin_update" + str;
        headsetUpdateUri = "content://com.android.bluetooth.ble.app.headset.provider" + str + "headset_resource_update" + str;
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String str) throws FileNotFoundException {
        return super.openAssetFile(uri, str);
    }

    /**
     * Mode 268435456 is ParcelFileDescriptor.MODE_READ_ONLY. A null uri, an unknown prefix, a
     * failed check or any exception returns null rather than throwing.
     */
    public ParcelFileDescriptor openFile(Uri uri, String str) throws FileNotFoundException {
        Log.d("HeadsetProvider", " fetch " + uri);
        if (uri != null) {
            try {
                String uri2 = uri.toString();
                String str2 = pluginUpdateUri;
                if (uri2.startsWith(str2)) {
                    // The rest of the URI after the prefix is taken as a path relative to
                    // getFilesDir().
                    String str3 = getContext().getFilesDir() + File.separator + uri2.substring(str2.length());
                    File file = new File(str3);
                    String canonicalPath = file.getCanonicalPath();
                    String str4 = getContext().getFilesDir().getCanonicalPath();
                    // Reject paths that resolve outside the app's files directory
                    if (canonicalPath.indexOf(str4) != 0) {
                        Log.e("HeadsetProvider", "Illegal Argument ");
                        return null;
                    }
                    return ParcelFileDescriptor.open(file, 268435456);
                } else if (!uri2.startsWith(headsetUpdateUri)) {
                    return null;
                } else {
                    // Uses the last three segments as device id, suffix and index. For example,
                    // ".../abc/png/1" maps to "fc_resources/abc/fc_abc_5001.png". Fewer than 4
                    // segments is rejected.
                    String[] split = uri.toString().split("/");
                    if (split == null || split.length < 4) {
                        Log.e("HeadsetProvider", "error request ");
                        return null;
                    }
                    String str5 = split[split.length - 2];
                    String str6 = split[split.length - 3];
                    String str7 = split[split.length - 1];
                    Log.e("HeadsetProvider", "deviceid: " + str6 + " index: " + str7 + " suffix: " + str5);
                    String str8 = getContext().getFilesDir() + resourceDir + File.separator + str6 + File.separator + "fc_" + str6 + "_500" + str7 + "." + str5;
                    // Index "4" with suffix "json" maps to a fixed lottie file instead.
                    if ("4".equals(str7) && "json".equals(str5)) {
                        str8 = getContext().getFilesDir() + internalFilesDir + File.separator + "target" + File.separator + "headsetresource" + File.separator + "headsetresource" + File.separator + "audio_switch_lottie." + str5;
                    }
                    Log.e("HeadsetProvider", "error request" + (" " + str8));
                    File file2 = new File(str8);
                    String canonicalPath2 = file2.getCanonicalPath();
                    String str9 = getContext().getFilesDir().getCanonicalPath();
                    // This is the same containment check as above, applied after segments from the
                    // URI have been joined into the path.
                    if (canonicalPath2.indexOf(str9) != 0) {
                        Log.e("HeadsetProvider", "Illegal Argument ");
                        return null;
                    }
                    return ParcelFileDescriptor.open(file2, 268435456);
                }
            } catch (Exception e) {
                Log.e("HeadsetProvider", "error " + e);
            }
        }
        return null;
    }

    public int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * Returns false, but the provider still serves openFile.
     */
    public boolean onCreate() {
        return false;
    }

    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return null;
    }

    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }
}
