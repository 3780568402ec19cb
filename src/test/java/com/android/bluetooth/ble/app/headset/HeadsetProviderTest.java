/*
 * Checks that the provider serves app files to other apps only through a content URI. Each test
 * writes files under the app's files directory, then opens them with
 * ContentResolver.openFileDescriptor in read mode, and turns the descriptor back into text with
 * read. A refused URI passes if it either throws FileNotFoundException or returns a null
 * descriptor.
 */
package com.android.bluetooth.ble.app.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app reads the headset resources through the provider the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetProviderTest {
    /**
     * The authority must match the provider the manifest declares. The first path segment after it
     * picks the mapping the provider applies: headset_resource_update or plugin_update.
     */
    private static final String BASE = "content://com.android.bluetooth.ble.app.headset.provider/";

    private final Context context = RuntimeEnvironment.getApplication();

    private static void write(File file, String text) throws Exception {
        // mkdirs creates folders such as fc_resources/0201 or plugin first, because
        // FileOutputStream cannot create missing parent folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Closing the stream closes the descriptor the provider opened. */
    private static String read(ParcelFileDescriptor pfd) throws Exception {
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesHeadsetResourceAndPluginFilesByUri() throws Exception {
        // The stored name and the URI differ in form. Reading "left-bud" back through
        // .../headset_resource_update/0201/png/1 holds the provider to mapping the segments 0201,
        // png and 1 onto this exact file.
        write(new File(context.getFilesDir(), "fc_resources/0201/fc_0201_5001.png"), "left-bud");
        write(new File(context.getFilesDir(), "plugin/feature.apk"), "plugin-body");
        ContentResolver resolver = context.getContentResolver();

        assertEquals("left-bud", read(resolver.openFileDescriptor(
                Uri.parse(BASE + "headset_resource_update/0201/png/1"), "r")));
        // The plugin_update path keeps the rest of the URI as a path relative to the files
        // directory, so plugin/feature.apk here is the file written above.
        assertEquals("plugin-body", read(resolver.openFileDescriptor(
                Uri.parse(BASE + "plugin_update/plugin/feature.apk"), "r")));
    }

    @Test
    public void refusesPathsOutsideFilesDirAndUnknownUris() throws Exception {
        // The file sits in the parent of the files directory, which is the folder the ".." URI
        // below tries to climb into.
        write(new File(context.getFilesDir().getParentFile(), "secret.txt"), "secret");
        ContentResolver resolver = context.getContentResolver();
        // The first URI leaves the files directory through "..". The second uses a first segment
        // the provider has no mapping for.
        for (String uri : new String[] {BASE + "plugin_update/../secret.txt", BASE + "other/secret.txt"}) {
            try {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(Uri.parse(uri), "r");
                // Only a non-null descriptor fails the test, since a null return is also a
                // refusal.
                if (pfd != null) {
                    fail("served " + uri);
                }
            } catch (FileNotFoundException expected) {
                // the provider gave no file
            }
        }
    }
}
