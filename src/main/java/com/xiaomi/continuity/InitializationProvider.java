/*
 * Content provider that serves no data. onCreate reports success, and each query, insert, update,
 * delete and getType call throws IllegalStateException. Its only output is dump, which prints the
 * SDK's version code and version name under a "MiContinuitySdk:" heading.
 */
package com.xiaomi.continuity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class InitializationProvider extends ContentProvider {
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[]selectionArgs) {
        throw new IllegalStateException("Not allowed.");//not support
    }

    @Override
    public boolean onCreate() {
        // Returning true tells Android the provider loaded.
        return true;
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Output is a heading line followed by two lines indented by two spaces.
        writer.append("MiContinuitySdk:").println();
        writer.append("  ").append("VERSION_CODE: ").append(String.valueOf(3002044)).println();
        writer.append("  ").append("VERSION_NAME: ").append("3.2.044.10.0426168").println();
    }

    @Override
    public int delete(Uri uri, String selection, String[]selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Cursor query(Uri uri, String[]projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }
}
