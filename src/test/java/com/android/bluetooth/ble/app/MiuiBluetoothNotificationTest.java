/*
 * Checks that starting the headset service, as a Bluetooth-on event does, copies a video clip from
 * the app's raw resources into the app's files folder. The test reads the resource itself to get
 * the expected bytes. It then waits for the copy, which is written off the test thread, and
 * compares the two byte for byte.
 */
package com.android.bluetooth.ble.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.android.bluetooth.ble.app.headset.BluetoothHeadsetService;
import com.xiaomi.aivsbluetoothsdkplugin.impl.HeadsetAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The connected toast of the headset service (MIUI 15 and later): at start its notifier copies the
 * clips it shows from the app's raw resources, by their numbers, into the files the toast hands to
 * the status bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiBluetoothNotificationTest {
    @Test
    public void headsetServiceStartCopiesTheToastClips() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.mi.os.version.code", "1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The headset service comes from the app's own start on Bluetooth on.
        HeadsetAuth.bluetoothOn(context, BluetoothHeadsetService.class);

        byte[] shipped;
        try (InputStream in = context.getResources().openRawResource(2131755014)) {
            shipped = in.readAllBytes();
        }
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type, so this confirms that the resource
        // number points at a video before any comparison; a wrong number fails here rather than as
        // a byte mismatch.
        assertEquals("ftyp", new String(shipped, 4, 4, StandardCharsets.US_ASCII));
        File clip = new File(context.getFilesDir(), "my_internal_files/earphone_static.mp4");
        // Polls at most 250 times at 20 ms, about 5 s, and stops once the copy is at least as long
        // as the resource; a partly written file keeps the loop going.
        for (int i = 0; i < 250 && clip.length() < shipped.length; i++) {
            Thread.sleep(20);
        }
        // If the wait ran out, a short file fails this comparison and a missing file makes
        // readAllBytes throw.
        assertArrayEquals(shipped, Files.readAllBytes(clip.toPath()));
    }
}
