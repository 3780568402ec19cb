/*
 * Builds two test headset links to the phone. One answers with the shared secret and reaches auth
 * stage 3. The other's secret has a single bit flipped, so it stays at stage 0 with a failure
 * reason recorded. The main looper is advanced 10 s so all of the phone's repeated challenges run
 * out first.
 */
package com.xiaomi.aivsbluetoothsdkplugin.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auth exchange runs through the app's auth library; a headset without the secret is refused. */
@RunWith(RobolectricTestRunner.class)
public class AuthExchangeTest {

    @Test
    public void headsetWithTheSecretPassesAndOneWithoutFails() {
        HeadsetLink known = new HeadsetLink("11:22:33:44:55:AA", 0x2717, 0x501A);
        assertEquals(3, known.info.getAuthStage());

        byte[] wrong = HeadsetAuth.SECRET.clone();
        // Flips one bit of byte 5, so the stranger's answers keep their length but differ from the
        // right ones in one bit.
        wrong[5] ^= 0x10;
        HeadsetLink stranger = new HeadsetLink("11:22:33:44:55:AB", 0x2717, 0x501A, wrong);
        // The phone sends its challenge three times, 3 s apart, then gives up on the BLE auth.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, stranger.info.getAuthStage());
        assertEquals(769, stranger.ext.getFailedReason());
    }
}
