/*
 * Upload entity backed by an in-memory byte array. Its SHA-1 hex digest is computed once at
 * construction, and getData hands out successive slices starting from the shared offset.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.IOException;

public class UploadData extends UploadEntity {
    private byte[] mData;

    public UploadData(byte[] data, String type, String ext) throws IOException {
        super(type, ext);
        
        // An empty array is rejected, as well as null.
        if (null == data || 0 == data.length) {
            throw new IllegalArgumentException("The data to be uploaded should not be null");
        }
        
        mData = data;
        mHexDigest = CloudCoder.getDataSha1Digest(mData);
        
        if (null == mHexDigest) {
            throw new IOException("Calculate file sha-1 digest error");
        }
    }

    @Override
    int getLength() {
        return mData.length;
    }

    @Override
    byte[] getData(int curChunkLength) {
        byte[] data = null;
        
        // Example: 12000 bytes at offset 10000 with a 5000-byte request gives a 2000-byte copy and
        // moves the offset to 12000. The next call returns null.
        if (mOffset < getLength()) {
            if (curChunkLength < (getLength() - mOffset)) {
                data = new byte[curChunkLength];
            } else {
                data = new byte[getLength() - mOffset];
            }
   
            System.arraycopy(mData, mOffset, data, 0, data.length);
            mOffset += data.length;
        }
        
        return data;
    }
}
