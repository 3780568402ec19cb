package com.xiaomi.continuity.channel;

import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.continuity.jni.NObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet whose metadata is fixed at construction. Content access and creation are native.
 */
class NPacket extends NObject implements Packet {

    private final PacketInfo mPacketInfo;
    private final Bundle mBundle;

    /**
     * Private, so instances come only from this class's factories, which are native apart from
     * fromFile(Uri).
     */
    private NPacket(PacketInfo packetInfo, Bundle bundle) {
        mPacketInfo = packetInfo;
        mBundle = bundle;
    }

    public static NPacket fromFile(Uri fileUri, String tag) {
        // Only the URI's path is used. The scheme and authority are ignored and the path is read
        // as a filesystem path.
        return fromFile(new File(fileUri.getPath()), tag);
    }

    @Override
    public native byte[] asBytes();

    @Override
    public native void asFile(File file);

    @Override
    public native InputStream asInputStream();

    @Override
    public native void asOutput(OutputStream outputStream);

    public native void discard();

    public static native NPacket fromBytes(byte[] data);

    public static native NPacket fromFile(File file, String tag);

    public static native NPacket fromInputStream(InputStream inputStream, long contentLength, String contentType, String filename, String tag);

    @Override
    public long getContentLength() {
        return mPacketInfo.contentLength;
    }

    @Override
    public String getFilename() {
        return mPacketInfo.filename;
    }

    @Override
    public int getPacketType() {
        return mPacketInfo.packetType;
    }

    @Override
    public String getTag() {
        return mPacketInfo.tag;
    }

    @Override
    public native boolean isDiscarded();

    public native boolean isReceived();

    @Override
    public void putExtras(Bundle bundle) {
        // Merges into the stored bundle. Keys already present are overwritten by the incoming
        // values.
        mBundle.putAll(bundle);
    }
}
