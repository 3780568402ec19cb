/*
 * Reads a stream to its end once, holding the bytes in memory until the total passes the limit and
 * then moving them to a temp file. open then gives a fresh stream over the held content as often
 * as needed, until release drops it.
 */
package app.http.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The whole content of a stream, kept in memory or, past the config's limit, in a temp file. */
class SpoolBuffer {
    private byte[] memory;
    private File file;

    SpoolBuffer(InputStream in, SpoolConfig config) throws IOException {
        // A null config means no limit, and config.tempDir is reached only after the limit is
        // passed, so it is never read in that case.
        int limit = config == null ? Integer.MAX_VALUE : config.memoryLimit;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = bytes;
        byte[] buf = new byte[4096];
        long total = 0;
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                total += n;
                // Spills only once: the bytes held so far are copied to the file, then this chunk
                // is written. For example, with limit 10000 and 4096-byte reads, the third read
                // brings the total to 12288, so 8192 bytes move to the file before the third
                // chunk.
                if (file == null && total > limit) {
                    file = File.createTempFile("spool", ".tmp", config.tempDir);
                    out = new FileOutputStream(file);
                    bytes.writeTo(out);
                }
                out.write(buf, 0, n);
            }
        } finally {
            // The source is closed even on failure; the file stream is closed only if one was
            // opened.
            in.close();
            if (out != bytes) {
                out.close();
            }
        }
        // After a spill memory stays null, so open reads from the file.
        if (file == null) {
            memory = bytes.toByteArray();
        }
    }

    InputStream open() throws IOException {
        if (memory == null && file == null) {
            throw new IOException("spool buffer released");
        }
        return memory != null ? new ByteArrayInputStream(memory) : new FileInputStream(file);
    }

    void release() {
        // Drops both forms; later open calls throw.
        memory = null;
        if (file != null) {
            file.delete();
            file = null;
        }
    }
}
