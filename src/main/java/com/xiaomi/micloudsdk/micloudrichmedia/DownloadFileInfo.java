/*
 * Carries the URL, ckey, file id and SHA-1 that Utils extracts for one download.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

class DownloadFileInfo {
    public String ckey;
    public String fileId;
    public String fileSha1;
    public String tmpUrl;

    final Utils owner;

    DownloadFileInfo(Utils utils) {
        owner = utils;
    }
}
