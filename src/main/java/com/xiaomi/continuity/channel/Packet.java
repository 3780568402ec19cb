/*
 * Public packet API. Its static factories build packets from bytes, files, streams, descriptors or
 * URIs by delegating to NPacket. Unknown metadata is passed as -1 for the length and as empty
 * strings for type, name and tag. Default methods adapt Uri and FileDescriptor targets onto
 * asFile(File) and asOutput.
 */
package com.xiaomi.continuity.channel;

import android.net.Uri;
import android.os.Bundle;

import continuity.ipc.TextBuilder;

import logging.Logger;

import ipc.UriUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public interface Packet {

    static final String TAG = "Packet";

    public static Packet fromBytes(byte[] data) {
        return NPacket.fromBytes(data);
    }

    public static Packet fromFile(File file) {
        return NPacket.fromFile(file, "");
    }

    public static Packet fromFileStream(InputStream inputStream) {
        // No tag, file name or type is known for a bare stream, so empty strings and a -1 length
        // are passed.
        return NPacket.fromInputStream(inputStream, -1, "", "", "");
    }

    public static Packet fromUri(Uri uri) {
        return fromUri(uri, "");
    }

    byte[] asBytes();

    default void asFile(Uri fileUri) {
        // Only the URI's path is used, so any non-file scheme is treated as a local path.
        asFile(new File(fileUri.getPath()));
    }

    void asFile(File file);

    InputStream asInputStream();

    void asOutput(OutputStream outputStream);

    void discard();

    long getContentLength();

    String getFilename();

    int getPacketType();

    String getTag();

    boolean isDiscarded();

    boolean isReceived();

    void putExtras(Bundle extras);

    public static Packet fromFile(File file, String tag) {
        return NPacket.fromFile(file, tag);
    }

    public static Packet fromFileStream(InputStream inputStream, String tag) {
        return NPacket.fromInputStream(inputStream, -1, "", "", tag);
    }

    /**
     * A "file" URI is opened directly from its path, and any other scheme goes through
     * UriUtils.openInputStream. The length is always passed as -1. Returns null when the file
     * cannot be opened, so callers must check for null.
     */
    public static Packet fromUri(Uri uri, String tag) {
        Logger.info(TAG, "fromUri:fileUri = " + uri + ", tag = " + tag);
        String fileName = null;
        try {
            fileName = UriUtils.getFileName(uri);
            String mimeType = UriUtils.getMimeType(uri);
            if ("file".equals(uri.getScheme())) {
                return NPacket.fromInputStream(new FileInputStream(uri.getPath()), -1, mimeType, fileName, tag);
            } else {
                // Both openers can throw FileNotFoundException, which the catch below logs before
                // returning null.
                return NPacket.fromInputStream(UriUtils.openInputStream(uri), -1, mimeType, fileName, tag);
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, TextBuilder.startBuilder("fromUri:").append(e.getMessage()).toString());
            return null;
        }
    }

    /**
     * The FileOutputStream is never closed here, so the descriptor stays open and the caller keeps
     * responsibility for it.
     */
    public default void asFile(FileDescriptor fileDescriptor) {
        asOutput(new FileOutputStream(fileDescriptor));
    }

    public static Packet fromFile(FileDescriptor fileDescriptor) {
        // Reads the descriptor as an untagged stream with unknown length, and leaves the
        // descriptor open.
        return fromFileStream(new FileInputStream(fileDescriptor));
    }

    public static Packet fromFileStream(InputStream inputStream, String filename, String tag) {
        // Only the file name and tag are supplied, and the content type stays empty.
        return NPacket.fromInputStream(inputStream, -1, "", filename, tag);
    }

    public static Packet fromFile(FileDescriptor fileDescriptor, String tag) {
        return fromFileStream(new FileInputStream(fileDescriptor), tag);
    }

}
