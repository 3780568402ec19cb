/*
 * Builds pen OTA frames with OtaCommandBuilder and reads them back with OtaFrameParser. A data
 * packet from a 256-byte ramp must pass the header, length and checksum checks before its payload
 * is compared. A start command's payload is compared byte for byte. Three damaged frames are each
 * rejected by the check that their damage targets.
 */
package app.ble.oob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Pen OTA frames: a frame the builder makes passes the parser's header, length and
 * checksum checks and gives its data back; a frame with a bad checksum, a wrong length or a wrong
 * header is rejected.
 */
public class OtaFrameParserTest {
    private final OtaCommandBuilder builder = new OtaCommandBuilder();
    private final OtaFrameParser parser = new OtaFrameParser();

    @Test
    public void builtFramesParseAndDamagedFramesAreRejected() {
        // Each byte equals its index, 0 to 255, so any shift or loss in the extracted body shows
        // up in the array comparison.
        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        byte[] frame = builder.buildDataPacket(3, image);
        assertTrue(parser.checkHeader(frame));
        assertTrue(parser.checkLength(frame));
        assertTrue(parser.verifyChecksum(frame));
        byte[] data = parser.extractData(frame);
        // Packet index 3, big-endian, then the CRC16 and the image bytes.
        assertEquals(4 + image.length, data.length);
        assertEquals(0, data[0]);
        assertEquals(3, data[1]);
        byte[] body = new byte[image.length];
        // Skips the four leading bytes, index and CRC, to reach the copy of the image.
        System.arraycopy(data, 4, body, 0, body.length);
        assertArrayEquals(image, body);

        byte[] start = builder.buildStartCommand(70000, 275);
        assertTrue(parser.checkLength(start) && parser.verifyChecksum(start));
        // Worked example: 70000 is 0x00011170 and 275 is 0x0113, so the payload is the first value
        // as four big-endian bytes followed by the second as two.
        assertArrayEquals(new byte[]{0, 1, 0x11, 0x70, 0x01, 0x13}, parser.extractData(start));

        byte[] badChecksum = frame.clone();
        // Flipping a single bit at index 10 must be enough for the checksum to fail.
        badChecksum[10] ^= 0x01;
        assertFalse(parser.verifyChecksum(badChecksum));

        // A frame one byte shorter than built must fail the length check, as must a bare 3-byte
        // array.
        byte[] truncated = new byte[frame.length - 1];
        System.arraycopy(frame, 0, truncated, 0, truncated.length);
        assertFalse(parser.checkLength(truncated));
        assertFalse(parser.checkLength(new byte[]{1, 2, 3}));

        byte[] badHeader = builder.buildQueryCommand();
        // Changing only the first byte is enough for the header check to fail.
        badHeader[0] = (byte) (badHeader[0] + 1);
        assertFalse(parser.checkHeader(badHeader));
    }
}
