/*
 * Lists one folder through PrefixSuffixFilenameFilter with the given match mode and pattern, then
 * deletes each file it accepts. GroupTaskDownloader calls run directly, on its own thread.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import java.io.File;

/**
 * Deletes the files in a folder whose names start (or end) with a pattern, e.g. what a failed or
 * cancelled group left behind.
 */
class DeleteDownloadedFilesTask implements Runnable {
    private final File dir;
    private final boolean matchPrefix;
    private final String pattern;

    DeleteDownloadedFilesTask(File dir, boolean matchPrefix, String pattern) {
        this.dir = dir;
        this.matchPrefix = matchPrefix;
        this.pattern = pattern;
    }

    @Override
    public void run() {
        // A null folder, or a null result from listFiles when the folder is missing or unreadable,
        // leaves nothing to delete and throws nothing.
        File[] files = dir == null ? null : dir.listFiles(new PrefixSuffixFilenameFilter(this, matchPrefix, pattern));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
