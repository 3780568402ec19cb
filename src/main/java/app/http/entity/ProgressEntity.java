/*
 * Wraps an HTTP entity so that its content can be read through a ProgressInputStream tied to a
 * TransferSink. The static wrap method first replaces a non-repeatable entity with a
 * RepeatableBufferedEntity and then decorates it. getContent adds the progress stream only when a
 * sink is present. writeTo copies from getContent, so written bytes pass through that same stream.
 */
package app.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Decorates an HTTP entity with progress tracking support.
 */
public class ProgressEntity extends HttpEntityWrapper {

    private final TransferSink sink;

    public ProgressEntity(final HttpEntity wrapped, final TransferSink sink) {
        super(wrapped);
        this.sink = sink;
    }

    private static HttpEntity wrapRepeatable(final HttpEntity entity, final SpoolConfig config) {
        if (entity != null && !entity.isRepeatable()) {
            return new RepeatableBufferedEntity(entity, config);
        }
        return entity;
    }

    public static ProgressEntity wrap(final HttpEntity entity, final TransferSink transferSink,
            final SpoolConfig config) {
        if (entity == null) {
            // A null entity yields null rather than a wrapper, so callers must check the result.
            return null;
        }

        final HttpEntity repeatable = wrapRepeatable(entity, config);
        return new ProgressEntity(repeatable, transferSink);
    }

    @Override
    public InputStream getContent() throws IOException {
        return sink == null ? super.getContent() : new ProgressInputStream(
                super.getContent(), sink, 8192);
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        final InputStream instream = getContent();
        try {
            final byte[] buf = new byte[8192];
            int l;
            while ((l = instream.read(buf)) != -1) {
                outstream.write(buf, 0, l);
            }
        } finally {
            // Closing in finally releases the content stream even when a read or write throws.
            instream.close();
        }
    }
}
