/*
 * Accepts files ending in .apk or .json, by suffix alone; the directory argument is ignored.
 */
package com.android.bluetooth.ble.app.plugin;

import java.io.File;
import java.io.FilenameFilter;

/** The resources an unpacked plugin package carries: its split APKs and their version json. */
class ZipFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".apk") || name.endsWith(".json");
    }
}
