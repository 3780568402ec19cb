/*
 * Downloads a URL into a file by HTTP byte ranges on the calling thread. download builds one
 * ChunkRange over the whole size and keeps replacing it with range.split() while it is larger than
 * a sixty-fourth of the maximum buffer size. It then pools the resulting range, preallocates the
 * file and fetches each range it can claim, in pool order, passing the locked writer a WriteSlice
 * view of the range. The end state goes to the control's onTransferEnd after the file is closed,
 * and is also returned.
 */
package cn.sybedor.android.kss.download;

import cn.sybedor.kss.KssDownload$DownloadTransControl$EndState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kss.download.DownloadTask;
import kss.download.StatusTextProvider;
import kss.download.TransferConfig;
import kss.download.TransferControl;

/**
 * The ranges of a download that no worker has claimed yet, and the download itself: the file is
 * split into ranges, each fetched with an HTTP Range request and written at its place through the
 * locked file writer. A control whose state is not 0 stops the transfer before the next range.
 */
public class RangeManager {
    /**
     * The unclaimed pool; claim removes from it under this object's lock, so two workers cannot
     * both take the same range.
     */
    final List<ChunkRange> ranges = new ArrayList<>();

    /** A range is claimed once: true for the worker that takes it out of the pool. */
    synchronized boolean claim(ChunkRange range) {
        return ranges.remove(range);
    }

    public static KssDownload$DownloadTransControl$EndState download(String url, long size, File target,
            TransferControl control, String cookie) {
        RangeManager manager = new RangeManager();
        DownloadTask task = new FileTask(target.getName(), size);
        ChunkRange range = new ChunkRange(task, manager, 0, size);
        // With T = MAX_BUFFER_SIZE / 64, splitting continues until the range in hand has at most T
        // bytes left.
        while (range.remaining() > TransferConfig.MAX_BUFFER_SIZE / 64) {
            range = range.split();
        }
        manager.ranges.add(range);
        KssDownload$DownloadTransControl$EndState end = KssDownload$DownloadTransControl$EndState.Finished;
        LockedFileWriter writer = null;
        try {
            writer = new LockedFileWriter(target);
            if (size > 0) {
                writer.preallocate(size);
            }
            // Loops over a copy, because claiming removes ranges from manager.ranges.
            for (ChunkRange next : new ArrayList<>(manager.ranges)) {
                // The control is polled before each range, so a stop takes effect between ranges,
                // never partway through one.
                if (control != null && control.getState() != 0) {
                    end = KssDownload$DownloadTransControl$EndState.Stopped;
                    break;
                }
                if (next.tryClaim()) {
                    fetch(url, cookie, next, writer);
                }
            }
        } catch (IOException | InterruptedException e) {
            // Any I/O or interrupt failure ends the whole download as Failed, and the remaining
            // ranges are not tried.
            end = KssDownload$DownloadTransControl$EndState.Failed;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                    // the file is closed
                }
            }
        }
        // Reported only after the writer has been closed.
        if (control != null) {
            control.onTransferEnd(end);
        }
        return end;
    }

    private static void fetch(String url, String cookie, ChunkRange range, LockedFileWriter writer)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // HTTP ranges are inclusive, hence end - 1: start 0 and end 1024 ask for
            // "bytes=0-1023".
            conn.setRequestProperty("Range", "bytes=" + range.getStart() + "-" + (range.end - 1));
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // Only 206 Partial Content is accepted; a 200 carrying the whole file is rejected
            // instead of being written at this range's offset.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("range not served: " + conn.getResponseCode());
            }
            // Presents the range to the writer: position and remaining are read live from the
            // range, and advance moves it on.
            WriteSlice slice = new WriteSlice() {
                @Override
                public long position() {
                    return range.getStart();
                }

                @Override
                public long remaining() {
                    return range.remaining();
                }

                @Override
                public void advance(int length) {
                    range.advance(length);
                }
            };
            byte[] buf = new byte[TransferConfig.BLOCK_SIZE];
            try (InputStream in = conn.getInputStream()) {
                int n;
                // Stops once the range is full or the stream ends.
                while (slice.remaining() > 0 && (n = in.read(buf)) != -1) {
                    writer.write(buf, 0, n, slice);
                }
            }
            // A stream that ends before the range is full fails the download instead of leaving a
            // gap in the file.
            if (slice.remaining() > 0) {
                throw new IOException("range cut short: " + range);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** The file being fetched, as the download task the ranges belong to. */
    private static final class FileTask implements DownloadTask {
        private final String name;
        private final long size;

        FileTask(String name, long size) {
            this.name = name;
            this.size = size;
        }

        @Override
        public int getFileSize() {
            return (int) size;
        }

        @Override
        public String getFileName() {
            return name;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public StatusTextProvider getStatusProvider(int i) {
            // Each status is shown as the file name, a colon and the status.
            return status -> name + ": " + status;
        }
    }
}
