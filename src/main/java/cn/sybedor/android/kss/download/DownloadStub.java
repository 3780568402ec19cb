/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.sybedor.android.kss.download;

class DownloadStub {
}
