/*
 * Makes an entity readable more than once by spooling its content into a SpoolBuffer at
 * construction, when the wrapped entity is not repeatable or has an unknown length. Later reads
 * come from a new SpoolBufferInputStream over that buffer; otherwise calls go to the wrapped
 * entity. A spooling failure is kept and rethrown from getContent, and consumeContent releases the
 * buffer before delegating.
 */
package app.http.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an HTTP entity so repeated content can be read.
 */
public class RepeatableBufferedEntity extends HttpEntityWrapper {

    private final SpoolBuffer buffer;
    private final IOException bufferError;

    public RepeatableBufferedEntity(final HttpEntity wrapped, final SpoolConfig config) {
        super(wrapped);

        SpoolBuffer localBuffer = null;
        IOException initializationError = null;

        // Spool the content when it cannot be replayed or its length is unknown
        if (!wrapped.isRepeatable() || wrapped.getContentLength() < 0) {
            try {
                localBuffer = new SpoolBuffer(wrapped.getContent(), config);
            } catch (final IOException ex) {
                // The exception is stored rather than thrown, so construction succeeds and the
                // error surfaces on the first getContent call.
                initializationError = ex;
            }
        }

        buffer = localBuffer;
        bufferError = initializationError;
    }

    @Override
    public void consumeContent() throws IOException {
        if (buffer != null) {
            buffer.release();
        }
        super.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException {
        if (buffer != null) {
            return new SpoolBufferInputStream(buffer);
        }
        if (bufferError != null) {
            throw bufferError;
        }
        return super.getContent();
    }

    @Override
    public long getContentLength() {
        // Delegates even when buffered, so a wrapped length of -1 stays negative.
        return super.getContentLength();
    }

    @Override
    public boolean isChunked() {
        // Buffered content is reported as neither chunked nor streaming, here and in isStreaming;
        // without a buffer the wrapped entity decides.
        return buffer == null && super.isChunked();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return buffer == null && super.isStreaming();
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        if (buffer != null) {
            InputStream instream = null;
            try {
                instream = getContent();
                // This local array shadows the buffer field, so the loop copies 4096-byte chunks
                // from the stream, not from the spool itself.
                byte[] buffer = new byte[4096];
                int l;
                while ((l = instream.read(buffer)) != -1) {
                    outstream.write(buffer, 0, l);
                }
            } finally {
                if (instream != null) {
                    instream.close();
                }
            }
        } else {
            super.writeTo(outstream);
        }
    }

}
