/* Stand-in for Qigsaw's download request: one file to fetch into a folder. */
package com.iqiyi.android.qigsaw.core.splitdownload;

public class DownloadRequest {
    private final String url;
    private final String fileDir;
    private final String fileName;
    private final String moduleName;

    public DownloadRequest(String url, String fileDir, String fileName, String moduleName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.moduleName = moduleName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
