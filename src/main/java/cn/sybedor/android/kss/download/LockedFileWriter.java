/*
 * Writes download data into a file opened in "rws" mode while holding an exclusive OS lock on it,
 * taken when the writer is built. A ReentrantLock serialises write, preallocate and readRange
 * within the process. The public lock and unlock use that same mutex, so callers can group several
 * calls. After close, write, preallocate and readRange throw IOException.
 */
package cn.sybedor.android.kss.download;

import pendingAutoConnectDeviceId.FileRangeReader;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.locks.ReentrantLock;

import miui.cloud.common.XLogger;

public class LockedFileWriter implements dataUsageTag.LockableWriter {
    private RandomAccessFile file;
    private FileLock fileLock;
    private boolean closed = false;
    private final ReentrantLock mutex = new ReentrantLock();
    
    public LockedFileWriter(File target) throws IOException,
            InterruptedException {
        // With "rws", each write is synced to storage, content and metadata both, before it
        // returns.
        file = new RandomAccessFile(target, "rws");
        fileLock = tryLockWithRetry(file.getChannel());
        if (fileLock == null)
            throw new IOException("Failed Lock the target file: " + target);
    }
    
    /**
     * Makes at most two attempts 200 ms apart, retrying only on OverlappingFileLockException,
     * which means this JVM already holds a lock on the file. If tryLock returns null because
     * another program holds the lock, that null is returned at once and the constructor then
     * fails.
     */
    private FileLock tryLockWithRetry(FileChannel channel)
            throws IOException, InterruptedException {
        int i = 0;
        while (i < 2) {
            try {
                return channel.tryLock();
            } catch (OverlappingFileLockException ofle) {
                if (i != 1) {
                    XLogger.logi("tryLock fail, retry after " + 200 + "ms");
                    Thread.sleep(200L);
                }
                i++;
            }
        }
        return null;
    }
    
    @Override
    public int write(byte[] buf, int offset, int length, WriteSlice slice)
            throws IOException {
        if (closed) {
            throw new IOException();
        }
        // isInterrupted leaves the flag set, so the caller still sees the interrupt after
        // InterruptedIOException.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
        lock();
        try {
            if (slice != null) {
                // With a slice, the write goes to the slice's position and is cut to its remaining
                // bytes. For example, 4096 bytes against 1000 remaining writes and returns 1000.
                // Without a slice, the write happens at the current file pointer.
                file.seek(slice.position());
                length = (int)Math.min(length, slice.remaining());
            }
            file.write(buf, offset, length);
            if (slice != null) {
                slice.advance(length);
            }
            return length;
        } finally {
            unlock();
        }
    }
    
    @Override
    public void preallocate(long length) throws IOException {
        if (closed) {
            throw new IOException();
        }
        lock();
        try {
            // Extends the file to length bytes by writing one zero at the last index. A length of
            // 0 seeks to -1, which fails with IOException.
            file.seek(length - 1);
            file.write(0);
        } finally {
            unlock();
        }
    }
    
    @Override
    public String readRange(long offset, long end) throws IOException {
        if (closed) {
            throw new IOException();
        }
        lock();
        try {
            return FileRangeReader.readRange(file, offset, end);
        } finally {
            unlock();
        }
    }
    
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set first so that a repeat call, including the one from finalize, returns early.
        closed = true;
        try {
            if (fileLock != null) {
                fileLock.release();
                fileLock = null;
            }
        } finally {
            // The file is closed even if releasing the lock throws, and any error from closing it
            // is dropped.
            try {
                if (file != null) {
                    file.close();
                    file = null;
                }
            } catch (IOException e) {
                // ignored while closing
            }
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
    
    @Override
    public void lock() {
        mutex.lock();
    }
    
    @Override
    public void unlock() {
        mutex.unlock();
    }
}
