/*
 * Seeks to offset and reads up to end, clipped to the file's length. For example, with length 10,
 * offset 4 and end 100, it reads 6 bytes.
 */
package pendingAutoConnectDeviceId;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/** Reads the bytes [offset, end) of a file, one char a byte. */
public final class FileRangeReader {
    private FileRangeReader() {
    }

    public static String readRange(RandomAccessFile file, long offset, long end) throws IOException {
        // If offset is past the clipped end the size becomes 0 and the result is "".
        byte[] buf = new byte[(int) Math.max(0, Math.min(end, file.length()) - offset)];
        file.seek(offset);
        file.readFully(buf);
        // ISO-8859-1 maps each byte to exactly one char from 0 to 255.
        return new String(buf, StandardCharsets.ISO_8859_1);
    }
}
