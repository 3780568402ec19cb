/*
 * Derives an extension and a guessed MIME type from a path's text alone, without reading the file.
 */
package com.xiaomi.micloudsdk.utils;

import java.net.URLConnection;

/** File extensions and MIME types from file names. */
public class FileMimeUtils {
    public static String getFileExt(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last slash, so a.b/c gives an empty extension and PHOTO.JPG
        // gives jpg.
        return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
    }

    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
