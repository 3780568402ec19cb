/*
 * Small file-system helpers: existence and delete checks that accept null, recursive folder
 * removal, closing without exceptions, and building a per-app folder path under external storage.
 */
package com.xiaomi.aivsbluetoothsdkplugin.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers for the voice files the SDK writes.
 */
public class FileUtil {

    public static boolean checkFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /**
     * Deletes children depth-first before the folder itself, since a folder that still has entries
     * cannot be deleted; failures are not reported. listFiles gives null for a non-folder, which
     * skips straight to the final delete.
     */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The folder &lt;external storage&gt;/Android/data/&lt;app&gt;/&lt;dir&gt;[/&lt;subDir&gt;], made when missing;
     * with a file name, the path of that file in it.
     */
    public static String splicingFilePath(String appName, String dirName, String subDirName, String fileName) {
        // For app "a", dir "voice", no sub folder and file "x.opus", this yields <external
        // storage>/Android/data/a/voice/x.opus.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + appName + "/" + dirName);
        if (subDirName != null) {
            dir = new File(dir, subDirName);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return fileName == null ? dir.getPath() : new File(dir, fileName).getPath();
    }
}
