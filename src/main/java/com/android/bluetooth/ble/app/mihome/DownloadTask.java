/*
 * Plain holder for one download's URL, file path, file name and MD5 string, tied to the download
 * manager it was created with.
 */
package com.android.bluetooth.ble.app.mihome;

class DownloadTask {
    public String fileName;
    public String filePath;
    public String md5;
    public String url;
    final MiuiMiHomeDownloadManager manager;

    public DownloadTask(MiuiMiHomeDownloadManager manager, String url2, String filePath2, String fileName2, String md52) {
        this.manager = manager;
        this.url = url2;
        this.filePath = filePath2;
        this.fileName = fileName2;
        this.md5 = md52;
    }
}
