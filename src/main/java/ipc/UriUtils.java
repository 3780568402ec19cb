/*
 * Resolves a display name, MIME type or input stream for a Uri. Content-scheme URIs are answered
 * by the content resolver of the application context, which getCurApplication finds by reflection
 * and caches. Other schemes are parsed from the last path segment. getFileName and getMimeType
 * fall back to the path segment or to "" rather than failing when the provider gives nothing.
 */
package ipc;

import continuity.ipc.TextBuilder;
import logging.Logger;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Resolves the application context lazily by reflection on hidden framework classes and caches it
 * in appContext.
 */
public class UriUtils {
    /**
     * Static and shared by every method. Only getCurApplication writes it, and once it is non-null
     * it is returned without any further reflection.
     */
    private static Context appContext;

    /**
     * Tries ActivityThread.currentApplication first, then AppGlobals.getInitialApplication. If
     * both fail it returns null, and the null is cached, so the next call tries again.
     */
    private static Context getCurApplication() {
        Application application;
        Context context = appContext;
        if (context != null) {
            return context;
        }
        // Any reflection failure here, including a missing class or method, is caught and logged.
        // It leaves application null, so the AppGlobals path runs next.
        try {
            Method currentApplicationMethod = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication", new Class[0]);
            currentApplicationMethod.setAccessible(true);
            application = (Application) currentApplicationMethod.invoke(null, new Object[0]);
        } catch (Exception e) {
            Logger.error("UriUtils", TextBuilder.startBuilder("getCurApplication reflect ActivityThread exception : ").append(e.getMessage()).toString());
            application = null;
        }
        if (application != null) {
            appContext = application;
            Logger.info("UriUtils", "application from ActivityThread");
            return application;
        }
        // Reached only when the ActivityThread lookup produced no application.
        try {
            Method initialApplicationMethod = Class.forName("android.app.AppGlobals").getDeclaredMethod("getInitialApplication", new Class[0]);
            initialApplicationMethod.setAccessible(true);
            application = (Application) initialApplicationMethod.invoke(null, new Object[0]);
        } catch (Exception e) {
            Logger.error("UriUtils", TextBuilder.startBuilder("getCurApplication reflect AppGlobals exception : ").append(e.getMessage()).toString());
        }
        appContext = application;
        Logger.info("UriUtils", "application from AppGlobals");
        return application;
    }

    private static InputStream openUriStream(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }

    public static String getFileName(Uri uri) {
        boolean equals = "content".equals(uri.getScheme());
        String fileName = "";
        if (equals) {
            Cursor cursor = null;
            try {
                cursor = getCurApplication().getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // An empty display name also falls back to the path segment, which is null for a URI with
        // no path.
        if (TextUtils.isEmpty(fileName)) {
            fileName = uri.getLastPathSegment();
        }
        Logger.info("UriUtils", TextBuilder.startBuilder("parseFileNameByUri:scheme = ").append(uri.getScheme()).append(" ,result = ").append(fileName).toString());
        return fileName;
    }

    /**
     * Non-content URIs use the text after the last dot, so "archive.tar.gz" is looked up as "gz",
     * and a segment with no dot gives "". Never returns null; a null type from either source
     * becomes "".
     */
    public static String getMimeType(Uri uri) {
        String mimeType;
        boolean equals = "content".equals(uri.getScheme());
        String result = "";
        if (equals) {
            mimeType = getCurApplication().getContentResolver().getType(uri);
        } else {
            String lastPathSegment = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastPathSegment)) {
                // String.split drops trailing empty strings, so "report." yields one element and
                // the type becomes "". A leading dot still counts, so ".bashrc" splits into "" and
                // "bashrc" and is looked up as "bashrc".
                String[] split = lastPathSegment.split("\\.");
                mimeType = (split.length < 2 || TextUtils.isEmpty(split[split.length - 1])) ? "" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(split[split.length - 1]);
            } else {
                mimeType = "";
            }
        }
        Logger.info("UriUtils", TextBuilder.startBuilder("parseMimeTypeByUri:scheme = ").append(uri.getScheme()).append(" ,mimeType = ").append(mimeType).toString());
        if (!TextUtils.isEmpty(mimeType)) {
            result = mimeType;
        }
        return result;
    }

    /**
     * Uses the application context from getCurApplication, not the caller's context.
     */
    public static InputStream openInputStream(Uri uri) throws FileNotFoundException {
        return openUriStream(getCurApplication(), uri);
    }
}
