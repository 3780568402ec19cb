/*
 * Accepts file names that contain the pattern as a prefix when matchPrefix is true, and as a
 * suffix otherwise; the match is case-sensitive.
 */
package com.xiaomi.bluetooth.qigsaw.downloader;

import java.io.File;
import java.io.FilenameFilter;

class PrefixSuffixFilenameFilter implements FilenameFilter {
  private boolean matchPrefix;
  private String pattern;
  final DeleteDownloadedFilesTask task;

  PrefixSuffixFilenameFilter(DeleteDownloadedFilesTask deleteDownloadFile, boolean isMatchPrefix,
      String pattern) {
    task = deleteDownloadFile;
    this.matchPrefix = isMatchPrefix;
    this.pattern = pattern;
  }

  @Override
  public boolean accept(File dir, String name) {
    // For example, pattern ".tmp" with matchPrefix false accepts "a.tmp" but rejects "tmp.a"; dir
    // plays no part.
    boolean accepted = matchPrefix ? name.startsWith(pattern) : name.endsWith(pattern);
    return accepted;
  }
}
