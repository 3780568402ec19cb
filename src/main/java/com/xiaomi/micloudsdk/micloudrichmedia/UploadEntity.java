/*
 * Base for upload sources. It checks the type and extension, holds the SHA-1 digest, temp id and
 * hosting server an upload needs, and tracks the read offset that getData advances. Callers open
 * the entity, read chunks and close it. The offset decides whether a chunk counts as first or
 * last.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.text.TextUtils;

import java.io.IOException;

public abstract class UploadEntity {
    private static final int EXT_MAX_LEN = 5;
    protected String mExt;
    protected String mHexDigest;
    protected String mHostingServer;
    protected int mOffset;
    protected String mTempId;
    protected String mType;

    public UploadEntity(String type, String ext) throws IOException {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(ext)) {
            throw new IllegalArgumentException("The upload file parameters should not be null");
        }

        if (!MiCloudRichMediaSupportedFileType.isSupported(type)) {
            throw new IllegalArgumentException(String.format("The type %s is not supported", type));
        }

        // Extensions of up to five characters pass, so "jpeg" is accepted and any six-character
        // extension throws.
        if (ext.length() > EXT_MAX_LEN) {
            throw new IllegalArgumentException(String.format(
                    "The ext's %s length should not exceeds %d", ext, EXT_MAX_LEN));
        }

        mType = type;
        mExt = ext;
        mTempId = null;
        mHostingServer = null;
    }

    /**
     * UploadData and UploadFile return up to the given number of bytes from the current offset and
     * advance the offset. They return null once the offset reaches the end.
     */
    abstract byte[] getData(int paramInt) throws IOException;

    abstract int getLength() throws IOException;

    void close() throws IOException {
    }

    public String getExt() {
        return mExt;
    }

    public String getHexDigest() {
        return mHexDigest;
    }

    String getHostingServer() {
        return mHostingServer;
    }

    int getOffset() {
        return mOffset;
    }

    String getTempId() {
        return mTempId;
    }

    public String getType() {
        return mType;
    }

    boolean isFirstChunk() {
        // True only before any bytes are read, or after resetOffset.
        return ((mOffset == 0));
    }

    boolean isLastChunk(int curChunkLength) throws IOException {
        // Example with length 12000 and chunk 5000: offset 10000 gives true. Offset 5000 gives
        // false, since 10000 is below 12000. Offset 12000 gives false because nothing remains.
        return ((mOffset < getLength()) && ((mOffset + curChunkLength) >= getLength()));
    }

    void open() throws IOException {
    }

    void resetOffset() {
        mOffset = 0;
    }

    void setHostingServer(String hostingServer) {
        mHostingServer = hostingServer;
    }

    void setTempId(String tempId) {
        mTempId = tempId;
    }
}
