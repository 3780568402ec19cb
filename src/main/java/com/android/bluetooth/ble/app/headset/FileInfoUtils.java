/*
 * Two static helpers that never throw to the caller: each turns a missing file or a failure into
 * an empty string, so "" means no answer.
 */
package com.android.bluetooth.ble.app.headset;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Facts about a firmware file handed in for a local update: its size and its SHA-256 digest. */
final class FileInfoUtils {
    private FileInfoUtils() {
    }

    /** The file's size in bytes, or "" when there is no such file. */
    static String getFileInfo(String path, Context context) {
        // A null path is checked first, so new File is never given null.
        File file = path == null ? null : new File(path);
        // A directory or a missing path gives ""; a 2048-byte file gives "2048".
        return file != null && file.isFile() ? Long.toString(file.length()) : "";
    }

    static String getFileDigest(Context context, String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            // Reads until read returns -1 and feeds only the filled part of the buffer to the
            // digest.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return BluetoothHeadsetHandler.bytesToHexString(digest.digest());
        } catch (Exception e) {
            // Any failure gives "" after logging, including a null path, which makes
            // FileInputStream throw.
            Log.e("BluetoothHeadsetService", "file digest " + e);
            return "";
        }
    }
}
