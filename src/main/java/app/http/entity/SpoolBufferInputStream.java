/*
 * Each instance opens its own stream over the buffer, so several readers each start at byte 0;
 * construction throws once the buffer is released.
 */
package app.http.entity;

import java.io.FilterInputStream;
import java.io.IOException;

/** Reads a spool buffer from its start. */
class SpoolBufferInputStream extends FilterInputStream {
    SpoolBufferInputStream(SpoolBuffer buffer) throws IOException {
        super(buffer.open());
    }
}
