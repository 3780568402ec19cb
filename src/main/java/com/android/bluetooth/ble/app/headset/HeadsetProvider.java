/*
 * Serves read-only file descriptors from the app's files directory for two content URI prefixes,
 * and answers every query, insert, update, delete and type request with null, 0 or false. A
 * plugin_update URI maps its remainder directly under the files directory. A
 * headset_resource_update URI is read as .../<deviceId>/<suffix>/<index> and mapped to a resource
 * file. In both branches the path is canonicalized and must start with the canonical files
 * directory before it is opened.
 */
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

public class HeadsetProvider extends ContentProvider {

    private static final String resourceDir;

    private static final String internalFilesDir;
    private static final String pluginUpdateUri;
    private static final String headsetUpdateUri;

    static {
        // File.separator is "/" on Android, so the plugin prefix ends in a slash and
        // substring(prefix.length()) leaves a path relative to the files directory.
        String separator = File.separator;
        resourceDir = separator + "fc_resources";
        internalFilesDir = separator + "my_internal_files";
        pluginUpdateUri = "content://com.android.bluetooth.ble.app.headset.provider" + separator + "plugin_update" + separator;
        headsetUpdateUri = "content://com.android.bluetooth.ble.app.headset.provider" + separator + "headset_resource_update" + separator;
    }

    /**
     * The base ContentProvider implementation calls openFile and wraps its descriptor, so asset
     * requests follow the same URI rules.
     */
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        return super.openAssetFile(uri, mode);
    }

    /**
     * A null uri, an unknown prefix, a
     * failed check or any exception returns null rather than throwing.
     */
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d("HeadsetProvider", " fetch " + uri);
        if (uri != null) {
            try {
                String uriString = uri.toString();
                String pluginPrefix = pluginUpdateUri;
                if (uriString.startsWith(pluginPrefix)) {
                    // For example, a remainder of "dir/a.bin" opens <filesDir>/dir/a.bin, while a
                    // remainder whose ".." segments climb out is caught by the canonical-path
                    // check below.
                    String path = getContext().getFilesDir() + File.separator + uriString.substring(pluginPrefix.length());
                    File file = new File(path);
                    String canonicalPath = file.getCanonicalPath();
                    String filesDir = getContext().getFilesDir().getCanonicalPath();
                    // Reject paths that resolve outside the app's files directory
                    if (canonicalPath.indexOf(filesDir) != 0) {
                        Log.e("HeadsetProvider", "Illegal Argument ");
                        return null;
                    }
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                } else if (!uriString.startsWith(headsetUpdateUri)) {
                    return null;
                } else {
                    // Only the last three segments are used, read from the end. For
                    // .../headset_resource_update/D1/png/2 the deviceId is "D1", the suffix "png"
                    // and the index "2", giving <filesDir>/fc_resources/D1/fc_D1_5002.png.
                    String[] split = uri.toString().split("/");
                    if (split == null || split.length < 4) {
                        Log.e("HeadsetProvider", "error request ");
                        return null;
                    }
                    String suffix = split[split.length - 2];
                    String deviceId = split[split.length - 3];
                    String index = split[split.length - 1];
                    Log.e("HeadsetProvider", "deviceid: " + deviceId + " index: " + index + " suffix: " + suffix);
                    String resourcePath = getContext().getFilesDir() + resourceDir + File.separator + deviceId + File.separator + "fc_" + deviceId + "_500" + index + "." + suffix;
                    // Index 4 with suffix json is redirected to audio_switch_lottie.json under
                    // my_internal_files instead of a per-device file.
                    if ("4".equals(index) && "json".equals(suffix)) {
                        resourcePath = getContext().getFilesDir() + internalFilesDir + File.separator + "target" + File.separator + "headsetresource" + File.separator + "headsetresource" + File.separator + "audio_switch_lottie." + suffix;
                    }
                    Log.e("HeadsetProvider", "error request" + (" " + resourcePath));
                    File file2 = new File(resourcePath);
                    String canonicalPath2 = file2.getCanonicalPath();
                    String filesDir = getContext().getFilesDir().getCanonicalPath();
                    // Applies the same containment check as the plugin branch, so a built path
                    // that resolves outside the files directory returns null.
                    if (canonicalPath2.indexOf(filesDir) != 0) {
                        Log.e("HeadsetProvider", "Illegal Argument ");
                        return null;
                    }
                    return ParcelFileDescriptor.open(file2, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } catch (Exception e) {
                Log.e("HeadsetProvider", "error " + e);
            }
        }
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    public boolean onCreate() {
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
