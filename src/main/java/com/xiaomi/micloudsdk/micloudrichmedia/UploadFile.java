/*
 * Upload entity that reads chunks from a file path through a RandomAccessFile. The digest is
 * computed from the path at construction. open must be called before getLength or getData report
 * anything, and close releases the handle.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.text.TextUtils;

import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The UploadFile class operation is not atomic.
 */
public class UploadFile extends UploadEntity {
    private RandomAccessFile mFile;
    private String mFilePath;

    public UploadFile(String filePath, String type, String ext) throws IOException {
        super(type, ext);

        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("The upload file parameters should not be null");
        }

        mFilePath = filePath;
        mHexDigest = CloudCoder.getFileSha1Digest(mFilePath);

        if (null == mHexDigest) {
            throw new IOException("Calculate file sha-1 digest error");
        }
    }

    @Override
    byte[] getData(int curChunkLength) throws IOException {
        byte[] data = null;

        // Returns null when the file is not open or the offset is already at the end.
        if (null == mFile || mOffset >= mFile.length()) {
            return data;
        }

        if (curChunkLength < (getLength() - mOffset)) {
            data = new byte[curChunkLength];
        } else {
            data = new byte[getLength() - mOffset];
        }

        // Seeking to mOffset on every call makes reads follow the offset field, so moving the
        // offset back re-reads earlier bytes.
        mFile.seek(mOffset);
        mFile.read(data);
        mOffset += data.length;

        return data;

    }

    @Override
    int getLength() throws IOException {
        // A closed file reports length 0.
        return (null == mFile) ? 0 : (int) mFile.length();
    }

    @Override
    void open() throws IOException {
        mFile = new RandomAccessFile(mFilePath, "r");
    }

    @Override
    void close() throws IOException {
        if (null != mFile) {
            mFile.close();
        }

        // Clearing the field makes a second close harmless, and getData returns null until open is
        // called again.
        mFile = null;
    }
}
