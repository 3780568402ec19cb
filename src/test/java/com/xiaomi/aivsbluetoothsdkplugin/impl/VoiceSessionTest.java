/*
 * Plays a Speex-encoded tone through a voice session against a simulated headset and checks that
 * the decoded audio reaches the listener as a file of the right size and loudness. speech sends an
 * engine command and answers it. The voice packets are sent as headset frames between the 0xD0 and
 * 0xD1 exchanges, and the listener then reports the decoded file's path.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.aivsbluetoothsdkplugin.voice.CodecManager;
import com.xiaomi.aivsbluetoothsdkplugin.voice.SpeexManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A speech session's voice packets are decoded by the codec and handed to the listener. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void speech(HeadsetLink link, int opCode) {
        AtomicReference<Object> answer = new AtomicReference<>();
        byte[] written = link.nextWrite(() -> link.send(link.engine.createCmdByType(link.ext, opCode, null), 2000, answer));
        // The answer is a response frame with status 0 and the byte at index 7 of the written
        // command echoed back.
        link.deviceSends(HeadsetLink.frame(0x00, opCode, 0x00, written[7] & 0xFF));
        assertTrue(HeadsetLink.until(() -> answer.get() != null, 3000));
    }

    @Test
    public void speechIsDecodedAndHandedToTheListener() throws Exception {
        HeadsetLink link = new HeadsetLink("11:22:33:44:55:99", 0x2717, 0x501A);

        // what the headset's microphone records: 200 ms of a 440 Hz tone, encoded as the headset does
        File pcm = folder.newFile("mic.pcm");
        // 3200 samples at 16000 per second is 200 ms; each 16-bit little-endian sample takes 2
        // bytes, 6400 bytes in all, with a peak of 8000.
        ByteBuffer tone = ByteBuffer.allocate(3200 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 3200; i++) {
            tone.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        }
        Files.write(pcm.toPath(), tone.array());
        File encoded = folder.newFile("mic.spx");
        // The test needs encode to return 0 before any frame is sent.
        assertEquals(0, new SpeexManager(new CodecManager()).encode(pcm.getPath(), encoded.getPath()));
        byte[] voice = Files.readAllBytes(encoded.toPath());

        speech(link, 0xD0);
        int before = link.heard.size();
        // The encoded bytes go out 100 at a time; 250 bytes, for example, would be packets 0, 1
        // and 2 carrying 100, 100 and 50 bytes. The packet index lands at byte 7 and keeps only
        // its low 8 bits.
        for (int start = 0; start < voice.length; start += 100) {
            byte[] part = Arrays.copyOfRange(voice, start, Math.min(voice.length, start + 100));
            int[] params = new int[part.length + 2];
            params[0] = start / 100;
            params[1] = 0xD0; // data packet carrying voice
            for (int i = 0; i < part.length; i++) {
                params[i + 2] = part[i];
            }
            // Flags 0x81 and opcode 0x01 frame each packet as a data command from the headset.
            link.deviceSends(HeadsetLink.frame(0x81, 0x01, params));
        }
        speech(link, 0xD1);

        // Decoding may lag behind the frames, so the wait allows up to 8 s; the first new entry in
        // heard is the path of the decoded file.
        assertTrue(HeadsetLink.until(() -> link.heard.size() > before, 8000));
        File decoded = new File((String) link.heard.get(before));
        byte[] samples = Files.readAllBytes(decoded.toPath());
        // Equal length means all 3200 samples came back.
        assertEquals(3200 * 2, samples.length);
        ByteBuffer out = ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN);
        long energy = 0;
        for (int i = 0; i < 3200; i++) {
            energy += Math.abs(out.getShort());
        }
        // A 440 Hz tone with a peak of 8000 averages about 5093 in absolute value (8000 × 2/π);
        // the bar of 1000 separates lossy decoding from silence.
        assertTrue("decoded speech is silent", energy / 3200 > 1000);
    }
}
