/*
 * Packet backed by a native object. Content access, discarding and creation go through
 * NativeChannelLib, while the metadata getters read the PacketInfo given at construction.
 * putExtras merges into the held Bundle. The constructor is private, so outside code gets
 * instances only from the static factories, which return whatever NativeChannelLib builds.
 */
package com.xiaomi.continuity.channel;

import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.continuity.jni.NObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

class NPacket extends NObject implements Packet {

    private final PacketInfo mPacketInfo;
    private final Bundle mBundle;

    private NPacket(PacketInfo packetInfo, Bundle bundle) {
        mPacketInfo = packetInfo;
        mBundle = bundle;
    }

    /**
     * Uses only the URI's path and ignores its scheme. A URI without a path gives a null path,
     * which the File constructor rejects.
     */
    public static NPacket fromFile(Uri fileUri, String tag) {
        return fromFile(new File(fileUri.getPath()), tag);
    }

    @Override
    public byte[] asBytes() { return NativeChannelLib.asBytes(this); }

    @Override
    public void asFile(File file) { NativeChannelLib.asFile(this, file); }

    @Override
    public InputStream asInputStream() { return NativeChannelLib.asInputStream(this); }

    @Override
    public void asOutput(OutputStream outputStream) { NativeChannelLib.asOutput(this, outputStream); }

    public void discard() { NativeChannelLib.discard(this); }

    public static NPacket fromBytes(byte[] data) { return NativeChannelLib.fromBytes(data); }

    public static NPacket fromFile(File file, String tag) { return NativeChannelLib.fromFile(file, tag); }

    public static NPacket fromInputStream(InputStream inputStream, long contentLength, String contentType, String filename, String tag) { return NativeChannelLib.fromInputStream(inputStream, contentLength, contentType, filename, tag); }

    @Override
    public long getContentLength() {
        // Packets built by the Packet stream factories carry -1 here, meaning the length was not
        // given.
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
    public boolean isDiscarded() { return NativeChannelLib.isDiscarded(this); }

    public boolean isReceived() { return NativeChannelLib.isReceived(this); }

    @Override
    public void putExtras(Bundle bundle) {
        // Copies every entry into the held bundle and overwrites values under the same keys. A
        // packet built with a null bundle would fail here.
        mBundle.putAll(bundle);
    }
}
