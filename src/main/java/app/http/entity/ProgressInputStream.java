/*
 * Wraps a stream in a BufferedInputStream. On each read it checks the sink for cancellation and
 * then reports the running byte total.
 */
package app.http.entity;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/** Tells the sink how many bytes were read so far; a cancelled sink stops the transfer. */
class ProgressInputStream extends FilterInputStream {
    private final TransferSink sink;
    private long progress;

    ProgressInputStream(InputStream in, TransferSink sink, int bufferSize) {
        super(new BufferedInputStream(in, bufferSize));
        this.sink = sink;
    }

    @Override
    public int read() throws IOException {
        // Goes through the array read so that single-byte reads are also checked and counted.
        byte[] one = new byte[1];
        // & 0xff maps the signed byte to 0..255; for example, byte -1 becomes 255, so data is
        // never mistaken for end of stream.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Checked before each read, so a cancel takes effect at the next read rather than during
        // one.
        if (sink.isCancelled()) {
            throw new InterruptedIOException("transfer cancelled");
        }
        int n = super.read(b, off, len);
        if (n > 0) {
            // Reports the cumulative total, not the chunk size; end of stream reports nothing.
            progress += n;
            sink.reportProgress(progress);
        }
        return n;
    }
}
