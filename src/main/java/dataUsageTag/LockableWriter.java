/*
 * Shared file target of a multi-threaded download. Each write names the slice it belongs to,
 * preallocate sizes the file up front, and lock and unlock let callers bracket steps that must not
 * interleave with other threads. close comes from Closeable.
 */
package dataUsageTag;

import cn.sybedor.android.kss.download.WriteSlice;

import java.io.Closeable;
import java.io.IOException;

/** A file that several download threads write into, one slice each, under one lock. */
public interface LockableWriter extends Closeable {
    int write(byte[] buf, int offset, int length, WriteSlice slice) throws IOException;

    void preallocate(long length) throws IOException;

    String readRange(long offset, long end) throws IOException;

    void lock();

    void unlock();
}
